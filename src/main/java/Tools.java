import java.io.UnsupportedEncodingException;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Engine helpers: reading the text data files, cutting blocks and properties out of them, growing
 * static arrays, and drawing tiles, number strips and outlined text. MyTools extends it, so the
 * statics are reached both as Tools.x and as MyTools.x.
 *
 * Text data (UTF-8, lines end in "\r\n" or "\n"):
 * - a property is a line "key=value"; the key stands at the start of its line.
 * - a block runs from a start tag ("task:") to the next end tag ("end", "taskEnd"); a tag standing
 *   alone at the start of a line is preferred to one inside other text. Every non-blank line of a
 *   block is one element: "label<labelSep>value" loses its label (no labelSep keeps the whole line),
 *   and the 2-D forms cut the value into cells at the column separator ("," unless given).
 * Whatever is absent reads as null, 0 or false.
 */
public class Tools
{
	/** The one font of the game (MicroEmulator's medium font: 15 px high, CJK glyphs 12 px wide). */
	static Font myFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
	/** Pixels from one text row to the next. Not final: Main adds 2 for the K1 model. */
	static short FONT_ROW_SPACE = 16;
	/** Width of one Chinese character of myFont. */
	static int FONT_W = 12;

	/**
	 * Names of the text files found / not found since the caches were last cleared (callers reset
	 * both to null with the pools). A name that was not found is not looked up again.
	 */
	static Vector existFileNameVC;
	static Vector notExistFileNameVC;

	/**
	 * 读取UTF-8文本文件
	 * @param path resource path inside the pack, e.g. "/data/config.txt"
	 * @return the text without a leading BOM, or null when the file is missing
	 */
	public static String readUTFFile(String path)
	{
		if (notExistFileNameVC != null && notExistFileNameVC.contains(path))
		{
			return null;
		}
		byte[] bytes = Package.getFileBytes(path);
		if (bytes == null)
		{
			if (notExistFileNameVC == null)
			{
				notExistFileNameVC = new Vector();
			}
			notExistFileNameVC.addElement(path);
			return null;
		}
		if (existFileNameVC == null)
		{
			existFileNameVC = new Vector();
		}
		if (!existFileNameVC.contains(path))
		{
			existFileNameVC.addElement(path);
		}
		String text;
		try
		{
			text = new String(bytes, "UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			text = new String(bytes);
		}
		if (text.length() > 0 && text.charAt(0) == '\uFEFF')
		{
			text = text.substring(1);
		}
		return text;
	}

	/** Blank or null gives 0. */
	public static byte str2byte(String s)
	{
		return (byte) str2int(s);
	}

	/** Blank or null gives 0. */
	public static short str2short(String s)
	{
		return (short) str2int(s);
	}

	/** Blank or null gives 0. */
	public static int str2int(String s)
	{
		if (s == null || s.trim().length() == 0)
		{
			return 0;
		}
		return Integer.parseInt(s.trim());
	}

	public static String strNull(String s)
	{
		return s == null ? "" : s;
	}

	// ---------------------------------------------------------------- properties and blocks

	/** Only blanks stand between i and the start of its line. */
	private static boolean atLineStart(String text, int i)
	{
		for (i--; i >= 0; i--)
		{
			char c = text.charAt(i);
			if (c == '\n' || c == '\r')
			{
				return true;
			}
			if (c != ' ' && c != '\t')
			{
				return false;
			}
		}
		return true;
	}

	/** Only blanks stand between i and the end of its line. */
	private static boolean atLineEnd(String text, int i)
	{
		for (; i < text.length(); i++)
		{
			char c = text.charAt(i);
			if (c == '\n' || c == '\r')
			{
				return true;
			}
			if (c != ' ' && c != '\t')
			{
				return false;
			}
		}
		return true;
	}

	/**
	 * Finds tag from index from: the first occurrence that starts a line (an end tag must also end
	 * it), else the first occurrence anywhere. -1 if absent.
	 */
	private static int findTag(String text, String tag, int from, boolean endTag)
	{
		int first = text.indexOf(tag, from);
		for (int i = first; i >= 0; i = text.indexOf(tag, i + 1))
		{
			if (atLineStart(text, i) && (!endTag || atLineEnd(text, i + tag.length())))
			{
				return i;
			}
		}
		return first;
	}

	/** The untrimmed text between startTag and the next endTag after it, or null. */
	private static String getBlock(String text, String startTag, String endTag)
	{
		if (text == null)
		{
			return null;
		}
		int start = findTag(text, startTag, 0, false);
		if (start < 0)
		{
			return null;
		}
		start += startTag.length();
		int end = findTag(text, endTag, start, true);
		if (end < 0)
		{
			return null;
		}
		return text.substring(start, end);
	}

	/**
	 * 截取两个标记之间的字符串
	 * @return the trimmed text between the first startTag and the next endTag; null if text is null
	 *         or a tag is missing
	 */
	public static String getSubString(String text, String startTag, String endTag)
	{
		String block = getBlock(text, startTag, endTag);
		return block == null ? null : block.trim();
	}

	/**
	 * The values of the non-blank lines of a block, labels cut off, in file order; null when the
	 * block is missing or has no line. Lines keep their blanks (a tab table may start with an empty
	 * column).
	 */
	private static String[] getBlockValues(String text, String startTag, String endTag, String labelSep)
	{
		String block = getBlock(text, startTag, endTag);
		if (block == null)
		{
			return null;
		}
		String[] lines = splitStr(block, "\n");
		String[] values = null;
		for (int i = 0; i < lines.length; i++)
		{
			String line = lines[i];
			if (line.endsWith("\r"))
			{
				line = line.substring(0, line.length() - 1);
			}
			if (line.trim().length() == 0)
			{
				continue;
			}
			int labelEnd = labelSep == null ? -1 : line.indexOf(labelSep);
			if (labelEnd >= 0)
			{
				line = line.substring(labelEnd + labelSep.length());
			}
			values = addToStrArr(values, line);
		}
		return values;
	}

	/** One String per line: the trimmed value ("" when empty). */
	public static String[] getStrLineArrEx(String text, String startTag, String endTag, String labelSep)
	{
		return getStrLineArrEx(text, startTag, endTag, labelSep, null);
	}

	/** As the 4-argument form; a colSep keeps only the value's first cell. */
	public static String[] getStrLineArrEx(String text, String startTag, String endTag, String labelSep, String colSep)
	{
		String[] values = getBlockValues(text, startTag, endTag, labelSep);
		for (int i = 0; values != null && i < values.length; i++)
		{
			if (colSep != null)
			{
				values[i] = splitStr(values[i], colSep)[0];
			}
			values[i] = values[i].trim();
		}
		return values;
	}

	/** One row per line: the value cut at ",". */
	public static String[][] getStrLineArrEx2(String text, String startTag, String endTag, String labelSep)
	{
		return getStrLineArrEx2(text, startTag, endTag, labelSep, ",");
	}

	/** One row per line: the value cut at colSep into trimmed cells; empty cells are kept. */
	public static String[][] getStrLineArrEx2(String text, String startTag, String endTag, String labelSep, String colSep)
	{
		String[] values = getBlockValues(text, startTag, endTag, labelSep);
		if (values == null)
		{
			return null;
		}
		String[][] rows = new String[values.length][];
		for (int i = 0; i < values.length; i++)
		{
			rows[i] = splitStr(values[i], colSep);
			for (int j = 0; j < rows[i].length; j++)
			{
				rows[i][j] = rows[i][j].trim();
			}
		}
		return rows;
	}

	/** One row per line: the value as ","-separated numbers; an empty value gives a null row. */
	public static short[][] getShortLineArrEx2(String text, String startTag, String endTag, String labelSep)
	{
		String[] values = getBlockValues(text, startTag, endTag, labelSep);
		if (values == null)
		{
			return null;
		}
		short[][] rows = new short[values.length][];
		for (int i = 0; i < values.length; i++)
		{
			rows[i] = splitStrToShortArr(values[i], ",");
		}
		return rows;
	}

	/** One row per line: the value as ","-separated numbers; an empty value gives a null row. */
	public static int[][] getIntLineArrEx2(String text, String startTag, String endTag, String labelSep)
	{
		String[] values = getBlockValues(text, startTag, endTag, labelSep);
		if (values == null)
		{
			return null;
		}
		int[][] rows = new int[values.length][];
		for (int i = 0; i < values.length; i++)
		{
			rows[i] = splitStrToIntArr(values[i], ",");
		}
		return rows;
	}

	/** One number per line; an empty value gives 0. */
	public static short[] getShortLineArrEx(String text, String startTag, String endTag, String labelSep)
	{
		String[] values = getBlockValues(text, startTag, endTag, labelSep);
		if (values == null)
		{
			return null;
		}
		short[] arr = new short[values.length];
		for (int i = 0; i < values.length; i++)
		{
			arr[i] = str2short(values[i]);
		}
		return arr;
	}

	/** One number per line; an empty value gives 0. */
	public static int[] getIntLineArrEx(String text, String startTag, String endTag, String labelSep)
	{
		String[] values = getBlockValues(text, startTag, endTag, labelSep);
		if (values == null)
		{
			return null;
		}
		int[] arr = new int[values.length];
		for (int i = 0; i < values.length; i++)
		{
			arr[i] = str2int(values[i]);
		}
		return arr;
	}

	/** One number per line; an empty value gives 0. */
	public static byte[] getByteLineArrEx(String text, String startTag, String endTag, String labelSep)
	{
		String[] values = getBlockValues(text, startTag, endTag, labelSep);
		if (values == null)
		{
			return null;
		}
		byte[] arr = new byte[values.length];
		for (int i = 0; i < values.length; i++)
		{
			arr[i] = str2byte(values[i]);
		}
		return arr;
	}

	/**
	 * 读取属性值
	 * @return the trimmed value of the first line "key=value" (blanks allowed around "="), "" when
	 *         empty, null when text is null or has no such line
	 */
	public static String getStrProperty(String text, String key)
	{
		if (text == null)
		{
			return null;
		}
		for (int i = text.indexOf(key); i >= 0; i = text.indexOf(key, i + 1))
		{
			int j = i + key.length();
			while (j < text.length() && (text.charAt(j) == ' ' || text.charAt(j) == '\t'))
			{
				j++;
			}
			// The whole key must match: "logo" does not find "logoTime=".
			if (j < text.length() && text.charAt(j) == '=' && atLineStart(text, i))
			{
				int end = j + 1;
				while (end < text.length() && text.charAt(end) != '\r' && text.charAt(end) != '\n')
				{
					end++;
				}
				return text.substring(j + 1, end).trim();
			}
		}
		return null;
	}

	public static byte getByteProperty(String text, String key)
	{
		return str2byte(getStrProperty(text, key));
	}

	public static short getShortProperty(String text, String key)
	{
		return str2short(getStrProperty(text, key));
	}

	public static int getIntProperty(String text, String key)
	{
		return str2int(getStrProperty(text, key));
	}

	/** "true" (any case) or "1"; anything else or absent is false. */
	public static boolean getBooleanProperty(String text, String key)
	{
		String value = getStrProperty(text, key);
		return value != null && (value.equalsIgnoreCase("true") || value.equals("1"));
	}

	/** A ","-separated list; null when absent or empty. */
	public static short[] getShortArrProperty(String text, String key)
	{
		return splitStrToShortArr(getStrProperty(text, key), ",");
	}

	/** A ","-separated list; null when absent or empty. */
	public static byte[] getByteArrProperty(String text, String key)
	{
		return splitStrToByteArr(getStrProperty(text, key), ",");
	}

	/** A ","-separated list; null when absent or empty. */
	public static int[] getIntArrProperty(String text, String key)
	{
		return splitStrToIntArr(getStrProperty(text, key), ",");
	}

	/** A ","-separated list of trimmed strings; null when absent or empty. */
	public static String[] getStrArrProperty(String text, String key)
	{
		String value = getStrProperty(text, key);
		if (value == null || value.length() == 0)
		{
			return null;
		}
		String[] arr = splitStr(value, ",");
		for (int i = 0; i < arr.length; i++)
		{
			arr[i] = arr[i].trim();
		}
		return arr;
	}

	// ---------------------------------------------------------------- splitting

	/**
	 * 分割字符串
	 * @return the pieces between the separators (no separator gives {s}); null for null s
	 */
	public static String[] splitStr(String s, String sep)
	{
		if (s == null)
		{
			return null;
		}
		Vector pieces = new Vector();
		int from = 0;
		for (int i = s.indexOf(sep); i >= 0; i = s.indexOf(sep, from))
		{
			pieces.addElement(s.substring(from, i));
			from = i + sep.length();
		}
		pieces.addElement(s.substring(from));
		String[] arr = new String[pieces.size()];
		pieces.copyInto(arr);
		return arr;
	}

	/**
	 * 分割字符串并按宽度换行
	 * @return the pieces between the separators, each wrapped to lines at most width pixels wide
	 *         (an empty piece is one "" line); null for null s
	 */
	public static String[] splitStr(String s, String sep, int width)
	{
		String[] pieces = splitStr(s, sep);
		if (pieces == null)
		{
			return null;
		}
		Vector lines = new Vector();
		for (int i = 0; i < pieces.length; i++)
		{
			wrap(lines, pieces[i], width);
		}
		String[] arr = new String[lines.size()];
		lines.copyInto(arr);
		return arr;
	}

	/** Wraps s to lines at most width pixels wide in myFont; null for null s. */
	public static String[] splitStringByWidth(String s, int width)
	{
		return splitStr(s, "\n", width);
	}

	/**
	 * Adds the lines of s to lines, breaking between any two characters (Chinese has no spaces);
	 * "\r" is dropped. A character wider than width still gets a line of its own.
	 */
	private static void wrap(Vector lines, String s, int width)
	{
		StringBuffer line = new StringBuffer();
		int lineW = 0;
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			if (c == '\r')
			{
				continue;
			}
			int w = myFont.charWidth(c);
			if (line.length() > 0 && lineW + w > width)
			{
				lines.addElement(line.toString());
				line.setLength(0);
				lineW = 0;
			}
			line.append(c);
			lineW += w;
		}
		lines.addElement(line.toString());
	}

	/** Numbers separated by sep; null for a null or blank s, an empty piece gives 0. */
	public static short[] splitStrToShortArr(String s, String sep)
	{
		if (s == null || s.trim().length() == 0)
		{
			return null;
		}
		String[] pieces = splitStr(s, sep);
		short[] arr = new short[pieces.length];
		for (int i = 0; i < pieces.length; i++)
		{
			arr[i] = str2short(pieces[i]);
		}
		return arr;
	}

	/** Numbers separated by sep; null for a null or blank s, an empty piece gives 0. */
	public static byte[] splitStrToByteArr(String s, String sep)
	{
		if (s == null || s.trim().length() == 0)
		{
			return null;
		}
		String[] pieces = splitStr(s, sep);
		byte[] arr = new byte[pieces.length];
		for (int i = 0; i < pieces.length; i++)
		{
			arr[i] = str2byte(pieces[i]);
		}
		return arr;
	}

	/** Numbers separated by sep; null for a null or blank s, an empty piece gives 0. */
	public static int[] splitStrToIntArr(String s, String sep)
	{
		if (s == null || s.trim().length() == 0)
		{
			return null;
		}
		String[] pieces = splitStr(s, sep);
		int[] arr = new int[pieces.length];
		for (int i = 0; i < pieces.length; i++)
		{
			arr[i] = str2int(pieces[i]);
		}
		return arr;
	}

	/** Groups separated by groupSep ("3,7|3,9" gives {{3,7},{3,9}}); null for a null or blank s. */
	public static short[][] splitStrToShortArr2(String s, String groupSep, String sep)
	{
		if (s == null || s.trim().length() == 0)
		{
			return null;
		}
		String[] groups = splitStr(s, groupSep);
		short[][] arr = new short[groups.length][];
		for (int i = 0; i < groups.length; i++)
		{
			arr[i] = splitStrToShortArr(groups[i], sep);
		}
		return arr;
	}

	/** Groups separated by groupSep ("3,7|3,9" gives {{3,7},{3,9}}); null for a null or blank s. */
	public static int[][] splitStrToIntArr2(String s, String groupSep, String sep)
	{
		if (s == null || s.trim().length() == 0)
		{
			return null;
		}
		String[] groups = splitStr(s, groupSep);
		int[][] arr = new int[groups.length][];
		for (int i = 0; i < groups.length; i++)
		{
			arr[i] = splitStrToIntArr(groups[i], sep);
		}
		return arr;
	}

	// ---------------------------------------------------------------- arrays
	// The add helpers return a new array one longer with the value last (a null array gives a
	// one-element array). The removeOne helpers work like MyTools.removeOneFromAniArr: null for a
	// null or one-element array, else the elements after index shift down in place and a copy one
	// shorter is returned, so an index past the end drops the last element. The removeNumber
	// helpers drop every element equal to the value and give null when nothing is left.

	public static short[] addToShortArr(short[] arr, int value)
	{
		short[] tmp = new short[arr == null ? 1 : arr.length + 1];
		if (arr != null)
		{
			System.arraycopy(arr, 0, tmp, 0, arr.length);
		}
		tmp[tmp.length - 1] = (short) value;
		return tmp;
	}

	public static byte[] addToByteArr(byte[] arr, int value)
	{
		byte[] tmp = new byte[arr == null ? 1 : arr.length + 1];
		if (arr != null)
		{
			System.arraycopy(arr, 0, tmp, 0, arr.length);
		}
		tmp[tmp.length - 1] = (byte) value;
		return tmp;
	}

	public static int[] addToIntArr(int[] arr, int value)
	{
		int[] tmp = new int[arr == null ? 1 : arr.length + 1];
		if (arr != null)
		{
			System.arraycopy(arr, 0, tmp, 0, arr.length);
		}
		tmp[tmp.length - 1] = value;
		return tmp;
	}

	public static String[] addToStrArr(String[] arr, String value)
	{
		String[] tmp = new String[arr == null ? 1 : arr.length + 1];
		if (arr != null)
		{
			System.arraycopy(arr, 0, tmp, 0, arr.length);
		}
		tmp[tmp.length - 1] = value;
		return tmp;
	}

	/** The row is appended by reference, even when null. */
	public static short[][] addToShortArr2(short[][] arr, short[] row)
	{
		short[][] tmp = new short[arr == null ? 1 : arr.length + 1][];
		if (arr != null)
		{
			System.arraycopy(arr, 0, tmp, 0, arr.length);
		}
		tmp[tmp.length - 1] = row;
		return tmp;
	}

	/** The row is appended by reference, even when null. */
	public static byte[][] addToByteArr2(byte[][] arr, byte[] row)
	{
		byte[][] tmp = new byte[arr == null ? 1 : arr.length + 1][];
		if (arr != null)
		{
			System.arraycopy(arr, 0, tmp, 0, arr.length);
		}
		tmp[tmp.length - 1] = row;
		return tmp;
	}

	/** The row is appended by reference, even when null. */
	public static int[][] addToIntArr2(int[][] arr, int[] row)
	{
		int[][] tmp = new int[arr == null ? 1 : arr.length + 1][];
		if (arr != null)
		{
			System.arraycopy(arr, 0, tmp, 0, arr.length);
		}
		tmp[tmp.length - 1] = row;
		return tmp;
	}

	public static short[] removeOneFromShortArr(short[] arr, int index)
	{
		if (arr == null || arr.length <= 1)
		{
			return null;
		}
		for (int i = index; i < arr.length - 1; i++)
		{
			arr[i] = arr[i + 1];
		}
		short[] tmp = new short[arr.length - 1];
		System.arraycopy(arr, 0, tmp, 0, tmp.length);
		return tmp;
	}

	public static byte[] removeOneFromByteArr(byte[] arr, int index)
	{
		if (arr == null || arr.length <= 1)
		{
			return null;
		}
		for (int i = index; i < arr.length - 1; i++)
		{
			arr[i] = arr[i + 1];
		}
		byte[] tmp = new byte[arr.length - 1];
		System.arraycopy(arr, 0, tmp, 0, tmp.length);
		return tmp;
	}

	public static String[] removeOneFromStrArr(String[] arr, int index)
	{
		if (arr == null || arr.length <= 1)
		{
			return null;
		}
		for (int i = index; i < arr.length - 1; i++)
		{
			arr[i] = arr[i + 1];
		}
		String[] tmp = new String[arr.length - 1];
		System.arraycopy(arr, 0, tmp, 0, tmp.length);
		return tmp;
	}

	public static short[] removeNumberFromShortArr(short[] arr, int value)
	{
		short[] tmp = null;
		for (int i = 0; arr != null && i < arr.length; i++)
		{
			if (arr[i] != value)
			{
				tmp = addToShortArr(tmp, arr[i]);
			}
		}
		return tmp;
	}

	public static int[] removeNumberFromIntArr(int[] arr, int value)
	{
		int[] tmp = null;
		for (int i = 0; arr != null && i < arr.length; i++)
		{
			if (arr[i] != value)
			{
				tmp = addToIntArr(tmp, arr[i]);
			}
		}
		return tmp;
	}

	public static byte[] removeNumberFromByteArr(byte[] arr, int value)
	{
		byte[] tmp = null;
		for (int i = 0; arr != null && i < arr.length; i++)
		{
			if (arr[i] != value)
			{
				tmp = addToByteArr(tmp, arr[i]);
			}
		}
		return tmp;
	}

	/** A null array contains nothing. */
	public static boolean intArrContain(int[] arr, int value)
	{
		for (int i = 0; arr != null && i < arr.length; i++)
		{
			if (arr[i] == value)
			{
				return true;
			}
		}
		return false;
	}

	/** A null array contains nothing. */
	public static boolean intArrContain(short[] arr, int value)
	{
		for (int i = 0; arr != null && i < arr.length; i++)
		{
			if (arr[i] == value)
			{
				return true;
			}
		}
		return false;
	}

	/** A null array contains nothing. */
	public static boolean intArrContain(byte[] arr, int value)
	{
		for (int i = 0; arr != null && i < arr.length; i++)
		{
			if (arr[i] == value)
			{
				return true;
			}
		}
		return false;
	}

	/** Characters of the number as drawn: -12 gives 3. */
	public static int getNumberLength(int number)
	{
		return String.valueOf(number).length();
	}

	// ---------------------------------------------------------------- geometry and drawing

	/**
	 * 矩形相交检测. Boxes are x, y, width, height; touching edges count, so a point (width and
	 * height 0) on or inside the first box hits it.
	 */
	public static boolean checkBoxInter(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2)
	{
		return x1 <= x2 + w2 && x2 <= x1 + w1 && y1 <= y2 + h2 && y2 <= y1 + h1;
	}

	/** Each array packs one or more boxes of four values; true if any box of one meets any of the other. */
	public static boolean checkBoxInter(short[] boxes1, short[] boxes2)
	{
		if (boxes1 == null || boxes2 == null)
		{
			return false;
		}
		for (int i = 0; i + 3 < boxes1.length; i += 4)
		{
			for (int j = 0; j + 3 < boxes2.length; j += 4)
			{
				if (checkBoxInter(boxes1[i], boxes1[i + 1], boxes1[i + 2], boxes1[i + 3],
						boxes2[j], boxes2[j + 1], boxes2[j + 2], boxes2[j + 3]))
				{
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 绘制切割的图块. The sheet is cut into clipW x clipH cells numbered row by row; cell index is
	 * drawn like Graphics.drawRegion. A missing image, or a cell past the end of the sheet, draws
	 * nothing (the achievement page asks a one-cell sheet for cell 1 when unfinished).
	 */
	public static void drawClipImg(Graphics g, Image img, int clipW, int clipH, int index, int x, int y, int anchor, int transform)
	{
		if (img == null)
		{
			return;
		}
		int columns = img.getWidth() / clipW;
		if ((index / columns + 1) * clipH > img.getHeight())
		{
			return;
		}
		// The anchor is applied here (MicroEmulator's drawRegion places RIGHT and BOTTOM one pixel
		// off). Transforms 4 to 7 turn the cell a quarter, swapping its width and height.
		int w = transform >= 4 ? clipH : clipW;
		int h = transform >= 4 ? clipW : clipH;
		if ((anchor & Graphics.RIGHT) != 0)
		{
			x -= w;
		}
		else if ((anchor & Graphics.HCENTER) != 0)
		{
			x -= w / 2;
		}
		if ((anchor & Graphics.BOTTOM) != 0)
		{
			y -= h;
		}
		else if ((anchor & Graphics.VCENTER) != 0)
		{
			y -= h / 2;
		}
		g.drawRegion(img, index % columns * clipW, index / columns * clipH, clipW, clipH, transform, x, y, Graphics.TOP | Graphics.LEFT);
	}

	public static void drawClipImg(Graphics g, Image img, int clipW, int clipH, int index, int x, int y, int anchor)
	{
		drawClipImg(g, img, clipW, clipH, index, x, y, anchor, 0);
	}

	/**
	 * 绘制图片数字. img is a strip of w x h glyphs, digit d at glyph d and '-' at glyph 10; the
	 * whole number is placed by anchor (LEFT/HCENTER/RIGHT with TOP/VCENTER/BOTTOM).
	 */
	public static void drawNumberImage(Graphics g, int number, int x, int y, Image img, int w, int h, int anchor)
	{
		drawNumberImage(g, number, x, y, img, w, h, 0, 0, anchor);
	}

	/** As above, with the strip standing at srcX, srcY inside img. */
	public static void drawNumberImage(Graphics g, int number, int x, int y, Image img, int w, int h, int srcX, int srcY, int anchor)
	{
		if (img == null)
		{
			return;
		}
		String digits = String.valueOf(number);
		int allW = digits.length() * w;
		if ((anchor & Graphics.RIGHT) != 0)
		{
			x -= allW;
		}
		else if ((anchor & Graphics.HCENTER) != 0)
		{
			x -= allW / 2;
		}
		if ((anchor & Graphics.BOTTOM) != 0)
		{
			y -= h;
		}
		else if ((anchor & Graphics.VCENTER) != 0)
		{
			y -= h / 2;
		}
		for (int i = 0; i < digits.length(); i++)
		{
			char c = digits.charAt(i);
			int glyph = c == '-' ? 10 : c - '0';
			g.drawRegion(img, srcX + glyph * w, srcY, w, h, 0, x + i * w, y, Graphics.TOP | Graphics.LEFT);
		}
	}

	/** 绘制描边文字: s in outlineColor one pixel off on four sides, then in textColor on top. */
	public static void drawFontWithShadow(Graphics g, String s, int x, int y, int textColor, int outlineColor, int anchor)
	{
		g.setColor(outlineColor);
		g.drawString(s, x - 1, y, anchor);
		g.drawString(s, x + 1, y, anchor);
		g.drawString(s, x, y - 1, anchor);
		g.drawString(s, x, y + 1, anchor);
		g.setColor(textColor);
		g.drawString(s, x, y, anchor);
	}

	/** 绘制阴影文字: s in shadowColor one pixel right and down, then in textColor on top. */
	public static void drawFontWithShadow2(Graphics g, String s, int x, int y, int textColor, int shadowColor, int anchor)
	{
		g.setColor(shadowColor);
		g.drawString(s, x + 1, y + 1, anchor);
		g.setColor(textColor);
		g.drawString(s, x, y, anchor);
	}

	/** An image file read through Package (not pooled); null when missing. */
	public static Image getImageByPath(String path)
	{
		byte[] bytes = Package.getFileBytes(path);
		if (bytes == null)
		{
			return null;
		}
		return Image.createImage(bytes, 0, bytes.length);
	}

	/**
	 * Renders a map file (a battle background such as "/bbg/b02.map") to an Image of the map's
	 * size: its back then its front pieces, with the pictures from the "pics" folder beside the
	 * file. Null when the map cannot be read.
	 */
	public static Image getImageByMap(String path)
	{
		Map map = new Map();
		if (!map.readFile(path))
		{
			return null;
		}
		map.loadImages();
		Image img = Image.createImage(map.getMapWidth(), map.getMapHeight());
		Graphics g = img.getGraphics();
		map.paintBackLayers(g, 0, 0);
		map.paintFrontLayers(g, 0, 0);
		map.clear();
		return img;
	}
}
