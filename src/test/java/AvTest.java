/*
 * Loads one animation file through Av directly and through Pool, then checks its act and frame
 * counts, hit boxes, painted pixels under mirroring, image folders, colour swaps, see-through
 * copies and the pool's caching by key and group. The setup runs once before all tests. The pixel
 * helper paints act 0 frame 0 into a fresh 40x60 image and reads back one pixel, so each check
 * sees only that paint.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** Av and the Pool it is loaded through. */
public class AvTest
{
	private static final String HERO = "/layertest/hero.av";

	@BeforeClass
	public static void device()
	{
		Emu.device();
		Package.init("/00");
	}

	/** The colour at (x, y) after painting act 0 frame 0 with the anchor at (20, 30) on white. */
	private static int pixel(Av av, boolean hMirror, boolean vMirror, int x, int y)
	{
		Image img = Image.createImage(40, 60);
		av.paint(img.getGraphics(), 0, 0, 20, 30, hMirror, vMirror);
		int[] rgb = new int[1];
		img.getRGB(rgb, 0, 1, x, y, 1, 1);
		// Alpha is masked off so each check compares plain 0xRRGGBB values.
		return rgb[0] & 0xffffff;
	}

	@Test
	public void actsFramesAndBoxes()
	{
		Av av = new Av();
		assertTrue(av.readFile(HERO));
		assertEquals(HERO, av.filepath);
		assertEquals(3, av.getActLength());
		assertEquals(2, av.getFrameLength(0));
		assertEquals(0, av.getFrameLength(2));
		// Act 2 has no frames, and the out-of-range acts 3 and -1 give 0 rather than failing.
		assertEquals(0, av.getFrameLength(3));
		assertEquals(0, av.getFrameLength(-1));
		assertArrayEquals(new short[] { -4, -30, 16, 30 }, av.getMaxSize());

		// Box x and y are offset by the anchor: x -6 plus 100 gives 94, and y -4 plus 200 gives
		// 196.
		assertArrayEquals(new short[] { 94, 196, 10, 4 }, av.getRectBox(0, 0, 100, 200, 1, false));
		// Mirrored, x -6 width 10 becomes -4.
		assertArrayEquals(new short[] { 96, 196, 10, 4 }, av.getRectBox(0, 0, 100, 200, 1, true));
		// Anchor plus offset gives the type 2 box's top left: 100 - 8 = 92 and 200 - 20 = 180.
		assertArrayEquals(new short[] { 92, 180, 16, 20 }, av.getRectBox(0, 0, 100, 200, 2, false));
		// Act 1's frame 0 is frame 1 of the table, which has two type 1 boxes.
		assertArrayEquals(new short[] { 95, 196, 10, 4, 100, 198, 2, 2 }, av.getRectBox(1, 0, 100, 200, 1, false));
		// The overload without a frame gives the same boxes as frame 0 of act 1.
		assertArrayEquals(av.getRectBox(1, 100, 200, 1, false), av.getRectBox(1, 0, 100, 200, 1, false));
		// An unknown box type, an act with no frames and a frame past act 0's two frames each give
		// null.
		assertNull(av.getRectBox(0, 0, 0, 0, 3, false));
		assertNull(av.getRectBox(2, 0, 0, 0, 1, false));
		assertNull(av.getRectBox(0, 5, 0, 0, 1, false));
		// Callers change the result: each call gives a new array.
		av.getRectBox(0, 0, 0, 0, 2, false)[0] = 99;
		// The -8 is the type 2 box's own x with the anchor at 0, since 92 - 100 = -8.
		assertEquals(-8, av.getRectBox(0, 0, 0, 0, 2, false)[0]);
	}

	@Test
	public void paintMirrorsAboutTheAnchor()
	{
		// Group 0 ties this Av to the group cleared in the pool test.
		Av av = Pool.getAvFromPool(HERO, "pics", false, 0);
		// The piece spans x 16..31, y 10..29: red | blue over green | yellow.
		assertEquals(0xff0000, pixel(av, false, false, 17, 11));
		assertEquals(0x0000ff, pixel(av, false, false, 30, 11));
		assertEquals(0xffffff, pixel(av, false, false, 10, 11));
		// hMirror: x 8..23, flipped.
		assertEquals(0x0000ff, pixel(av, true, false, 9, 11));
		assertEquals(0xff0000, pixel(av, true, false, 22, 11));
		// vMirror: hangs below the anchor, y 30..49, flipped.
		assertEquals(0x00ff00, pixel(av, false, true, 17, 31));
		assertEquals(0xff0000, pixel(av, false, true, 17, 48));
		assertEquals(0xffff00, pixel(av, true, true, 9, 31));
	}

	@Test
	public void imageFolderNamesColoursAndReflections()
	{
		Av av = new Av();
		av.readFile(HERO);
		// The name lists load other.png in place of hero.png, which paints cyan where red was.
		av.loadImages("/layertest/pics", new String[] { "hero.png" }, new String[] { "other.png" }, null, null, false, -1);
		assertEquals(0x00ffff, pixel(av, false, false, 17, 11));
		assertEquals("hero.png", av.getPicFileNameArr()[0]);
		// No folder: "pics" beside the file. A locked beast: every pixel to[0].
		av.loadImages(null, null, null, null, new int[1], false, -1);
		assertEquals(0x000000, pixel(av, false, false, 30, 11));
		// Only red is listed, so it turns green while blue keeps its colour.
		av.loadImages("pics", null, null, new int[] { 0xff0000 }, new int[] { 0x00ff00 }, false, -1);
		assertEquals(0x00ff00, pixel(av, false, false, 17, 11));
		assertEquals(0x0000ff, pixel(av, false, false, 30, 11));

		av.createAlphaPics(60, 1);
		int[] argb = new int[1];
		av.imgInWater[0].getRGB(argb, 0, 1, 0, 0, 1, 1);
		// An alpha of 60 percent gives 0.6 x 255 = 153.
		assertEquals(153, argb[0] >>> 24);
		av.useWhichImg = 1;
		assertTrue(pixel(av, false, false, 17, 11) != 0x00ff00);
		av.useWhichImg = 0;
		// Swapping in an image drops the see-through copies and shows other.png's cyan again.
		av.replaceImages(new String[] { "hero.png" }, new Image[] { Pool.getImageFromPool("/layertest/pics/other.png", -1) });
		assertNull(av.imgInWater);
		assertEquals(0x00ffff, pixel(av, false, false, 17, 11));
	}

	@Test
	public void poolSharesByKeyClearsByGroupAndGivesNullForMissing()
	{
		// Starting from an empty pool keeps entries from earlier tests out of the sameness checks.
		Pool.clearAll();
		Av a = Pool.getAvFromPool(HERO, "pics", false, 0);
		assertSame(a, Pool.getAvFromPool(HERO, "pics", false));
		Av b = Pool.getAvFromPool(HERO, "pics", new String[] { "hero.png" }, new String[] { "other.png" }, null, null, -1,
				false, false, 1);
		assertNotSame(a, b);
		Image roof = Pool.getImageFromPool("/layertest/pics/roof.png", 1);
		Image ground = Pool.getImageFromPool("/layertest/pics/ground.png", 0);
		assertSame(ground, Pool.getImageFromPool("/layertest/pics/ground.png"));

		Pool.clear(0);
		assertNotSame(a, Pool.getAvFromPool(HERO, "pics", false, 0));
		assertNotSame(ground, Pool.getImageFromPool("/layertest/pics/ground.png", 0));
		// The roof was kept under group 1, so clearing group 0 leaves it, and asking with group 0
		// still returns that same image.
		assertSame(roof, Pool.getImageFromPool("/layertest/pics/roof.png", 0));
		assertSame(b, Pool.getAvFromPool(HERO, "pics", new String[] { "hero.png" }, new String[] { "other.png" }, null,
				null, -1, false, false, 1));
		Pool.clearAll();
		assertNotSame(roof, Pool.getImageFromPool("/layertest/pics/roof.png", 0));
		// Group -1 is not kept.
		assertNotSame(Pool.getImageFromPool("/layertest/pics/hero.png", -1), Pool.getImageFromPool("/layertest/pics/hero.png", -1));

		assertNull(Pool.getImageFromPool("/layertest/none.png", 0));
		assertNull(Pool.getFileBytesFromPool("/layertest/none.txt", 0));
		assertNull(Pool.getAvFromPool("/layertest/none.av", false));
		// Game.bossFlash reads a null path for one flash type.
		assertFalse(new Animate().readFile(null, "/sys/pics", 0));
	}
}
