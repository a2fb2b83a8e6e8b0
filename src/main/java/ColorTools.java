/**
 * Colour changes done on PNG files before they become images.
 */
final class ColorTools
{
	/** CRC-32 (PNG's chunk checksum), one entry per byte value. */
	private static int[] crcTable;

	/**
	 * 替换PNG调色板颜色
	 * @param png the bytes of a palette PNG; left unchanged
	 * @param fromColors colours 0xRRGGBB to replace
	 * @param toColor the colour they become
	 * @return a copy of png whose PLTE entries equal to any of fromColors are toColor, with the PLTE
	 *         checksum recomputed (a PNG without PLTE comes back as an unchanged copy)
	 */
	static byte[] changePalette(byte[] png, int[] fromColors, int toColor)
	{
		byte[] out = new byte[png.length];
		System.arraycopy(png, 0, out, 0, png.length);
		// Chunks after the 8-byte signature: length (4), type (4), data, CRC of type and data (4).
		int pos = 8;
		while (pos + 8 <= out.length)
		{
			int len = readInt(out, pos);
			if (out[pos + 4] == 'P' && out[pos + 5] == 'L' && out[pos + 6] == 'T' && out[pos + 7] == 'E')
			{
				for (int i = pos + 8; i + 2 < pos + 8 + len; i += 3)
				{
					int rgb = (out[i] & 0xff) << 16 | (out[i + 1] & 0xff) << 8 | (out[i + 2] & 0xff);
					for (int j = 0; j < fromColors.length; j++)
					{
						if (rgb == (fromColors[j] & 0xffffff))
						{
							out[i] = (byte) (toColor >> 16);
							out[i + 1] = (byte) (toColor >> 8);
							out[i + 2] = (byte) toColor;
							break;
						}
					}
				}
				int crc = crc(out, pos + 4, len + 4);
				out[pos + 8 + len] = (byte) (crc >> 24);
				out[pos + 9 + len] = (byte) (crc >> 16);
				out[pos + 10 + len] = (byte) (crc >> 8);
				out[pos + 11 + len] = (byte) crc;
				break;
			}
			pos += 12 + len;
		}
		return out;
	}

	private static int readInt(byte[] b, int pos)
	{
		return (b[pos] & 0xff) << 24 | (b[pos + 1] & 0xff) << 16 | (b[pos + 2] & 0xff) << 8 | (b[pos + 3] & 0xff);
	}

	private static int crc(byte[] b, int off, int len)
	{
		if (crcTable == null)
		{
			crcTable = new int[256];
			for (int n = 0; n < 256; n++)
			{
				int c = n;
				for (int k = 0; k < 8; k++)
				{
					c = (c & 1) != 0 ? 0xedb88320 ^ (c >>> 1) : c >>> 1;
				}
				crcTable[n] = c;
			}
		}
		int c = 0xffffffff;
		for (int i = off; i < off + len; i++)
		{
			c = crcTable[(c ^ b[i]) & 0xff] ^ (c >>> 8);
		}
		return c ^ 0xffffffff;
	}
}
