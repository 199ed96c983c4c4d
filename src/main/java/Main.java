/*
 * Application entry point: the constructor shows the game canvas and starts its loop thread, so
 * the loop runs before startApp. destroyApp clears the running flag to end that loop, then
 * notifies the platform.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Main extends MIDlet 
{
	public static Main midlet;
	public Display display;
	public GameCanvas gameCanvas;
	
    public Main() 
    {
    	// This static reference lets GameCanvas reach destroyApp on key 5.
    	midlet = this;
    	
    	// создаём игровой дисплей и Canvas
		display = Display.getDisplay(this);   	
    	gameCanvas = new GameCanvas();
    	display.setCurrent(gameCanvas);
 
    	gameCanvas.thread = new Thread(gameCanvas);
        gameCanvas.running = true;   	
        gameCanvas.thread.start();
    }

    public void startApp() {
        display.setCurrent(gameCanvas);
    }

	public void pauseApp() 
	{

	}
	
    public void destroyApp(boolean unconditional) 
    {
    	// останавливаем главный поток
    	gameCanvas.running = false;
    	gameCanvas.thread = null;
    	
    	// уничтожаем Canvas и дисплей
    	gameCanvas = null;
    	display = null;

    	// закрываем мидлет
		notifyDestroyed();
    }
}
