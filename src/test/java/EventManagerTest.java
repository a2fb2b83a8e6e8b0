import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Events start from their areas by phase and finished events; a waiting line goes on only on its
 * own resume; choices and results pick the branch.
 */
public class EventManagerTest {
	private byte oldState;
	private Game oldGame;
	private int oldMoney;
	private short oldScene;
	private Game game;
	private EventManager em;

	@Before
	public void scene() {
		Emu.device();
		Package.init("/00");
		if (SceneCanvas.self == null) {
			VKey.init();
			new SceneCanvas();
		}
		synchronized (SceneCanvas.self) {
			// On the blank screen no game frame runs meanwhile.
			oldState = SceneCanvas.state;
			SceneCanvas.state = SceneCanvas.STATE_NONE;
			oldGame = SceneCanvas.self.game;
			game = new Game();
			em = new EventManager();
			game.eventManager = em;
			SceneCanvas.self.game = game;
		}
		oldMoney = GameData.money;
		oldScene = GameData.sceneNum;
		GameData.finishedEvent = null;
	}

	@After
	public void restore() {
		synchronized (SceneCanvas.self) {
			SceneCanvas.self.game = oldGame;
			SceneCanvas.self.showMeg = false;
			SceneCanvas.state = oldState;
		}
		GameData.money = oldMoney;
		GameData.sceneNum = oldScene;
		GameData.finishedEvent = null;
		GameData.allSceneConnect = null;
		GameData.allChangeSceneNum = null;
		GameData.allSceneChangeArea = null;
		Game.inFillScreenSlowly = Game.isStartFillScreenSlowly = false;
		SmsPan.payedEvent = null;
	}

	private void run(String[] lines) {
		Event e = new Event();
		e.script = new String[lines.length][];
		for (int i = 0; i < lines.length; i++)
			e.script[i] = Tools.splitStr(lines[i], ",");
		em.startEvent(e);
		em.executeEvent();
	}

	@Test
	public void areaPhaseAndFinishedEventsDecideWhatStarts() {
		short[] at1 = { 10, 10, 4, 4 }, at2 = { 110, 10, 4, 4 };
		em.readFile("/eventtest/s1e.txt", 1);
		em.checkAutoEvent(new short[] { 60, 60, 4, 4 });
		assertNull(em.eventObj);
		// Event 2 is for phases 2-3.
		em.checkAutoEvent(at2);
		assertNull(em.eventObj);
		em.checkAutoEvent(at1);
		assertEquals(1, em.eventObj.id);
		assertTrue(em.toExecuteEvent && em.inEventAutoPlay);
		// Its script finishes it, so it does not start again.
		em.executeEvent();
		assertNull(em.eventObj);
		assertFalse(em.toExecuteEvent || em.inEventAutoPlay);
		em.checkAutoEvent(at1);
		assertNull(em.eventObj);

		// In phase 3 event 1 is gone and event 2 waits for event 1 to be finished.
		GameData.finishedEvent = null;
		em.readFile("/eventtest/s1e.txt", 3);
		em.checkAutoEvent(at1);
		em.checkAutoEvent(at2);
		assertNull(em.eventObj);
		GameData.addFinishedEvent(1);
		em.checkAutoEvent(at2);
		assertEquals(2, em.eventObj.id);
		em.executeEvent();

		// Manual and jump areas are only marked: the confirm key starts them.
		em.checkManualEvent(new short[] { 10, 110, 4, 4 });
		assertTrue(em.inManualEvent && !em.inJumpArea);
		assertEquals(3, em.manualEvent.id);
		em.checkManualEvent(new short[] { 110, 110, 4, 4 });
		assertTrue(em.inJumpArea && !em.inManualEvent);
		assertEquals("120", em.jumpEvent.script[0][2]);
		assertNull(em.eventObj);

		// An exit changes the scene through a fade.
		GameData.allSceneConnect = new short[][] { { 900, 901 } };
		GameData.allChangeSceneNum = new short[] { 900 };
		GameData.allSceneChangeArea = new short[][][] { { { 0, 200, 50, 50, 901, 2 } } };
		game.fadeeffect = new FadeEffect();
		em.readSceneChangeFile(900);
		em.checkSceneChangeEvent(at1);
		assertFalse(game.fadeeffect.inFading());
		em.checkSceneChangeEvent(new short[] { 10, 210, 4, 4 });
		assertEquals(901, GameData.sceneNum);
		assertTrue(game.fadeeffect.inFading());
	}

	@Test
	public void eachWaitGoesOnOnlyOnItsOwnResume() {
		game.fadeeffect = new FadeEffect();
		game.spriteLayer = new SpriteLayer();
		MySprite npc = new MySprite(Image.createImage(16, 16), "npc");
		npc.id = 7;
		npc.layerType = 1;
		npc.spriteType = 2;
		npc.setPosition(50, 50);
		game.spriteLayer.addSprite(npc);
		// line, then a resume of the wrong kind or code, then the right one (kind -1: the walk's own
		// arrival).
		String[][] waits = {
				{ "chat,你好", "0", "24", "3", "24" },
				{ "ichat,看这里,2,0,0,40,40", "0", "24", "3", "24" },
				{ "teach,上,请按上键", "0", "24", "3", "24" },
				{ "note,石碑", "0", "21", "0", "20" },
				{ "ask,去吗", "3", "22", "0", "22" },
				{ "sleep,1000,夜深了", "0", "7", "0", "6" },
				{ "blank,1000,次日", "0", "6", "0", "7" },
				{ "focus,100,100", "0", "4", "0", "8" },
				{ "curtain,1,40,8", "2", "4", "0", "4" },
				{ "fadeout", "3", "24", "0", "24" },
				{ "battle,1,5", "0", "19", "0", "25" },
				{ "walk,7,50,50,0,2", "2", "14", "-1", "0" }, };
		for (int i = 0; i < waits.length; i++) {
			String[] w = waits[i];
			int money = GameData.money;
			run(new String[] { w[0], "money,1" });
			em.nextScript(Integer.parseInt(w[1]), Integer.parseInt(w[2]));
			em.executeEvent();
			assertEquals(w[0], money, GameData.money);
			if (w[3].equals("-1"))
				npc.commandWalk();
			else
				em.nextScript(Integer.parseInt(w[3]), Integer.parseInt(w[4]));
			em.executeEvent();
			assertEquals(w[0], money + 1, GameData.money);
			assertNull(w[0], em.eventObj);
		}
		assertTrue(game.sleeping && game.blankScreen && em.storyBattle && game.customFocus);

		// Some effects answer at once: the line goes straight on.
		SmsPan.payedEvent = new short[] { 5 };
		int money = GameData.money;
		run(new String[] { "relive,9", "pay,5,2,买", "if,17,paid", "end", "label,paid", "money,1" });
		assertEquals(money + 1, GameData.money);
	}

	@Test
	public void choicesAndResultsPickTheBranch() {
		int money = GameData.money;
		run(new String[] { "choose,东,西,南", "if,西,w", "money,1", "goto,next", "label,w", "money,10", "label,next",
				"choose,东,西,南", "if,南,s", "money,100", "label,s",
				"battle,2,5", "if,26,lost", "money,1000", "end", "label,lost", "money,10000" });
		assertEquals(Chat.STATE_CHOOSE, game.chatBoard.state);
		game.chatBoard.keyPressed(6);
		game.chatBoard.keyPressed(8);
		assertTrue(EventManager.notAllowKey);
		em.executeEvent();
		// The chat's close lets the keys go again once the script has run on.
		assertFalse(EventManager.notAllowKey);
		assertEquals(money + 10, GameData.money);
		// Cancel closes the board before it gives the last option.
		game.chatBoard.keyPressed(Key.RIGHT_SOFT);
		em.executeEvent();
		assertTrue(em.mustLose);
		assertEquals(money + 10, GameData.money);
		em.nextScript(0, 26);
		em.executeEvent();
		assertEquals(money + 10010, GameData.money);
		assertNull(em.eventObj);
	}
}
