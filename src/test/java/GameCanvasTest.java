import static org.junit.Assert.*;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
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
		// The MIDlet is shared by all tests; a new one starts only when none exists or its canvas
		// is gone.
		if (Main.midlet == null || Main.midlet.gameCanvas == null)
		{
			// Cleared so the wait below sees the new MIDlet, not the destroyed one.
			Main.midlet = null;
			Headless.main(new String[] { "--usesystemclassloader", "Main" });
			// Waits at most 100 × 50 ms = 5 s for the MIDlet, its canvas and a running loop, then
			// goes on regardless.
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
		// A mutable image, the only kind whose getGraphics may be drawn on.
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
		// Row-major index of the centre pixel: on a 240×320 screen, 160 × 240 + 120 = 38520.
		int middle = canvas.getHeight() / 2 * canvas.getWidth() + canvas.getWidth() / 2;
		// getRGB returns ARGB, so alpha is masked off.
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

	/** Reads a private field of the canvas, such as the view offset that the game loop moves. */
	static int field(GameCanvas canvas, String name) throws Exception
	{
		// getDeclaredField sees only fields declared in GameCanvas itself and throws
		// NoSuchFieldException if the name changes.
		Field field = GameCanvas.class.getDeclaredField(name);
		field.setAccessible(true);
		return field.getInt(canvas);
	}

	/** Which way the view moves in 200 ms, as the signs of { dx, dy }. */
	int[] viewMovement() throws Exception
	{
		GameCanvas canvas = midlet.gameCanvas;
		// Lets the loop handle the preceding press or release before the first reading.
		Thread.sleep(20);
		int x = field(canvas, "offsetX"), y = field(canvas, "offsetY");
		Thread.sleep(200);
		// Only the sign is compared, so scroll speed and frame rate do not matter.
		return new int[] { Integer.signum(field(canvas, "offsetX") - x), Integer.signum(field(canvas, "offsetY") - y) };
	}

	@Test
	public void keys2468ScrollWhileHeld() throws Exception
	{
		GameCanvas canvas = midlet.gameCanvas;
		int[][] keys = { { Canvas.KEY_NUM2, 0, -1 }, { Canvas.KEY_NUM8, 0, 1 }, { Canvas.KEY_NUM4, -1, 0 }, { Canvas.KEY_NUM6, 1, 0 } };
		for (int[] key : keys)
		{
			canvas.keyPressed(key[0]);
			assertArrayEquals(new int[] { key[1], key[2] }, viewMovement());
			canvas.keyReleased(key[0]);
			assertArrayEquals(new int[] { 0, 0 }, viewMovement());
		}
	}

	@Test
	public void keys1And3ChangeTheScrollStep() throws Exception
	{
		GameCanvas canvas = midlet.gameCanvas;
		int step = field(canvas, "scrollSpeed");
		canvas.keyPressed(Canvas.KEY_NUM1);
		assertEquals(step - 1, field(canvas, "scrollSpeed"));
		canvas.keyPressed(Canvas.KEY_NUM3);
		canvas.keyPressed(Canvas.KEY_NUM3);
		assertEquals(step + 1, field(canvas, "scrollSpeed"));
		// Net change −1 +2 −1 = 0, so later tests on the shared canvas keep the original step.
		canvas.keyPressed(Canvas.KEY_NUM1);
	}

	@Test
	public void touchInAQuarterScrollsUntilReleased() throws Exception
	{
		GameCanvas canvas = midlet.gameCanvas;
		int w = canvas.getWidth(), h = canvas.getHeight();
		// { x, y, dx, dy }: right quarter up, left quarter down, top quarter left, bottom quarter right.
		// Each press scrolls the view far, so the later ones start far from the level's origin.
		int[][] touches = { { w - 3, h / 2, 0, -1 }, { 2, h / 2, 0, 1 }, { w / 2, 2, -1, 0 }, { w / 2, h - 3, 1, 0 } };
		for (int[] touch : touches)
		{
			canvas.pointerPressed(touch[0], touch[1]);
			assertArrayEquals(new int[] { touch[2], touch[3] }, viewMovement());
			canvas.pointerReleased(touch[0], touch[1]);
			assertArrayEquals(new int[] { 0, 0 }, viewMovement());
		}
	}

	@Test
	public void key5StopsTheLoopAndDestroysTheMidlet() throws Exception
	{
		GameCanvas canvas = midlet.gameCanvas;
		canvas.keyPressed(Canvas.KEY_NUM5);
		// The loop may be left waiting in serviceRepaints: the emulator stops its event
		// dispatcher with the MIDlet, so the flag is what ends the loop.
		assertFalse(canvas.running);
		// notifyDestroyed hands the emulator back to its launcher
		assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
	}
}
