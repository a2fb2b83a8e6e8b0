import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Loading's two paths: its thread runs the loading() of the owner that started it, or (type 1)
 * saves to rmsIndex and then frees the system panel.
 */
public class LoadingTest {
	@BeforeClass
	public static void start() {
		Emu.game();
	}

	@Test
	public void runsTheLoadingOfItsOwner() {
		synchronized (SceneCanvas.self) {
			Main.self.showMenu();
		}
		final Menu menu = SceneCanvas.self.menu;
		// Menu.loading() leaves its loading state for the start movie (2) or the menu (3).
		Emu.until(new Emu.Cond() { public boolean ok() { return menu.state != 1; } });
		assertTrue("menu state " + menu.state, menu.state == 2 || menu.state == 3);

		// The copy check refuses here, so the new game is started behind it.
		synchronized (SceneCanvas.self) {
			Main.self.newGame();
		}
		final Game game = SceneCanvas.self.game;
		Emu.until(new Emu.Cond() { public boolean ok() { return game.state != Game.STATE_LOADING; } });
		assertEquals(2, game.state);
		assertEquals(0, game.gameState);
	}

	@Test
	public void type1SavesToItsSlotThenFreesThePanel() {
		if (SceneCanvas.self.game == null) {
			runsTheLoadingOfItsOwner();
		}
		final Game game = SceneCanvas.self.game;
		GameData.updateRmsInfo();
		GameData.gameTime[1] = -1;
		GameData.gameTime[0] = -1;
		Main.self.startGameTime = 0;

		game.systemPan = new SystemPan();
		Loading save = new Loading();
		save.type = 1;
		save.rmsIndex = 1;
		game.systemPan.loading = save;
		save.start();
		Emu.until(new Emu.Cond() { public boolean ok() { return game.systemPan.loading == null; } });
		// GameData.save(1) stamped slot 1 and restarted the play clock; slot 0 was not touched.
		assertEquals(GameData.curGameTime, GameData.gameTime[1]);
		assertEquals(-1, GameData.gameTime[0]);
		assertTrue(Main.self.startGameTime > 0);
	}
}
