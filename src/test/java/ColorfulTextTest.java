/*
 * Checks how ColorfulText wraps, colours and draws text, measured in one '中' width (cw) and one
 * text row (rowH) so the asserts hold for any font. Each test builds a box at (0,0) with box(),
 * adds text with optional markup, then reads row sizes or draws into a fresh image and looks for
 * colours with has().
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class ColorfulTextTest {
	private static int cw, rowH;

	@BeforeClass
	public static void device() {
		Emu.device();
		Package.init("/00");
		cw = Tools.myFont.charWidth('中');
		rowH = Tools.FONT_ROW_SPACE;
	}

	/** A box at (0,0) of the given width in characters and height in text rows. */
	private static ColorfulText box(int chars, int rows) {
		ColorfulText t = new ColorfulText();
		t.setPosotion(0, 0);
		t.setSize(cw * chars, rowH * rows);
		return t;
	}

	/** True when some pixel in columns x0..x1-1 has the colour. */
	private static boolean has(Image img, int x0, int x1, int color) {
		// Reads the whole image and filters by column only, so a colour in any row counts; the
		// alpha byte is masked off before comparing.
		int[] px = new int[img.getWidth() * img.getHeight()];
		img.getRGB(px, 0, img.getWidth(), 0, 0, img.getWidth(), img.getHeight());
		for (int i = 0; i < px.length; i++) {
			int x = i % img.getWidth();
			if (x >= x0 && x < x1 && (px[i] & 0xffffff) == color)
				return true;
		}
		return false;
	}

	private static Image row(ColorfulText t, int row) {
		Image img = Image.createImage(200, 40);
		t.drawColorText(img.getGraphics(), row, 0, 0, 0);
		return img;
	}

	@Test
	public void wrapsToTheWidthAndBreaksAtTheSeparator() {
		ColorfulText t = box(3, 9);
		t.addText("中中中中中中中", null, 0);
		// Seven characters in a three-character width wrap as 3, 3 and 1, so row 0 is 3*cw wide
		// and row 2 is cw.
		assertEquals(3, t.getTextTotalRows());
		assertEquals(3 * cw, t.getRowW(0));
		assertEquals(cw, t.getRowW(2));
		// A new row for each text; an empty piece is a blank row, a separator at the end adds none.
		t.addText("中||中|", "|", 0);
		t.addText((String) null, null, 0);
		// The separated text adds three rows (中, blank, 中) as rows 3 to 5, so the null text adds
		// none and the total stays 6.
		assertEquals(6, t.getTextTotalRows());
		assertEquals(0, t.getRowW(4));
		assertEquals(6 * rowH, t.getTextH());
	}

	@Test
	public void markupColoursTheTextAndTakesNoRoom() {
		ColorfulText t = box(20, 2);
		// Tags take no width: only the four characters and the literal "<b>", which is not markup,
		// take room.
		t.addText("<1>中</><0x00ff00>中</><0x0000ff-0xffff00>中</>中<b>", null, 0x808080);
		assertEquals(1, t.getTextTotalRows());
		assertEquals(4 * cw + Tools.myFont.stringWidth("<b>"), t.getRowW(0));
		Image img = row(t, 0);
		assertTrue(has(img, 0, cw, ColorfulText.HIGHLIGHT_COLOR));
		assertTrue(has(img, cw, 2 * cw, 0x00ff00));
		assertTrue(has(img, 2 * cw, 3 * cw, 0x0000ff));
		// The colour after the dash shows up to two pixels beyond the third character's cell on
		// each side.
		assertTrue(has(img, 2 * cw - 2, 3 * cw + 2, 0xffff00));
		assertFalse(has(img, 0, 3 * cw - 2, 0x808080));
		assertTrue(has(img, 3 * cw, 4 * cw, 0x808080));
	}

	@Test
	public void imagesSitInTheRow() {
		ColorfulText t = box(20, 2);
		// <img1> frames count from 0: frame 1 is the blue right half of cells.png.
		t.addText("中<img1>/test/cells.png-14-14-1</>", null, 0);
		assertEquals(cw + 14, t.getRowW(0));
		assertEquals(Math.max(rowH, 14), t.getRowH(0));
		Image img = row(t, 0);
		assertTrue(has(img, cw, cw + 14, 0x0000ff));
		assertFalse(has(img, 0, 200, 0xff0000));
		// Frame arrays count from 1 and take at least w_area.
		t.addElementOfImageBlock_Arr(Pool.getImageFromPool("/test/cells.png", 0), 14, 14, new short[] { 2, 1 }, 40);
		t.addElementOfSpace(3);
		t.addElementOfStr("中", 0);
		t.addOneRow();
		assertEquals(40 + 3 + cw, t.getRowW(1));
		img = row(t, 1);
		assertTrue(has(img, 0, 14, 0x0000ff));
		assertTrue(has(img, 14, 28, 0xff0000));
	}

	@Test
	public void pagesHoldTheRowsThatFitTheView() {
		ColorfulText t = box(1, 2);
		// Five one-character rows in a two-row view make pages of red (rows 0-1), green (2-3) and
		// blue (4).
		t.addText("<0xff0000>中中</><0x00ff00>中中</><0x0000ff>中</>", null, 0);
		t.setTextPageCount();
		assertFalse(t.isLastPage());
		// Action 6 turns one page forward, so the drawn page is the green one.
		t.upDownByPage(6);
		Image img = Image.createImage(50, 5 * rowH);
		t.drawTextByPage(img.getGraphics());
		assertTrue(has(img, 0, 50, 0x00ff00));
		assertFalse(has(img, 0, 50, 0xff0000));
		t.upDownByPage(6);
		t.upDownByPage(6);
		t.setTextPageCount();
		assertTrue(t.isLastPage());
		t.upDownByPage(1);
		assertFalse(t.isLastPage());
	}

	@Test
	public void scrollTextWaitsThenScrollsToTheEndAndBack() {
		// The view sits between an empty band above and below, so a row drawn outside it would
		// show there.
		ColorfulText t = box(1, 1);
		t.setPosotion(0, rowH);
		t.addText("<0xff0000>中</><0x00ff00>中</>", null, 0);
		for (int frame = 1; frame <= 9 + rowH + 10; frame++) {
			Image img = Image.createImage(50, 3 * rowH);
			Graphics g = img.getGraphics();
			t.drawScrollText(g, 0);
			assertEquals(3 * rowH, g.getClipHeight());
			Image view = Image.createImage(img, 0, rowH, 50, rowH, 0);
			// Red holds through frame 9, then the rows move one pixel per frame until green fills
			// the view at 9+rowH; ten frames later red is back.
			if (frame == 9 || frame == 9 + rowH + 10) {
				assertTrue(has(view, 0, 50, 0xff0000));
				assertFalse(has(img, 0, 50, 0x00ff00));
			} else if (frame == 9 + rowH / 2) {
				// Half way both rows show, cut to the view.
				assertTrue(has(view, 0, 50, 0xff0000) && has(view, 0, 50, 0x00ff00));
				assertFalse(has(Image.createImage(img, 0, 0, 50, rowH, 0), 0, 50, 0xff0000));
				assertFalse(has(Image.createImage(img, 0, 2 * rowH, 50, rowH, 0), 0, 50, 0x00ff00));
			} else if (frame == 9 + rowH) {
				assertTrue(has(view, 0, 50, 0x00ff00));
				assertFalse(has(img, 0, 50, 0xff0000));
			}
		}
	}
}
