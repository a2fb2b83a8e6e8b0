/*
 * Shows a full-screen carousel of recommended games, where each entry can have an image, a name, a
 * scrolling description and a link opened in the phone's browser. gotoGameTuiJian checks the
 * gating settings, loads parallel lists from a text resource, swaps this canvas in and starts a
 * repaint thread. Each paint draws the frame and also advances state: the 5-second auto page turn,
 * the arrow jitter and the description scroll. Paint also rebuilds the hit boxes that
 * pointerPressed tests. The back soft key restores the previous screen and clears the shared
 * static state. drawTuiJianIcon draws the entry icon on another screen and records the hit box
 * that pointerPressedGotoGameTuiJian tests.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class GameTuiJian extends Canvas implements Runnable {
    /**
     * The single live instance: gotoGameTuiJian only proceeds when this is null, and the back key
     * sets it to null so a later call can open a fresh screen.
     */
    private static GameTuiJian self;
    private static MIDlet midlet;
    /**
     * The Displayable that was current before this screen opened; the back key makes it current
     * again.
     */
    private static Displayable gameDisp;
    /**
     * gameName, gameNote, gameUrl and gameimgAvPath are parallel lists indexed by indexShow. Only
     * gameName's length drives the wrap-around, so reads from the other lists are bounds-checked
     * separately.
     */
    private static String[] gameName;
    private static String[] gameNote;
    private static String[] gameUrl;
    private static String[] gameimgAvPath;
    private static Animate av_tuiJianIcon;
    /**
     * Hit box {x, y, w, h} of the entry icon, written by drawTuiJianIcon and read by
     * pointerPressedGotoGameTuiJian; it stays null until the icon has been drawn once.
     */
    private static int[] area_tuiJianIcon;
    private int[] area_LS;//左软键区域
    private int[] area_RS;//右软键区域
    /**
     * area_L and area_R are the arrow hit boxes, rebuilt on every frame by the triangle painters;
     * while they are still null, taps are not matched against them.
     */
    private int[] area_L;
    private int[] area_R;
    /**
     * These defaults are replaced by the w and h given to gotoGameTuiJian when it creates the
     * instance.
     */
    private static int screenWidth=240,screenHeight=320;
    private byte indexShow;//当前显示第几个
    /**
     * Time of the last page change: paint turns the page after 5000 ms, and the arrow keys reset
     * it so a manual change restarts the countdown.
     */
    private static long showTime;//显示时间
    private byte w_Triangle=18,h_Triangle=12;
    /**
     * Counts frames; the description only moves once this reaches maxScrollDelay, which gives a
     * pause of at least 8 frames at each end.
     */
    private short scrollDelay;
    private short maxScrollDelay=8;
    /**
     * Always 0 or negative: it shifts the description rows upward.
     */
    private short scrollYOffset;//游戏描述滚动坐标
    /**
     * Toggles between 0 and 3 on every second frame, pushing the arrow tips outward to make them
     * jitter.
     */
    private byte shock;
    private short threadStep;
    /**
     * When true, the two soft-key labels trade sides and keyPressedEx swaps the two soft keys to
     * match.
     */
    private static boolean isChange_LR_SoftButton;
    
    public GameTuiJian() {
        setFullScreenMode(true);
        self=this;
    }
    
    private static boolean isRun=false;
    private static Thread thread;
    /**
     * Repaints synchronously, then sleeps 30 ms, for as long as isRun holds; because paint also
     * advances the timers and animation, this loop sets their speed.
     */
    public void run() {
        while(isRun) {
            repaint();
            serviceRepaints();
            try {
                Thread.sleep(30);
            } catch (Exception e) {e.printStackTrace();}
        }
    }
    
    /**
     * Starts a thread only when there is no thread reference and the loop is not running; the back
     * handler nulls thread so the screen can be started again later.
     */
    private static void start() {
        if(thread==null&&!isRun) {
            isRun=true;
            thread=new Thread(self);
            thread.start();
        }
    }
    /**
     * Only clears the flag; run leaves its loop after finishing its current sleep.
     */
    private void stop() {
        isRun=false;
    }
    /**
     * Draws from top to bottom using y_top as a cursor: the image, then the name, then the
     * description box, which gets the space left above three bottom rows. It also rebuilds every
     * hit box from what it has just drawn.
     */
    protected void paint(Graphics g) {
        g.setColor(0);
        g.fillRect(0,0,screenWidth,screenHeight);
        g.setColor(0xff0000);
        
        // The hit boxes match the drawn labels, so a tap lands on the same action the label shows.
        if(!isChange_LR_SoftButton) {//不反转
            g.drawString("免费下载", 0, screenHeight-Tools.FONT_ROW_SPACE,Graphics.LEFT|Graphics.TOP);
            area_LS=new int[] {0,screenHeight-Tools.FONT_ROW_SPACE,Tools.myFont.stringWidth("免费下载"),Tools.FONT_ROW_SPACE};
            g.setColor(0xffffff);
            g.drawString("返回", screenWidth, screenHeight-Tools.FONT_ROW_SPACE,Graphics.TOP|Graphics.RIGHT);
            area_RS=new int[] {screenWidth-Tools.myFont.stringWidth("返回"), screenHeight-Tools.FONT_ROW_SPACE,Tools.myFont.stringWidth("返回"), Tools.FONT_ROW_SPACE};
        }else {
            g.drawString("返回", 0, screenHeight-Tools.FONT_ROW_SPACE,Graphics.LEFT|Graphics.TOP);
            area_LS=new int[] {0, screenHeight-Tools.FONT_ROW_SPACE, Tools.myFont.stringWidth("返回"), Tools.FONT_ROW_SPACE};
            g.setColor(0xffffff);
            g.drawString("免费下载", screenWidth, screenHeight-Tools.FONT_ROW_SPACE, Graphics.TOP|Graphics.RIGHT );
            area_RS=new int[] {screenWidth-Tools.myFont.stringWidth("免费下载"), screenHeight-Tools.FONT_ROW_SPACE,Tools.myFont.stringWidth("免费下载"), Tools.FONT_ROW_SPACE};
        }
            
        if(gameName!=null) {
            int y_count=screenHeight-Tools.FONT_ROW_SPACE*2;
            String str_count=(indexShow+1)+" / "+gameName.length;
            // The arrows sit 8 px beyond each side of the centred counter, plus the triangle
            // width. For example, with a 240 px screen and a 40 px counter, x_left = 120-20-8-18 =
            // 74 and x_right = 120+20+8+18 = 166.
            int x_left=(screenWidth/2-Tools.myFont.stringWidth(str_count)/2-8)-w_Triangle;
            paintLeftTriangle(g,x_left,Tools.FONT_ROW_SPACE/2+y_count );
            int x_right=(screenWidth/2+Tools.myFont.stringWidth(str_count)/2+8)+w_Triangle;
            paintRightTriangle(g,x_right,Tools.FONT_ROW_SPACE/2+y_count);
            g.drawString(str_count, screenWidth/2, y_count, Graphics.TOP|Graphics.HCENTER);
            Tools.drawFontWithShadow2(g,"免费下载,不含通信费", screenWidth/2, y_count-Tools.FONT_ROW_SPACE,0xf4f736,0xe16123,Graphics.TOP|Graphics.HCENTER);
        }

        byte space_y=2;
        int y_top=5;
        // Only paths ending in .gf, .png or .jpg (in any letter case) are drawn, through Pool; the
        // .av branch draws nothing. After an image, y_top moves down by its height plus 2 px.
        if(gameimgAvPath!=null&&indexShow<gameimgAvPath.length) {
            String path=gameimgAvPath[indexShow];
            if(path.toLowerCase().endsWith(".gf")||path.toLowerCase().endsWith(".png")||path.toLowerCase().endsWith(".jpg")) {
                Image img=Pool.getImageFromPool(path,0);
                if(img!=null) {
                    g.drawImage(img, screenWidth/2, y_top, Graphics.HCENTER|Graphics.TOP);
                    y_top+=img.getHeight()+space_y;
                }
            }else if(path.toLowerCase().endsWith(".av")) {
            }
        }
        
        if(gameName!=null&&indexShow<gameName.length) {
            g.setColor(0xff0000);
            g.drawString(gameName[indexShow], screenWidth/2, y_top, Graphics.TOP|Graphics.HCENTER);
            y_top+=Tools.FONT_ROW_SPACE+space_y;
        }

        if(gameNote!=null&&indexShow<gameNote.length) {
            int x_note=5;
            int y_note=y_top;
            int w_note=screenWidth-10;
            // The box ends three rows above the bottom, leaving room for the free-download line,
            // the counter and the soft keys. For example, 320 - 100 - 3*16 - 2 = 170 when y_top is
            // 100 and a row is 16 px.
            int h_note=screenHeight-y_note-Tools.FONT_ROW_SPACE*3-space_y;
            drawScrollText(g,gameNote[indexShow],x_note,y_note,w_note,h_note,1,0x529df5,0,true);
        }
        // Frame counter that wraps at 127; only its parity is used here and by drawTuiJianIcon.
        threadStep++;if(threadStep>=127) threadStep=0;
        if(threadStep%2==0) {if(shock==0)shock=3;else shock=0;}
        // Auto-advances after 5 s and wraps to the first entry past the last name.
        if(System.currentTimeMillis()-showTime>5000) {
            indexShow++;
            if(gameName!=null&&indexShow>gameName.length-1)
                indexShow=0;
            showTime=System.currentTimeMillis();
        }
        if(Config.debug) {
            g.setColor(0xff);
            if(area_LS!=null)g.drawRect(area_LS[0],area_LS[1],area_LS[2],area_LS[3]);
            if(area_RS!=null)g.drawRect(area_RS[0],area_RS[1],area_RS[2],area_RS[3]);
            if(area_L !=null)g.drawRect(area_L [0],area_L [1],area_L [2],area_L [3]);
            if(area_R !=null)g.drawRect(area_R [0],area_R [1],area_R [2],area_R [3]);
        }
    }
    
    
    /**
     * Converts the raw key code with Key.getGameKey, then shares keyPressedEx with the pointer
     * handler.
     */
    public void keyPressed(int keyCode) {
        int gameAction=Key.getGameKey(keyCode);
        keyPressedEx(gameAction);
    }
    private void keyPressedEx(int gameAction) {
        if(Config.alowDebug&&gameAction==Canvas.KEY_STAR) Config.debug=!Config.debug;//只支持模拟器调试
            // With swapped labels, this maps each physical soft key to the action printed above
            // it.
            if(isChange_LR_SoftButton) {//反转
                if(gameAction==Key.LEFT_SOFT){
                    gameAction=Key.RIGHT_SOFT;
                }else if(gameAction==Key.RIGHT_SOFT) {
                    gameAction=Key.LEFT_SOFT;
                }
            }
            // The download action opens the URL of the entry on screen, if that entry has one.
            if(gameAction==Key.LEFT_SOFT) { 
                if(gameUrl!=null&&indexShow<gameUrl.length)
                    openURL(gameUrl[indexShow]);
            }else if(gameAction==Key.RIGHT_SOFT) {
                // Back: restores the previous screen, ends the repaint loop and nulls all statics,
                // so the next gotoGameTuiJian builds a new instance and reloads the lists. It then
                // calls SceneCanvas's showNotify.
                if(midlet!=null&&gameDisp!=null) {
                    Display.getDisplay(midlet).setCurrent(gameDisp);
                }
                stop();
                self=null;
                midlet=null;
                gameDisp=null;
                gameName=null;
                gameNote=null;
                gameUrl=null;
                gameimgAvPath=null;
                av_tuiJianIcon=null;
                area_R=null;
                area_L=null;
                area_RS=null;
                area_LS=null;
                thread=null;
                if(SceneCanvas.self!=null) {
                    SceneCanvas.self.showNotify();
                }
            }else if(gameAction==Canvas.LEFT) {
                // Wraps from the first entry to the last and restarts the auto-advance countdown.
                indexShow--;
                if(gameName!=null&&indexShow<0) indexShow=(byte) (gameName.length-1);
                showTime=System.currentTimeMillis();
            }else if(gameAction==Canvas.RIGHT) {
                indexShow++;
                if(gameName!=null&&indexShow>gameName.length-1) indexShow=0;
                showTime=System.currentTimeMillis();
            }
    }
    
    /**
     * Tests the boxes in order (left label, right label, left arrow, right arrow) and the first
     * match wins. Because keyPressedEx applies the soft-key swap, a tap always triggers the action
     * printed on the label.
     */
    public void pointerPressed(int x,int y) {
        if(area_LS!=null&&Tools.checkBoxInter(area_LS[0],area_LS[1],area_LS[2],area_LS[3],x,y,0,0)) {
            keyPressedEx(Key.LEFT_SOFT);
        }else if(area_RS!=null&&Tools.checkBoxInter(area_RS[0],area_RS[1],area_RS[2],area_RS[3],x,y,0,0)) {
            keyPressedEx(Key.RIGHT_SOFT);
        }else if(area_L!=null&&Tools.checkBoxInter(area_L[0],area_L[1],area_L[2],area_L[3],x,y,0,0)) {
            keyPressedEx(Canvas.LEFT);
        }else if(area_R!=null&&Tools.checkBoxInter(area_R[0],area_R[1],area_R[2],area_R[3],x,y,0,0)) {
            keyPressedEx(Canvas.RIGHT);
        }

    }

    public void pointerDragged(int x, int y) {
        
    }
    
    /**
     * Reads the gating settings from /bin/sms.bin.
     */
    public static void gotoGameTuiJian(MIDlet main,int w ,int h,String path,boolean isChange_LR_SoftButton) {
        gotoGameTuiJian(  main, w , h, path, isChange_LR_SoftButton, "/bin/sms.bin") ;
    }
    
    /**
     * Does nothing if a screen already exists. If the tuijian property is "0", or addMenu is
     * missing or empty, it returns after creating the instance, so self stays set and later calls
     * also return at once.
     */
    public static void gotoGameTuiJian(MIDlet main,int w ,int h,String path,boolean isChange_LR_SoftButton,String smsPath) {
        if(self==null) {
            if(self==null) {
                new GameTuiJian();
                screenWidth=w;
                screenHeight=h;
            }
            midlet=main;
            
            String tuijian=midlet.getAppProperty("tuijian");
            if(tuijian!=null&&tuijian.equals("0")) //配置为0时不推荐
                return;
            
            String file=Tools.readUTFFile(smsPath);
            String str=Tools.getStrProperty(file, "addMenu");//有addMenu内容，并且不为空，则需要推荐
            if(str==null) return;
            if(str!=null&&str.equals("")) return;
            
            loadGameNameUrl(path);
            // If the name list could not be read, self and midlet are cleared so that a later call
            // can try again.
            if(gameName==null) {//资源丢失
                self=null;
                midlet=null;
            }else {
                // Saves the current screen before replacing it, so the back key can return to it.
                gameDisp=Display.getDisplay(main).getCurrent();
                Display.getDisplay(main).setCurrent(self);
                showTime=System.currentTimeMillis();
                GameTuiJian.isChange_LR_SoftButton=isChange_LR_SoftButton;
                start();
                if(SceneCanvas.self!=null) {
                    SceneCanvas.self.hideNotify();
                }
            }
        }
    }
    /**
     * Fills each list from the section of the file between its key and "end", using "=" as the
     * separator given to Tools. JAD properties then override URLs by position: Tj2Url, for
     * example, replaces gameUrl[1]. This needs midlet to be set already and gameUrl to have an
     * entry at that position.
     */
    private static void loadGameNameUrl(String path) {
        String file=Tools.readUTFFile(path);
        gameName=Tools.getStrLineArrEx(file, "name:", "end", "=");
        gameNote=Tools.getStrLineArrEx(file, "note:", "end", "=");
        gameUrl=Tools.getStrLineArrEx(file, "url:", "end", "=");
        gameimgAvPath=Tools.getStrLineArrEx(file, "imgavpath:", "end", "=");
        
        if(gameName!=null) {
            for(byte i=0;i<gameName.length;i++) {//动态获取游戏地址
                String url=midlet.getAppProperty("Tj"+(i+1)+"Url");
                if(url!=null&&!url.equals("")) {
                    gameUrl[i]=url;
                }
            }
        }
    }
    
    /**
     * Null or empty URLs are ignored; any exception from platformRequest is printed instead of
     * thrown.
     */
    private void openURL(String url) {
        try {
            if(url==null||url.equals("")) return;
            midlet.platformRequest(url);//调用手机自带浏览器打开WAP地址
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**绘制左三角*/
    private void paintLeftTriangle(Graphics g,int x,int y) {
        int x_tip=x-shock;
        // The tip is at x_tip and the base is w_Triangle to the right. The hit box is rebuilt each
        // frame so it follows the jitter.
        g.fillTriangle(x_tip,y,(x_tip+w_Triangle),y-h_Triangle/2,(x_tip+w_Triangle),y+h_Triangle/2);//向左的三角形
        area_L=new int[] { x_tip,y-h_Triangle/2,w_Triangle,h_Triangle };
    }
    /**绘制右三角*/
    private void paintRightTriangle(Graphics g,int x,int y) {
        // Mirror of the left arrow: the tip moves right by shock, the base is w_Triangle to the
        // left, and the hit box starts at the base.
        int x_tip=x+shock;
        g.fillTriangle(  x_tip, y, (x_tip-w_Triangle), y-h_Triangle/2, (x_tip-w_Triangle), y+h_Triangle/2 );//向右的三角形
        area_R=new int[] { x_tip-w_Triangle, y-h_Triangle/2, w_Triangle,h_Triangle };
    }
    /** 在指定区域内绘制可上下滚动的文字 */
    private void drawScrollText(Graphics g, String text, int x, int y, int w, int h, int type, int fontColor,int outerColor,boolean isHCENTER) {
        // Saves the caller's clip and clips to the box. Type 1 insets the text 2 px on each side
        // for the outline. The text is split on "|" and wrapped to width w, then scrollYOffset is
        // advanced for the next frame.
        byte scrollDelayXorY=2;
        byte wordH=(byte) Tools.FONT_ROW_SPACE;
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        if(Config.debug) {
            g.setColor(0xff0000);
            g.drawRect(x,y,w,h);
        }
        g.setClip(x,y,w,h);
        if(type==1) {//带描边的
            x+=2;w-=4;
        }
        String[] strArr=Tools.splitStr(text,"|",w);
        int offsetY=scrollYOffset;
        
        short contentInfoH=0;
        for(int i=0 ;i<strArr.length;i++) {
            // Draws only rows whose top lies within one row height of the box; the clip hides
            // whatever part of them falls outside.
            if(offsetY+contentInfoH>-wordH&&offsetY+contentInfoH<h+wordH) {
                short startx=(short) x;
                int rowW = Tools.myFont.stringWidth(strArr[i]);
                if (isHCENTER)
                    startx=(short) ((w-rowW)/2+startx);
                if(type==0) {//直接绘制
                    g.setColor(fontColor);
                    g.drawString(strArr[i], startx, offsetY+y+i*wordH, Graphics.LEFT | Graphics.TOP);
                }else if(type==1) {//带描边的
                    Tools.drawFontWithShadow(g, strArr[i], startx, i*wordH+(offsetY+y), fontColor,outerColor, Graphics.LEFT | Graphics.TOP);
                }
            }
            contentInfoH+=wordH;
        }

        // Taller text moves up 2 px per frame once the delay has run out, until its bottom reaches
        // the box. For example, 12 rows of 16 px (192 px) in a 170 px box stop at offset -22. The
        // delay then resets, the other branch waits 8 frames, jumps back to 0 and waits again.
        if(offsetY+strArr.length*wordH>h) {
            if(scrollDelay<maxScrollDelay) {scrollDelay++;}
            else {scrollYOffset=(short) (offsetY-scrollDelayXorY);//移动位置，每次2个像素
                if(scrollYOffset+strArr.length*wordH<=h) {
                    scrollDelay=0;
                }
            }
        }else {
            if(scrollDelay<maxScrollDelay) {scrollDelay++;}
            else {
                if(scrollYOffset<0) {
                    scrollYOffset=0;
                    scrollDelay=0;
                }
            }
        }
        // Restores the caller's clip so that the drawing after this call is not confined to the
        // box.
        g.setClip(clipX, clipY, clipWidth, clipHeight);//恢复裁剪区
    }
    
    /**
     * 默认通过读取/bin/sms.bin中key为addMenu的数据来判定当前运营商是否需要推荐游戏名称；<br>
     * 默认应用程序描述文件中的配置项tuijian为0时，不需要推荐游戏名称；<br>
     * 默认读取应用程序描述文件中的TjXUrl配置项来获取推荐游戏的URL。<br>
     */
    public static void drawTuiJianIcon(Graphics g,MIDlet main, int x, int y, int screenWidth,int screenHeight) {
        drawTuiJianIcon(  g, main,  x,  y,  screenWidth, screenHeight, "/bin/sms.bin");
    }
    /**
     * Uses the same gating as gotoGameTuiJian on every call and loads the animation only once. The
     * 50x50 box centred on x, y is pulled back from the right and bottom edges: x = 230 on a 240
     * px screen becomes 215. The animation advances on the even values of SceneCanvas's
     * threadStep.
     */
    public static void drawTuiJianIcon(Graphics g,MIDlet main, int x, int y, int screenWidth,int screenHeight,String smsPath) {
        String tuijian=main.getAppProperty("tuijian");
        if(tuijian!=null&&tuijian.equals("0")) //配置为0时不推荐
            return;
        String file=Tools.readUTFFile(smsPath);
        String str=Tools.getStrProperty(file, "addMenu");//有addMenu内容，并且不为空，则需要推荐
        if(str==null) return;
        if(str!=null&&str.equals("")) return;
        
        if(av_tuiJianIcon==null) {
            av_tuiJianIcon=new Animate();
            av_tuiJianIcon.readFile("/tuijian/starstar.av", 0);
        }
        if(av_tuiJianIcon!=null) {
            int w_av=50,h_av=50;
            if(x+w_av/2>screenWidth) x=screenWidth- w_av/2;
            if(y+h_av/2>screenHeight) y=screenHeight- h_av/2;
            av_tuiJianIcon.xPosition=(short) x;
            av_tuiJianIcon.yPosition=(short) y;
            av_tuiJianIcon.paint(g);
            if(SceneCanvas.self.threadStep%2==0)
                av_tuiJianIcon.nextFrame(true);
            area_tuiJianIcon=new int[]{ x-w_av/2,y-h_av/2,w_av,h_av};
        }else {
            str="精品推荐";
            int w_str = Tools.myFont.stringWidth(str);
            if(x+w_str>screenWidth) x=screenWidth-w_str;
            if(y+Tools.FONT_ROW_SPACE>screenHeight) y=screenHeight- Tools.FONT_ROW_SPACE;
            g.setColor(0xff0000);
            g.drawString(str,x,y,Graphics.LEFT|Graphics.TOP);
            area_tuiJianIcon=new int[]{ x,y, Tools.myFont.stringWidth(str), Tools.FONT_ROW_SPACE };
        }
        if(Config.debug) {
            g.setColor(0xff);
            if(area_tuiJianIcon!=null)
                g.drawRect(area_tuiJianIcon[0], area_tuiJianIcon[1], area_tuiJianIcon[2], area_tuiJianIcon[3]);
        }
    }
    
    /**
     * A tap inside the recorded icon box opens the screen with unswapped soft keys and the default
     * sms path.
     */
    public static void pointerPressedGotoGameTuiJian(int x, int y, MIDlet main, int w, int h, String path) {
        if(area_tuiJianIcon!=null&&Tools.checkBoxInter(area_tuiJianIcon[0],area_tuiJianIcon[1],area_tuiJianIcon[2],area_tuiJianIcon[3],x,y,0,0)) {
            gotoGameTuiJian(  main, w , h,path,false) ;
        }
    }
}
