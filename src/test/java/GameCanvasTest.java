import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;
import org.microemu.app.Headless;

/**
 * Runs the real MIDlet in MicroEmulator without a display.
 */
public class GameCanvasTest
{
	/** Background colour of the shipped level cs_assault. */
	static final int LEVEL_BACKGROUND = 0x50783C;

	Main midlet;

	/** Starts the MIDlet in the emulator, again after a test has destroyed it. */
	static Main startGame() throws InterruptedException
	{
		if (Main.midlet == null || Main.midlet.gameCanvas == null)
		{
			Main.midlet = null;
			Headless.main(new String[] { "--usesystemclassloader", "Main" });
			for (int i = 0; i < 100 && (Main.midlet == null || Main.midlet.gameCanvas == null || !Main.midlet.gameCanvas.running); i++)
				Thread.sleep(50);
			Thread.sleep(200);
		}
		return Main.midlet;
	}

	@Before
	public void start() throws InterruptedException
	{
		midlet = startGame();
	}

	/** Paints the canvas into an image of the screen's size and returns its pixels. */
	static int[] paintScreen(GameCanvas canvas)
	{
		Image screen = Image.createImage(canvas.getWidth(), canvas.getHeight());
		canvas.paint(screen.getGraphics());
		int[] rgb = new int[canvas.getWidth() * canvas.getHeight()];
		screen.getRGB(rgb, 0, canvas.getWidth(), 0, 0, canvas.getWidth(), canvas.getHeight());
		return rgb;
	}

	@Test
	public void startShowsTheLevelAndRunsTheLoop()
	{
		GameCanvas canvas = midlet.gameCanvas;
		assertSame(canvas, midlet.display.getCurrent());
		assertTrue(canvas.thread.isAlive());
		int[] rgb = paintScreen(canvas);
		int middle = canvas.getHeight() / 2 * canvas.getWidth() + canvas.getWidth() / 2;
		assertEquals(LEVEL_BACKGROUND, rgb[middle] & 0xFFFFFF);
	}

	@Test
	public void levelCoversEveryEdgeAndCorner()
	{
		GameCanvas canvas = midlet.gameCanvas;
		int w = canvas.getWidth(), h = canvas.getHeight();
		int[] rgb = paintScreen(canvas);
		// 2 px in: the emulator centres an image one pixel right of and below the screen's centre
		for (int y : new int[] { 2, h / 2, h - 3 })
			for (int x : new int[] { 2, w / 2, w - 3 })
				assertEquals("pixel " + x + "," + y, LEVEL_BACKGROUND, rgb[y * w + x] & 0xFFFFFF);
	}
}
