/*
 * Collects static helpers for a MIDP game screen: drawing image tiles, two styles of scroll bar,
 * scrolling text boxes, mapping touches to key codes, lazily loaded digit sprite sheets, and small
 * array-growing utilities. Scrolling text keeps its progress in static short arrays indexed by a
 * caller-chosen 1-based index, so each frame's call advances the animation, and updataOffSet
 * restarts all of it. Digit sheets are sliced once and cached in one shared Hashtable keyed by the
 * sheet image, which getNumImgArr and getImageOfClip both read and fill. Touch mapping reads the
 * touchArea arrays, which are assigned outside this class, each as a box from its first four
 * entries.
 */
import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Holds only static members; extending Tools lets inherited helpers such as drawClipImg and
 * checkBoxInter be called unqualified.
 */
public final class MyTools extends Tools
{	 
	
	static final byte NONE = 0;
	static final byte OK = 1;
	static final byte RETURN = 2;
	/**
	 * Its value 3 equals OK (1) plus RETURN (2), so the four values can be read as two independent
	 * bits.
	 */
	static final byte OK_and_RETURN = 3;
	/**
	 * 设备类型：MIDP1.0
	 */
	public static final byte MIDP10 = 0;
	/**
	 * 设备类型：MIDP2.0
	 */
	public static final byte MIDP20 = 1;
	/**
	 * 设备类型：Nokia
	 */
	public static final byte NOKIA = 2;	
	   
	/**
	 * Starts at 10 and is overwritten with the scroll bar image's width each time a type 3 bar is
	 * drawn.
	 */
	static short scrollBarW = 10;
	
	/**
	 * Each numN image below is a sprite sheet, and numNW and numNH hold one glyph's width and
	 * height as filled in by loadNumberImg.
	 */
	static Image num1;
	static byte num1W;
	static byte num1H;
	static Image num2;
	static byte num2W;
	static byte num2H;	
	static Image num3;
	static byte num3W;
	static byte num3H;
	static Image num4;
	static byte num4W;
	static byte num4H;
	static Image num5;
	static byte num5W;
	static byte num5H;
	static Image num6;
	static byte num6W;
	static byte num6H;
	static Image num7;
	static byte num7W;
	static byte num7H;
	static Image num8;
	static byte num8W;
	static byte num8H;	
	static Image num9;
	static byte num9W;
	static byte num9H;	
	
	/**
	 * 圆角矩形四角宽度
	 */
	static byte w_ox = 18;
	/**
	 * 圆角矩形上下高度
	 */
	static byte h_ox = 14;
	
	public static byte regionType = 1;
	
	/**
	 * 圆角矩形间部分偏移
	 */
	static byte off_side = 2;	
	
	/**
	 * Loaded on the first type 3 drawScrollBar call; each image is read as three stacked slices of
	 * equal height: top cap, repeatable middle, bottom cap.
	 */
	static Image img_scrollBar1;
	static Image img_scrollBar2; 
	
	/**
	 * “#”键区域
	 */
	static int[] touchAreaOfPound;
	/**
	 * “*”键区域
	 */
	static int[] touchAreaOfStar;
	/**
	 * “0”键区域
	 */
	static int[] touchAreaOf0;
	/**
	 * “1”键区域
	 */
	static int[] touchAreaOf1;
	/**
	 * “7”键区域
	 */
	static int[] touchAreaOf7;
	/**
	 * “3”键区域
	 */
	static int[] touchAreaOf3;
	/**
	 * “9”键区域
	 */
	static int[] touchAreaOf9;
	/**
	 * 左软键区域
	 */
	static int[] touchAreaOfLeftSoft;
	/**
	 * 右软键区域
	 */
	static int[] touchAreaOfRightSoft;
		
	/**
	 * 绘制切割的图片 
	 * @param src 需要切割的图片
	 * @param x_src 横向偏移
	 * @param y_src 纵向偏移
	 * @param clipW 每个切割图块的宽度
	 * @param clipH 每个切割图块的高度
	 * @param anchor 绘制锚点
	 */
	public static void drawRegion(Graphics g, Image src, int x_src, int y_src, int clipW, int clipH, int transform, int x_dest, int y_dest, int anchor) 
	{
		try 
		{
			// Converts the pixel offset into a tile index, reading tiles left to right and then
			// top to bottom. Example: a 100-wide image with 20x20 tiles gives xNum 5; x_src 60 and
			// y_src 40 give column 3 and row 2, so index 2*5+3 = 13.
			int imgWidth = src.getWidth();
			int xNum = imgWidth / clipW;
			int row = y_src / clipH;
			int column = x_src / clipW;
			int index = row * xNum + column;
			drawClipImg(g, src, clipW, clipH, index, x_dest, y_dest, anchor, transform);			
		} 
		catch (Exception e) 
		{
			// Any failure, including division by zero when clipW or clipH is 0, is printed and
			// ignored, so nothing is drawn for that call.
			e.printStackTrace();
		}
	}
	
	/**
	 * 绘制滚动条（不指定宽度）
	 * @param g
	 * @param x 滚动条横坐标
	 * @param y 滚动条纵坐标
	 * @param height 滚动条高度
	 * @param barBackColor 内容背景颜色
	 * @param barFaceColor 内容前景颜色
	 * @param percent 进度百分比
	 * @param pos 进度条滚动距离，取值0-100
	 * @param type 滚动条类型，1为不带外观，3为带外观
	 */
	public static void drawScrollBar(Graphics g, int x, int y, int height, int barBackColor, int barFaceColor, int percent, int pos, int type) 
	{
		// A width of -1 is passed, and the full overload never reads the width value.
		drawScrollBar(g, x, y, -1, height, barBackColor, barFaceColor, percent, pos, type);
	}
	
/**
 * 绘制滚动条
 * @param g
 * @param x 滚动条横坐标
 * @param y 滚动条纵坐标
 * @param wide 滚动条宽度
 * @param height 滚动条高度
 * @param barBackColor 内容背景颜色
 * @param barFaceColor 内容前景颜色
 * @param percent 进度百分比
 * @param pos 进度条滚动距离，取值0-100
 * @param type 滚动条类型，1为不带外观，3为带外观
 */
	public static void drawScrollBar(Graphics g, int x, int y, int wide, int height, int barBackColor, int barFaceColor, int percent, int pos, int type) 
	{	
		// Only percents from 1 to 100 draw anything; 0, negative values and values above 100 leave
		// the screen untouched.
		if (percent <= 0 || percent > 100)
		{
			return;
		}
		if (type == 1) 
		{
			int scrollBarBackColor = barBackColor;// 滚动条背景色
			int scrollBarFaceColor = barFaceColor;// 滚动条颜色
			
			g.setColor(scrollBarBackColor); // 背景色
			// The type 1 track is always 5 px wide, with a one-pixel arrow tip drawn near each
			// end.
			g.fillRect(x, y, 5, height);// 刷背景
			g.setColor(scrollBarFaceColor);// 下面绘制一个箭头效果

			g.drawLine(x + 1, y + 2, x + 3, y + 2);
			g.drawLine(x + 2, y + 1, x + 2, y + 1);
			g.drawLine(x + 1, y + height - 3, x + 3, y + height - 3);
			g.drawLine(x + 2, y + height - 2, x + 2, y + height - 2);
			
			// Four px at each end are kept for the arrows. Example: height 48 gives barmaxlen 40;
			// percent 25 gives a 10 px thumb; pos 50 moves it (40-10)*50/100 = 15 px, so it is
			// drawn from y+19.
			short barmaxlen = (short)(height - 8);
			short barlen = (short)(barmaxlen * percent / 100);
			// Keeps a tiny percent from giving a zero-length, invisible thumb.
			barlen = barlen == 0? (short)1:barlen;
			
			short realMaxLen = (short) (barmaxlen - barlen);
			short yAdd = (short) (realMaxLen * pos / 100);
			g.fillRect(x + 1, y + 4 + yAdd, 3, barlen);			
		} 
		else if (type == 3) 
		{
			
			if (img_scrollBar1 != null) 
			{
				byte w_bar = (byte) (img_scrollBar1.getWidth());
				scrollBarW = w_bar;
				// The track image is split into three equal slices, and the middle one is tiled to
				// fill the bar's length.
				byte h_clipbar1 = (byte) (img_scrollBar1.getHeight() / 3);
				//背景				
				g.setClip(x, y + h_clipbar1, w_bar, height - h_clipbar1 * 2);
				for (int i = h_clipbar1; i < height; i += h_clipbar1) 
				{
					drawClipImg(g, img_scrollBar1, w_bar, h_clipbar1, 1, x, y + i, Graphics.TOP | Graphics.LEFT, 0);
				}
				// The clip is reset to the full canvas, not to whatever clip the caller had set
				// before the call.
				g.setClip(0, 0, SceneCanvas.self.width, SceneCanvas.self.height);
				drawClipImg(g, img_scrollBar1, w_bar, h_clipbar1, 0, x, y, Graphics.TOP | Graphics.LEFT, 0);
				drawClipImg(g, img_scrollBar1, w_bar, h_clipbar1, 2, x, y + height - h_clipbar1, Graphics.TOP | Graphics.LEFT, 0);
				
				//滚动条
				byte off_y = 12;//滚动条的上下偏移
				byte h_clipbar2 = (byte) (img_scrollBar2.getHeight() / 3);
				// The thumb stays 12 px away from each end of the track.
				short bar2MaxLen = (short) (height - off_y * 2);
				int bar2Len = (bar2MaxLen * percent) / 100;
				// The thumb is never shorter than two slices of its image, so its top and bottom
				// caps always fit.
				bar2Len = bar2Len < (img_scrollBar2.getHeight() / 3 * 2) ? (img_scrollBar2.getHeight() / 3 * 2) : bar2Len;
				int pos_y = (bar2MaxLen - bar2Len) * pos / 100;
				// When that minimum length exceeds bar2MaxLen the product goes negative, and
				// clamping keeps the thumb from rising above the track start.
				pos_y = pos_y < 0 ? 0 : pos_y;
				int y_bar2 = y + off_y + pos_y;				
				g.setClip(x, y_bar2 + h_clipbar2, w_bar, bar2Len - h_clipbar2 * 2);
				for (int i = h_clipbar2; i < bar2Len; i += h_clipbar2) 
				{
					drawClipImg(g, img_scrollBar2, w_bar, h_clipbar2, 1, x, y_bar2 + i, Graphics.TOP | Graphics.LEFT, 0);
				}			
				g.setClip(0, 0, SceneCanvas.self.width, SceneCanvas.self.height);
				drawClipImg(g, img_scrollBar2, w_bar, h_clipbar2, 0, x, y_bar2, Graphics.TOP | Graphics.LEFT, 0);
				drawClipImg(g, img_scrollBar2, w_bar, h_clipbar2, 2, x, y_bar2 + bar2Len - h_clipbar2, Graphics.TOP | Graphics.LEFT, 0);
				
			} 
			else 
			{
				// Only the first call loads the images and draws nothing; drawing starts with the
				// next frame's call.
				img_scrollBar1 = Pool.getImageFromPool("/sys/240menuar06.png", -1);
				img_scrollBar2 = Pool.getImageFromPool("/sys/240menuar07.png", -1);				
			}
		}
	}

	/**
	 * 滚动显示文字
	 * @param g
	 * @param text 需要滚动的文本
	 * @param x 文本起始横坐标
	 * @param y 文本起始纵坐标
	 * @param w 绘制文本宽度
	 * @param h 绘制文本高度
	 * @param scrollDelayMax 滚动延时（未使用）
	 * @param scrollIndex 用于标识该文本的索引值
	 * @param fontColor 文本颜色
	 */
	public static void drawScrollText(Graphics g, String text, int x, int y, int w, int h, int scrollDelayMax, int scrollIndex, int fontColor) 
	{
		// Delegates with type 0, plain text, and outline colour 0.
		drawScrollText(g, text, x, y, w, h, scrollDelayMax, scrollIndex, 0, fontColor, 0);
	}
	
	/**
	 * Entry i holds the state of the text box whose scrollIndex is i+1. The two delay arrays are
	 * used by both scrolling directions, so one index shares its delay entry across both.
	 */
	private static short[] scrollXOffset;// 横向滚动x轴偏移量
	private static short[] scrollYOffset;// 纵向滚动y轴偏移量
	private static short[] scrollDelay;// 滚动尾部停顿时间
	private static short[] maxScrollDelay;
	
	/**
	 * 绘制滚动文本
	 * @param g
	 * @param text 显示的字符串
	 * @param x 横坐标
	 * @param y 纵坐标
	 * @param w 文本框宽度
	 * @param h 文本框高度
	 * @param scrollDelayMax 滚动延迟（未使用，固定为8）
	 * @param scrollIndex 需要滚动的文本索引
	 * @param type 显示类型
	 * @param fontColor 字体颜色
	 * @param outerColor 字体描边颜色
	 */
	public static void drawScrollText(Graphics g, String text, int x, int y, int w, int h,
			 int scrollDelayMax, int scrollIndex, int type,
			int fontColor, int outerColor) 
	{
		
			byte speed_move = 2;
			byte wordH = (byte) (Tools.FONT_ROW_SPACE);
			// The caller's clip is saved here and restored at the end, because the box is drawn
			// under its own clip.
			int clipX = g.getClipX();
			int clipY = g.getClipY();
			int clipWidth = g.getClipWidth();
			int clipHeight = g.getClipHeight();	
			
			if (Config.debug) 
			{
				g.setColor(0xff0000);
				g.drawRect(x, y, w, h);
			}
			g.setClip(x, y, w, h);

			// Vertical scrolling is used when the box holds at least two text rows; otherwise the
			// text is drawn on one line and scrolls horizontally.
			if ((short) (h / wordH) > 1) 
			{
				// Grows the arrays until their length equals scrollIndex, so index scrollIndex-1
				// exists. New entries start at offset 0, delay 0 and a maximum delay of 8 frames;
				// the scrollDelayMax argument is never read.
				if (scrollYOffset == null || scrollIndex >= scrollYOffset.length) 
				{
					int addCount = scrollIndex;
					if (scrollYOffset != null)
					{
						 addCount -= scrollYOffset.length; 
					}
					for (int j = 0; j < addCount; j++) 
					{
						scrollYOffset = Tools.addToShortArr(scrollYOffset, 0);
						scrollDelay = Tools.addToShortArr(scrollDelay, 0);
						maxScrollDelay = Tools.addToShortArr(maxScrollDelay, 8);
					}
				}
				if (type == 1)//type为1时增加左右边距  使图形看起来更加美观
				{
					x += 2;
					w -= 4;
				}
				// The text is wrapped to the inner width, which has already been reduced for type
				// 1.
				String[] strArr = Tools.splitStringByWidth(text, w);
				short contentInfoH = 0;
				for (int j = 0; j < strArr.length; j++) 
				{
					// Only lines that fall within one row of the box are drawn; lines further
					// above or below are skipped.
					if (scrollYOffset[scrollIndex - 1] + contentInfoH > -wordH && scrollYOffset[scrollIndex - 1] + contentInfoH< h + wordH) 
					{
						if(type==0)//type==0，显示为普通文字
						{
							g.setColor(fontColor);
							g.drawString(strArr[j], x, y + scrollYOffset[scrollIndex - 1] + j * wordH, 
							Graphics.TOP | Graphics.LEFT);
						}
						else if(type==1)//type==1，显示为描边文字
						{
							Tools.drawFontWithShadow(g, strArr[j], x, y + scrollYOffset[scrollIndex - 1] + 
								j * wordH, fontColor, outerColor, Graphics.TOP | Graphics.LEFT);
						}
					}					
					contentInfoH += wordH;
				}
				// While the last line is still below the box, the text waits maxScrollDelay frames
				// and then moves up 2 px each frame. When the last line comes fully into view, the
				// delay is reset.
				if (scrollYOffset[scrollIndex - 1] + strArr.length * wordH > h) 
				{
					if (scrollDelay[scrollIndex - 1] < maxScrollDelay[scrollIndex - 1]) 
					{
						scrollDelay[scrollIndex - 1]++;
					} 
					else 
					{
						scrollYOffset[scrollIndex - 1] -= speed_move;
						if (scrollYOffset[scrollIndex - 1] + strArr.length * wordH <= h) 
						{
							scrollDelay[scrollIndex - 1] = 0;
						}
					}					
				}
				else 
				{
					
					// With all lines in view, the text waits another maxScrollDelay frames, then
					// jumps back to offset 0 and the cycle starts again.
					if (scrollDelay[scrollIndex - 1] < maxScrollDelay[scrollIndex - 1]) 
					{
						scrollDelay[scrollIndex - 1]++;
					} 
					else if (scrollYOffset[scrollIndex - 1] < 0)
					{
						scrollYOffset[scrollIndex - 1] = 0;
						scrollDelay[scrollIndex - 1] = 0;
					}
				}
			} else 
			{
				// Grows the horizontal offsets and the shared delay arrays in the same way as the
				// vertical branch above.
				if (scrollXOffset == null || scrollIndex >=  scrollXOffset.length) 
				{
					int addCount = scrollIndex;
					if (scrollXOffset != null) 
					{
						addCount -= scrollXOffset.length;
					}
					for (int j = 0; j < addCount; j++) 
					{
						scrollXOffset = Tools.addToShortArr(scrollXOffset, 0);
						scrollDelay = Tools.addToShortArr(scrollDelay, 0);
						maxScrollDelay = Tools.addToShortArr(maxScrollDelay, 8);
					}					
				}
				if (type == 1)//type为1时增加左右边距  使图形看起来更加美观
				{
					x += 2;
					w -= 4;
				}	
				if(type==0)//type==0，显示为普通文字
				{
					g.setColor(fontColor);
					g.drawString(text, x + scrollXOffset[scrollIndex - 1], y, Graphics.TOP | Graphics.LEFT);
				}
				else//type!=0，显示为描边文字
				{
					Tools.drawFontWithShadow(g, text, x + scrollXOffset[scrollIndex - 1], y, fontColor, outerColor,
							Graphics.TOP | Graphics.LEFT);
				}					
				
				// Same cycle as the vertical branch, measured by the string's pixel width against
				// w: a pause, a 2 px leftward step per frame until the end is visible, another
				// pause, then a jump back to 0.
				if (scrollXOffset[scrollIndex - 1] + Tools.myFont.stringWidth(text) > w) 
				{
					if (scrollDelay[scrollIndex - 1] < maxScrollDelay[scrollIndex - 1])
					{
						 scrollDelay[scrollIndex - 1]++;
					} 
					else 
					{
						scrollXOffset[scrollIndex - 1] -= speed_move;
						if (scrollXOffset[scrollIndex - 1] + Tools.myFont.stringWidth(text) <= w) 
						{
							scrollDelay[scrollIndex - 1] = 0;
						}
					}
				} 
				else 
				{
					if (scrollDelay[scrollIndex - 1] < maxScrollDelay[scrollIndex - 1]) 
					{
						scrollDelay[scrollIndex - 1]++;
					}
					else if (scrollXOffset[scrollIndex - 1] < 0) 
					{
						scrollXOffset[scrollIndex - 1] = 0;
						scrollDelay[scrollIndex - 1] = 0;
					}
				}
			}			
			// Puts back the clip saved at the start of the call.
			g.setClip(clipX, clipY, clipWidth, clipHeight);		
	}
	
	/**
	 * 重置偏移量信息
	 */
	public static void updataOffSet(){
		// Dropping the arrays makes the next drawScrollText call rebuild them, so every box starts
		// again at offset 0 with no delay.
		scrollXOffset = null;// 横向滚动x轴偏移量
		scrollYOffset = null;// 纵向滚动y轴偏移量
		scrollDelay = null;// 滚动尾部停顿时间
		maxScrollDelay = null;
	}	
	
	/**
	 * 检测区域内是否有点击
	 * @param x 点击横坐标
	 * @param y 点击纵坐标
	 * @return 点击按键命令
	 */
	public static short checkTouchedCmd(int x, int y) 
	{
		// Returns 0 when no area is hit. Otherwise it returns Key.LEFT_SOFT or Key.RIGHT_SOFT, or
		// a Canvas key code for the digit, star or pound keys.
		short res = 0;
		// Areas are checked in a fixed order and the first hit wins: the soft keys first, then 0,
		// 1, 3, 7, 9, star and pound. The touch point is passed as a zero-size box.
		if (touchAreaOfLeftSoft != null && Tools.checkBoxInter(touchAreaOfLeftSoft[0], touchAreaOfLeftSoft[1], touchAreaOfLeftSoft[2], touchAreaOfLeftSoft[3], x, y, 0, 0)) 
		{
			res = Key.LEFT_SOFT;
		} 
		else if (touchAreaOfRightSoft != null && Tools.checkBoxInter(touchAreaOfRightSoft[0], touchAreaOfRightSoft[1], touchAreaOfRightSoft[2], touchAreaOfRightSoft[3], x, y, 0, 0)) 
		{
			res = Key.RIGHT_SOFT;
		} else 
		{
			if (touchAreaOf0 != null) 
			{
				// In the equipment-replace view, the 0 area is given in panel coordinates. The
				// touch point is shifted by half the gap between canvas and panel size, which
				// treats the panel as centered on the canvas.
				if (SystemPan.viewTag == SystemPan.view_equip_replacePan) 
				{
					if (Tools.checkBoxInter(touchAreaOf0[0],
									touchAreaOf0[1],
									touchAreaOf0[2],
									touchAreaOf0[3],
									x
											- (SceneCanvas.self.width - SystemPan.width)
											/ 2,
									y
											- (SceneCanvas.self.height - SystemPan.height)
											/ 2, 0, 0))
					{
						// The 0 key returns at once, so a touch inside it never reaches the later
						// checks.
						return Canvas.KEY_NUM0;
					}
				}
				else if (Tools.checkBoxInter(touchAreaOf0[0], 
								touchAreaOf0[1], 
								touchAreaOf0[2], 
								touchAreaOf0[3], 
								x, 
								y, 
								0, 0))
				{
					return Canvas.KEY_NUM0;
				}
			}
			if (touchAreaOf1 != null && Tools.checkBoxInter(touchAreaOf1[0], 
							touchAreaOf1[1], 
							touchAreaOf1[2], 
							touchAreaOf1[3], 
							x, 
							y, 
							0, 0)) 
			{
				res = Canvas.KEY_NUM1;
			}
			else if (touchAreaOf3 != null && Tools.checkBoxInter(touchAreaOf3[0], 
							touchAreaOf3[1], 
							touchAreaOf3[2], 
							touchAreaOf3[3], 
							x, 
							y, 
							0, 0)) 
			{
				res = Canvas.KEY_NUM3;
			}
			else if (touchAreaOf7 != null && Tools.checkBoxInter(touchAreaOf7[0], 
							touchAreaOf7[1], 
							touchAreaOf7[2], 
							touchAreaOf7[3], 
							x, 
							y, 
							0, 0))
			{
				res = Canvas.KEY_NUM7;
			}
			else if (touchAreaOf9 != null && Tools.checkBoxInter(touchAreaOf9[0], 
							touchAreaOf9[1], 
							touchAreaOf9[2], 
							touchAreaOf9[3], 
							x, 
							y, 
							0, 0)) 
			{
				res = Canvas.KEY_NUM9;
			}
			else if (touchAreaOfStar != null && Tools.checkBoxInter(touchAreaOfStar[0], 
							touchAreaOfStar[1], 
							touchAreaOfStar[2], 
							touchAreaOfStar[3], 
							x
									- (SceneCanvas.self.width - SystemPan.width)
									/ 2,
							y
									- (SceneCanvas.self.height - SystemPan.height1)
									/ 2, 0, 0)) 
			{
				res = Canvas.KEY_STAR;
			}
			else if (touchAreaOfPound != null && checkBoxInter(touchAreaOfPound[0], touchAreaOfPound[1], touchAreaOfPound[2], touchAreaOfPound[3], x
							- (SceneCanvas.self.width - SystemPan.width)
							/ 2, y
							- (SceneCanvas.self.height - SystemPan.height1)
							/ 2, 0, 0)) 
			{
				res = Canvas.KEY_POUND;
			}
		}		
		return res;
	}
	
	/**
	 * 绘制触摸区域
	 * @param g
	 */
	public static void drawTouchArea(Graphics g){
		// Outlines each touch area that has been set, in blue (0x0000FF), and labels it at its
		// top-left corner. The areas are drawn at their stored coordinates.
		g.setColor(255);
		if (touchAreaOfLeftSoft != null){
			g.drawRect(touchAreaOfLeftSoft[0], touchAreaOfLeftSoft[1],
				touchAreaOfLeftSoft[2], touchAreaOfLeftSoft[3]);
			g.drawString("确定键", touchAreaOfLeftSoft[0], touchAreaOfLeftSoft[1], Graphics.TOP | Graphics.LEFT);
		}
		if (touchAreaOfRightSoft != null){
			g.drawRect(touchAreaOfRightSoft[0], touchAreaOfRightSoft[1],
				touchAreaOfRightSoft[2], touchAreaOfRightSoft[3]);
			g.drawString("返回键", touchAreaOfRightSoft[0], touchAreaOfRightSoft[1], Graphics.TOP | Graphics.LEFT);
		}
		if (touchAreaOf0 != null){
			g.drawRect(touchAreaOf0[0], touchAreaOf0[1],
				touchAreaOf0[2], touchAreaOf0[3]);
			g.drawString("0键", touchAreaOf0[0], touchAreaOf0[1], Graphics.TOP | Graphics.LEFT);
		}
		if (touchAreaOf1 != null){
			g.drawRect(touchAreaOf1[0], touchAreaOf1[1],
				touchAreaOf1[2], touchAreaOf1[3]);
			g.drawString("1键", touchAreaOf1[0], touchAreaOf1[1], Graphics.TOP | Graphics.LEFT);
		}
		if (touchAreaOf3 != null){
			g.drawRect(touchAreaOf3[0], touchAreaOf3[1],
				touchAreaOf3[2], touchAreaOf3[3]);
			g.drawString("3键", touchAreaOf3[0], touchAreaOf3[1], Graphics.TOP | Graphics.LEFT);
		}
		if (touchAreaOf7 != null){
			g.drawRect(touchAreaOf7[0], touchAreaOf7[1],
				touchAreaOf7[2], touchAreaOf7[3]);
			g.drawString("7键", touchAreaOf7[0], touchAreaOf7[1], Graphics.TOP | Graphics.LEFT);
		}
		if (touchAreaOf9 != null){
			g.drawRect(touchAreaOf9[0], touchAreaOf9[1],
				touchAreaOf9[2], touchAreaOf9[3]);
			g.drawString("9键", touchAreaOf9[0], touchAreaOf9[1], Graphics.TOP | Graphics.LEFT);
		}
		if (touchAreaOfStar != null){
			g.drawRect(touchAreaOfStar[0], touchAreaOfStar[1],
				touchAreaOfStar[2], touchAreaOfStar[3]);
			g.drawString("*键", touchAreaOfStar[0], touchAreaOfStar[1], Graphics.TOP | Graphics.LEFT);
		}
		if (touchAreaOfPound != null){
			g.drawRect(touchAreaOfPound[0], touchAreaOfPound[1],
				touchAreaOfPound[2], touchAreaOfPound[3]);
			g.drawString("#键", touchAreaOfPound[0], touchAreaOfPound[1], Graphics.TOP | Graphics.LEFT);
		}
	}
	
	/**
	 * 产生随机整型 
	 * @param startInt 起始值
	 * @param endInt 最大值
	 * @return 随机值
	 */
	public static int getRandInt(int startInt,int endInt)
	{
		// Result is in startInt..endInt inclusive. Example: 3 and 5 give a modulus of 3;
		// nextInt()%3 falls in -2..2, abs gives 0..2, so the result is 3..5. endInt must be at
		// least startInt.
		return startInt + Math.abs(SceneCanvas.ran.nextInt()%(endInt-startInt+1));
	}

	/**
	 * 加载数字图片
	 * @param numberIndex 待加载的数字代号
	 */
	public static void loadNumberImg(int numberIndex) 
	{
		// Each sheet is loaded only while its field is null, so repeated calls are cheap. If the
		// pool returns null, the size fields keep their old values and the next call tries again.
		if (numberIndex == 1) 
		{
			if (num1 == null) 
			{
				num1 = Pool.getImageFromPool("/sys/240menunum04.png", 0);
				if (num1 != null) 
				{
					// Sets 1 to 4 hold 10 glyphs across, set 5 holds 13, and sets 6 to 9 hold 14.
					// A glyph is the sheet width divided by that count, and the full sheet height.
					num1W = (byte) (num1.getWidth() / 10);
					num1H = (byte) num1.getHeight();
				}
			}
		}
		if (numberIndex == 2) 
		{
			if (num2 == null) 
			{
				num2 = Pool.getImageFromPool("/sys/240menunum06.png", 0);
				if (num2 != null) 
				{
					num2W = (byte) (num2.getWidth() / 10);
					num2H = (byte) num2.getHeight();
				}
			}
		}
		if (numberIndex == 3) 
		{
			if (num3 == null) 
			{
				num3 = Pool.getImageFromPool("/sys/240menunum08.png", 0);
				if (num3 != null) 
				{
					num3W = (byte) (num3.getWidth() / 10);
					num3H = (byte) num3.getHeight();
				}
			}
		}
		if (numberIndex == 4) 
		{
			if (num4 == null) 
			{
				num4 = Pool.getImageFromPool("/sys/240menunum01.png", 0);
				if (num4 != null) 
				{
					num4W = (byte) (num4.getWidth() / 10);
					num4H = (byte) num4.getHeight();
				}
			}
		}
		
		if (numberIndex == 5) 
		{
			if (num5 == null) 
			{
				num5 = Pool.getImageFromPool("/sys/240menunum02.png", 0);
				if (num5 != null) 
				{
					num5W = (byte) (num5.getWidth() / 13);
					num5H = (byte) num5.getHeight();
				}
			}
		}
		if (numberIndex == 6) 
		{
			if (num6 == null) 
			{
				num6 = Pool.getImageFromPool("/battle/240btnum01.png", 0);
				if (num6 != null) 
				{
					num6W = (byte) (num6.getWidth() / 14);
					num6H = (byte) num6.getHeight();
				}
			}
		}
		if (numberIndex == 7) 
		{
			if (num7 == null) 
			{
				num7 = Pool.getImageFromPool("/battle/240btnum02.png", 0);
				if (num7 != null)
				{
					num7W = (byte) (num7.getWidth() / 14);
					num7H = (byte) num7.getHeight();
				}
			}
		}
		if (numberIndex == 8) 
		{
			if (num8 == null) 
			{
				num8 = Pool.getImageFromPool("/battle/240btnum03.png", 0);
				if (num8 != null) 
				{
					num8W = (byte) (num8.getWidth() / 14);
					num8H = (byte) num8.getHeight();
				}
			}
		}
		if (numberIndex == 9) 
		{
			if (num9 == null) 
			{
				num9 = Pool.getImageFromPool("/sys/240btnum04.png", 0);
				if (num9 != null) 
				{
					num9W = (byte) (num9.getWidth() / 14);
					num9H = (byte) num9.getHeight();
				}
			}
		}
		
	}
	
	/**
	 * 清除数字图片
	 */
	public static void clearNumImg() {
		// Only the images are released; the width and height fields keep their values until
		// loadNumberImg loads the sheet again.
		num9 = null;
		num8 = null;
		num7 = null;
		num6 = null;
		num5 = null;
		num4 = null;
		num3 = null;
		num2 = null;
		num1 = null;			
	}
	
	/**
	 * 根据时间返回当前时分秒
	 * @param time 具体时间
	 * @return 时分秒字符串
	 */
	public static String getHourMinuteSecond(long time) 
	{
		String tempHour = "";
		// Turns milliseconds into an unpadded h:m:s string. Example: 3,725,000 ms is 3725 s, which
		// gives 1:2:5.
		long tempSecond = time / 1000;
		short hour = (short) (tempSecond / 3600);
		tempHour += hour + ":";
		byte minute = (byte) (((tempSecond % 3600) / 60));
		tempHour += minute + ":";
		byte second = (byte) (((tempSecond % 3600) % 60));
		tempHour += second;
		return tempHour;		
	}
	
	/**
	 * 往动画序列中添加新的动画
	 * @param aniArr 添加入的动画序列
	 * @param ani 需要添加的动画
	 * @return 添加后的动画序列
	 */
	public static Animate[] addToAniArr(Animate[] aniArr, Animate ani) 
	{
		// Builds a new array one element longer with ani last; the passed array itself is not
		// modified. Like the other add helpers here, it stores the added object by reference.
		Animate[] tmp;
		if (aniArr == null) 
		{
			tmp = new Animate[1];
			tmp[0] = ani;
		} 
		else 
		{
			tmp = new Animate[aniArr.length + 1];
			System.arraycopy(aniArr, 0, tmp, 0, aniArr.length);
			tmp[tmp.length - 1] = ani;
		}
		return tmp;
	}
	
	/**
	 * 从数组中删除动画对象，并返回修改后的动画序列
	 * @param aniArr 动画序列
	 * @param index 需要删除的动画索引
	 * @return 修改后的动画数组 
	 */
	public static Animate[] removeOneFromAniArr(Animate[] aniArr, int index) 
	{
		// A null or one-element array gives null whatever index is passed.
		if (aniArr == null || aniArr.length == 1) 
		{
			return null;
		} 
		else 
		{
			// Later entries are shifted down in the caller's array before the shorter copy is
			// made. Example: [a,b,c] with index 1 leaves the caller's array as [a,c,c] and returns
			// [a,c].
			for (int i = index; i < aniArr.length - 1; i++) 
			{
				aniArr[i] = aniArr[i + 1];
			}
			Animate[] tmp = new Animate[aniArr.length - 1];
			System.arraycopy(aniArr, 0, tmp, 0, aniArr.length - 1);
			return tmp;
		}
	}
	
	/**
	 * 获取半径为r的，角度为angle点的位置（相对于圆点的偏移量）
	 * @param r
	 * @param angle 
	 * @return x偏移量、y偏移量 数组
	 */
	public static short[] getRoundLoca(int r, int angle) 
	{
		// 360 is subtracted only once, so 450 becomes 90.
		if (angle > 360) 
		{
			angle -= 360;
		}
		short[] loca = new short[2];
		
		// Radius and angle go through MyMath fixed-point conversions. Element 0 holds the cosine
		// offset and element 1 the sine offset, each converted back with MyMath.toInt and cut to
		// short.
		int x = (int) MyMath.mul(MyMath.toFP(r), MyMath.cos(MyMath.toRadians(MyMath.toFP(angle))));
		int y = (int) MyMath.mul(MyMath.toFP(r), MyMath.sin(MyMath.toRadians(MyMath.toFP(angle))));
		loca[0] = (short) MyMath.toInt(x);
		loca[1] = (short) MyMath.toInt(y);
		return loca;
	}
	
	/**
	 * 计算百分比进度
	 * 当前值/总值=所求值/总长度
	 * 例：某部队有500人，目前剩余300人，血条长度为64，则所求长度为64*300/500
	 * @param nonceHp 拟绘制血条该单位现有人数
	 * @param MaxHp 该单位初始人数
	 * @param frameLength 血条长度
	 * @return 计算后的血条长度
	 */
	public static int getPercent(int nonceHp, int MaxHp, int frameLength)
	{
		// A current value at or above the maximum returns the full length. The example above gives
		// 64*300/500 = 19200/500 = 38, since integer division truncates.
		return (nonceHp < MaxHp) ? nonceHp * frameLength / MaxHp : frameLength; 
	}

	/**
	 * 往二维字符串数组中添加新的字符串数组，返回新的二维字符串数组
	 * @param strArr2 二维字符串数组
	 * @param addStrArr 需要添加的数组
	 * @return 新的二维字符串数组
	 */
	public static String[][] addToStringArr2(String[][] strArr2, String[] addStrArr) 
	{
		// Follows the same append-by-copy pattern as addToAniArr; the inner array is stored as
		// passed.
		String[][] tmp;
		if (strArr2 == null) 
		{
			tmp = new String[1][];
			tmp[0] = addStrArr;
		} 
		else 
		{
			tmp = new String[strArr2.length + 1][];
			System.arraycopy(strArr2, 0, tmp, 0, strArr2.length);
			tmp[tmp.length - 1] = addStrArr;
		}
		return tmp;
	}
	
	/**
	 * 往三维short数组中添加新的二维short数组，返回新的三维short数组
	 * @param shortArr 三维short数组
	 * @param addShortArray 需要添加的数组
	 * @return 新的三维short数组
	 */
	public static short[][][] addToShortArr3(short[][][] shortArr, short[][] addShortArray) 
	{
		// Same append-by-copy pattern, for a three-dimensional short array.
		short[][][] tmp;
		if (shortArr == null) 
		{
			tmp = new short[1][][];
			tmp[0] = addShortArray;
		} 
		else 
		{
			tmp = new short[shortArr.length + 1][][];
			System.arraycopy(shortArr, 0, tmp, 0, shortArr.length);
			tmp[tmp.length - 1] = addShortArray;
		}
		return tmp;
	}
	
	/**
	 * Maps a sheet Image to its sliced Image[] tiles. getNumImgArr and getImageOfClip share it, so
	 * whichever method slices a sheet first fixes its tile layout for both, and later sizes passed
	 * in are ignored.
	 */
	static Hashtable hashtable = new Hashtable();
	
	/**
	 * 获取数字图片的数组
	 * @param number 数字（如12356789）
	 * @param numImg 数字图片序列
	 * @param w 数字的宽度
	 * @param h 数字的高度
	 * @return NumImg[] 数组（包含0~9，注意上面例子和返回image[]里面顺序一致）
	 */
	public static Image[] getNumImgArr(int number, Image numImg, int w, int h) 
	{
		int i;
		Image[] tempImgArr;

		// On first use the sheet is cut into width/w tiles of w by h, taken from its top edge.
		if (!hashtable.containsKey(numImg)) 
		{
			tempImgArr = new Image[numImg.getWidth() / w];
			for (i = 0; i < tempImgArr.length; i++) 
			{
				tempImgArr[i] = Image.createImage(numImg, i * w, 0, w, h, 0);
			}
			hashtable.put(numImg, tempImgArr);
		}
		else 
		{
			tempImgArr = (Image[]) hashtable.get(numImg);
		}

		String numStr = String.valueOf(number);

		Image[] imgArr = new Image[numStr.length()];
		for (i = 0; i < numStr.length(); i++) 
		{
			char c = numStr.charAt(i);
			// A digit character gives 0 to 9. A '-' gives -3 and uses tile 10, so a sheet used for
			// negative numbers needs at least 11 tiles. Example: -12 gives tiles 10, 1 and 2.
			byte pos = (byte) (c - '0');
			if (pos >= 0 && pos <= 9) 
			{
				imgArr[i] = tempImgArr[pos];
			} 
			else if (pos == -3) 
			{
				imgArr[i] = tempImgArr[10];
			}
		}
		return imgArr;
	}

	/**
	 * 根据数值获取数字在图片中的序号（注意要的数字所在的数字图片中顺序必须为从0到9,
	 * 如 “0 1 2 3 4 5 6 7 8 9  : ”）
	 * @param num 数字（如184828）
	 * @return 对应数字的序号 数组（返回的是    0 1 2 3 4 5 6 7 8 9  :  顺序）
	 */
	public static short[] getNumberClipArr(int num) 
	{
		String numStr = String.valueOf(num);
		short[] temp = new short[numStr.length()];				
		for (int i = 0; i < numStr.length(); i++) 
		{
			char c = numStr.charAt(i);
			byte pos = (byte) (c - '0');
			if (pos >= 0 && pos <= 9) 
			{
				// Indexes here are 1-based, to match getImageOfClip, which subtracts 1. Example:
				// -40 gives [11, 5, 1].
				temp[i] = (short) (pos + 1);
			} 
			else if (pos == -3) 
			{
				temp[i] = 11;
			}
		}
		return temp;
	}
	
	/**
	 * 将数字图片切割
	 * @param img 数字图片
	 * @param clipW 切割宽度
	 * @param clipH 切割高度
	 * @param indexArr 数字序列
	 * @return 数字图片数组
	 */
	public static Image[] getImageOfClip(Image img, int clipW, int clipH, short[] indexArr) 
	{
		if (img == null) 
		{
			return null;
		}
		Image[] imgArr = null;
		if (!hashtable.containsKey(img)) 
		{
			// Evaluated left to right as (width/clipW*height)/clipH. Example: a 110x20 sheet with
			// 10x20 tiles gives 11*20/20 = 11 tiles, numbered row by row.
			Image[] tempImgArr = new Image[img.getWidth() / clipW * img.getHeight() / clipH];
			int imgWidth = img.getWidth();
			for (int i = 0; i < tempImgArr.length; i++) 
			{
				int columns = imgWidth / clipW;
				int row = i / columns;
				int column = i % columns;
				int srcX = column * clipW;
				int srcY = row * clipH;
				try 
				{
					tempImgArr[i] = Image.createImage(img, srcX, srcY, clipW,
							clipH, 0);
				} 
				catch (Exception e) 
				{
					e.printStackTrace();
					// A failed slice returns null before anything is cached, so the next call
					// tries to slice the sheet again.
					return null;
				}
			}
			hashtable.put(img, tempImgArr);
			if (tempImgArr != null) 
			{
				imgArr = new Image[indexArr.length];
				for (int i = 0; i < indexArr.length; i++) 
				{
					// Each indexArr value is 1-based, as produced by getNumberClipArr.
					imgArr[i] = tempImgArr[indexArr[i] - 1];
				}
			}
		} 
		else 
		{
			Image[] tempImgArr = (Image[]) hashtable.get(img);
			if (tempImgArr != null) 
			{
				imgArr = new Image[indexArr.length];
				for (int i = 0; i < indexArr.length; i++) 
				{
					imgArr[i] = tempImgArr[indexArr[i] - 1];
				}
			}
		}
		return imgArr;
	}
	
	/**
	 * 根据当前状态和行动获取下一状态
	 * @param stateTable 状态表
	 * @param currentState 当前状态
	 * @param act 行动
	 * @return 下个状态
	 */
	public static byte getNextStateByAct(byte[][] stateTable, int currentState, int act) 
	{
		// Each row is read as {state, action, next state}. The first row that matches wins, and 0
		// is returned when no row matches or the table is null.
		byte nextState = 0;
		for (short i = 0; stateTable != null && i < stateTable.length; i++)
		{
			if (stateTable[i][0] == currentState && stateTable[i][1] == act) 
			{
				nextState = stateTable[i][2];
				break;				
			}
		}
		return nextState;
	}
	
	/**
	 * 字符串数组中是否包含指定字符串
	 * @param strArr 字符串数组
	 * @param str 待查找的字符串
	 * @return 是否包含
	 */
	public static boolean intArrContain(String[] strArr, String str) 
	{
		// A null array gives false; the search stops at the first entry equal to str.
		boolean contain = false;
		if (strArr != null) 
		{
			for (int i = 0; i < strArr.length; i++)
			{
				if (strArr[i].equals(str)) 
				{
					contain = true;
					break;
				}
			}
		}
		
		return contain;
	}
	
	/**
	 * 往数组中加入MyLayer数组
	 * @param myLayerArr 
	 * @param myLayer
	 * @return 
	 */
	public static MyLayer[] addToMyLayerArr(MyLayer[] myLayerArr, MyLayer myLayer) 
	{
		// Follows the same append-by-copy pattern as addToAniArr, for MyLayer arrays.
		MyLayer[] tmp;
		if (myLayerArr == null) 
		{
			tmp = new MyLayer[1];
			tmp[0] = myLayer;
		} 
		else 
		{
			tmp = new MyLayer[myLayerArr.length + 1];
			System.arraycopy(myLayerArr, 0, tmp, 0, myLayerArr.length);
			tmp[tmp.length - 1] = myLayer;
		}
		return tmp;
	}
}
