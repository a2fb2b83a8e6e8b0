/**
 * Copy-protection check in front of new game and continue. When it fails the menu shows the
 * "支持正版! 请在手机上进行游戏" screen, whose next key quits.
 */
public final class CopyRight {
	/**
	 * With needCopyRight on, the game must run on a phone: a PC emulator gives no platform name
	 * or names itself in microedition.platform (MicroEmulator, KEmulator, Sun's "j2me" and
	 * "SunMicrosystems_wtk").
	 */
	static boolean check() {
		if (!Config.needCopyRight) {
			return true;
		}
		String platform = System.getProperty("microedition.platform");
		if (platform == null) {
			return false;
		}
		platform = platform.toLowerCase();
		return !(platform.indexOf("emulator") >= 0 || platform.equals("j2me")
				|| platform.indexOf("wtk") >= 0);
	}
}
