/*
 * Checks the map reader on a small test map: a missing file reads as false, a read map gives its
 * size and block areas, boxes are tested against obstacles, clearing empties it, and its layers
 * paint shifted by the view window and the paint offset.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class MapTest
{
	private static int pixel(Image img, int x, int y)
	{
		int[] rgb = new int[1];
		// Masking off the alpha byte lets colours compare as 0xRRGGBB.
		img.getRGB(rgb, 0, 1, x, y, 1, 1);
		return rgb[0] & 0xffffff;
	}

	@Test
	public void readsSizeAndAreas()
	{
		Package.init("/00");
		assertFalse(new Map().readFile("/layertest/none.map"));
		Map map = new Map();
		assertTrue(map.readFile("/layertest/t.map"));
		assertEquals(64, map.getMapWidth());
		assertEquals(48, map.getMapHeight());
		assertArrayEquals(new short[] { 30, 30, 10, 10, 50, 30, 10, 10 }, map.getBlockArr(2));
		assertNull(map.getBlockArr(3));
		// Any box of the list against the obstacles (type 1); water does not block.
		assertTrue(map.checkBlock(new short[] { 100, 100, 4, 4, 10, 2, 4, 4 }));
		assertFalse(map.checkBlock(new short[] { 32, 32, 4, 4 }));
		map.clear();
		assertNull(map.getBlockArr(2));
		assertEquals(0, map.getMapWidth());
	}

	@Test
	public void paintsLayersAtTheViewOffset()
	{
		Emu.device();
		Package.init("/00");
		Map map = new Map();
		map.readFile("/layertest/t.map");
		map.loadImages(); // "pics" beside the map file
		map.setViewWindow(4, 2, 64, 48);
		Image img = Image.createImage(64, 48);
		Graphics g = img.getGraphics();
		map.paintBackLayers(g, 0, 0);
		// The second ground piece, map (8, 0) to (15, 7), lands at (4, -2) to (11, 5).
		assertEquals(0x808080, pixel(img, 11, 5));
		// Column 13 lies past the piece's last column 11, so it keeps a new image's white.
		assertEquals(0xffffff, pixel(img, 13, 5));
		// The roof at map (20, 10), 3 lower.
		map.paintFrontLayers(g, 0, 3);
		// Map (20, 10) less the view (4, 2) is (16, 8); the paint offset 3 puts it at (16, 11),
		// leaving row 10 white.
		assertEquals(0x804000, pixel(img, 16, 11));
		assertEquals(0xffffff, pixel(img, 16, 10));

		map.clearImages();
		img = Image.createImage(64, 48);
		map.paintBackLayers(img.getGraphics(), 0, 0);
		// With the images cleared, nothing paints and the once grey pixel stays white.
		assertEquals(0xffffff, pixel(img, 11, 5));
	}
}
