import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * 资源池：图片、文件和动画数据按路径共用。
 * Each entry belongs to the group it was first loaded with; clear(group) drops that group's
 * entries. Group -1 is not pooled. Objects already handed out stay valid after a clear.
 */
public class Pool
{
	private static Hashtable objects = new Hashtable();
	private static Hashtable groups = new Hashtable();

	public static Image getImageFromPool(String path)
	{
		return getImageFromPool(path, 0);
	}

	/** The image of the file, or null when it is missing. */
	public static Image getImageFromPool(String path, int group)
	{
		Image img = (Image) objects.get("img:" + path);
		if (img == null)
		{
			byte[] bytes = Package.getFileBytes(path);
			if (bytes == null)
				return null;
			img = Image.createImage(bytes, 0, bytes.length);
			put("img:" + path, img, group);
		}
		return img;
	}

	/** The bytes of the file, or null when it is missing. */
	public static byte[] getFileBytesFromPool(String path, int group)
	{
		byte[] bytes = (byte[]) objects.get("file:" + path);
		if (bytes == null)
		{
			bytes = Package.getFileBytes(path);
			if (bytes != null)
				put("file:" + path, bytes, group);
		}
		return bytes;
	}

	public static Av getAvFromPool(String file, boolean hMirror)
	{
		return getAvFromPool(file, null, null, null, null, null, -1, hMirror, false, 0);
	}

	public static Av getAvFromPool(String file, boolean hMirror, int group)
	{
		return getAvFromPool(file, null, null, null, null, null, -1, hMirror, false, group);
	}

	public static Av getAvFromPool(String file, String imgPath, boolean hMirror)
	{
		return getAvFromPool(file, imgPath, null, null, null, null, -1, hMirror, false, 0);
	}

	public static Av getAvFromPool(String file, String imgPath, boolean hMirror, int group)
	{
		return getAvFromPool(file, imgPath, null, null, null, null, -1, hMirror, false, group);
	}

	/**
	 * The Av of the file with its pictures (see Av.loadImages for imgPath, the name replacements
	 * srcNames/dstNames and the colour change find/to), or null when the file is missing.
	 * alphaPercent >= 0 also makes the reflection copies at once (-1: when first needed).
	 * noPool, or a colour change, gives a private Av that is not shared.
	 */
	public static Av getAvFromPool(String file, String imgPath, String[] srcNames, String[] dstNames, int[] find,
			int[] to, int alphaPercent, boolean hMirror, boolean noPool, int group)
	{
		if (file == null)
			return null;
		String key = "av:" + file + "|" + imgPath + "|" + (hMirror ? "m" : "n");
		for (int k = 0; srcNames != null && dstNames != null && k < srcNames.length && k < dstNames.length; k++)
			key += "|" + srcNames[k] + ">" + dstNames[k];
		boolean shared = !noPool && find == null && to == null;
		Av av = shared ? (Av) objects.get(key) : null;
		if (av == null)
		{
			av = new Av();
			if (!av.readFile(file))
				return null;
			av.loadImages(imgPath, srcNames, dstNames, find, to, hMirror, group);
			if (alphaPercent >= 0)
				av.createAlphaPics(alphaPercent, 1);
			if (shared)
				put(key, av, group);
		}
		return av;
	}

	public static void clear(int group)
	{
		Vector keys = new Vector();
		for (Enumeration e = groups.keys(); e.hasMoreElements();)
		{
			Object key = e.nextElement();
			if (((Integer) groups.get(key)).intValue() == group)
				keys.addElement(key);
		}
		for (int i = 0; i < keys.size(); i++)
		{
			objects.remove(keys.elementAt(i));
			groups.remove(keys.elementAt(i));
		}
	}

	public static void clearAll()
	{
		objects.clear();
		groups.clear();
	}

	private static void put(String key, Object o, int group)
	{
		if (group == -1)
			return;
		objects.put(key, o);
		groups.put(key, new Integer(group));
	}
}
