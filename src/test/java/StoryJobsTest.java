import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

/**
 * The story jobs and the scripted scenes of the event system, played from a new game
 * begun behind the copy-protection check. Scene 4, the temple (古庙), lies behind the right exit
 * of scene 3; its events (bin/s4e.txt, s4c.txt) sit at the walls: along the top the well (x 100),
 * the bundle (x 200) and the teleport pad (x 300), along the bottom the wooden dummy (x 100) and
 * the stone door (x 300); the monk stands above the entry, and crossing x 400 starts the hall's
 * cut-scene with the man in black.
 */
public class StoryJobsTest {
	@Before
	public void newGame() {
		Emu.newGame();
		// Through the exit of scene 3 into the temple, as walking there does.
		Emu.locked(() -> Emu.game().changeScene((short) 4, (byte) 1));
		Emu.until(() -> GameData.sceneNum == 4 && Emu.leader().xPosition == 44);
		Emu.onMap();
	}

	private static EventManager events() {
		return Emu.game().eventManager;
	}

	private static Battle battle() {
		return Emu.game().battle;
	}

	/** Walks to the event spot at x by the top (action 1) or bottom (6) wall and starts it. */
	private static void startAt(int x, int action) {
		Emu.walk(5, x);
		Emu.walk(action, action == 1 ? 0 : 480);
		assertTrue(events().inManualEvent);
		Emu.key(8);
	}

	/**
	 * Plays the script as the player does until stop holds: confirms talks and notes, takes option
	 * pick on a choice board, and calls look on every pass.
	 */
	private static void play(int pick, Emu.Cond stop, Runnable look) {
		long end = System.currentTimeMillis() + 30000;
		while (!stop.ok()) {
			assertTrue("the script stalls", System.currentTimeMillis() < end);
			Chat board = Emu.game() != null ? Emu.game().chatBoard : null;
			boolean talk = Emu.game() != null && Emu.game().inChating && board != null && board.visible;
			if (talk && board.state == Chat.STATE_CHOOSE) {
				for (int k = 0; k < pick; k++)
					key(6, look);
				key(8, look);
			} else if (talk || SceneCanvas.self.showMeg) {
				key(8, look);
			} else {
				watch(20, look);
			}
		}
	}

	/** A key press as Emu.key gives it, with look called all the while, so no short step is missed. */
	private static void key(int action, Runnable look) {
		if (look != null)
			look.run();
		SceneCanvas.self.keyPressedEx(action);
		watch(100, look);
		SceneCanvas.self.keyReleasedEx(action);
		watch(60, look);
	}

	private static void watch(long ms, Runnable look) {
		for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; Emu.sleep(2))
			if (look != null)
				look.run();
	}

	private static void playToEnd(int pick, Runnable look) {
		play(pick, () -> events().eventObj == null, look);
	}

	private static boolean alerted(String s) {
		String[] a = (String[]) Emu.field(SceneCanvas.class, SceneCanvas.self, "alertStr");
		for (int i = 0; a != null && i < a.length; i++)
			if (s.equals(a[i]))
				return true;
		return false;
	}

	/** A battle key, once an alert no longer swallows keys. */
	private static void bkey(int action) {
		Emu.until(() -> !((Boolean) Emu.field(SceneCanvas.class, SceneCanvas.self, "alertPause")).booleanValue());
		Emu.key(action);
	}

	private static void battleLoaded() {
		play(0, () -> battle() != null && battle().state == 1, null);
	}

	/** The party falls (every role at 0 本命). */
	private static void fallAll() {
		Emu.until(() -> Battle.bState == Battle.B_ACTION_TIMING);
		for (int i = 0; i < battle().roles.length; i++)
			battle().roles[i].statusData[3] = 0;
	}

	/** Plain attacks until the battle is over, then confirms its result. */
	private static void fightOn() {
		long end = System.currentTimeMillis() + 60000;
		while (battle() != null && Emu.game().gameState == 2) {
			assertTrue("the battle drags on", System.currentTimeMillis() < end);
			if (Battle.bState == Battle.B_PLAYER_COMMAND && Battle.comState == 0) {
				bkey(8);
				if (Battle.index_skillOrTgccType != 0)
					bkey(2);
				bkey(8);
				bkey(8);
			} else if (Battle.bState == 5 || Battle.bState == 6 || Battle.bState == 10) {
				bkey(8);
			}
			Emu.sleep(50);
		}
	}

	private static void enemiesAlmostDown() {
		for (int i = 0; i < battle().enemySprite.length; i++)
			battle().enemySprite[i].enemy.enBaseData[0] = 1;
	}

	/** The stone door: the chapter event, up to the chapter screen. */
	private static void openChapter() {
		startAt(300, 6);
		play(0, () -> Emu.game().state == Game.STATE_CHAPTER, null);
	}

	private static void leaveChapter() {
		for (int i = 0; i < 50 && Emu.game().state == Game.STATE_CHAPTER; i++) {
			Emu.key(8);
			Emu.sleep(100);
		}
		Emu.onMap();
	}

	@Test
	public void chapterInterlude() {
		openChapter();
		assertNotNull(Emu.game().chapter);
		assertEquals(2, GameData.phase);
		// Its pages, then its scene: the temple at entry 2, with the events of phase 2.
		leaveChapter();
		assertEquals(4, GameData.sceneNum);
		assertEquals(200, Emu.leader().xPosition);
		assertEquals(400, Emu.leader().yPosition);
		assertNull(Emu.game().getSprite((short) 5));
		Emu.walk(5, 480);
		Emu.walk(1, 0);
		assertTrue(events().inManualEvent);
	}

	@Test
	public void endingRoll() {
		openChapter();
		leaveChapter();
		// At the altar the man in black comes back (relive, appear); going on is the ending of
		// type 2, which rolls and then goes back to the map.
		startAt(480, 1);
		final MySprite[] man = new MySprite[1];
		play(1, () -> Emu.game().state == Game.STATE_ENDING, () -> {
			if (man[0] == null)
				man[0] = Emu.game().getSprite((short) 5);
		});
		assertNotNull(man[0]);
		assertEquals(2, Emu.game().endingType);
		Emu.key(8);
		assertEquals(4, ((Byte) Emu.field(Game.class, Emu.game(), "storySpeed")).byteValue());
		Emu.until(() -> ((Boolean) Emu.field(Game.class, Emu.game(), "storyEnd")).booleanValue());
		// The screen stays dark under the prompt once the text has rolled away.
		Emu.until(() -> {
			int[] rolled = Emu.frame();
			return rolled[rolled.length - 1] == 0;
		});
		Emu.key(8);
		assertEquals(Game.STATE_GAMEING, Emu.game().state);
		assertEquals(0, Emu.game().gameState);
		// Once more, taking the ending of type 1: it rolls anew, and the key after it leads to the
		// title.
		Emu.key(8);
		play(0, () -> Emu.game().state == Game.STATE_ENDING, null);
		assertEquals(1, Emu.game().endingType);
		assertFalse(((Boolean) Emu.field(Game.class, Emu.game(), "storyEnd")).booleanValue());
		Emu.until(() -> ((Boolean) Emu.field(Game.class, Emu.game(), "storyEnd")).booleanValue());
		Emu.key(8);
		Emu.until(() -> SceneCanvas.self.menu != null && SceneCanvas.self.menu.state >= 2);
		assertNull(SceneCanvas.self.game);
		assertNull(GameData.teamRoles);
	}

	@Test
	public void autoEventCutScene() {
		// Out by the temple's exit to entry 2 of the hill, and in again by the hill's right exit.
		Emu.walk(2, 0);
		Emu.until(() -> GameData.sceneNum == 3 && Emu.leader().xPosition == 580 && Emu.leader().yPosition == 216);
		Emu.onMap();
		Emu.walk(5, 640);
		Emu.until(() -> GameData.sceneNum == 4 && Emu.leader().xPosition == 44 && Emu.leader().yPosition == 240);
		Emu.onMap();
		// Crossing into the hall starts the auto event: curtain, camera to the altar, shake and
		// the map animation, the camera on the man in black, his walk, his emotion and his sword act.
		final MySprite man = Emu.game().getSprite((short) 5);
		final boolean[] seen = new boolean[7];
		Emu.walk(5, 420);
		assertTrue(events().inEventAutoPlay);
		assertTrue(Emu.leader().xPosition < 400);
		playToEnd(0, () -> {
			Game g = Emu.game();
			seen[0] |= Game.inFillScreenSlowly;
			seen[1] |= g.customFocus && g.customFocusType == 0 && g.customFocusX == 480;
			seen[2] |= g.cityShock && g.mapAniArr != null && g.mapAniArr.length > 0;
			seen[3] |= g.customFocus && g.customFocusType == 1 && g.focusSprite == man;
			seen[4] |= g.emotionLayer.layers != null && g.emotionLayer.layers.length > 0
					&& ((Emotion) g.emotionLayer.layers[0]).owner == man;
			seen[5] |= man.yPosition >= 148;
			seen[6] |= man.inActPlaying && man.ani.getActID() == 8;
		});
		for (int i = 0; i < seen.length; i++)
			assertTrue("step " + i, seen[i]);
		// He ends in his stance before the altar, the camera back on the leader.
		assertEquals(480, man.xPosition);
		assertTrue(Math.abs(man.yPosition - 160) <= 2);
		assertEquals(9, man.ani.getActID());
		assertFalse(Emu.game().customFocus);
		assertFalse(Emu.game().cityShock);
		assertFalse(Game.inFillScreenSlowly);
		assertTrue(Task.isHaveTask(GameData.tasks, 3) >= 0);
		assertEquals(4, GameData.liveBackScene);
		// It plays once.
		Emu.walk(2, 300);
		Emu.walk(5, 420);
		assertTrue(Emu.leader().xPosition >= 420);
		assertNull(events().eventObj);
	}

	@Test
	public void scriptedBattlesCannotBeLost() {
		Emu.walk(5, 420);
		playToEnd(0, null);
		Emu.walk(5, 480);
		Emu.walk(1, 0);
		assertEquals(5, Emu.game().chatSprite.id);
		Emu.key(8);
		// The story battle with the boss: a fallen party rises again at once, and it is won.
		battleLoaded();
		assertTrue(events().storyBattle);
		assertTrue(battle().bossBattle);
		fallAll();
		Emu.until(() -> battle().roles[0].statusData[3] > 0);
		assertTrue(alerted("自动复活"));
		enemiesAlmostDown();
		fightOn();
		assertEquals(1, events().battleResult);
		// The must-lose battle: lost, and the story goes on.
		battleLoaded();
		assertTrue(events().mustLose);
		fallAll();
		fightOn();
		assertEquals(-1, events().battleResult);
		// The companion is taken, the man vanishes, and the leader wakes outside the temple in the
		// special auto event (a blank screen, then his words).
		final boolean[] blank = new boolean[1];
		play(0, () -> GameData.sceneNum == 3 && GameData.autoEventNo == 0 && Emu.game().state == 2
				&& events().eventObj == null && !SceneCanvas.self.showMeg,
				() -> blank[0] |= Emu.game().blankScreen);
		assertTrue(blank[0]);
		assertEquals(580, Emu.leader().xPosition);
		assertEquals(216, Emu.leader().yPosition);
		assertEquals(1, GameData.teamRoles.length);
		assertTrue(Tools.intArrContain(GameData.killedBossRoleId, 5));
		assertTrue(Tools.intArrContain(Task.finishedTaskNums, 3));
		assertFalse(Emu.game().customFocus);
	}

	@Test
	public void tutorialStepAdmitsOneKey() {
		startAt(100, 6);
		battleLoaded();
		assertTrue(events().eventBattle);
		assertTrue(Game.inHeadLeader);
		// The hint over the black cover, then the first step.
		play(0, () -> events().isTeach, null);
		assertNotNull(events().areaShow);
		int menu = Battle.menuIndex;
		bkey(8);
		assertTrue(alerted("请按右键转动招式环"));
		assertEquals(menu, Battle.menuIndex);
		bkey(5);
		assertTrue(menu != Battle.menuIndex);
		assertEquals("左", events().key_teach);
		bkey(2);
		assertEquals(menu, Battle.menuIndex);
		// The lesson over, a plain battle: won, then the prize.
		assertFalse(events().eventBattle);
		int hats = GameData.getEquipCount(2);
		enemiesAlmostDown();
		fightOn();
		final String[] note = new String[1];
		playToEnd(0, () -> {
			if (Emu.message() != null)
				note[0] = Emu.message();
		});
		assertEquals("练功有成：获得银两100、金创药2个、布帽1件。", note[0]);
		assertEquals(hats + 1, GameData.getEquipCount(2));
		assertFalse(Game.inHeadLeader);
	}

	@Test
	public void paidStoryBranchDeclined() {
		Emu.walk(1, 0);
		assertEquals(6, Emu.game().chatSprite.id);
		Emu.key(8);
		play(1, () -> Emu.game().gameState == 6, null);
		assertEquals(SmsPan.smsAllType[22][0], Emu.game().smsPan.type);
		assertEquals(601, SmsPan.eventId);
		// Billing answers unpaid: declined, the script takes its unpaid branch.
		Emu.key(Key.RIGHT_SOFT);
		play(0, () -> Emu.game().chatBoard.visible, null);
		assertEquals("6.无妨，心诚则灵。", Emu.game().chatBoard.chatArr[0]);
		playToEnd(0, null);
		assertFalse(Tools.intArrContain(SmsPan.payedEvent, 601));
	}

	@Test
	public void sleepAndBlackScreen() {
		startAt(100, 1);
		final boolean[] seen = new boolean[3];
		final String[] note = new String[1];
		playToEnd(0, () -> {
			seen[0] |= Emu.game().fadeeffect.inFading();
			seen[1] |= Emu.game().blankScreen_continue;
			seen[2] |= Emu.game().sleeping && "井底一片漆黑，什么也看不见……".equals(Emu.game().sleepStr);
			if (Emu.message() != null)
				note[0] = Emu.message();
		});
		assertTrue(seen[0] && seen[1] && seen[2]);
		assertEquals("原来只是风声。", note[0]);
		assertFalse(Emu.game().blankScreen_continue);
	}

	@Test
	public void teleportWithFlight() {
		startAt(300, 1);
		final boolean[] seen = new boolean[2];
		playToEnd(0, () -> {
			seen[0] |= Game.inTaroma;
			seen[1] |= Emu.game().teleport && !Emu.leader().visible;
		});
		assertTrue(seen[0] && seen[1]);
		assertEquals(300, Emu.leader().xPosition);
		assertEquals(400, Emu.leader().yPosition);
		assertTrue(Emu.leader().visible);
		assertFalse(Game.inTaroma);
		assertFalse(Emu.game().customFocus);
	}

	@Test
	public void teamChanges() {
		// The companion leaves to change, comes back in a man's clothes: other data, another
		// name, a skill forgotten.
		startAt(200, 1);
		play(0, () -> GameData.teamRoles.length == 1, null);
		playToEnd(0, null);
		MySprite r2 = GameData.teamRoles[1];
		assertEquals(2, r2.id);
		assertEquals("俊公子", r2.name);
		assertEquals(32, r2.statusData[7]);
		assertTrue(GameData.haveSkill(r2.skill, 3) < 0);
		// The same spot again: herself again, and the change can be made once more.
		Emu.key(8);
		playToEnd(0, null);
		assertEquals("侠女", r2.name);
		assertEquals(24, r2.statusData[7]);
		assertTrue(GameData.haveSkill(r2.skill, 3) >= 0);
		assertFalse(GameData.isFinishedEvent(403));
	}
}
