import static org.junit.Assert.*;

import org.junit.Test;

/** The copy-protection check stays in force under the emulator. */
public class CopyRightTest {
	@Test
	public void refusesOffAPhoneUnlessTheDescriptorTurnsItOff() {
		Emu.device();
		String platform = System.getProperty("microedition.platform");
		boolean need = Config.needCopyRight;
		try {
			Config.needCopyRight = true;
			assertFalse(CopyRight.check());
			System.setProperty("microedition.platform", "j2me");
			assertFalse(CopyRight.check());
			System.clearProperty("microedition.platform");
			assertFalse(CopyRight.check());

			// A phone names its maker and model.
			System.setProperty("microedition.platform", "Nokia6300/07.21");
			assertTrue(CopyRight.check());

			// Only the MIDlet property needCopyRight (Main) turns the check off.
			System.setProperty("microedition.platform", "MicroEmulator-2.0");
			Config.needCopyRight = false;
			assertTrue(CopyRight.check());
		} finally {
			Config.needCopyRight = need;
			if (platform == null) {
				System.clearProperty("microedition.platform");
			} else {
				System.setProperty("microedition.platform", platform);
			}
		}
	}
}
