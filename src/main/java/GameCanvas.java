/*
 * Runs the scrolling map view: a thread started by Main moves a scroll offset while direction
 * flags are held, draws the level into an off-screen image at that offset, and forces a repaint
 * that copies the image to the screen turned 90 degrees. Key and pointer handlers only set or
 * clear the direction flags and speed that the loop reads. running must be true before the thread
 * starts, and clearing it ends the loop.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class GameCanvas extends Canvas implements Runnable
{
	// Буфер для off-screen отрисовки
	private Image buffer = null;

	Thread thread = null;
	boolean running = false;
	
	private int offsetX = 0;
	private int offsetY = 0;
	private int scrollSpeed = 5;
	
	private Level level;
	
    /**
     * Direction flags indexed by the DIR_ constants: 1 while held, -1 after release, 0 before
     * first use; the loop acts only on 1.
     */
    private byte[] keyStates = new byte[4];
    private int DIR_UP = 0; 
    private int DIR_DOWN = 1;
    private int DIR_LEFT = 2;
    private int DIR_RIGHT = 3;
	
	public GameCanvas()
    {
    	setFullScreenMode(true);
        // Width and height are swapped because paint draws the buffer rotated 90 degrees, so a
        // 240x320 screen gets a 320x240 buffer.
        buffer = Image.createImage(getHeight(),getWidth());
       
        level = new Level();
        
        // Loading fills in the level's size, tiles and background colour, which draw relies on
        // later.
        try { new MapLoader().load("cs_assault", level); } 
        catch (IOException e) { e.printStackTrace(); }
    }
	
	// Отрисовка на экран
	public final void paint(Graphics g)
    {
    	if (running)
    	{
    		// The buffer is drawn rotated and centred on screen.
    		g.drawRegion(buffer,0,0,getHeight(),getWidth(),Sprite.TRANS_ROT90,getWidth() / 2,getHeight() / 2,Graphics.HCENTER | Graphics.VCENTER);
    	}
    }
 	
    // Тело игрового цикла. Отсюда идёт общая отрисовка и все вычисление
    // относящиеся к игровому процессу
    public final void run() 
    {
        // Each pass moves the offset by scrollSpeed for every held direction: with speed 5 and up
        // and right held, offsetY drops by 5 and offsetX rises by 5 per frame, with no pause
        // between passes.
        while (running) 
        {
        	if (keyStates[DIR_UP] == 1) offsetY-=scrollSpeed;
            if (keyStates[DIR_DOWN] == 1) offsetY+=scrollSpeed;
            if (keyStates[DIR_LEFT] == 1) offsetX-=scrollSpeed;
            if (keyStates[DIR_RIGHT] == 1) offsetX+=scrollSpeed;
        	
        	// Получаем графический интерфейс для off-screen буфера
            Graphics g = buffer.getGraphics();
            
            // Смещаем экран
            g.translate(-offsetX, -offsetY);
            // The clip is set in translated coordinates and is as large as the buffer, so it
            // covers exactly the scrolled screen area.
            g.setClip(offsetX, offsetY, getHeight(), getWidth());
          
            // Отрисовываем все относящиеся к geometry
            level.draw(g);
            		        
            // Копируем всё в основной экранный буфер
            repaint();
            
            // Принудительно заставляем Canvas перерисовать Текущий буфер
            serviceRepaints();
        } 
    }

     public final void keyPressed(int keyCode) 
     {
         if (keyCode == KEY_NUM1) 
         {
             // The speed has no bound, so at zero held keys stop scrolling and below zero they
             // scroll the opposite way.
             scrollSpeed--;
         } 
         else if(keyCode == KEY_NUM3) 
         {
             scrollSpeed++;
         }
         
         // Если нажата кнопка 5, останавливаем приложение
         if (keyCode == KEY_NUM5)
         {
         	// Ends the loop and the MIDlet; the switch below still runs afterwards.
         	Main.midlet.destroyApp(true);
         }
            
         switch (keyCode) 
         {
	         case KEY_NUM2:
	         	keyStates[DIR_UP] = 1;
	         	break;
	         	
	         case KEY_NUM4:
	            keyStates[DIR_LEFT] = 1;
	            break;
	         	            
	         case KEY_NUM6:
	            keyStates[DIR_RIGHT] = 1;
	            break;
	         	
	         case KEY_NUM8:
	         	keyStates[DIR_DOWN] = 1;
	         	break;
          }
     }
     
     public final void keyReleased(int keyCode) 
     {
         switch (keyCode) 
         {
	         case KEY_NUM2:
	         	keyStates[DIR_UP] = -1;
	         	break;
	         	
	         case KEY_NUM4:
	         	keyStates[DIR_LEFT] = -1;
	         	break;
	         	            
	         case KEY_NUM6:
	       		keyStates[DIR_RIGHT] = -1;
	         	break;
	         	
	         case KEY_NUM8:
	         	keyStates[DIR_DOWN] = -1;
	         	break;
         }
     }
     
     public final void pointerPressed(int x, int y) 
     {
         // Touch zones match the rotated picture: the right quarter scrolls up, the left quarter
         // down, the top quarter left and the bottom quarter right. On a 240-wide screen quarterW
         // is 60, so x from 180 to 240 sets up, and a corner tap sets two flags.
         int quarterW = getWidth() / 4;
         int quarterH = getHeight() / 4;
         	         	
         	if ( 
         		(y >= 0 && y <= getHeight()) &&
         		(x >= quarterW*3 && x <= getWidth())
         	   )
         	{
         		keyStates[DIR_UP] = 1;
         	}
         	
         	if ( 
         		(y >= 0 && y <= getHeight()) &&
         		(x >= 0 && x <= (quarterW))
         	   )
         	{
         		keyStates[DIR_DOWN] = 1;
         	}

         	if ( 
         		(y >= 0 && y <= quarterH) &&
         		(x >= 0 && x <= getWidth())
         	   )
         	{
         		keyStates[DIR_LEFT] = 1;
         	}
         	
         	if ( 
         		(y >= (quarterH*3) && y <= getHeight()) &&
         		(x >= 0 && x <= getWidth())
         	   )
         	{
         		keyStates[DIR_RIGHT] = 1;
         	}
         	
     }
     
     public final void pointerReleased(int x, int y) 
     {
         // Clears the flags for the zone where the pointer is lifted, which may differ from where
         // it was pressed, so the pressed zone's flag can stay set.
         int quarterW = getWidth() / 4;
         int quarterH = getHeight() / 4;
         	         	
         	if ( 
         		(y >= 0 && y <= getHeight()) &&
         		(x >= quarterW*3 && x <= getWidth())
         	   )
         	{
         		keyStates[DIR_UP] = -1;
         	}
         	
         	if ( 
         		(y >= 0 && y <= getHeight()) &&
         		(x >= 0 && x <= (quarterW))
         	   )
         	{
         		keyStates[DIR_DOWN] = -1;
         	}

         	if ( 
         		(y >= 0 && y <= quarterH) &&
         		(x >= 0 && x <= getWidth())
         	   )
         	{
         		keyStates[DIR_LEFT] = -1;
         	}
         	
         	if ( 
         		(y >= (quarterH*3) && y <= getHeight()) &&
         		(x >= 0 && x <= getWidth())
         	   )
         	{
         		keyStates[DIR_RIGHT] = -1;
         	}
         	
     }
}
