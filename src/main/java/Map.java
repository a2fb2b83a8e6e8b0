import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 场景地图：背景层（精灵之下）、前景层（精灵之上）和区域（阻挡、水面）。
 * Positions are map pixels; paint draws map point (px, py) at (px - viewX + x, py - viewY + y).
 */
public class Map
{
	private short mapWidth, mapHeight;
	// Pieces of each layer: picture names and {x, y} per piece, in drawing order.
	private String[] backNames, frontNames;
	private short[][] backPos, frontPos;
	private Image[] backImgs, frontImgs;
	// Areas by type, packed as x, y, w, h groups: 1 = obstacle, 2 = water.
	private short[][] blockArr;
	private String imgDir;
	private int viewX, viewY;

	/**
	 * The map file (UTF-8):
	 *
	 * <pre>
	 * size=960,640
	 * back:
	 * ground01.png,0,0
	 * ground02.png,480,0
	 * end
	 * front:
	 * roof01.png,300,96
	 * end
	 * blocks:
	 * 1,0,0,960,48
	 * 2,120,400,200,90
	 * end
	 * </pre>
	 *
	 * size: width and height in pixels. back and front: a picture (from the pictures folder) and
	 * the map position of its top-left corner, drawn in file order under and over the sprites.
	 * blocks: type, x, y, w, h; type 1 blocks walking, type 2 is water (reflections). The pictures
	 * folder is "pics" beside the file until loadImages(dir) names another.
	 */
	public boolean readFile(String path)
	{
		String text = Tools.readUTFFile(path);
		if (text == null)
			return false;
		imgDir = path.substring(0, path.lastIndexOf('/') + 1) + "pics";
		short[] size = Tools.getShortArrProperty(text, "size");
		if (size != null && size.length >= 2)
		{
			mapWidth = size[0];
			mapHeight = size[1];
		}
		String[][] rows = Tools.getStrLineArrEx2(text, "back:", "end", null);
		backNames = new String[rows != null ? rows.length : 0];
		backPos = new short[backNames.length][];
		for (int i = 0; i < backNames.length; i++)
		{
			backNames[i] = rows[i][0];
			backPos[i] = new short[] { Tools.str2short(rows[i][1]), Tools.str2short(rows[i][2]) };
		}
		rows = Tools.getStrLineArrEx2(text, "front:", "end", null);
		frontNames = new String[rows != null ? rows.length : 0];
		frontPos = new short[frontNames.length][];
		for (int i = 0; i < frontNames.length; i++)
		{
			frontNames[i] = rows[i][0];
			frontPos[i] = new short[] { Tools.str2short(rows[i][1]), Tools.str2short(rows[i][2]) };
		}
		short[][] blocks = Tools.getShortLineArrEx2(text, "blocks:", "end", null);
		blockArr = new short[3][];
		for (int i = 0; blocks != null && i < blocks.length; i++)
		{
			short[] b = blocks[i];
			if (b == null || b.length < 5)
				continue;
			if (b[0] >= blockArr.length)
			{
				short[][] tmp = new short[b[0] + 1][];
				System.arraycopy(blockArr, 0, tmp, 0, blockArr.length);
				blockArr = tmp;
			}
			for (int k = 1; k < 5; k++)
				blockArr[b[0]] = Tools.addToShortArr(blockArr[b[0]], b[k]);
		}
		return true;
	}

	/** Loads the pictures from dir and keeps dir for loadImages(). */
	public void loadImages(String dir)
	{
		imgDir = dir;
		loadImages();
	}

	public void loadImages()
	{
		String dir = imgDir.endsWith("/") ? imgDir : imgDir + "/";
		backImgs = new Image[backNames != null ? backNames.length : 0];
		for (int i = 0; i < backImgs.length; i++)
			backImgs[i] = Pool.getImageFromPool(dir + backNames[i], 0);
		frontImgs = new Image[frontNames != null ? frontNames.length : 0];
		for (int i = 0; i < frontImgs.length; i++)
			frontImgs[i] = Pool.getImageFromPool(dir + frontNames[i], 0);
	}

	/** Drops the pictures and keeps the rest (loadImages() brings them back). */
	public void clearImages()
	{
		backImgs = null;
		frontImgs = null;
	}

	/** Drops everything; the object can read another file. */
	public void clear()
	{
		clearImages();
		backNames = frontNames = null;
		backPos = frontPos = null;
		blockArr = null;
		mapWidth = mapHeight = 0;
	}

	public short getMapWidth()
	{
		return mapWidth;
	}

	public short getMapHeight()
	{
		return mapHeight;
	}

	/** The map position at the screen's top-left; the size is not needed. */
	public void setViewWindow(int x, int y, int w, int h)
	{
		viewX = x;
		viewY = y;
	}

	public void paintBackLayers(Graphics g, int x, int y)
	{
		paintLayer(g, backImgs, backPos, x - viewX, y - viewY);
	}

	public void paintFrontLayers(Graphics g, int x, int y)
	{
		paintLayer(g, frontImgs, frontPos, x - viewX, y - viewY);
	}

	private void paintLayer(Graphics g, Image[] imgs, short[][] pos, int x, int y)
	{
		for (int i = 0; imgs != null && i < imgs.length; i++)
		{
			if (imgs[i] != null)
				g.drawImage(imgs[i], pos[i][0] + x, pos[i][1] + y, Graphics.TOP | Graphics.LEFT);
		}
	}

	/** Debug outlines of the areas, in map coordinates: obstacles red, water blue. */
	public void paintBlock(Graphics g)
	{
		for (int type = 0; blockArr != null && type < blockArr.length; type++)
		{
			short[] b = blockArr[type];
			g.setColor(type == 1 ? 0xff0000 : type == 2 ? 0x0000ff : 0xffff00);
			for (int i = 0; b != null && i < b.length - 3; i += 4)
				g.drawRect(b[i], b[i + 1], b[i + 2], b[i + 3]);
		}
	}

	/** True when a box of the x, y, w, h groups touches an obstacle. */
	public boolean checkBlock(short[] boxes)
	{
		return Tools.checkBoxInter(boxes, getBlockArr(1));
	}

	/** The areas of the type packed as x, y, w, h groups, or null when there is none. */
	public short[] getBlockArr(int type)
	{
		return blockArr != null && type >= 0 && type < blockArr.length ? blockArr[type] : null;
	}
}
