import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Vector;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;

/**
 * The jobs from the start, run in the order of their numbers: logo, music question, title menu
 * and its entries, pause, the more-games page, the web icon and the debug overlay, driven with
 * keys and touches as the host gives them. The host is wrapped so that an exit or a browser
 * request is recorded instead of carried out, and the MIDlet lives on for the next test.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartJobsTest {
	/** Thrown by the wrapped host where the game exits (notifyDestroyed). */
	static class Exit extends RuntimeException {
	}

	/** The addresses the game asked the host's browser to open. */
	static final Vector urls = new Vector();

	@BeforeClass
	public static void start() {
		Emu.game();
		final MicroEmulator host = MIDletBridge.getMicroEmulator();
		MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(MicroEmulator.class.getClassLoader(),
				new Class[] { MicroEmulator.class }, new InvocationHandler() {
					public Object invoke(Object p, Method m, Object[] a) throws Throwable {
						if (m.getName().equals("notifyDestroyed"))
							throw new Exit();
						if (m.getName().equals("platformRequest")) {
							urls.addElement(a[0]);
							return Boolean.FALSE;
						}
						return m.invoke(host, a);
					}
				}));
	}

	/** Opens the title menu as the music question does; returns once the menu is up. */
	private static Menu menu() {
		synchronized (SceneCanvas.self) {
			Main.self.showMenu();
		}
		final Menu m = SceneCanvas.self.menu;
		Emu.until(new Emu.Cond() { public boolean ok() { return m.state == 2 || m.state == 3; } });
		// The start movie is skipped where it may be, else it plays to its end.
		if (m.state == 2)
			Emu.key(8);
		Emu.until(new Emu.Cond() { public boolean ok() { return m.state == 3; } });
		Emu.sleep(100);
		return m;
	}

	private static void keys(int action, int times) {
		for (int i = 0; i < times; i++)
			Emu.key(action);
	}

	private static boolean exits(int action) {
		try {
			SceneCanvas.self.keyPressedEx(action);
		} catch (Exit e) {
			return true;
		}
		return false;
	}

	/** A field the screen's paint fills in, once a frame has filled it. */
	private static Object painted(final Object o, final String name) {
		Emu.until(new Emu.Cond() { public boolean ok() { return Emu.field(o.getClass(), o, name) != null; } });
		return Emu.field(o.getClass(), o, name);
	}

	@Test
	public void j01Start() {
		// config.txt, key.txt and sms.txt are read; no descriptor, so no property turns a check off.
		assertEquals(3, GameData.rmsStoreNames.length);
		assertTrue(Config.touchScreen && Config.allowMusic && Config.useStart && Config.needCopyRight);
		assertEquals(VKey.maxVolume / 2, Config.musicVolumn);
		assertFalse(SmsConfig.useFreeCode);
		assertNotNull(SmsConfig.aboutus);
		assertNotNull(QQAndroidPayCenter.self);
		// The paint loop runs on the canvas the display shows.
		final int step = SceneCanvas.self.threadStep;
		Emu.until(new Emu.Cond() { public boolean ok() {
			return Main.disp.getCurrent() == SceneCanvas.self && SceneCanvas.self.threadStep != step; } });
	}

	@Test
	public void j02Logo() {
		// The configured logo gives way to the music question after its time, or at once on a key.
		Emu.until(new Emu.Cond() { public boolean ok() { return SceneCanvas.state == 1; } });
		synchronized (SceneCanvas.self) {
			Main.self.showLogo();
		}
		assertEquals(2, SceneCanvas.state);
		long t = System.currentTimeMillis();
		Emu.key(5);
		Emu.until(new Emu.Cond() { public boolean ok() { return SceneCanvas.state == 1; } });
		assertTrue(System.currentTimeMillis() - t < 1500);
	}

	@Test
	public void j03MusicQuestion() {
		Main.self.showSoundSet();
		Emu.key(Key.RIGHT_SOFT); // 否
		assertEquals(0, Config.musicVolumn);
		assertEquals(3, SceneCanvas.state);

		// 是 by touch: the screen lays its touch areas over the soft-key labels.
		MyTools.touchAreaOfLeftSoft = null;
		Main.self.showSoundSet();
		Emu.until(new Emu.Cond() { public boolean ok() { return MyTools.touchAreaOfLeftSoft != null; } });
		SceneCanvas.self.pointerPressed(5, SceneCanvas.self.height - 5);
		assertEquals(VKey.maxVolume / 2, Config.musicVolumn);
		assertEquals(3, SceneCanvas.state);
	}

	@Test
	public void j04TitleMenu() {
		Menu m = menu();
		assertEquals("/music/menu.mid", Main.musicMaster.musicURL);
		// Up from the first entry wraps to the last (归隐山林); one more is 关于我们.
		keys(1, 2);
		Emu.key(Key.LEFT_SOFT);
		assertEquals(9, m.state);
		Emu.key(Key.RIGHT_SOFT);
		// Down: 归隐山林, wrap to 初涉江湖, 再续情缘, 游戏帮助.
		keys(6, 4);
		Emu.key(8);
		assertEquals(4, m.state);
	}

	@Test
	public void j05StartMovie() throws RecordStoreException {
		if (Arrays.asList(RecordStore.listRecordStores()).contains(GameData.movsave))
			RecordStore.deleteRecordStore(GameData.movsave);
		synchronized (SceneCanvas.self) {
			Main.self.showMenu();
		}
		final Menu m = SceneCanvas.self.menu;
		Emu.until(new Emu.Cond() { public boolean ok() { return m.state == 2; } });
		// Not yet seen to its end: fire does not skip it.
		Emu.key(8);
		assertEquals(2, m.state);
		Emu.until(new Emu.Cond() { public boolean ok() { return m.state == 3; } });
		assertTrue(Arrays.asList(RecordStore.listRecordStores()).contains(GameData.movsave));

		synchronized (SceneCanvas.self) {
			Main.self.showMenu();
		}
		final Menu m2 = SceneCanvas.self.menu;
		Emu.until(new Emu.Cond() { public boolean ok() { return m2.state == 2; } });
		Emu.key(Key.LEFT_SOFT);
		assertEquals(3, m2.state);
	}

	@Test
	public void j06NewGame() {
		Menu m = menu();
		Emu.key(8); // 初涉江湖
		// The copy check refuses under the emulator: its screen instead of the intro.
		assertEquals(6, SceneCanvas.state);
		assertEquals(3, m.state);
		assertNull(SceneCanvas.self.game);
		// The intro as 初涉江湖 starts it once the check passes: white lines scroll up over a dark
		// screen and leave no trails; then the prompt shows and a key starts the game.
		final Menu m2 = menu();
		synchronized (SceneCanvas.self) {
			Emu.set(m2, "storyX", (short) 10);
			Emu.set(m2, "storyY", (short) SystemPan.height);
			Emu.set(m2, "targetY", (short) -(((String[]) Emu.field(Menu.class, m2, "storyArr")).length * Tools.myFont.getHeight()));
			m2.state = 7;
		}
		Emu.until(() -> Emu.count(Emu.frame(), 0xffffff) > 0);
		int[] scroll = Emu.frame();
		assertTrue(Emu.count(scroll, 0xffffff) < scroll.length / 4);
		Emu.until(() -> m2.state == 8);
		Emu.until(() -> {
			int[] end = Emu.frame();
			return Emu.count(end, 0xffe951) > 0 && Emu.count(end, 0xffffff) == 0;
		});
		Emu.key(8);
		Emu.onMap();
		assertEquals(2, GameData.sceneNum);
	}

	@Test
	public void j07Continue() {
		Menu m = menu();
		Emu.key(6);
		Emu.key(8); // 再续情缘
		assertEquals(6, SceneCanvas.state);
		assertEquals(3, m.state); // not the save list
	}

	@Test
	public void j08Help() {
		Menu m = menu();
		keys(6, 2);
		Emu.key(8);
		assertEquals(4, m.state);
		ColorfulText text = (ColorfulText) painted(m, "colortext");
		assertFalse(text.isLastPage());
		Emu.key(6);
		assertTrue(text.isLastPage());
		Emu.key(Key.RIGHT_SOFT);
		assertEquals(3, m.state);
		assertNull(Emu.field(Menu.class, m, "colortext"));
	}

	@Test
	public void j09About() {
		Menu m = menu();
		keys(1, 2);
		Emu.key(8);
		assertEquals(9, m.state);
		painted(m, "colortext");
		// sms.txt's about text wins over about.txt's.
		assertSame(SmsConfig.aboutus, Emu.field(Menu.class, m, "aboutus"));
		Emu.key(Key.RIGHT_SOFT);
		assertEquals(3, m.state);
	}

	@Test
	public void j10SoundSettings() {
		Menu m = menu();
		keys(6, 3);
		Emu.key(8);
		assertEquals(5, m.state);
		keys(2, 6);
		assertEquals(0, Config.musicVolumn);
		Emu.key(5);
		assertEquals(10, Config.musicVolumn);
		assertEquals(10, Emu.field(Music.class, Main.musicMaster, "volume"));
		keys(5, 10);
		assertEquals(VKey.maxVolume, Config.musicVolumn);
		assertEquals((int) VKey.maxVolume, Emu.field(Music.class, Main.musicMaster, "volume"));
		Emu.key(Key.RIGHT_SOFT);
		assertEquals(3, m.state);
	}

	@Test
	public void j11Exit() {
		menu();
		Emu.key(1); // 归隐山林
		assertTrue(exits(8));
	}

	@Test
	public void j12CopyProtectionScreen() {
		menu();
		Emu.key(8);
		assertEquals(6, SceneCanvas.state);
		Emu.sleep(100);
		assertTrue(exits(5));
	}

	@Test
	public void j13PauseResume() {
		menu();
		SceneCanvas.self.hideNotify();
		assertTrue(SceneCanvas.self.isPause);
		SceneCanvas.self.showNotify();
		assertEquals(7, SceneCanvas.state);
		Emu.key(6);
		assertEquals(7, SceneCanvas.state);
		Emu.key(8);
		assertEquals(3, SceneCanvas.state);
	}

	@Test
	public void j14MoreGames() {
		menu();
		// The star icon at the top right opens the page in place of the game's canvas.
		SceneCanvas.self.pointerPressed(SceneCanvas.self.width - 30, 30);
		Emu.until(new Emu.Cond() { public boolean ok() { return Main.disp.getCurrent() instanceof GameTuiJian; } });
		GameTuiJian page = (GameTuiJian) Main.disp.getCurrent();
		urls.clear();
		page.keyPressed(-6); // 免费下载
		page.keyPressed(-4); // next game
		page.keyPressed(-6);
		assertEquals(Arrays.asList("http://wap.example.com/game1", "http://wap.example.com/game2"), urls);
		page.keyPressed(-7); // 返回
		Emu.until(new Emu.Cond() { public boolean ok() { return Main.disp.getCurrent() == SceneCanvas.self; } });
		assertEquals(7, SceneCanvas.state);
		Emu.key(8);
		assertEquals(3, SceneCanvas.state);
	}

	@Test
	public void j15WebIcon() {
		menu();
		PrintStream out = System.out;
		ByteArrayOutputStream seen = new ByteArrayOutputStream();
		System.setOut(new PrintStream(seen));
		try {
			SceneCanvas.self.pointerPressed(40, 35);
		} finally {
			System.setOut(out);
		}
		assertTrue(seen.toString().contains("WebNetInterface.StartWeb 0"));
	}

	@Test
	public void j16DebugOverlay() {
		menu();
		Config.alowDebug = true; // nothing ships it on
		Emu.key(42);
		assertTrue(Config.debug);
		Emu.sleep(100);
		Emu.key(42);
		assertFalse(Config.debug);
		Config.alowDebug = false;
		Emu.key(42);
		assertFalse(Config.debug);
	}
}
