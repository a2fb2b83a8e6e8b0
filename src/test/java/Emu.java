/**
 * Test harness: the MicroEmulator host, headless, with a 480x320 device. game() starts the MIDlet
 * Main as the README's start command does; device() only sets up the device.
 */
public final class Emu {
	private static boolean device;

	/** Sets up the headless device so that Image, Font and Graphics work. */
	public static synchronized void device() {
		if (!device) {
			org.microemu.app.Headless.main(new String[] { "--resizableDevice", "480", "320" });
			sharpFonts();
			device = true;
		}
	}

	/** Starts the game once per test JVM and waits for its first screen; returns the running Game (null when none). */
	public static synchronized Game game() {
		if (Main.self == null) {
			org.microemu.app.Headless.main(new String[] { "--appclassloader", "system",
					"--resizableDevice", "480", "320", "Main" });
			device = true;
			until(new Cond() { public boolean ok() { return SceneCanvas.self != null && SceneCanvas.state != 0; } });
			synchronized (SceneCanvas.self) {
				sharpFonts();
				// The back buffer's Graphics was made before, with the host's antialiasing.
				SceneCanvas.self.g = SceneCanvas.self.gameScreenImg.getGraphics();
			}
		}
		return SceneCanvas.self.game;
	}

	/** Text without antialiasing, so that drawn text has the exact colours asked for, whatever fonts the machine has. */
	private static void sharpFonts() {
		((org.microemu.device.impl.FontManagerImpl) org.microemu.device.DeviceFactory.getDevice().getFontManager())
				.setAntialiasing(false);
	}

	public interface Cond {
		boolean ok();
	}

	/** Lets frames run until the condition holds; fails after 20 s. */
	public static void until(Cond c) {
		long end = System.currentTimeMillis() + 20000;
		while (!c.ok()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			sleep(20);
		}
	}

	/** Runs a step of the game between two frames, as the game's own key handling does. */
	static void locked(Runnable step) {
		synchronized (SceneCanvas.self) {
			step.run();
		}
	}

	/** Lets the game run for a while (about ms/16 frames). */
	public static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
		}
	}

	/** A key press as the host gives it (a game action). */
	public static void key(int action) {
		SceneCanvas.self.keyPressedEx(action);
		sleep(100);
		SceneCanvas.self.keyReleasedEx(action);
		sleep(60);
	}

	static MySprite leader() {
		return GameData.teamRoles[GameData.firstRoleIndex];
	}

	/**
	 * Back to the title as its menu entry does, then a new game begun as the menu begins it once the
	 * copy-protection check has passed (the check refuses under MicroEmulator); waits on the map.
	 * Starts the game first if it is not running yet.
	 */
	static void newGame() {
		game();
		synchronized (SceneCanvas.self) {
			if (SceneCanvas.self.game != null && GameData.teamRoles != null)
				GameData.clearAllData();
			SceneCanvas.self.showMeg = false;
			Main.self.showMenu();
		}
		until(new Cond() {
			public boolean ok() {
				return SceneCanvas.self.menu != null && SceneCanvas.self.menu.state >= 2;
			}
		});
		locked(() -> Main.self.newGame());
		onMap();
	}

	/** Waits until the scene is loaded, faded in and the camera has settled. */
	static void onMap() {
		until(new Cond() {
			public boolean ok() {
				Game g = SceneCanvas.self.game;
				return SceneCanvas.state == 5 && g != null && g.state == 2 && g.fadeeffect != null
						&& !g.fadeeffect.inFading() && g.customFocusComplete;
			}
		});
		sleep(100);
	}

	/** Holds the key until the leader's x (action 2, 5) or y (1, 6) passes to, or it stops. */
	static void walk(int action, int to) {
		SceneCanvas.self.keyPressedEx(action);
		long moved = System.currentTimeMillis(), end = moved + 15000;
		int last = -1;
		while (System.currentTimeMillis() < end && System.currentTimeMillis() - moved < 300) {
			int v = action == 2 || action == 5 ? leader().xPosition : leader().yPosition;
			if (action == 2 || action == 1 ? v <= to : v >= to)
				break;
			if (v != last)
				moved = System.currentTimeMillis();
			last = v;
			sleep(1);
		}
		SceneCanvas.self.keyReleasedEx(action);
		sleep(100);
	}

	/** A private field of the game's own classes. */
	static Object field(Class c, Object o, String name) {
		try {
			java.lang.reflect.Field f = c.getDeclaredField(name);
			f.setAccessible(true);
			return f.get(o);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** Sets a private field of the game's own classes. */
	static void set(Object o, String name, Object v) {
		try {
			java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			f.set(o, v);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** The game's last finished frame, 0xRRGGBB row by row. */
	static int[] frame() {
		return pixels(SceneCanvas.self.gameScreenImg);
	}

	/** The screen as the host shows it (the frame with the on-screen keypad over it), as frame() gives it. */
	static int[] screen() {
		return pixels(((org.microemu.EmulatorContext) field(org.microemu.device.j2se.J2SEDeviceDisplay.class,
				org.microemu.device.DeviceFactory.getDevice().getDeviceDisplay(), "context")).getDisplayComponent().getDisplayImage());
	}

	/** The image's pixels, 0xRRGGBB row by row, read between two frames. */
	private static int[] pixels(javax.microedition.lcdui.Image img) {
		int[] px = new int[img.getWidth() * img.getHeight()];
		synchronized (SceneCanvas.self) {
			img.getRGB(px, 0, img.getWidth(), 0, 0, img.getWidth(), img.getHeight());
		}
		for (int i = 0; i < px.length; i++)
			px[i] &= 0xffffff;
		return px;
	}

	/** How many of the pixels have the colour. */
	static int count(int[] px, int colour) {
		int n = 0;
		for (int i = 0; i < px.length; i++)
			if (px[i] == colour)
				n++;
		return n;
	}

	/** The text of the open message, or null. */
	static String message() {
		return SceneCanvas.self.showMeg ? (String) field(Message.class, SceneCanvas.self.meg, "text") : null;
	}
}
