/*
 * Reads the shipped and test key and config files and checks what they leave in the static state
 * of Key and Config. Because that state outlives each test and a missing file keeps it, shipped()
 * reloads the shipped files after every test so the next one starts from them.
 */
import static org.junit.Assert.*;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/** Config.readPhoneConfig and Key: reading config.txt and key.txt, and the key mapping. */
public class ConfigTest {
	@BeforeClass
	public static void pack() {
		Package.init("/00");
	}

	@After
	public void shipped() {
		Key.readKeyConfig("/data/key.txt");
		Config.readPhoneConfig("/data/config.txt");
	}

	@Test
	public void shippedKeysMapMicroEmulatorCodes() {
		Key.readKeyConfig("/data/key.txt");
		// Pairs of host key code and expected game key; codes the file does not map, such as -8
		// and 65, give 0.
		int[][] map = { { -1, 1 }, { -2, 6 }, { -3, 2 }, { -4, 5 }, { -5, 8 },
				{ -6, Key.LEFT_SOFT }, { -7, Key.RIGHT_SOFT }, { 42, 42 }, { 35, 35 },
				{ 0, 0 }, { -8, 0 }, { 65, 0 } };
		for (int i = 0; i < map.length; i++) {
			assertEquals("code " + map[i][0], map[i][1], Key.getGameKey(map[i][0]));
		}
		// The digit codes 48 to 57 ('0' to '9') pass through unchanged.
		for (int c = 48; c <= 57; c++) {
			assertEquals(c, Key.getGameKey(c));
		}
		// The soft keys must not be mistaken for any other action or for "nothing".
		int[] others = { 0, 1, 2, 5, 6, 8, 35, 42, 48, 49, 50, 51, 52, 53, 54, 55, 56, 57 };
		for (int i = 0; i < others.length; i++) {
			assertTrue(Key.LEFT_SOFT != others[i] && Key.RIGHT_SOFT != others[i]);
		}
		assertTrue(Key.LEFT_SOFT != Key.RIGHT_SOFT);
	}

	@Test
	public void keyFileOfAnotherPhoneWinsAndMissingFileKeepsIt() {
		Key.readKeyConfig("/test/key_phone.txt");
		// This phone walks with 2/8/4/6, fires with 5 and has its soft keys swapped.
		assertEquals(1, Key.getGameKey(50));
		assertEquals(6, Key.getGameKey(56));
		assertEquals(2, Key.getGameKey(52));
		assertEquals(5, Key.getGameKey(54));
		assertEquals(8, Key.getGameKey(53));
		assertEquals(Key.LEFT_SOFT, Key.getGameKey(-7));
		assertEquals(Key.RIGHT_SOFT, Key.getGameKey(-6));
		assertEquals(49, Key.getGameKey(49));
		// The shipped mapping of -1 does not survive loading this file.
		assertEquals(0, Key.getGameKey(-1));

		Key.readKeyConfig("/test/no_such_key.txt");
		// The failed read left the phone's mapping in place.
		assertEquals(1, Key.getGameKey(50));
	}

	@Test
	public void readPhoneConfig() {
		Config.readPhoneConfig("/data/config.txt");
		// The shipped file leaves the model empty, no screen size and an rmsCount of at least 2.
		assertEquals("", Config.model);
		assertNull(Config.screenSize);
		assertTrue(Config.rmsCount >= 2);
		assertTrue(Config.allowMusic);
		assertTrue(Config.useStart);
		assertNotNull(Config.logos);
		assertTrue(Config.needCopyRight);

		Config.readPhoneConfig("/test/config_phone.txt");
		assertEquals("K1", Config.model);
		assertArrayEquals(new short[] { 0, 300 }, Config.screenSize);
		assertEquals(5, Config.rmsCount);
		assertArrayEquals(new String[] { "/a.png", "/b.png" }, Config.logos);
		assertTrue(Config.allowMusic);
		assertFalse(Config.useStart);

		// A missing file changes nothing, so the phone file's values remain.
		Config.readPhoneConfig("/test/no_such_config.txt");
		assertEquals("K1", Config.model);
		assertEquals(5, Config.rmsCount);
	}
}
