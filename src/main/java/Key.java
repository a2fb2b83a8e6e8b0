import javax.microedition.lcdui.Canvas;

/**
 * Turns the phone's raw key codes into the game's actions: 1 up, 6 down, 2 left, 5 right, 8 fire,
 * the character codes of the digits, '*' and '#', and the two soft keys.
 */
public final class Key {
	static final int LEFT_SOFT = -6;
	static final int RIGHT_SOFT = -7;

	// Raw codes of this phone, MicroEmulator's by default.
	static int up = -1;
	static int down = -2;
	static int left = -3;
	static int right = -4;
	static int fire = -5;
	static int leftSoft = -6;
	static int rightSoft = -7;

	/**
	 * key.txt holds "key=value" lines giving the raw code of each key: up, down, left, right,
	 * fire, leftSoft, rightSoft. A missing file keeps the codes above.
	 */
	static void readKeyConfig(String path) {
		String s = Tools.readUTFFile(path);
		if (s == null) {
			return;
		}
		up = Tools.getIntProperty(s, "up");
		down = Tools.getIntProperty(s, "down");
		left = Tools.getIntProperty(s, "left");
		right = Tools.getIntProperty(s, "right");
		fire = Tools.getIntProperty(s, "fire");
		leftSoft = Tools.getIntProperty(s, "leftSoft");
		rightSoft = Tools.getIntProperty(s, "rightSoft");
	}

	/**
	 * Digits, '*' and '#' keep their character codes. Any other unknown code gives 0, which means
	 * nothing.
	 */
	static int getGameKey(int keyCode) {
		if (keyCode == up) {
			return Canvas.UP;
		} else if (keyCode == down) {
			return Canvas.DOWN;
		} else if (keyCode == left) {
			return Canvas.LEFT;
		} else if (keyCode == right) {
			return Canvas.RIGHT;
		} else if (keyCode == fire) {
			return Canvas.FIRE;
		} else if (keyCode == leftSoft) {
			return LEFT_SOFT;
		} else if (keyCode == rightSoft) {
			return RIGHT_SOFT;
		} else if ((keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9) || keyCode == Canvas.KEY_STAR || keyCode == Canvas.KEY_POUND) {
			return keyCode;
		}
		return 0;
	}
}
