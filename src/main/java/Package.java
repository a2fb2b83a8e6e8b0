import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

/**
 * The resource pack the game reads its files from: a folder on the class path ("/00"), so
 * "/data/config.txt" is the resource "/00/data/config.txt". While the cache is on, the bytes of
 * every file read are kept until clearCache.
 */
public final class Package
{
	private static String pack = "";
	private static boolean useCache;
	private static Hashtable cache = new Hashtable();

	public static void init(String packName)
	{
		pack = packName;
	}

	public static void setUseCache(boolean use)
	{
		useCache = use;
	}

	public static void clearCache()
	{
		cache.clear();
	}

	/**
	 * 读取资源文件
	 * @param path path inside the pack, e.g. "/data/config.txt"
	 * @return the file's bytes, or null when it is missing
	 */
	public static byte[] getFileBytes(String path)
	{
		byte[] bytes = (byte[]) cache.get(path);
		if (bytes != null)
		{
			return bytes;
		}
		InputStream in = Package.class.getResourceAsStream(pack + path);
		if (in == null)
		{
			return null;
		}
		try
		{
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			for (int n = in.read(buf); n != -1; n = in.read(buf))
			{
				out.write(buf, 0, n);
			}
			bytes = out.toByteArray();
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return null;
		}
		finally
		{
			try
			{
				in.close();
			}
			catch (IOException e)
			{
			}
		}
		if (useCache)
		{
			cache.put(path, bytes);
		}
		return bytes;
	}
}
