/*
 * Tests the Tools text, array, collision and drawing helpers and MyMath fixed-point maths against
 * an emulated device. One setup before all tests prepares the device and package, so every test
 * shares that state. Drawing tests paint tiny sheets with one colour per pixel and read the output
 * back, so each pixel shows which cell or glyph landed there.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class ToolsTest {

	@BeforeClass
	public static void device() {
		// Emu.device() runs before Package.init("/00"), and both run once for the whole class, not
		// once per test.
		Emu.device();
		Package.init("/00");
	}

	@Test
	public void propertiesMatchWholeKeysAtLineStart() {
		// The file starts with a BOM, which readUTFFile drops.
		assertEquals("你好", Tools.getStrProperty(Tools.readUTFFile("/test/tools_bom.txt"), "name"));
		assertNull(Tools.readUTFFile("/test/none.txt"));
		// The text uses CRLF lines, spaces around '=', an indented key, an empty value and a value
		// that itself holds '='.
		String t = "logoTime=5\r\nlogo = a.png, b.png\r\n  default=5,1\r\nempty=\r\nflag=1\r\nflag2=TRUE\r\nno=0\r\nx=y=z";
		// The parts come back trimmed, and "logoTime" is not taken as a match for "logo".
		assertArrayEquals(new String[] { "a.png", "b.png" }, Tools.getStrArrProperty(t, "logo"));
		assertArrayEquals(new short[] { 5, 1 }, Tools.getShortArrProperty(t, "default"));
		assertEquals("", Tools.getStrProperty(t, "empty"));
		// Only the first '=' splits key from value.
		assertEquals("y=z", Tools.getStrProperty(t, "x"));
		// An empty value gives "" as a string but null as an array.
		assertNull(Tools.getShortArrProperty(t, "empty"));
		assertNull(Tools.getStrArrProperty(t, "empty"));
		// "ogo" sits inside "logo" yet finds nothing, because a key must start its line.
		assertNull(Tools.getStrProperty(t, "ogo"));
		assertNull(Tools.getIntArrProperty(t, "absent"));
		assertEquals(0, Tools.getIntProperty(t, "absent"));
		// A missing key or null text reads as 0 for number getters and false for booleans.
		assertEquals(0, Tools.getByteProperty(null, "logoTime"));
		assertTrue(Tools.getBooleanProperty(t, "flag"));
		// "TRUE" counts as true and "0" as false.
		assertTrue(Tools.getBooleanProperty(t, "flag2"));
		assertFalse(Tools.getBooleanProperty(t, "no"));
		assertFalse(Tools.getBooleanProperty(t, "absent"));
	}

	@Test
	public void blocksGiveOneElementPerLine() {
		String t = "money=500\r\n"
				+ "itemBag:\r\n1=101,5\r\n\r\n2=\r\nend\r\n"
				+ "music:\r\n1\t/music/ending.mid\r\n2\t/music/field.mid\r\nend\r\n"
				+ "task:\r\n\tname\t\tnote\t\r\nend\r\n"
				+ "imgPath:\r\n1=/a.png\r\nimgPathEnd\r\n"
				+ "url:\r\nu=http://x?a=b\r\nend\r\n"
				+ "role1:\r\nskill=3\r\nbaseInfo:\r\nlv=7\r\nexp=\r\nend\r\nrole1end\r\n"
				+ "em:\r\n a , b \r\nemEnd";
		// The blank line inside the block yields no element, so the two entries are "1=101,5" and
		// the empty "2=", which becomes a null row.
		short[][] bag = Tools.getShortLineArrEx2(t, "itemBag:", "end", "=");
		assertEquals(2, bag.length);
		assertArrayEquals(new short[] { 101, 5 }, bag[0]);
		assertNull(bag[1]);
		// "end" inside a file name does not close the block.
		assertArrayEquals(new String[] { "/music/ending.mid", "/music/field.mid" },
				Tools.getStrLineArrEx(t, "music:", "end", "\t", null));
		// Tab splitting keeps empty fields: a leading tab, a double tab and a trailing tab give
		// five parts.
		assertArrayEquals(new String[] { "", "name", "", "note", "" },
				Tools.getStrLineArrEx2(t, "task:", "end", null, "\t")[0]);
		assertArrayEquals(new String[] { "1", "/a.png" }, Tools.getStrLineArrEx2(t, "imgPath:", "imgPathEnd", null, "=")[0]);
		// With no separator given, " a , b " still splits at the comma and trims each part.
		assertArrayEquals(new String[] { "a", "b" }, Tools.getStrLineArrEx2(t, "em:", "emEnd", null)[0]);
		assertArrayEquals(new String[] { "http://x?a=b" }, Tools.getStrLineArrEx(t, "url:", "end", "="));
		String role = Tools.getSubString(t, "role1:", "role1end");
		assertEquals(3, Tools.getShortArrProperty(role, "skill")[0]);
		// "exp=" with no value reads as 0, and the inner "end" closes only baseInfo because role1
		// was cut out first.
		assertArrayEquals(new int[] { 7, 0 }, Tools.getIntLineArrEx(role, "baseInfo:", "end", "="));
		// A missing start marker, null text, a missing end marker or a block holding only blank
		// lines all give null.
		assertNull(Tools.getSubString(t, "role2:", "role2end"));
		assertNull(Tools.getSubString(null, "role1:", "role1end"));
		assertNull(Tools.getByteLineArrEx(t, "none:", "end", "="));
		assertNull(Tools.getStrLineArrEx2(t, "em:", "none", null));
		assertNull(Tools.getIntLineArrEx2("a:\r\n\r\nend", "a:", "end", "="));
	}

	@Test
	public void splitAndArrayHelpersAtTheirEdges() {
		// Empty fields are kept, including the trailing one after the final comma.
		assertArrayEquals(new String[] { "a", "", "b", "" }, Tools.splitStr("a,,b,", ","));
		assertArrayEquals(new String[] { "abc" }, Tools.splitStr("abc", "|"));
		assertNull(Tools.splitStr(null, ","));
		// Blank input gives null, not an empty array.
		assertNull(Tools.splitStrToShortArr(" ", ","));
		assertArrayEquals(new byte[] { -1 }, Tools.splitStrToByteArr("-1", ","));
		short[][] groups = Tools.splitStrToShortArr2("3,7|3,9", "|", ",");
		assertArrayEquals(new short[] { 3, 9 }, groups[1]);
		assertNull(Tools.splitStrToIntArr2("", "|", ","));
		// Appending to null gives a one-element array.
		assertArrayEquals(new byte[] { -1 }, Tools.addToByteArr(null, -1));
		assertArrayEquals(new int[] { 1, 2 }, Tools.addToIntArr(new int[] { 1 }, 2));
		// A null row can be appended and is stored as null.
		short[][] rows = Tools.addToShortArr2(new short[][] { { 1 } }, null);
		assertEquals(2, rows.length);
		assertNull(rows[1]);
		// An index past the end drops the last element.
		assertArrayEquals(new short[] { 4, 5 }, Tools.removeOneFromShortArr(new short[] { 4, 5, 6 }, 9));
		assertArrayEquals(new String[] { "b" }, Tools.removeOneFromStrArr(new String[] { "a", "b" }, 0));
		// Removing the only element gives null, not an empty array.
		assertNull(Tools.removeOneFromStrArr(new String[] { "a" }, 0));
		assertNull(Tools.removeOneFromByteArr(null, 0));
		// removeNumber works by value: 2 is dropped, an absent 7 leaves the array as it was, and
		// removing the last value gives null.
		assertArrayEquals(new int[] { 1, 3 }, Tools.removeNumberFromIntArr(new int[] { 1, 2, 3 }, 2));
		assertArrayEquals(new short[] { 1 }, Tools.removeNumberFromShortArr(new short[] { 1 }, 7));
		assertNull(Tools.removeNumberFromByteArr(new byte[] { 2 }, 2));
		assertFalse(Tools.intArrContain((int[]) null, 0));
		assertTrue(Tools.intArrContain(new short[] { 1, -3 }, -3));
		assertFalse(Tools.intArrContain(new byte[] { 1 }, 2));
	}

	@Test
	public void boxesOverlapIncludingEdgesAndPoints() {
		// Boxes are x, y, width, height, so the first box spans 10..30. The zero-size point at
		// (10, 30) lies on its bottom edge and still counts.
		assertTrue(Tools.checkBoxInter(10, 10, 20, 20, 10, 30, 0, 0));
		assertTrue(Tools.checkBoxInter(10, 10, 20, 20, 15, 15, 1, 1));
		// x = 31 lies one pixel past the right edge at 30.
		assertFalse(Tools.checkBoxInter(10, 10, 20, 20, 31, 15, 0, 0));
		assertFalse(Tools.checkBoxInter(10, 10, 20, 20, 0, 0, 5, 5));
		// Each array packs boxes four shorts at a time; a match on any box gives true, and (102,
		// 102) falls inside the second box, which spans 100..105.
		short[] a = { 0, 0, 5, 5, 100, 100, 5, 5 };
		assertTrue(Tools.checkBoxInter(a, new short[] { 102, 102, 1, 1 }));
		assertFalse(Tools.checkBoxInter(a, new short[] { 50, 50, 1, 1 }));
		assertFalse(Tools.checkBoxInter(a, null));
	}

	/** A width x 1 image with one colour per pixel column, to read drawn cells back. */
	private static int[] row(Image img) {
		int[] rgb = new int[img.getWidth()];
		img.getRGB(rgb, 0, img.getWidth(), 0, 0, img.getWidth(), 1);
		for (int i = 0; i < rgb.length; i++) {
			// Alpha is masked off so the values compare as plain RGB colours.
			rgb[i] &= 0xffffff;
		}
		return rgb;
	}

	@Test
	public void cellsAndNumberStrips() {
		// A 3x2 sheet of 1x1 cells: cell i has colour i + 1.
		Image sheet = Image.createImage(3, 2);
		Graphics sg = sheet.getGraphics();
		for (int i = 0; i < 6; i++) {
			sg.setColor(i + 1);
			sg.fillRect(i % 3, i / 3, 1, 1);
		}
		Image out = Image.createImage(2, 1);
		Graphics g = out.getGraphics();
		// Cell 4 of the 3-wide sheet is at column 1, row 1, so its colour is 5, and it lands at
		// pixel 0.
		Tools.drawClipImg(g, sheet, 1, 1, 4, 0, 0, Graphics.TOP | Graphics.LEFT, 0);
		// Cell 2 has colour 3. Anchored bottom-right at (2, 1), it covers pixel (1, 0).
		Tools.drawClipImg(g, sheet, 1, 1, 2, 2, 1, Graphics.BOTTOM | Graphics.RIGHT);
		// Index 6 is past the six cells, and pixel 0 stays 5 afterwards.
		Tools.drawClipImg(g, sheet, 1, 1, 6, 0, 0, Graphics.TOP | Graphics.LEFT);
		assertArrayEquals(new int[] { 5, 3 }, row(out));

		// A number strip: glyphs 0..10 of 1x1 pixels: glyph i has colour i + 1.
		Image strip = Image.createImage(11, 1);
		sg = strip.getGraphics();
		for (int i = 0; i < 11; i++) {
			sg.setColor(i + 1);
			sg.fillRect(i, 0, 1, 1);
		}
		out = Image.createImage(5, 1);
		g = out.getGraphics();
		g.setColor(0);
		g.fillRect(0, 0, 5, 1);
		Tools.drawNumberImage(g, -12, 4, 1, strip, 1, 1, Graphics.RIGHT | Graphics.BOTTOM);
		// The minus sign is glyph 10 (colour 11), followed by '1' and '2' (colours 2 and 3). The
		// right anchor at x = 4 puts them on pixels 1..3.
		assertArrayEquals(new int[] { 0, 11, 2, 3, 0 }, row(out));
		// The minus sign counts toward the length.
		assertEquals(3, Tools.getNumberLength(-12));
	}

	@Test
	public void textWrapsByPixelWidth() {
		String s = "一二三四五";
		int w = Tools.myFont.stringWidth("一二");
		// The width fits two of the equal-width characters, so the five characters wrap into three
		// lines.
		String[] lines = Tools.splitStringByWidth(s, w);
		assertEquals(3, lines.length);
		StringBuffer all = new StringBuffer();
		for (int i = 0; i < lines.length; i++) {
			assertTrue(Tools.myFont.stringWidth(lines[i]) <= w);
			all.append(lines[i]);
		}
		assertEquals(s, all.toString());
		// Splitting keeps the empty part between the two separators.
		assertArrayEquals(new String[] { "ab", "", "c" }, Tools.splitStr("ab##c", "#", 1000));
		assertNull(Tools.splitStringByWidth(null, 100));
	}

	@Test
	public void fixedPointRoundTrip() {
		// 10 at 90 and 180 degrees, the way MyTools.getRoundLoca turns an angle into x, y.
		long r = MyMath.toFP(10);
		assertEquals(0, MyMath.toInt(MyMath.mul(r, MyMath.cos(MyMath.toRadians(MyMath.toFP(90))))));
		assertEquals(10, MyMath.toInt(MyMath.mul(r, MyMath.sin(MyMath.toRadians(MyMath.toFP(90))))));
		assertEquals(-10, MyMath.toInt(MyMath.mul(r, MyMath.cos(MyMath.toRadians(MyMath.toFP(180))))));
		// 7 / 4 = 1.75 and toInt gives 2, so the conversion rounds rather than truncates.
		assertEquals(2, MyMath.toInt(MyMath.div(MyMath.toFP(7), MyMath.toFP(4))));
	}
}
