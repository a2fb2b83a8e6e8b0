import static org.junit.Assert.*;

import org.junit.Test;

/**
 * A chapter is read only when chapter.txt has its block; confirm on its last page hands the
 * chapter's scene to the game, which fades out into it.
 */
public class ChapterTest {
	@Test
	public void confirmOnTheLastPageLeavesForTheChaptersScene() {
		Emu.device();
		Package.init("/00");
		if (SceneCanvas.self == null) {
			VKey.init();
			new SceneCanvas();
		}
		byte oldState = SceneCanvas.state;
		Game oldGame = SceneCanvas.self.game;
		short oldScene = GameData.sceneNum;
		try {
			Game game;
			synchronized (SceneCanvas.self) {
				// On the blank screen no game frame runs, so the fade stays where it starts.
				SceneCanvas.state = SceneCanvas.STATE_NONE;
				game = new Game();
				game.fadeeffect = new FadeEffect();
				SceneCanvas.self.game = game;
			}
			assertFalse(new Chapter().readFromFile("/data/chapter.txt", 99));
			Chapter chapter = new Chapter();
			assertTrue(chapter.readFromFile("/data/chapter.txt", 1));
			GameData.sceneNum = 0;
			chapter.keyPressed(6);
			assertEquals(0, GameData.sceneNum);
			chapter.keyPressed(8);
			assertEquals(2, GameData.sceneNum);
			assertTrue(game.isChapterChangeSence);
			assertTrue(game.fadeeffect.inFading());
		} finally {
			synchronized (SceneCanvas.self) {
				SceneCanvas.self.game = oldGame;
				SceneCanvas.state = oldState;
			}
			GameData.sceneNum = oldScene;
		}
	}
}
