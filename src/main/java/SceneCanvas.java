/*
 * Runs the game's single canvas: a thread repaints about 60 times a second, and each paint draws
 * the current screen state into an off-screen image that is then handed to the virtual keypad
 * drawer. Key presses, and touches that land on a command area, all pass through keyPressedEx,
 * which dispatches on the same static state under the same lock as paint. Alerts queue up in
 * parallel arrays and are drawn over the scene, each for 800 ms unless held. hideNotify and
 * showNotify switch to a pause screen and remember which screen to return to.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDletStateChangeException;

import org.meteoroid.core.MeteoroidActivity;

public final class SceneCanvas extends Canvas implements Runnable {
	
	/**
	 * Loop thread, created by start only while no earlier loop is still running.
	 */
	private Thread thread = null;

	static final byte STATE_NONE = 0;
	static final byte STATE_SOUND = 1;
	static final byte STATE_LOGO = 2;
	static final byte STATE_MENU = 3;
	static final byte STATE_PLAY = 5;
	static final byte STATE_CHECK_PC = 6;
	static final byte STATE_EXTERNAL = 7;
	static final byte STATE_specialNote = 8;
	static final byte STATE_StarShow = 9;
	/**
	 * Shared random source, created and seeded from the clock by the first canvas built;
	 * getRandomNumber depends on it.
	 */
	static Random ran;
	/**
	 * Last constructed canvas; paint and drawAlert read sizes through it.
	 */
	static SceneCanvas self;

	Logo logo;
	boolean showMeg;
	Menu menu;
	Message meg;
	Game game;

	boolean showAlert;
	private String[] alertStr;
	private short[] clipW;
	private boolean alertPause;
	private long alertTime;
	private Animate alertAni;

	/**
	 * Current screen; paint uses it to choose what to draw and keyPressedEx uses it to choose
	 * where input goes.
	 */
	static byte state = STATE_NONE;
	/**
	 * Screen restored when the pause screen is dismissed with FIRE.
	 */
	static byte preState;

	boolean isPause;
	private boolean isRun;
	/**
	 * paintMeg and drawAlert run only on frames where threadStep is a multiple of this; with 1
	 * they run every frame.
	 */
	byte time = 1;
	short threadStep;
	private long t1, t2, t3;
	private long fps;
	private short delay;
	private boolean threadRunning;
	private Image gameName;
	private Image mIcon;

	/**
	 * Alternates between 0 and 3 every fourth frame.
	 */
	byte shock;

	short width, height;
	/**
	 * Off-screen frame that every state draws into through g; paint then passes it to
	 * VKey.drawVKpad.
	 */
	Image gameScreenImg;
	Graphics g;

	private boolean noClearAlertBytime;
	protected SceneCanvas() {
		setFullScreenMode(true);
		self = this;
		// 1000 / 60 truncates to 16 ms, so the loop aims for about 62 frames a second.
		delay = 1000 / 60 ;
		isRun = false;
		isPause = false;;

		if (ran == null) {
			ran = new Random();
			ran.setSeed(System.currentTimeMillis());
		}

		// Cached because getWidth and getHeight are overridden to return these fields, which
		// sizeChanged updates.
		width = (short) super.getWidth();
		height = (short) super.getHeight();
		

		// Sized to VKey's full-screen dimensions, not to the canvas size read above.
		gameScreenImg = Image.createImage(
				VKey.fullScreenWidth,
				VKey.fullScreenHeight);
		g = gameScreenImg.getGraphics();
		
	}
	private boolean isShowVKey(){
		return true;
	}
	public void sizeChanged(int w, int h) {
		width = (short) w;
		height = (short) h;
		
		repaint();
		serviceRepaints();
	}
	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
	/**
	 * Repeated calls do not start extra loops: a thread is made only if none exists and no earlier
	 * loop is still running.
	 */
	public void start() {
		isRun = true;
		if (thread == null && (!threadRunning)) {
			thread = new Thread(this);
			thread.start();
			threadRunning = true;
		}
	}

	public void stop() {
	}

	/**
	 * The global flag makes the music pause and the state capture happen once per hide, and
	 * preState keeps the last real screen even if the pause screen was showing.
	 */
	protected void hideNotify() {
		if (!Main.pauseAppHideNotify) {
			Main.pauseAppHideNotify = true;
			if(state != STATE_EXTERNAL){
				preState = state;
			}
			Main.self.pauseMusic();
		}
		isPause = true;
	}

	/**
	 * On return from a hide, queued alerts are dropped and the pause screen is shown; keys held
	 * before hiding are forgotten.
	 */
	protected void showNotify() {

		if (Main.pauseAppHideNotify) {
			clearAlert();
			Main.pauseAppHideNotify = false;
			state = STATE_EXTERNAL;
		}
		isPause = false;
		pressedKey = null;
	}

	/**
	 * Game actions currently held; added on press and removed on release.
	 */
	int[] pressedKey;

	protected void keyPressed(int keyCode) {
		int gameAction = Key.getGameKey(keyCode);
		keyPressedEx(gameAction);
	}

	/**
	 * Common entry for key and touch input. While an alert pauses input, presses are ignored,
	 * except on the pause screen, which lifts the alert pause first. The synchronized block shares
	 * the canvas monitor with paint, so state cannot change in the middle of a frame.
	 */
	protected void keyPressedEx(int gameAction) {
		if (state == STATE_EXTERNAL) {
			alertPause = false;
		}
		if (alertPause) {
			return;
		}

		pressedKey = null;

		if (!Tools.intArrContain(pressedKey, gameAction))
			pressedKey = Tools.addToIntArr(pressedKey, gameAction);

		// Star toggles the debug overlay drawn at the end of paint.
		if (Config.alowDebug && gameAction == Canvas.KEY_STAR)
			Config.debug = !Config.debug ? true : false;

		synchronized (this) {
			// An open message takes every press, except on the pause screen.
			if (showMeg && meg != null && state != STATE_EXTERNAL) {
				meg.keyPressed(gameAction);
				return;
			}
			switch (state) {
			case STATE_LOGO:
				if (logo != null)
					logo.keyPressed(gameAction);
				break;
			case STATE_MENU:
				if (menu != null)
					menu.keyPressed(gameAction);
				break;
			case STATE_PLAY:
				if (game != null)
					game.keyPressed(gameAction);
				break;
			// FIRE or the left soft key sets the volume to half of VKey's maximum and the right
			// soft key sets it to zero; either choice opens the menu and drops the cached icon.
			case STATE_SOUND:
				if (gameAction == Canvas.FIRE || gameAction == Key.LEFT_SOFT) {
					Config.musicVolumn = (byte) (VKey.maxVolume / 2);
					Main.self.showMenu();
					musicIcon = null;
				} else if (gameAction == Key.RIGHT_SOFT) {
					Config.musicVolumn = 0;
					Main.self.showMenu();
					musicIcon = null;
				}

				break;
			// Any key on this screen exits the application.
			case STATE_CHECK_PC:
				try {
					Main.self.destroyApp(true);
				} catch (MIDletStateChangeException e) {
					e.printStackTrace();
				}
				break;
			// Only FIRE leaves the pause screen, resuming music and returning to preState.
			case STATE_EXTERNAL:
				if (gameAction == Canvas.FIRE) {
					Main.self.playMusic();
					state = preState;
					pressedKey = null;
				}
				break;
			}
		}
	}

	protected void keyReleased(int keyCode) {
		int gameAction = Key.getGameKey(keyCode);
		keyReleasedEx(gameAction);
	}

	protected void keyReleasedEx(int gameAction) {
		if (Tools.intArrContain(pressedKey, gameAction)) {
			pressedKey = Tools.removeNumberFromIntArr(pressedKey, gameAction);
		}
	}

	/**
	 * Touches go to the virtual keypad first, then to the game or, on the main menu page, to the
	 * two menu touch hooks; a touch that lands on a command area is then fed to keyPressedEx as
	 * that game action, so taps and keys share one path.
	 */
	public void pointerPressed(final int x, final int y) {
		VKey.pointerPressed(x, y);
		if (state == STATE_PLAY) {
			if (game != null) {
				game.pointerPressed(x, y);
			}
		} else if (state == STATE_MENU && menu != null
				&& menu.state==Menu.STATE_MENU) {
			QQAndroidPayCenter.webPointerPressed(x, y,
					MeteoroidActivity.self);
			GameTuiJian.pointerPressedGotoGameTuiJian(x, y, Main.self, self.width, self.height, "/tuijian/tuijian.txt");
		}

		int gameAction = MyTools.checkTouchedCmd(x, y);
		if (gameAction != 0) {
			keyPressedEx(gameAction);
		}
	}

	public void pointerDragged(int x, int y) {

		VKey.pointerDragged(x, y);
		
	}

	public void pointerReleased(int x, int y) {
		VKey.pointerReleased(x, y);			
	
	}

	/**
	 * Each pass paints synchronously, then sleeps for what is left of delay. Example: a 6 ms paint
	 * sleeps 10 ms, so t3 - t1 is about 16 and fps is 62. While paused it only sleeps 2 s per
	 * check. When isRun is false the loop ends and threadRunning is cleared, so start may create a
	 * new thread.
	 */
	public void run() {

		while (isRun) {

			if (!isPause) {
				t1 = System.currentTimeMillis();

				repaint();
				serviceRepaints();
				t2 = System.currentTimeMillis();

				if (t2 - t1 < delay) {
					try {
						Thread.sleep(delay - (t2 - t1));
					} catch (InterruptedException ex) {
					}
				}

				t3 = System.currentTimeMillis();
				if (t3 > t1) {
					fps = 1000 / (t3 - t1);
				}
			} else {
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
				}
			}

		}
		threadRunning = false;
	}

	public void showAlert(String string) {
		showAlert(string, false);
	}

	public void showAlert(String string, boolean pause) {
		showAlert(string, pause, false, Tools.myFont.stringWidth(string));
	}

	public void showAlert(String string, boolean pause,
			boolean noRemoveAlertBytime) {
		showAlert(string, pause, noRemoveAlertBytime,
				Tools.myFont.stringWidth(string));
	}

	public void showAlert(String string, boolean pause,
			boolean noRemoveAlertBytime, int clipw) {
		showAlert(string, pause, noRemoveAlertBytime, clipw, false);
	}
	
	/**
	 * Appends the text and its wrap width to the queues; with noContinueAdd set the call is
	 * dropped while an alert is showing. The timer starts only when the queue goes from hidden to
	 * shown, so later entries wait their turn. pause and noRemoveAlertBytime apply to the whole
	 * queue, overwritten by the latest call.
	 */
	public void showAlert(String string, boolean pause,
			boolean noRemoveAlertBytime, int clipw, boolean noContinueAdd) {
		if (!noContinueAdd||(noContinueAdd && !showAlert)) {
			this.alertPause = pause;
			this.alertStr = Tools.addToStrArr(alertStr, string);
			this.clipW = Tools.addToShortArr(clipW, clipw);
			this.noClearAlertBytime = noRemoveAlertBytime;
			if (!showAlert) {
				showAlert = true;
				alertTime = System.currentTimeMillis();
			}
		}
	}
	private String[] showAlertArr;
	/**
	 * Draws only the head of the queue. With an animation the text appears on its last frame;
	 * otherwise the first frame after a new head splits the text on # to the wrap width, capped at
	 * screen width minus 40, and later frames draw it.
	 */
	private void drawAlert(Graphics g) {
		if (showAlert) {
			if (alertAni != null) {
				alertAni.setPosition(self.getWidth() / 2, self.getHeight() / 2);
				alertAni.paint(g);
				alertAni.nextFrame(false);

				if (alertAni.getFrame() == alertAni.getFrameLength(alertAni
						.getActID()) - 1) {
					g.setColor(0x142867);
					if (alertStr != null && alertStr[0] != null)
						g.drawString(alertStr[0], self.getWidth() / 2, self
								.getHeight()
								/ 2 + Tools.FONT_ROW_SPACE / 2,
								Graphics.HCENTER | Graphics.BOTTOM);
				}

			} else if (alertStr != null && clipW != null && alertStr[0] != null) {
				if (showAlertArr == null) {
					if (clipW != null) {
						if (clipW[0] > self.width - 40) {
							clipW[0] = (short) (self.width - 40);
						}
						showAlertArr = Tools.splitStr(alertStr[0], "#",
								clipW[0]);
					}
				} else {
					if (clipW != null) {
						int off = 18;
						// The box is wrap width plus 18, at least 100 wide and 60 tall, centred
						// and lifted 20 px. Example: wrap width 150 gives 168 wide, so on a 240 px
						// screen bgX is 36.
						int bgW = clipW[0] + off;
						if (bgW < 100)
							bgW = 100;
						int bgH = (showAlertArr.length * Tools.FONT_ROW_SPACE)
								+ off;
						if (bgH < 60)
							bgH = 60;
						int bgX = (self.width - bgW) / 2;
						int bgY = (self.height - bgH) / 2 - 20;
						SystemPan.drawMessageBg(g, bgX, bgY, bgW,
								bgH);
						g.setColor(0xff0000);
						// Centres the block of rows vertically inside the box.
						int y_word = bgY
								+ (bgH - (Tools.FONT_ROW_SPACE * showAlertArr.length))
								/ 2;
						for (int i = 0; i < showAlertArr.length; i++) {
							g.drawString(showAlertArr[i], self.getWidth() / 2,
									Tools.FONT_ROW_SPACE * i + y_word,
									Graphics.TOP | Graphics.HCENTER);
						}
					}
				}
			}
			// Unless held, the head is dropped after 800 ms; if more remain the timer restarts for
			// the next one, otherwise the alert and its input pause end.
			if (!noClearAlertBytime) {
				if (System.currentTimeMillis() - alertTime > 800) {
					alertStr = Tools.removeOneFromStrArr(alertStr, 0);
					clipW = Tools.removeOneFromShortArr(clipW, 0);

					showAlertArr = null;
					if (alertStr != null) {
						alertTime = System.currentTimeMillis();
						if (alertAni != null) {
							alertAni.setFrame(0);
						}
					} else {
						alertPause = false;
						showAlert = false;
					}
				}
			}

		}
	}

	/**
	 * Empties both queues and drops the hold, the input pause and the animation.
	 */
	public void clearAlert() {
		alertPause = false;
		showAlert = false;
		noClearAlertBytime = false;
		alertStr = null;
		alertAni = null;
		clipW = null;
		showAlertArr = null;
	}

	/**
	 * All screens draw into the off-screen g; trueG is used only to put the finished frame on
	 * screen. Each state also sets which virtual keys are shown.
	 */
	protected void paint(Graphics trueG) {
		synchronized (this) {
			g.setFont(Tools.myFont);
			if (state == STATE_LOGO) {
				VKey.showFour_Direction = false;
				VKey.show_ok = false;
				VKey.show_cancel = false;
				if (logo != null) {
					logo.paint(g);
				}
			} else if (state == STATE_MENU) {
				VKey.showFour_Direction = true;
				VKey.show_ok = true;
				VKey.show_cancel = true;
				// Soft-key touch areas are cleared here and rebuilt only by the sound prompt.
				MyTools.touchAreaOfRightSoft = null;
				MyTools.touchAreaOfLeftSoft = null;
				if (menu != null) {
						// Shifts the origin so the menu draws in a SystemPan-sized area centred on
						// screen, then undoes it so later overlays use screen coordinates.
						g.translate((self.width - SystemPan.width) / 2,
								(self.height - SystemPan.height1) / 2);
						menu.run(g);
						g.translate(
								-((self.width - SystemPan.width) / 2),
								-((self.height - SystemPan.height1) / 2));
				}
			} else if (state == STATE_PLAY) {
				if (game != null) {
					// An exception from one game frame is printed and the rest of paint still
					// runs.
					try {
						game.run(g);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else if (state == STATE_NONE) {
				g.setColor(0x000000);
				g.fillRect(0, 0, self.getWidth(), self.getHeight());
			} else if (state == STATE_SOUND) {
				VKey.showFour_Direction = false;
				VKey.show_ok = false;
				VKey.show_cancel = false;
				g.setColor(0x000000);
				g.fillRect(0, 0, self.getWidth(), self.getHeight());
				// The icon is fetched on one frame and drawn from the next.
				if (musicIcon == null) {
					musicIcon = Pool.getImageFromPool(
							"/sys/musicicon.png", 0);
				} else {
					g.drawImage(musicIcon, self.getWidth() / 2, self
							.getHeight()
							/ 2 - Tools.FONT_ROW_SPACE - 3, Graphics.HCENTER
							| Graphics.BOTTOM);

				}

				Tools.drawFontWithShadow(g, "是否开启音乐？", self.getWidth() / 2,
						self.getHeight() / 2, 0xffff00, 0x000000,
						Graphics.HCENTER | Graphics.BOTTOM);
				g.setColor(0xff0000);

				g.drawString("（关闭音乐可以", self.getWidth() / 2, self.getHeight()
						/ 2 + Tools.FONT_ROW_SPACE, Graphics.HCENTER
						| Graphics.BOTTOM);
				g.drawString("使游戏更流畅）", self.getWidth() / 2, self.getHeight()
						/ 2 + (Tools.FONT_ROW_SPACE * 2), Graphics.HCENTER
						| Graphics.BOTTOM);
				g.setColor(0xffff00);
				// these models have the soft keys swapped
				if(Config.model.equals("E2")||Config.model.equals("E398")||Config.model.equals("L7")
						||Config.model.equals("L6")||Config.model.equals("K1")||Config.model.equals("V8")||Config.model.equals("V600"))
				{
					g.drawString("是", self.getWidth() - 1, self.getHeight() - 1,
							Graphics.RIGHT | Graphics.BOTTOM);
					g.drawString("否", 1, self.getHeight() - 1,
							Graphics.LEFT | Graphics.BOTTOM);
				}
				else
				{
					g.drawString("否", self.getWidth() - 1, self.getHeight() - 1,
						Graphics.RIGHT | Graphics.BOTTOM);
					g.drawString("是", 1, self.getHeight() - 1,
						Graphics.LEFT | Graphics.BOTTOM);
				}
				
				// Each tap area pads the width of one label character by 20 px, at the bottom-left
				// and bottom-right corners where the labels are drawn.
				if (Config.touchScreen) {
					MyTools.touchAreaOfLeftSoft = new int[] {
							1,
							self.getHeight() - 1 - (Tools.FONT_ROW_SPACE) - 20,
							Tools.myFont.stringWidth("是") + 20,
							Tools.FONT_ROW_SPACE + 20 };
					MyTools.touchAreaOfRightSoft = new int[] {
							self.getWidth() - 1
									- Tools.myFont.stringWidth("是") - 20,
							self.getHeight() - 1 - (Tools.FONT_ROW_SPACE) - 20,
							Tools.myFont.stringWidth("是") + 20,
							Tools.FONT_ROW_SPACE + 20 };
				}
			}else if (state == STATE_CHECK_PC) {
				g.setColor(0x000000);
				g.fillRect(0, 0, self.getWidth(), self.getHeight());
				g.setColor(0xff0000);
				g.drawString("支持正版!", self.getWidth() / 2, self.getHeight() / 2
						- Tools.FONT_ROW_SPACE, Graphics.HCENTER
						| Graphics.BOTTOM);
				g.drawString("请在手机上", self.getWidth() / 2, self.getHeight() / 2,
						Graphics.HCENTER | Graphics.BOTTOM);
				g.drawString("进行游戏", self.getWidth() / 2, self.getHeight() / 2
						+ Tools.FONT_ROW_SPACE, Graphics.HCENTER
						| Graphics.BOTTOM);
			} else if (state == STATE_EXTERNAL) {
				g.setColor(0x000000);
				g.fillRect(0, 0, self.getWidth(), self.getHeight());
				g.setColor(0xffffff);
				VKey.show_ok = true;
				VKey.show_cancel = true;
				g
						.drawString("触摸确认图标继续", self.getWidth() >> 1,
								self.getHeight() >> 1,
								Graphics.BOTTOM | Graphics.HCENTER);
			}
			else if (state == STATE_specialNote) {
				g.setColor(0x000000);
				g.fillRect(0, 0, self.getWidth(), self.getHeight());
				g.setColor(0xffffff);
				g
						.drawString("该游戏只能竖屏", self.getWidth() >> 1,
								self.getHeight() >> 1,
								Graphics.BOTTOM | Graphics.HCENTER);
				// Shown for 1.8 s counted from specialNoteStartTime, then the logo screen opens.
				if (System.currentTimeMillis() - specialNoteStartTime > 1800) {
					Main.self.showLogo();
				}
			}
			else if (state == STATE_StarShow) {
				g.setColor(0x000000);
				g.fillRect(0, 0, self.getWidth(), self.getHeight());
				// Images load on the first frame and are drawn from the next; they are released
				// once 1.8 s from starShowStartTime have passed.
				if (gameName==null) {
					mIcon = Pool.getImageFromPool("/bin/logo2.png", 0);
					gameName = Pool.getImageFromPool("/bin/namelogo.png", 0);
				}
				else {
					// Centres the name image and icon as one group with 8 px between them.
					int nameY=(self.getHeight()-(gameName.getHeight()+8+mIcon.getHeight()))/2;
					g.drawImage(gameName, self.getWidth()/2, nameY, Graphics.HCENTER
							| Graphics.TOP);
					g.drawImage(mIcon, self.getWidth()/2, nameY+gameName.getHeight()+8, Graphics.HCENTER
							| Graphics.TOP);
				}
				if (System.currentTimeMillis() - starShowStartTime > 1800) {
					Main.self.showLogo();
					gameName = null;
					mIcon=null;
				}
			}
			// Messages and alerts are drawn over every screen except the pause screen.
			if (state != STATE_EXTERNAL) {
				if (self.threadStep % self.time == 0) {
					paintMeg(g);

					if (alertStr != null && showAlert) {
						drawAlert(g);
					}
				}
			}

			// Resets any clip left by the screens so the debug overlay and the keypad drawing are
			// not cut off.
			g.setClip(0, 0, self.getWidth(), self.getHeight());
			
			/*
			 * Show current FPS if debugging
			 */
			if (Config.debug) {
	            if(Config.touchScreen){
	    			MyTools.drawTouchArea(g); 
	            }
				g.setColor(0xff0000);
				// Free and total heap, shifted right by 10 to show kilobytes.
				g.drawString("内存:"+(Runtime.getRuntime().freeMemory()>>10)+"/"
		    			+(Runtime.getRuntime().totalMemory()>>10), 2,
		    			self.getHeight() -2, Graphics.LEFT | Graphics.BOTTOM);
		    	g.drawString("FPS:" + self.fps, 2, self.getHeight()  - (Tools.FONT_ROW_SPACE) - 2, Graphics.LEFT | Graphics.BOTTOM);

			}
			if (isShowVKey()) {
				VKey.drawVKpad(trueG, gameScreenImg);
			} else {
				trueG.drawImage(gameScreenImg, 0, 0, Graphics.LEFT
						| Graphics.TOP);
			}
			// The counter wraps to 0 when it reaches 127, so it stays within 0 to 126.
			threadStep++;
			if (threadStep >= 127) {
				threadStep = 0;
			}

			if (self.threadStep % 4 == 0) {
				if (shock == 0) {
					shock = 3;
				} else {
					shock = 0;
				}
			}

		}
		// Runs outside the lock after every frame when the config flag is set.
		if (Config.isClearPool)
			Package.clearCache();

	}

	/**
	 * Null or empty text is ignored; otherwise one reusable Message is created on first use and
	 * given the text, show type and operate type, the last narrowed to a byte.
	 */
	public void showMeg(String note, byte showType, int operateType) {
		if (note == null || ("").equals(note)) {
			return;
		}
		showMeg = true;
		if (meg == null) {
			meg = new Message();
		}
		meg.showMessage(note, showType);
		meg.operateType = (byte) operateType;
	}

	private void paintMeg(Graphics g) {
		if (showMeg && meg != null) {
			meg.paint(g);
		}
	}
	
	long specialNoteStartTime;
	long starShowStartTime;
	/**
	 * For end above start, the remainder of a random int by end - start lies within plus or minus
	 * end - start - 1, and its absolute value is added to start. Example: 3 and 8 give values from
	 * 3 to 7.
	 */
	static public int getRandomNumber(int start, int end) {
		return Math.abs(ran.nextInt() % (end - start)) + start;
	}
	
	/**
	 * Sound-prompt icon, cached by paint and dropped once a choice is made.
	 */
	private Image musicIcon;
}
