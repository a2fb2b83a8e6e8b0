/*
 * Drives a modal payment screen over the WebNetInterface SMS billing library as a static state
 * machine. pay() asks the library to prepare a billing point, then moves to an info screen or to
 * an unsupported-network screen. keyPressed, which pointerPressed also feeds, walks the info, SMS
 * confirmation, waiting, success and failure screens, and paint draws whichever state is current.
 * The library reports back through SendSMSCB and chargeResult on the single instance that init
 * registers. The caller's PayListener hears the outcome only when the user leaves the success
 * screen or cancels. Per-state scroll offsets live in infoStartLines, and msgArr holds the lines
 * last laid out by paint.
 */
import android.app.Activity;
import android.util.Log;

import com.tencent.webnet.PreSMSReturn;
import com.tencent.webnet.WebNetEvent;
import com.tencent.webnet.WebNetInterface;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class QQAndroidPayCenter implements WebNetEvent {
	
	
	/**
	 * Maps a library result to the next screen: code 0 shows success and any other code shows
	 * failure. The listener is not told here; it is told only when the user leaves the success
	 * screen.
	 */
	public void chargeResult(int code, String msg) {
		if(code == 0)
		{
			state = STATE_SUCCESS;
		}
		else
		{
			state = STATE_FAILURE;
		}

	}

	
	/**
	 * Stored by pay; the short cast wraps prices above 32767.
	 */
	static short currentPrice;
	/**
	 * Key codes 1 and 6 scroll the current state's text on every text screen. The lower limit uses
	 * msgArr as laid out by the last paint, so the limit reflects the previous frame's text.
	 * Example: with 15 lines and 12 visible, the offset stops at 3, because 15 - 3 is not more
	 * than 12.
	 */
	public static void keyPressed(int keyCode) {

		// Any key press dismisses the scroll hint overlay.
		showScrollAlert = false;
		if(state == STATE_SHOWINFO) {
			if(keyCode == Key.LEFT_SOFT || keyCode == 8) {
				// Key 8 acts like the left soft key. Confirming leads to the SMS permission prompt
				// rather than charging at once.
				state = STATE_Tw_confirmations;
			} else if(keyCode == Key.RIGHT_SOFT) {
				// Cancelling here is reported to the caller as result 1.
				theListener.chargeResult(1, "用户退出付费");
				state = STATE_NONE;
			}
			else if(keyCode == 1) {
				if(infoStartLines[state] > 0) infoStartLines[state]--;
			} else if(keyCode == 6) {
				if(msgArr != null && msgArr.length - infoStartLines[state] > showLines) infoStartLines[state]++;
			}
		}
		else if(state == STATE_Tw_confirmations)
		{
			if(keyCode == Key.LEFT_SOFT || keyCode == 8) 
			{
				// Sends the billing SMS for the index saved by pay, also passed as its text
				// argument. The outcome arrives later through SendSMSCB, so the screen only waits.
				WebNetInterface.SMSBillingPoint(MDOCodeIndex, ""+MDOCodeIndex);
				state = STATE_Wait;
			} 
			else if(keyCode == Key.RIGHT_SOFT) 
			{
				state = STATE_SHOWINFO;
			}

		}
		else if(state == STATE_SUCCESS) {
			if(keyCode == Key.RIGHT_SOFT) {
				// Only this exit reports success to the caller.
				theListener.chargeResult(0, "");
				state = STATE_NONE;
			}
			else if(keyCode == 1) {
				if(infoStartLines[state] > 0) infoStartLines[state]--;
			} else if(keyCode == 6) {
				if(msgArr != null && msgArr.length - infoStartLines[state] > showLines) infoStartLines[state]++;
			}
		} else if (state == STATE_FAILURE) {
			if(keyCode == Key.RIGHT_SOFT) {
				// Failure returns to the info screen, where the user can confirm again or cancel.
				state = STATE_SHOWINFO;
			} else if(keyCode == 1) {
				if(infoStartLines[state] > 0) infoStartLines[state]--;
			} else if(keyCode == 6) {
				if(msgArr != null && msgArr.length - infoStartLines[state] > showLines) infoStartLines[state]++;
			}
		} else if(state == STATE_DianXin_fail) {
			if(keyCode == Key.RIGHT_SOFT) {
				theListener.chargeResult(1, "用户退出付费");
				state = STATE_NONE;
			}
			else if(keyCode == 1) {
				if(infoStartLines[state] > 0) infoStartLines[state]--;
			} else if(keyCode == 6) {
				if(msgArr != null && msgArr.length - infoStartLines[state] > showLines) infoStartLines[state]++;
			}
		} 
		
	}
	/**
	 * Repaints the whole screen on every call: background, top and bottom bars, then the current
	 * state's text and soft key labels. STATE_NONE draws only the frame.
	 */
	public static void paint(Graphics g) {

		g.setFont(Tools.myFont);
	
		g.setClip(0, 0, screenWidth, screenHeight);
		g.setColor(0x3e3830);
		g.fillRect(0, 0, screenWidth, screenHeight);
		paintBar(g);
		if(state == STATE_SHOWINFO)
		{
			String msg = paySavedText;
			
			paintMsg(g, msg, true, true);
			g.setColor(menuColor);
			if(swapSoftButton == false) {
				// The confirm label stays grey while unread lines remain below, which prompts the
				// user to scroll to the end.
				if(msgArr == null || msgArr.length - infoStartLines[state] <= showLines) g.setColor(menuColor);
				else g.setColor(grayColor);
				// With a bottom anchor, this y value centres a text row inside the 29-pixel bottom
				// bar.
				g.drawString("确定", 2 + 2, screenHeight - ((29 -Tools.FONT_ROW_SPACE) / 2), Graphics.BOTTOM | Graphics.LEFT);
				g.setColor(menuColor); 
				g.drawString("返回", screenWidth - 2 - 2, screenHeight - ((29 - Tools.FONT_ROW_SPACE) / 2), Graphics.BOTTOM | Graphics.RIGHT);
			} else {
				if(msgArr == null || msgArr.length - infoStartLines[state] <= showLines) g.setColor(menuColor);
				else g.setColor(grayColor);
				g.drawString("确定", screenWidth - 2 - 2, screenHeight - ((29 - Tools.FONT_ROW_SPACE) / 2), Graphics.BOTTOM | Graphics.RIGHT);
				g.setColor(menuColor); 
				g.drawString("返回", 2 + 2, screenHeight - ((29 - Tools.FONT_ROW_SPACE) / 2), Graphics.BOTTOM | Graphics.LEFT);
			}
			
			// Draws the hint lines in a bordered box centred vertically, with 2 pixels of padding
			// around the text.
			if(showScrollAlert && showScrollAlertStrArr != null) {
				g.setColor(0xeae3dc);
				g.fillRect(2, (screenHeight - showScrollAlertStrArr.length * Tools.FONT_ROW_SPACE) / 2 - 2, screenWidth - 4, showScrollAlertStrArr.length * Tools.FONT_ROW_SPACE + 4);
				g.setColor(0x000000);
				g.drawRect(2, (screenHeight - showScrollAlertStrArr.length * Tools.FONT_ROW_SPACE) / 2 - 2, screenWidth - 4, showScrollAlertStrArr.length * Tools.FONT_ROW_SPACE + 4);
				
				g.setColor(0);
				for(int i = 0; i < showScrollAlertStrArr.length; i++) {
					g.drawString(showScrollAlertStrArr[i], 2 + 2, (screenHeight - showScrollAlertStrArr.length * Tools.FONT_ROW_SPACE) / 2 - 1 + i * Tools.FONT_ROW_SPACE, 0);
				}
			
			}
		}
		else if(state == STATE_Tw_confirmations)
		{
			String msg="是否允许发送短信？";
			paintMsg(g, msg, true, true);
			g.setColor(menuColor);
			// This screen ignores swapSoftButton and always puts the confirm label on the left.
			g.drawString("确定", 2 + 2, screenHeight - ((29 -Tools.FONT_ROW_SPACE) / 2), Graphics.BOTTOM | Graphics.LEFT);
			g.setColor(menuColor); 
			g.drawString("返回", screenWidth - 2 - 2, screenHeight - ((29 - Tools.FONT_ROW_SPACE) / 2), Graphics.BOTTOM | Graphics.RIGHT);
		}
		else if(state == STATE_SUCCESS) {
			paintMsg(g, successMsg, true, true);
			g.setColor(menuColor);
			if(swapSoftButton == false) {
				g.drawString("返回", screenWidth - 2 - 2, screenHeight - ((29 - Tools.FONT_ROW_SPACE) / 2), Graphics.BOTTOM | Graphics.RIGHT);
			} else {
				g.drawString("返回", 2 + 2, screenHeight - ((29 - Tools.FONT_ROW_SPACE) / 2), Graphics.BOTTOM | Graphics.LEFT);
			}
		} else if(state == STATE_FAILURE) {
			paintMsg(g, failureMsg, true, true);
			g.setColor(menuColor);
			if(swapSoftButton == false) {
				g.drawString("返回", screenWidth - 2 - 2, screenHeight - ((29 - Tools.FONT_ROW_SPACE) / 2), Graphics.BOTTOM | Graphics.RIGHT);
			} else {
				g.drawString("返回", 2 + 2, screenHeight - ((29 - Tools.FONT_ROW_SPACE) / 2), Graphics.BOTTOM | Graphics.LEFT);
			}
		}
		else if(state == STATE_DianXin_fail) {
			paintMsg(g, "暂不支持您的网络服务商付费", true, true);
			g.setColor(menuColor);
			if(swapSoftButton == false) {
				g.drawString("返回", screenWidth - 2 - 2, screenHeight - ((29 - Tools.FONT_ROW_SPACE) / 2), Graphics.BOTTOM | Graphics.RIGHT);
			} else {
				g.drawString("返回", 2 + 2, screenHeight - ((29 - Tools.FONT_ROW_SPACE) / 2), Graphics.BOTTOM | Graphics.LEFT);
			}
		} else if(state == STATE_Wait) {
			// The waiting screen has no key handling; it changes only when a library callback sets
			// a new state.
			paintMsg(g, "发送中，请等待...", true, true);
		} 
	}
	
	/**
	 * Taps inside the 64x32 corner boxes of the bottom bar act as soft keys, mirrored when
	 * swapSoftButton is set; all other taps are ignored.
	 */
	public static void pointerPressed(int x, int y) {
		if(Tools.checkBoxInter(0, screenHeight - 32, 64, 32, x, y, 1, 1)) {
			if(swapSoftButton == false) keyPressed(Key.LEFT_SOFT);
			else keyPressed(Key.RIGHT_SOFT);
		} else if(Tools.checkBoxInter(screenWidth - 64, screenHeight - 32, 64, 32, x, y, 1, 1)) {
			if(swapSoftButton == false) keyPressed(Key.RIGHT_SOFT);
			else keyPressed(Key.LEFT_SOFT);
		}
	}
	
	/**
	 * Re-splits msg to the screen width minus 4 on every paint and stores the result in msgArr,
	 * which keyPressed and the arrow painters read for their scroll limits. Only showLines lines
	 * from the current offset are drawn, starting at topspace.
	 */
	private static void paintMsg(Graphics g, String msg, boolean showBar, boolean showArrow) {
		msgArr = Tools.splitStr(msg, "\n", screenWidth - 4);
		
		g.setColor(contentColor);
		for(int i = infoStartLines[state]; msgArr != null && i < msgArr.length && i < infoStartLines[state] + showLines; i++) {
			g.drawString(msgArr[i], 2, topspace + (i - infoStartLines[state]) * Tools.FONT_ROW_SPACE, 0);
		}
		
		if(showArrow) {
			// Both arrows sit in the bottom bar, the up arrow 19 pixels and the down arrow 9
			// pixels above the bottom edge.
			paintUpTriangle(g, screenWidth / 2, screenHeight - 19);
			paintDownTriangle(g, screenWidth / 2, screenHeight - 9);
		}
	}
	private static void paintBar(Graphics g) {
		if(topbarBackImg != null) {
			// Tiles the image across the width; the last tile may spill past the right edge.
			for(int i = 0; i < screenWidth; i += topbarBackImg.getWidth()) {
				g.drawImage(topbarBackImg, i, 0, Graphics.LEFT | Graphics.TOP);
			}
		} else {
			// Without an image, a flat 29-pixel bar is drawn, matching the height the text layout
			// assumes.
			g.setColor(0xefebe7);
			g.fillRect(0, 0, screenWidth, 29);
		}
		
		if(topbarLogoImg != null) {
			g.drawImage(topbarLogoImg, 4, 0, Graphics.LEFT | Graphics.TOP);
		} else {
			Tools.drawFontWithShadow(g, "支付信息", screenWidth / 2, (29 - Tools.FONT_ROW_SPACE) / 2, 0xe04812, 0xffffff, Graphics.TOP | Graphics.HCENTER);
		}
		
		// The right-hand image is skipped on screens 128 pixels wide or narrower.
		if(screenWidth > 128 && topbarUrlImg != null) g.drawImage(topbarUrlImg, screenWidth - 4, 0, Graphics.RIGHT | Graphics.TOP);
		
		if(bottomBackImg != null) {
			for(int i = 0; i < screenWidth; i += bottomBackImg.getWidth()) {
				g.drawImage(bottomBackImg, i, screenHeight, Graphics.BOTTOM | Graphics.LEFT);
			}
		} else {
			g.setColor(0xefebe7);
			g.fillRect(0, screenHeight - 29, screenWidth, 29);
		}
		
	}
	
	private static void paintUpTriangle(Graphics g, int x, int y) {
		// Grey means there is no more text above.
		if(infoStartLines[state] == 0)
			g.setColor(grayColor);
		else
			g.setColor(menuColor);
		g.fillTriangle(x, y, x - 5, y + 5, x + 5, y + 5);
	}
	
	private static void paintDownTriangle(Graphics g, int x, int y) {
		// Grey means there is no more text below; this is the same test keyPressed uses for its
		// scroll limit.
		if(msgArr == null || msgArr.length - infoStartLines[state] <= showLines) g.setColor(grayColor);
		else
			g.setColor(menuColor);
		g.fillTriangle(x, y, x + 4, y - 4, x - 4, y - 4);
	}
	
	private static int contentColor = 0xffffff, menuColor = 0x0, grayColor = 0x707070;
	
	private static String[] msgArr;
	
	/**
	 * Screen states. The values also index infoStartLines, which has room for 14.
	 */
	private static final byte STATE_NONE = 0, STATE_SHOWINFO = 1, STATE_Tw_confirmations= 2, STATE_SUCCESS = 3, STATE_FAILURE = 4,STATE_Wait=5,STATE_DianXin_fail=6;
	private static byte state = STATE_NONE;
	private static boolean swapSoftButton = false;
	
	private static Image topbarBackImg, topbarUrlImg, topbarLogoImg, bottomBackImg;
	
	private static short screenWidth = 240, screenHeight = 320;
	
	
	private String showScrollAlertStr = "请按下滚动看完再确定";
	private static String[] showScrollAlertStrArr;
	private static boolean showScrollAlert = false;
	
	private static short showLines;
	private static int MDOCodeIndex;
	private static String paySavedText = null;
	/**
	 * Holds one scroll offset per state, so each screen keeps its own position. The byte type
	 * limits an offset to 127 lines.
	 */
	private static byte[] infoStartLines;
	/**
	 * Pixel y of the first text line, just under the top bar.
	 */
	private static byte topspace;
	
	static QQAndroidPayCenter self;
	
	private static String successMsg = "恭喜你购买成功,感谢您对星河游戏的支持！按右软键返回享受更多精彩内容。";
	private static final String failureMsg = "购买失败，请返回重试";
	
	
	/**
	 * Builds layout values twice. The first pass uses the default 240x320 size; then the real
	 * width and height are stored, and showLines and the hint lines are recomputed. showLines
	 * leaves 62 pixels for the bars: at height 320 with a 20-pixel row, (320 - 62) / 20 gives 12
	 * lines.
	 */
	public QQAndroidPayCenter(MIDlet midlet, int width, int height) 
	{
		self = this;
		infoStartLines = new byte[14];
		showLines = (short)((screenHeight - (Tools.FONT_ROW_SPACE + 4) * 2) / Tools.FONT_ROW_SPACE);
		showScrollAlertStrArr = Tools.splitStringByWidth(showScrollAlertStr, screenWidth - 8);
		topbarBackImg = Tools.getImageByPath("/ui/topbar_back.gf");
		bottomBackImg = Tools.getImageByPath("/ui/bottom_back.gf");
		// text starts just below the top bar
		if(topbarBackImg != null)
			topspace = (byte)(topbarBackImg.getHeight() + 2);
		else
			topspace = 31;
		// Picks the success text variant by whether the right-hand top-bar image is set.
		if(topbarUrlImg == null)
			successMsg = "恭喜你购买成功,感谢您对我们游戏的支持！按右软键返回享受更多精彩内容。";
		screenWidth = (short)width;
		screenHeight = (short)height;
		showLines = (short)((screenHeight - 62) / Tools.FONT_ROW_SPACE);
		showScrollAlertStrArr = Tools.splitStringByWidth(showScrollAlertStr, screenWidth - 8);
	} 
	
	public void saveBuyInfo(String msg) 
	{
	}
	@Override
	public boolean SendSMSCB(int type, String arg) {
		switch(type)
		{
		case 1040:
		case 1041:
		case 1042:
		case 1043:
		case 1044:
		case 1045:
			if(arg.equals("计费点1第一次发送"))
			{
				Log.i("计费log", "计费点1第一次发送收费成功");
			}
			else if(arg.equals("计费点2第二次发送"))
			{
				Log.i("计费log", "计费点2第二次发送收费成功");
			}

			else {
				Log.i("计费log", "我好像没有要发送计费，这不可能发生，难道是上次游戏启动的计费请求？！！！");
			}
			chargeResult(0, "");
			break;
		}
		return true;
	}
	@Override
	public boolean SyncMicBlogCB(int type, String arg) {
		return false;
	}
	/**
	 * Starts a purchase. The library's prepared text is appended under info and becomes the info
	 * screen text, and m_bSuccess chooses between that screen and the unsupported-network screen.
	 * infoStartLines is not reset, so a new purchase opens each screen at its last offset.
	 */
	public final static void pay(int price, String info, int mdoCodeIndex,PayListener al) 
	
	{
		theListener=al;
		currentPrice = (short)price;
		MDOCodeIndex=mdoCodeIndex;
		
		PreSMSReturn psr=new PreSMSReturn();
		psr=WebNetInterface.PreSMSBillingPoint(mdoCodeIndex);
		paySavedText=info+"\n"+psr.m_contents;
		System.out.println("payInfo="+info);
		System.out.println("presms.m_contents="+psr.m_contents);
		System.out.println("presms.m_bSuccess="+psr.m_bSuccess);
		if(psr.m_bSuccess==true)
		{
			state=STATE_SHOWINFO;
		}
		else
		{
			state=STATE_DianXin_fail;
		}

	}
	
	/**
	 * Creates the single instance once and registers it with the library as the event receiver;
	 * later calls do nothing, even with other sizes.
	 */
	public static void init(MIDlet mlt, int screenWidth, int screenHeight,Activity m)
	{
		if(self == null) 
		{
			self = new QQAndroidPayCenter(mlt, screenWidth, screenHeight);
			WebNetInterface.Init(m, self);
		}
	}
	
	
	private static Image gamec,gamej,gamef;
	/**
	 * Draws one of three link icons for index 0, 2 or 3; any other index draws nothing. The
	 * position is recorded only on a call that finds the image still null, so later calls draw at
	 * that first position, and webPointerPressed tests that same position.
	 */
	public static void draWebIcon(Graphics g,int i,int x , int y)
	{
		if( i == 0)
		{
			if(gamec == null)
			{
				pos_web1 = new int[]{x,y};
				gamec = Pool.getImageFromPool("/tx/gamec.gf");
			}
			if(gamec!=null&&pos_web1!=null)
			{
				g.drawImage(gamec, pos_web1[0], pos_web1[1],Graphics.TOP|Graphics.LEFT);
			}
		}
		
		if(i ==2)
		{
			if(gamej == null)
			{
				pos_web2 = new int[]{x,y};
				gamej = Pool.getImageFromPool("/tx/gamej");
			}
			if(gamej !=null&&pos_web2!=null)
			{
				g.drawImage(gamej, pos_web2[0], pos_web2[1],Graphics.TOP|Graphics.LEFT);
			}
		}
		
	    if(i == 3)
		{
			if(gamef == null)
			{
				
				pos_web3 = new int[]{x,y};
				gamef = Pool.getImageFromPool("/tx/gamef.gf");
			}
			if(gamef!=null&&pos_web3!=null)
			{
				g.drawImage(gamef, pos_web3[0], pos_web3[1],Graphics.TOP|Graphics.LEFT);
			}
		}
	}
	
	private static int[] pos_web1,pos_web2,pos_web3;
	
	/**
	 * Hit-tests a 50x50 area at each recorded icon position and calls StartWeb with the matching
	 * index. Only the first hit counts, and icons never drawn are skipped.
	 */
	public static void webPointerPressed(int x,int y ,Activity mid)
	{
			if(pos_web1!=null&&(checkPointer(x ,y,new int[]{pos_web1[0],pos_web1[1],50,50})))
			{
				WebNetInterface.StartWeb(mid,0);
			}
			else
			if(pos_web2!=null&&(checkPointer(x ,y,new int[]{pos_web2[0],pos_web2[1],50,50})))
			{
				WebNetInterface.StartWeb(mid,2);
			}
			else
			if(pos_web3!=null&&(checkPointer(x ,y,new int[]{pos_web3[0],pos_web3[1],50,50})))
			{
				WebNetInterface.StartWeb(mid,3);
			}
	}
	
	private static boolean checkPointer(int x, int y, int[] menuArea) {
		// Treats the tap as a 1x1 box and tests it against the x, y, width and height area.
		return Tools.checkBoxInter(x, y, 1, 1, menuArea[0], menuArea[1], menuArea[2], menuArea[3]);
	}
	/**
	 * Besides moving the soft keys, rewrites the success text so it names the left or right key
	 * the user must press.
	 */
	public void setSwapSoftButton(boolean swap) 
	{
		swapSoftButton = swap;
		if(QQAndroidPayCenter.swapSoftButton)
		{
			if(topbarUrlImg == null)
			{
				successMsg = "恭喜你购买成功,感谢您对我们游戏的支持！按左软键返回享受更多精彩内容。";
			}else
			{
				successMsg = "恭喜你购买成功,感谢您对星河游戏的支持！按左软键返回享受更多精彩内容。";
			}
		}
		else
		{
			if(topbarUrlImg == null)
			{
				successMsg = "恭喜你购买成功,感谢您对我们游戏的支持！按右软键返回享受更多精彩内容。";
			}else
			{
				successMsg = "恭喜你购买成功,感谢您对星河游戏的支持！按右软键返回享受更多精彩内容。";
			}
		}
	}
	
	private static PayListener theListener;
	
	/**
	 * Forwards a score for the given board to the library.
	 */
	public void updataScore(int iBoardId, int nScore)
	{
		WebNetInterface.UpdateScore(iBoardId, nScore);
	}

	public void updateAchievement(int iAchieveId) 
	{
		WebNetInterface.UpdateAchievement(iAchieveId);
	}

}
