import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The on-screen keypad of touch phones, laid over the finished frame: a four-direction pad at
 * the bottom left, and the confirm (8) and return (RIGHT_SOFT) icons at the bottom right. Each
 * screen sets the three show flags every frame; a hidden control ignores touches.
 */
public final class VKey {
	static short fullScreenWidth, fullScreenHeight;
	static byte maxVolume = 100;

	static boolean show_ok;
	static boolean show_cancel;
	static boolean showFour_Direction;

	/** Side of the square direction pad and diameter of the round icons. */
	private static final int PAD = 78;
	private static final int BTN = 44;
	/** Touches this close to the pad's centre give no direction. */
	private static final int DEAD = 8;

	/** The action the finger holds down, 0 for none. */
	static int heldKey;

	/** Takes the size of a full-screen canvas of this phone. */
	static void init() {
		Canvas c = new Canvas() {
			protected void paint(Graphics g) {
			}
		};
		c.setFullScreenMode(true);
		fullScreenWidth = (short) c.getWidth();
		fullScreenHeight = (short) c.getHeight();
	}

	private static int padX() {
		return 1;
	}

	private static int padY() {
		return fullScreenHeight - PAD - 1;
	}

	private static int okX() {
		return fullScreenWidth - BTN - 18;
	}

	private static int okY() {
		return fullScreenHeight - BTN * 2 - 12;
	}

	private static int cancelY() {
		return fullScreenHeight - BTN - 4;
	}

	/** The direction the pad gives at (x, y): 1 up, 6 down, 2 left, 5 right, 0 off the pad. */
	private static int getDirection(int x, int y) {
		if (!showFour_Direction
				|| !Tools.checkBoxInter(padX(), padY(), PAD, PAD, x, y, 0, 0)) {
			return 0;
		}
		int dx = x - (padX() + PAD / 2);
		int dy = y - (padY() + PAD / 2);
		if (Math.abs(dx) < DEAD && Math.abs(dy) < DEAD) {
			return 0;
		}
		// The longer axis wins.
		if (Math.abs(dx) > Math.abs(dy)) {
			return dx < 0 ? Canvas.LEFT : Canvas.RIGHT;
		}
		return dy < 0 ? Canvas.UP : Canvas.DOWN;
	}

	static void pointerPressed(int x, int y) {
		release();
		int key = getDirection(x, y);
		if (key == 0) {
			if (show_ok && Tools.checkBoxInter(okX(), okY(), BTN, BTN, x, y, 0, 0)) {
				key = Canvas.FIRE;
			} else if (show_cancel
					&& Tools.checkBoxInter(okX(), cancelY(), BTN, BTN, x, y, 0, 0)) {
				key = Key.RIGHT_SOFT;
			}
		}
		press(key);
	}

	/** Sliding over the pad turns the held direction; sliding off it lets go. */
	static void pointerDragged(int x, int y) {
		if (heldKey == Canvas.UP || heldKey == Canvas.DOWN || heldKey == Canvas.LEFT || heldKey == Canvas.RIGHT) {
			int key = getDirection(x, y);
			if (key != heldKey) {
				release();
				press(key);
			}
		}
	}

	static void pointerReleased(int x, int y) {
		release();
	}

	private static void press(int key) {
		if (key != 0) {
			heldKey = key;
			SceneCanvas.self.keyPressedEx(key);
		}
	}

	private static void release() {
		if (heldKey != 0) {
			int key = heldKey;
			heldKey = 0;
			SceneCanvas.self.keyReleasedEx(key);
		}
	}

	/** Draws the frame unscaled at the top left, then the controls that are shown. */
	static void drawVKpad(Graphics g, Image frame) {
		g.drawImage(frame, 0, 0, Graphics.TOP | Graphics.LEFT);
		if (showFour_Direction) {
			int cx = padX() + PAD / 2;
			int cy = padY() + PAD / 2;
			int a = PAD / 2 - 4;
			// Only outlines, so that what lies under the pad (a chat's options) still shows.
			g.setColor(0x404040);
			g.drawArc(padX(), padY(), PAD - 1, PAD - 1, 0, 360);
			g.setColor(0xffffff);
			g.drawArc(padX() + 1, padY() + 1, PAD - 3, PAD - 3, 0, 360);
			drawArrow(g, Canvas.UP, cx, cy - a, cx - 8, cy - a + 12, cx + 8, cy - a + 12);
			drawArrow(g, Canvas.DOWN, cx, cy + a, cx - 8, cy + a - 12, cx + 8, cy + a - 12);
			drawArrow(g, Canvas.LEFT, cx - a, cy, cx - a + 12, cy - 8, cx - a + 12, cy + 8);
			drawArrow(g, Canvas.RIGHT, cx + a, cy, cx + a - 12, cy - 8, cx + a - 12, cy + 8);
		}
		if (show_ok) {
			drawButton(g, okY(), "确认", Canvas.FIRE);
		}
		if (show_cancel) {
			drawButton(g, cancelY(), "返回", Key.RIGHT_SOFT);
		}
	}

	private static void drawArrow(Graphics g, int key, int x1, int y1, int x2, int y2, int x3,
			int y3) {
		g.setColor(heldKey == key ? 0xffff00 : 0xffffff);
		g.drawLine(x1, y1, x2, y2);
		g.drawLine(x2, y2, x3, y3);
		g.drawLine(x3, y3, x1, y1);
	}

	private static void drawButton(Graphics g, int y, String label, int key) {
		g.setColor(heldKey == key ? 0x808000 : 0x404040);
		g.fillArc(okX(), y, BTN, BTN, 0, 360);
		g.setColor(0xffffff);
		g.drawArc(okX(), y, BTN - 1, BTN - 1, 0, 360);
		g.drawString(label, okX() + BTN / 2, y + (BTN - g.getFont().getHeight()) / 2,
				Graphics.HCENTER | Graphics.TOP);
	}
}
