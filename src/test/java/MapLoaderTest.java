import static org.junit.Assert.*;

import java.io.EOFException;

import org.junit.BeforeClass;
import org.junit.Test;

public class MapLoaderTest
{
	/**
	 * Runs once per class; if GameCanvasTest already started the MIDlet, startGame reuses it.
	 */
	@BeforeClass
	public static void startEmulator() throws InterruptedException
	{
		// Level loads its images through the emulator's MIDP implementation.
		GameCanvasTest.startGame();
	}

	@Test
	public void readsHeaderTilesSpritesAndTransitions() throws Exception
	{
		Level level = new Level();
		new MapLoader().load("test_level", level);

		assertEquals(3, level.rows);
		assertEquals(3, level.cols);
		// Tile indices 0 to 3 are valid; a larger one is replaced, as checked below.
		assertEquals(3, level.maxTileIndex);
		assertEquals(0x11, level.bgRed);
		assertEquals(0x22, level.bgGreen);
		assertEquals(0x33, level.bgBlue);

		// 0xFF is kept as the signed byte -1
		assertArrayEquals(new int[] { 5, -1, 2, 7 }, level.tileTypes);

		// tile 9 is above maxTileIndex: it falls back to tile 0 and tile 0's type
		assertEquals(0, level.tiles[0][0][0]);
		assertEquals(5, level.tiles[0][0][3]);
		// layer 3 holds each tile's type
		assertEquals(-1, level.tiles[1][1][3]);
		assertEquals(7, level.tiles[2][1][3]);

		assertEquals(2, level.spriteCount);
		// One object slot per sprite.
		assertEquals(2, level.objects.length);
		assertNotNull(level.objects[0]);
		assertNotNull(level.objects[1]);

		// tiles:  9 2 1 1 / 2 1 2 3 / 0 3 1 3 / 1 0 0 2
		assertArrayEquals(new int[] { 0, 0, 0, 0 }, level.transitionKinds[0]);
		assertArrayEquals(new int[] { 0, 14, 11, 13 }, level.transitionKinds[1]);
		assertArrayEquals(new int[] { 0, 9, 8, 3 }, level.transitionKinds[2]);
		assertArrayEquals(new int[] { 0, 0, 0, 6 }, level.transitionKinds[3]);
	}

	@Test(expected = EOFException.class)
	public void mapCutShortInsideAnInt16Throws() throws Exception
	{
		// test_short ends part-way through a 16-bit value, which must raise EOFException rather
		// than be padded.
		new MapLoader().load("test_short", new Level());
	}
}
