import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Text box of coloured rows. Text is wrapped to the box width as it is added (Chinese text, so a
 * row may break between any two characters) and is shown either a page at a time or scrolling.
 * Markup inside added text, each form closed by "</>":
 * <1>...</> highlight colour; <0xRRGGBB>...</> that colour; <0xRRGGBB-0xRRGGBB>...</> text colour
 * with an outline colour; <img1>path-clipW-clipH-frame</> one frame of an image, inline.
 * A '<' that starts none of these is plain text.
 */
public final class ColorfulText {
	/** Colour of <1>...</>. */
	static final int HIGHLIGHT_COLOR = 0xff0000;

	int x, y;
	private int width;
	/** Height the text is shown in; callers shrink it to getTextH() for short text. */
	int heightOfView;

	/**
	 * Each row is a Vector of elements. An element is {what, int[] data}: a String run with
	 * {width, colour, outline colour or -1}, or an Image frame with {clipW, clipH, frame}, or null
	 * for a gap with {width, 0, 0}. data[0] is always the width the element takes.
	 */
	private Vector rows = new Vector();
	private Vector curRow = new Vector();
	private int curRowW;

	/** First row of each page, set by setTextPageCount. */
	private short[] pageStart;
	private int page;

	private int scrollY, scrollDelay;

	public void setPosotion(int x, int y) {
		this.x = x;
		this.y = y;
	}

	/** Text already added keeps its wrapping; the view height goes back to h. */
	public void setSize(int w, int h) {
		width = w;
		heightOfView = h;
	}

	/**
	 * Adds the text from a new row. lineSep (null for none) breaks a row where it stands; a
	 * separator at the very end adds no empty row.
	 */
	public void addText(String text, String lineSep, int color) {
		if (text == null)
			return;
		int c = color, outline = -1;
		StringBuffer run = new StringBuffer();
		int runW = 0;
		int i = 0;
		while (i < text.length()) {
			if (lineSep != null && text.startsWith(lineSep, i)) {
				addRun(run, runW, c, outline);
				runW = 0;
				addOneRow();
				i += lineSep.length();
				continue;
			}
			char ch = text.charAt(i);
			int end = ch == '<' ? text.indexOf('>', i) : -1;
			if (end > i) {
				String tag = text.substring(i + 1, end);
				if (tag.equals("/") || tag.equals("1") || tag.startsWith("0x") || tag.equals("img1")) {
					addRun(run, runW, c, outline);
					runW = 0;
					outline = -1;
					if (tag.equals("/")) {
						c = color;
					} else if (tag.equals("1")) {
						c = HIGHLIGHT_COLOR;
					} else if (tag.startsWith("0x")) {
						int dash = tag.indexOf('-');
						if (dash < 0) {
							c = Integer.parseInt(tag.substring(2), 16);
						} else {
							c = Integer.parseInt(tag.substring(2, dash), 16);
							outline = Integer.parseInt(tag.substring(dash + 3), 16);
						}
					} else {
						// path-clipW-clipH-frame; the numbers are read from the end.
						int close = text.indexOf("</>", end);
						String s = text.substring(end + 1, close);
						int d3 = s.lastIndexOf('-');
						int d2 = s.lastIndexOf('-', d3 - 1);
						int d1 = s.lastIndexOf('-', d2 - 1);
						addElementOfImageBlock(Pool.getImageFromPool(s.substring(0, d1), 0),
								Integer.parseInt(s.substring(d1 + 1, d2)),
								Integer.parseInt(s.substring(d2 + 1, d3)),
								Integer.parseInt(s.substring(d3 + 1)));
						end = close + 2;
					}
					i = end + 1;
					continue;
				}
			}
			int chW = Tools.myFont.charWidth(ch);
			if (curRowW + chW > width && curRowW > 0) {
				addRun(run, runW, c, outline);
				runW = 0;
				addOneRow();
			}
			run.append(ch);
			runW += chW;
			curRowW += chW;
			i++;
		}
		addRun(run, runW, c, outline);
		if (curRow.size() > 0)
			addOneRow();
	}

	public void addText(String[] lines, String lineSep, int color) {
		for (int i = 0; i < lines.length; i++) {
			addText(lines[i], lineSep, color);
		}
	}

	/** Moves the characters read so far onto the row as one element (curRowW already counts them). */
	private void addRun(StringBuffer run, int runW, int color, int outline) {
		if (run.length() > 0) {
			curRow.addElement(new Object[] { run.toString(), new int[] { runW, color, outline } });
			run.setLength(0);
		}
	}

	/** Adds an element to the row being built, first closing the row when it would overflow. */
	private void addElement(Object what, int[] data) {
		if (curRowW + data[0] > width && curRowW > 0)
			addOneRow();
		curRow.addElement(new Object[] { what, data });
		curRowW += data[0];
	}

	/** The addElementOf* calls build one row, closed by addOneRow. */
	public void addElementOfStr(String s, int color) {
		addElement(s, new int[] { Tools.myFont.stringWidth(s), color, -1 });
	}

	public void addElementOfSpace(int px) {
		addElement(null, new int[] { px, 0, 0 });
	}

	/** frame counts from 0, row by row over the clips of img. */
	public void addElementOfImageBlock(Image img, int clipW, int clipH, int frame) {
		addElement(img, new int[] { clipW, clipH, frame });
	}

	/**
	 * Frames count from 1 here (as MyTools.getNumberClipArr gives them). The sequence takes at least
	 * w_area pixels, so columns of numbers line up.
	 */
	public void addElementOfImageBlock_Arr(Image img, int clipW, int clipH, short[] frames, int w_area) {
		for (int i = 0; i < frames.length; i++) {
			addElementOfImageBlock(img, clipW, clipH, frames[i] - 1);
		}
		if (w_area > frames.length * clipW)
			addElementOfSpace(w_area - frames.length * clipW);
	}

	/** Whole images in a row, taking at least w_area pixels. */
	public void addElementOfImageArr(Image[] imgs, int w_area) {
		int w = 0;
		for (int i = 0; i < imgs.length; i++) {
			addElementOfImageBlock(imgs[i], imgs[i].getWidth(), imgs[i].getHeight(), 0);
			w += imgs[i].getWidth();
		}
		if (w_area > w)
			addElementOfSpace(w_area - w);
	}

	public void addOneRow() {
		addOneRow((byte) 0);
	}

	/** type 0, a plain left-aligned row, is the only kind the game builds. */
	public void addOneRow(byte type) {
		rows.addElement(curRow);
		curRow = new Vector();
		curRowW = 0;
	}

	public int getTextTotalRows() {
		return rows.size();
	}

	/** A row is as high as a text row, or as its tallest image. */
	public short getRowH(int row) {
		int h = Tools.FONT_ROW_SPACE;
		Vector r = (Vector) rows.elementAt(row);
		for (int i = 0; i < r.size(); i++) {
			Object[] e = (Object[]) r.elementAt(i);
			int[] d = (int[]) e[1];
			if (!(e[0] instanceof String) && d[1] > h)
				h = d[1];
		}
		return (short) h;
	}

	public int getRowW(int row) {
		int w = 0;
		Vector r = (Vector) rows.elementAt(row);
		for (int i = 0; i < r.size(); i++) {
			w += ((int[]) ((Object[]) r.elementAt(i))[1])[0];
		}
		return w;
	}

	public int getTextH() {
		int h = 0;
		for (int i = 0; i < rows.size(); i++) {
			h += getRowH(i);
		}
		return h;
	}

	/** Draws one row with its top at y; the anchor places it horizontally (0 is left). */
	public void drawColorText(Graphics g, int row, int x, int y, int anchor) {
		if ((anchor & Graphics.HCENTER) != 0)
			x -= getRowW(row) / 2;
		else if ((anchor & Graphics.RIGHT) != 0)
			x -= getRowW(row);
		int h = getRowH(row);
		Vector r = (Vector) rows.elementAt(row);
		for (int i = 0; i < r.size(); i++) {
			Object[] e = (Object[]) r.elementAt(i);
			int[] d = (int[]) e[1];
			if (e[0] instanceof String) {
				int ty = y + (h - Tools.FONT_ROW_SPACE) / 2;
				if (d[2] == -1) {
					g.setColor(d[1]);
					g.drawString((String) e[0], x, ty, Graphics.TOP | Graphics.LEFT);
				} else {
					Tools.drawFontWithShadow(g, (String) e[0], x, ty, d[1], d[2], Graphics.TOP | Graphics.LEFT);
				}
			} else if (e[0] != null) {
				Tools.drawClipImg(g, (Image) e[0], d[0], d[1], d[2], x, y + (h - d[1]) / 2, Graphics.TOP | Graphics.LEFT, 0);
			}
			x += d[0];
		}
	}

	/**
	 * Splits the rows into pages of at most heightOfView (a taller row gets a page to itself). The
	 * current page is kept, so this may be called every frame.
	 */
	public void setTextPageCount() {
		pageStart = null;
		int h = 0;
		for (int i = 0; i < rows.size(); i++) {
			int rowH = getRowH(i);
			if (pageStart == null || (h > 0 && h + rowH > heightOfView)) {
				pageStart = Tools.addToShortArr(pageStart, i);
				h = 0;
			}
			h += rowH;
		}
		if (pageStart != null && page > pageStart.length - 1)
			page = pageStart.length - 1;
	}

	public void drawTextByPage(Graphics g) {
		drawTextByPage(g, 0);
	}

	/** Draws the current page. type 2 also draws a scroll bar just right of the text. */
	public void drawTextByPage(Graphics g, int type) {
		if (pageStart == null)
			return;
		int end = page < pageStart.length - 1 ? pageStart[page + 1] : rows.size();
		int rowY = y;
		for (int i = pageStart[page]; i < end; i++) {
			drawColorText(g, i, x, rowY, 0);
			rowY += getRowH(i);
		}
		if (pageStart.length > 1)
			drawBar(g, type, 100 / pageStart.length, page * 100 / (pageStart.length - 1));
	}

	private void drawBar(Graphics g, int type, int percent, int pos) {
		if (type == 2)
			MyTools.drawScrollBar(g, x + width, y, heightOfView, ScrollPan.scrollBarBackColor,
					ScrollPan.scrollBarFaceColor, percent, pos, 3);
	}

	/** 1 turns to the previous page, 6 to the next; other keys do nothing. */
	public void upDownByPage(int key) {
		if (key == 1 && page > 0) {
			page--;
		} else if (key == 6 && pageStart != null && page < pageStart.length - 1) {
			page++;
		}
	}

	public boolean isLastPage() {
		return pageStart == null || page >= pageStart.length - 1;
	}

	public void drawScrollText(Graphics g, int type) {
		drawScrollText(g, type, 1);
	}

	/**
	 * Draws all rows in the view. Text taller than heightOfView waits 8 frames, moves up speed
	 * pixels a frame until its end shows, waits 8 frames and jumps back to the top. type as in
	 * drawTextByPage.
	 */
	public void drawScrollText(Graphics g, int type, int speed) {
		int clipX = g.getClipX(), clipY = g.getClipY();
		int clipW = g.getClipWidth(), clipH = g.getClipHeight();
		g.setClip(x, y, width, heightOfView);
		int rowY = y + scrollY;
		for (int i = 0; i < rows.size(); i++) {
			int rowH = getRowH(i);
			if (rowY + rowH > y && rowY < y + heightOfView)
				drawColorText(g, i, x, rowY, 0);
			rowY += rowH;
		}
		g.setClip(clipX, clipY, clipW, clipH);

		int textH = getTextH();
		if (scrollY + textH > heightOfView) {
			if (scrollDelay < 8) {
				scrollDelay++;
			} else {
				scrollY -= speed;
				if (scrollY + textH <= heightOfView) {
					scrollY = heightOfView - textH;
					scrollDelay = 0;
				}
			}
		} else if (scrollDelay < 8) {
			scrollDelay++;
		} else if (scrollY < 0) {
			scrollY = 0;
			scrollDelay = 0;
		}
		if (textH > heightOfView)
			drawBar(g, type, heightOfView * 100 / textH, -scrollY * 100 / (textH - heightOfView));
	}
}
