import static org.junit.Assert.*;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class SpriteLayerTest
{
	/** A layer blocking a 10x10 square around its position (type 1 only) that records its painting. */
	static class L extends MyLayer
	{
		static Vector painted = new Vector();
		int paintX;

		L(int x, int y)
		{
			setPosition(x, y);
		}

		public void paint(Graphics g)
		{
			painted.addElement(this);
			paintX = g.getTranslateX();
		}

		public void paintBlock(Graphics g)
		{
		}

		public short[] getBlock(int blockType)
		{
			return blockType == 1 ? new short[] { (short) (xPosition - 5), (short) (yPosition - 5), 10, 10 } : null;
		}

		public short[] getMaxSize()
		{
			return null;
		}
	}

	@BeforeClass
	public static void device()
	{
		Emu.device();
		Package.init("/00");
	}

	@Test
	public void paintsInYOrderAndDropsDeleted()
	{
		SpriteLayer sl = new SpriteLayer();
		assertSame(sl, SpriteLayer.self);
		L a = new L(0, 50), b = new L(0, 10), c = new L(0, 30), d = new L(0, 10), dead = new L(0, 0);
		sl.addSprite(a);
		sl.addSprite(b);
		sl.addSprite(dead);
		sl.addSprite(c);
		sl.addSprite(d);
		sl.sprites[2] = null; // a dead enemy's slot
		sl.removeSprite(a);
		sl.sortSprite();
		sl.clearDeleted();
		// Equal y keep their order.
		assertArrayEquals(new MyLayer[] { b, d, c }, sl.sprites);

		// paint sorts by the current y and draws in map coordinates.
		b.yPosition = 40;
		sl.setViewWindow(100, 0, 480, 320);
		L.painted.removeAllElements();
		sl.paint(Image.createImage(10, 10).getGraphics(), 20, 0);
		assertEquals(3, L.painted.size());
		assertSame(d, L.painted.elementAt(0));
		assertSame(c, L.painted.elementAt(1));
		assertSame(b, L.painted.elementAt(2));
		assertEquals(-80, b.paintX);

		sl.removeSprite(b);
		sl.removeSprite(c);
		sl.removeSprite(d);
		sl.clearDeleted();
		assertNull(sl.sprites);

		// The emotion layer drops what has played out, and is null when empty.
		MyLayerManager emotions = new MyLayerManager();
		Emotion e1 = new Emotion(a, null), e2 = new Emotion(b, null);
		emotions.addLayer(e1);
		emotions.addLayer(e2);
		e1.deleted = true;
		emotions.clearDeleted();
		assertArrayEquals(new MyLayer[] { e2 }, emotions.layers);
		e2.deleted = true;
		emotions.clearDeleted();
		assertNull(emotions.layers);
	}

	@Test
	public void collisionSkipsExcludedHiddenDeletedAndSkyLayers()
	{
		SpriteLayer sl = new SpriteLayer();
		L a = new L(0, 0), b = new L(100, 0), c = new L(200, 0), d = new L(300, 0), e = new L(400, 0);
		sl.addSprite(a);
		sl.addSprite(b);
		sl.addSprite(c);
		sl.addSprite(d);
		sl.addSprite(e);
		assertSame(a, sl.getTouchSprite(new short[] { 2, 2, 1, 1 }, null, 1));
		assertNull(sl.getTouchSprite(new short[] { 2, 2, 1, 1 }, null, 2));
		assertFalse(sl.checkBlock(new short[] { 2, 2, 1, 1 }, new MyLayer[] { c, a }, 1));
		b.visible = false;
		assertFalse(sl.checkBlock(new short[] { 100, 0, 1, 1 }, null, 1));
		c.checkCollison = false;
		assertFalse(sl.checkBlock(new short[] { 200, 0, 1, 1 }, null, 1));
		sl.removeSprite(d);
		assertFalse(sl.checkBlock(new short[] { 300, 0, 1, 1 }, null, 1));
		// Any box of the packed list counts.
		assertTrue(sl.checkBlock(new short[] { 1000, 1000, 1, 1, 400, 0, 1, 1 }, null, 1));

		sl.moveGroundToFlyLayer(e);
		assertFalse(sl.checkBlock(new short[] { 400, 0, 1, 1 }, null, 1));
		assertArrayEquals(new MyLayer[] { e }, sl.flySprites);
		sl.moveFlyToGroundLayer(e);
		assertTrue(sl.checkBlock(new short[] { 400, 0, 1, 1 }, null, 1));
		assertNull(sl.flySprites);

		// A leader that took off before the scene's roles were added stays in the sky.
		a.inSky = true;
		sl.moveGroundToFlyLayer(a);
		sl.addSprite(a);
		assertArrayEquals(new MyLayer[] { a }, sl.flySprites);
		assertFalse(sl.checkBlock(new short[] { 2, 2, 1, 1 }, null, 1));
	}

	@Test
	public void buildingsFollowPhaseAndEventsAndReload()
	{
		SpriteLayer sl = new SpriteLayer();
		sl.getBuildingFromDatFile("/layertest/none.dat", "/layertest/", "/layertest/pics");
		assertNull(sl.sprites);

		L role = new L(0, 45);
		sl.addSprite(role);
		sl.setFinishedEvent(new int[] { 7, 8 });
		sl.setCurrentPhase(1);
		// Rows: all phases; front; phases 2,3; event 8 must not be finished; phase 1 with 7 done, 9 not.
		sl.getBuildingFromDatFile("/layertest/b.dat", "/layertest/", "/layertest/pics");
		assertEquals(3, sl.sprites.length);
		assertEquals(30, sl.sprites[1].yPosition);
		assertEquals(60, sl.sprites[2].yPosition);
		// Buildings block with their frame's type 1 box (-6, -4, 10, 4 at 40, 30).
		assertTrue(sl.checkBlock(new short[] { 35, 27, 1, 1 }, null, 1));

		sl.clearBuildings();
		assertArrayEquals(new MyLayer[] { role }, sl.sprites);
		sl.reloadBuildings();
		assertEquals(3, sl.sprites.length);
	}
}
