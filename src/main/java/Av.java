import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 动画数据：图片、帧、动作、碰撞区域。一个Av由多个Animate共用，所以这里没有播放状态。
 * Positions are relative to the anchor (the foot point of a sprite).
 */
public class Av
{
	String filepath;
	// Alpha copies of the pictures for water reflections, made by createAlphaPics.
	Image[] imgInWater;
	// 1: paint uses imgInWater, 0: the normal pictures.
	byte useWhichImg;
	private String[] picNames;
	private Image[] images;
	// Per frame: pieces {pic, dx, dy, sx, sy, w, h[, t]} and boxes {type, x, y, w, h}.
	private short[][][] framePieces, frameBoxes;
	// Per act: indexes into the frame table.
	private short[][] acts;
	private short[] maxSize;

	/**
	 * The .av file (UTF-8):
	 *
	 * <pre>
	 * pics=hero.gf,hero2.png
	 * frames:
	 * 0=0,-16,-40,0,0,32,40|1,-8,-52,0,0,16,12,2	1,-10,-6,20,6|2,-12,-40,24,40
	 * 1=0,-16,-41,0,0,32,40
	 * end
	 * acts:
	 * 0=0,1
	 * 1=
	 * end
	 * </pre>
	 *
	 * pics: the picture names, index 0, 1, ... Each frame line (label ignored) holds its pieces,
	 * then a TAB and its boxes, each group split by "|". Piece: picture, dx, dy of the top-left
	 * corner from the anchor, the source rectangle sx, sy, w, h in the picture, and an optional
	 * transform t (0 none, 1 vertical flip, 2 horizontal flip, 3 both). Box: type (1 collision at
	 * the feet, 2 head height or standing area, 0 and 3 others), x, y, w, h from the anchor. Each
	 * act line lists its frames; an empty one is an act with no frames.
	 */
	public boolean readFile(String path)
	{
		String text = Tools.readUTFFile(path);
		if (text == null)
			return false;
		filepath = path;
		picNames = Tools.getStrArrProperty(text, "pics");
		String[][] frames = Tools.getStrLineArrEx2(text, "frames:", "end", "=", "\t");
		int n = frames != null ? frames.length : 0;
		framePieces = new short[n][][];
		frameBoxes = new short[n][][];
		for (int i = 0; i < n; i++)
		{
			framePieces[i] = Tools.splitStrToShortArr2(frames[i][0], "|", ",");
			if (frames[i].length > 1)
				frameBoxes[i] = Tools.splitStrToShortArr2(frames[i][1], "|", ",");
		}
		acts = Tools.getShortLineArrEx2(text, "acts:", "end", "=");
		int minX = 0, minY = 0, maxX = 0, maxY = 0;
		boolean first = true;
		for (int i = 0; i < n; i++)
		{
			short[] size = getFrameSize(i);
			if (size == null)
				continue;
			if (first || size[0] < minX)
				minX = size[0];
			if (first || size[1] < minY)
				minY = size[1];
			if (first || size[0] + size[2] > maxX)
				maxX = size[0] + size[2];
			if (first || size[1] + size[3] > maxY)
				maxY = size[1] + size[3];
			first = false;
		}
		maxSize = new short[] { (short) minX, (short) minY, (short) (maxX - minX), (short) (maxY - minY) };
		return true;
	}

	/**
	 * Loads the pictures. The folder: imgPath null is "pics" beside the .av file, a relative one
	 * (like "pics") is taken from the .av file's folder, one starting with "/" is used as given.
	 * A picture listed as srcNames[k] loads dstNames[k] instead. With find or to given, the
	 * pictures are private recoloured copies: find null turns every visible pixel into to[0] (the
	 * silhouette of a locked beast), else colour find[i] becomes to[i]. hMirror is not needed
	 * here: mirroring is done when painting.
	 */
	public void loadImages(String imgPath, String[] srcNames, String[] dstNames, int[] find, int[] to,
			boolean hMirror, int poolGroup)
	{
		String avDir = filepath.substring(0, filepath.lastIndexOf('/') + 1);
		String dir;
		if (imgPath == null)
			dir = avDir + "pics/";
		else if (imgPath.startsWith("/"))
			dir = imgPath;
		else
			dir = avDir + imgPath;
		if (!dir.endsWith("/"))
			dir += "/";
		imgInWater = null;
		images = new Image[picNames != null ? picNames.length : 0];
		for (int i = 0; i < images.length; i++)
		{
			String name = picNames[i];
			for (int k = 0; srcNames != null && dstNames != null && k < srcNames.length && k < dstNames.length; k++)
			{
				if (name.equals(srcNames[k]))
				{
					name = dstNames[k];
					break;
				}
			}
			images[i] = Pool.getImageFromPool(dir + name, poolGroup);
			if (images[i] != null && (find != null || to != null))
			{
				int w = images[i].getWidth(), h = images[i].getHeight();
				int[] rgb = new int[w * h];
				images[i].getRGB(rgb, 0, w, 0, 0, w, h);
				for (int j = 0; j < rgb.length; j++)
				{
					if (find == null)
					{
						if ((rgb[j] & 0xff000000) != 0)
							rgb[j] = (rgb[j] & 0xff000000) | (to[0] & 0xffffff);
					}
					else
					{
						for (int k = 0; k < find.length; k++)
						{
							if ((rgb[j] & 0xffffff) == (find[k] & 0xffffff))
							{
								rgb[j] = (rgb[j] & 0xff000000) | (to[k] & 0xffffff);
								break;
							}
						}
					}
				}
				images[i] = Image.createRGBImage(rgb, w, h, true);
			}
		}
	}

	/** The picture names as listed in the file, whatever was loaded in their place. */
	public String[] getPicFileNameArr()
	{
		return picNames;
	}

	/** Puts each image in place of the picture listed under the same name. */
	public void replaceImages(String[] names, Image[] imgs)
	{
		for (int k = 0; k < names.length; k++)
		{
			for (int i = 0; picNames != null && i < picNames.length; i++)
			{
				if (picNames[i].equals(names[k]))
					images[i] = imgs[k];
			}
		}
		// The reflection copies are made again when next needed.
		imgInWater = null;
	}

	public int getActLength()
	{
		return acts != null ? acts.length : 0;
	}

	public int getFrameLength(int act)
	{
		return act >= 0 && act < getActLength() && acts[act] != null ? acts[act].length : 0;
	}

	/** {x, y, w, h} around all pieces of all frames. */
	public short[] getMaxSize()
	{
		return maxSize;
	}

	/** {x, y, w, h} around the pieces of that frame of the act, or null. */
	public short[] getCurrentSize(int act, int frame)
	{
		int f = getFrameIndex(act, frame);
		return f >= 0 ? getFrameSize(f) : null;
	}

	/** Boxes of the type in that frame of the act; see getRectBox(int, ...). */
	public short[] getRectBox(int act, int frame, int x, int y, int type, boolean hMirror)
	{
		int f = getFrameIndex(act, frame);
		return f >= 0 ? getRectBox(f, x, y, type, hMirror) : null;
	}

	/**
	 * Boxes of the type in frame number frame of the frame table, moved to (x, y), packed as x, y,
	 * w, h groups in a new array, or null when there is none. Mirrored, a box at bx with width bw
	 * moves to -(bx + bw).
	 */
	public short[] getRectBox(int frame, int x, int y, int type, boolean hMirror)
	{
		if (frameBoxes == null || frame < 0 || frame >= frameBoxes.length || frameBoxes[frame] == null)
			return null;
		short[] boxes = null;
		for (int i = 0; i < frameBoxes[frame].length; i++)
		{
			short[] b = frameBoxes[frame][i];
			if (b == null || b[0] != type)
				continue;
			int bx = hMirror ? -(b[1] + b[3]) : b[1];
			boxes = Tools.addToShortArr(boxes, x + bx);
			boxes = Tools.addToShortArr(boxes, y + b[2]);
			boxes = Tools.addToShortArr(boxes, b[3]);
			boxes = Tools.addToShortArr(boxes, b[4]);
		}
		return boxes;
	}

	public void paint(Graphics g, int act, int frame, int x, int y, boolean hMirror)
	{
		paint(g, act, frame, x, y, hMirror, false);
	}

	/**
	 * Draws the pieces of the frame with the anchor at (x, y). hMirror flips about the anchor's x,
	 * vMirror about its y (a reflection hangs below the feet). Both only flip, so they compose by
	 * XOR of the transform: 2 = TRANS_MIRROR, 1 = TRANS_MIRROR_ROT180.
	 */
	public void paint(Graphics g, int act, int frame, int x, int y, boolean hMirror, boolean vMirror)
	{
		int f = getFrameIndex(act, frame);
		if (f < 0 || framePieces[f] == null)
			return;
		Image[] pics = useWhichImg == 1 && imgInWater != null ? imgInWater : images;
		for (int i = 0; i < framePieces[f].length; i++)
		{
			short[] p = framePieces[f][i];
			if (p == null || pics == null || p[0] < 0 || p[0] >= pics.length || pics[p[0]] == null)
				continue;
			int dx = p[1], dy = p[2], w = p[5], h = p[6];
			int t = p.length > 7 ? p[7] : 0;
			if (hMirror)
			{
				dx = -(dx + w);
				t ^= 2;
			}
			if (vMirror)
			{
				dy = -(dy + h);
				t ^= 1;
			}
			g.drawRegion(pics[p[0]], p[3], p[4], w, h, t, x + dx, y + dy, Graphics.TOP | Graphics.LEFT);
		}
	}

	/**
	 * Makes the reflection copies: every picture with its alpha scaled to alphaPercent. which
	 * names the set to fill: 1 = imgInWater.
	 */
	public void createAlphaPics(int alphaPercent, int which)
	{
		Image[] pics = new Image[images != null ? images.length : 0];
		for (int i = 0; i < pics.length; i++)
		{
			if (images[i] == null)
				continue;
			int w = images[i].getWidth(), h = images[i].getHeight();
			int[] rgb = new int[w * h];
			images[i].getRGB(rgb, 0, w, 0, 0, w, h);
			for (int j = 0; j < rgb.length; j++)
			{
				int alpha = (rgb[j] >>> 24) * alphaPercent / 100;
				rgb[j] = (alpha << 24) | (rgb[j] & 0xffffff);
			}
			pics[i] = Image.createRGBImage(rgb, w, h, true);
		}
		if (which == 1)
			imgInWater = pics;
	}

	/** Index in the frame table of that frame of the act, or -1. */
	private int getFrameIndex(int act, int frame)
	{
		if (frame < 0 || frame >= getFrameLength(act))
			return -1;
		int f = acts[act][frame];
		return f >= 0 && f < framePieces.length ? f : -1;
	}

	/** {x, y, w, h} around the pieces of frame f of the frame table, or null without pieces. */
	private short[] getFrameSize(int f)
	{
		short[][] pieces = framePieces[f];
		int minX = 0, minY = 0, maxX = 0, maxY = 0;
		boolean first = true;
		for (int i = 0; pieces != null && i < pieces.length; i++)
		{
			short[] p = pieces[i];
			if (p == null)
				continue;
			if (first || p[1] < minX)
				minX = p[1];
			if (first || p[2] < minY)
				minY = p[2];
			if (first || p[1] + p[5] > maxX)
				maxX = p[1] + p[5];
			if (first || p[2] + p[6] > maxY)
				maxY = p[2] + p[6];
			first = false;
		}
		return first ? null : new short[] { (short) minX, (short) minY, (short) (maxX - minX), (short) (maxY - minY) };
	}
}
