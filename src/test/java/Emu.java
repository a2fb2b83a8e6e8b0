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

	/** Starts the game once per test JVM and waits for its first screen. */
	public static synchronized void game() {
		if (Main.self == null) {
			org.microemu.app.Headless.main(new String[] { "--appclassloader", "system",
					"--resizableDevice", "480", "320", "Main" });
			sharpFonts();
			device = true;
			until(new Cond() { public boolean ok() { return SceneCanvas.self != null && SceneCanvas.state != 0; } });
		}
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
}
