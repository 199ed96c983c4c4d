import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Holds map data filled by MapLoader and draws the tile layer.
 */
public final class Level
{
	// Параметры уровня
	public int rows;
	public int cols;
	
	public int bgRed;
	public int bgBlue;
	public int bgGreen;
	
	// Тайлы
	public int [][][] tiles;
	public int [] tileTypes;
	public int maxTileIndex;
	
	/**
	 * Stores transition kinds offset by one, where 0 means none. Sized like tiles without the
	 * layer dimension.
	 */
	public int [][] transitionKinds; // Хранит тип перехода для отображения
	
	// Графики
	private Image tileImage;
	private Image shadowImage;
	private Image overlayImage;
	
	// Кол-во тайлов в одной строке изображения
	private int tilesPerRow = 0;
		
	// Спрайты
	public int spriteCount=0;
	public MapObject [] objects;
	
	private boolean loaded = false;
	
	// Конструктор класса	
	public Level() 
	{
		// If loading fails the image stays null and draw() will fail on it.
		try { tileImage = Image.createImage("/cs_assault.png"); }
		catch(IOException e) { e.printStackTrace(); }
		try { shadowImage = Image.createImage("/shadowmap.png"); }
		catch(IOException e) { e.printStackTrace(); }
		overlayImage = null;
		bgRed = bgGreen = bgBlue = 0;
	}	
	
	public final void draw( Graphics g ) 
	{
		// Computed lazily as tiles per image row, with 32-pixel tiles. For a 256-pixel-wide image
		// this is 8.
		if (tilesPerRow == 0) tilesPerRow = tileImage.getWidth() / 32;
		int xOfs = -g.getTranslateX();
		int yOfs = -g.getTranslateY();
		
		g.setColor(bgRed, bgGreen, bgBlue);
		// Fills the visible area in translated coordinates, so the background follows scrolling.
		g.fillRect(xOfs,yOfs,g.getClipWidth(), g.getClipHeight());
		
		for (int y = 0; y <= rows; y++)
		{
			for (int x = 0; x <= cols; x++)
			{				
				// Tile index to source cell. With 8 tiles per row, tile 10 is column 2, row 1, so the
				// source is at (64,32).
				int srcX = tiles[y][x][0] % tilesPerRow;
		        int srcY = (tiles[y][x][0] / tilesPerRow);
		        srcX = srcX << 5;
		        srcY = srcY << 5;
		       
		        // y<<5 is passed as the destination x, so map rows run horizontally.
		        g.drawRegion(tileImage,srcX,srcY,32,32,Sprite.TRANS_NONE,y << 5,x << 5,Graphics.TOP | Graphics.LEFT);
			}
		}
	}
}
