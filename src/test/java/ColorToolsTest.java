/*
 * Builds a two-colour palette PNG in memory with AWT, swaps one palette colour through
 * ColorTools.changePalette, and checks that the input bytes are unchanged, that only the matching
 * colour changed, and that the PLTE chunk's CRC matches its new bytes.
 */
import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.zip.CRC32;

import javax.imageio.ImageIO;

import org.junit.Test;

public class ColorToolsTest {

	@Test
	public void changePaletteSwapsTheGivenColoursOnly() throws Exception {
		// A 2x1 palette PNG: pixel 0 uses the task sign's yellow, pixel 1 blue.
		byte[] r = { (byte) 0xff, 0 }, g = { (byte) 0xf2, 0 }, b = { 0x20, (byte) 0xff };
		BufferedImage src = new BufferedImage(2, 1, BufferedImage.TYPE_BYTE_INDEXED, new IndexColorModel(1, 2, r, g, b));
		// Pixel 1 takes palette entry 1, and pixel 0 keeps entry 0.
		src.getRaster().setSample(1, 0, 0, 1);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(src, "png", out);
		byte[] png = out.toByteArray();
		byte[] before = png.clone();

		// 0x123456 is in no palette entry, so only entry 0 (0xfff220) is swapped.
		byte[] swapped = ColorTools.changePalette(png, new int[] { 0x123456, 0xfff220 }, 0xffc820);

		assertArrayEquals(before, png);
		BufferedImage img = ImageIO.read(new ByteArrayInputStream(swapped));
		assertEquals(0xffc820, img.getRGB(0, 0) & 0xffffff);
		assertEquals(0x0000ff, img.getRGB(1, 0) & 0xffffff);
		// The PLTE chunk's CRC covers its type and data.
		int plte = indexOf(swapped, "PLTE".getBytes());
		// A chunk's length is the big-endian int in the four bytes before its type.
		int len = (swapped[plte - 4] & 0xff) << 24 | (swapped[plte - 3] & 0xff) << 16 | (swapped[plte - 2] & 0xff) << 8 | (swapped[plte - 1] & 0xff);
		CRC32 crc = new CRC32();
		crc.update(swapped, plte, 4 + len);
		int at = plte + 4 + len;
		// The CRC is an unsigned 32-bit value, so the top byte is widened to long before shifting.
		assertEquals(crc.getValue(), ((swapped[at] & 0xffL) << 24) | (swapped[at + 1] & 0xff) << 16 | (swapped[at + 2] & 0xff) << 8 | (swapped[at + 3] & 0xff));
	}

	/**
	 * Gives the first offset where part occurs, or -1.
	 */
	private static int indexOf(byte[] data, byte[] part) {
		for (int i = 0; i + part.length <= data.length; i++) {
			if (Arrays.equals(Arrays.copyOfRange(data, i, i + part.length), part)) {
				return i;
			}
		}
		return -1;
	}
}
