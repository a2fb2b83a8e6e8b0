import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * 事件管理器: one per scene. It starts the scene's events from their areas, takes the scene exits,
 * and runs one script at a time, a line a frame until a line has to wait for the game.
 *
 * A script line is words cut at ","; the first word is the command. Text words may not hold ","
 * (use "，"). Where a line waits, the wait ends with the code given in brackets (nextScript), and
 * "if" can then branch on that code, or on the option chosen.
 *
 * Talk
 *   chat,<id.text>,...           Game.doChat, one message a word ("id.text"); waits for the board to close
 *   ichat,<text>[,<type>[,x,y,w,h]]  Game.doInterFaceChat: type 2 shows the board on top, x,y,w,h is the
 *                                area kept clear of the black cover in a panel or event battle; waits
 *   choose,<option>,...          choice board; waits for the choice (cancel takes the last option)
 *   note,<text>                  event note; waits for confirm (20) or cancel (22)
 *   ask,<text>                   event note with a choice; confirm (21), cancel (22)
 * Battles, shops, panels
 *   battle,<mode>,<enemy id>...  mode 0 boss battle, 1 story battle (no reward, no escape, HP and MP
 *                                refilled), 2 must lose, 3 teaching battle (enemies do not die, the
 *                                script goes on in it: 25 when a role's menu opens); won (25), lost (26)
 *   teachend                     the teaching battle becomes a normal one; waits for won (25) or lost (26)
 *   teach,<key>,<text>           only that key (左软键 右软键 上 下 左 右) passes in a teaching battle or the
 *                                system panel, text is the hint there; waits for the key
 *   shop,<act>,<shop no>[,<title>]  act 买道具 卖道具 买装备 卖装备; waits for the shop to close
 *   upequip                      socketing screen; waits for it to close
 *   panel,<page>                 system panel page (GameController.showStatusBoard); waits for it to close
 *   pay,<event id>,<price>,<text>  paid branch (SMS type 22): paid (17, at once if paid before), not (16)
 * Scene and screen
 *   scene,<scene>,<entry>[,<n>]  change scene, ending the script; n starts special auto event n there
 *   fadeout / fadein             fade out hiding the scene's enemies / fade in showing them; waits
 *   chapter,<n>                  chapter screen of chapter.txt, ending the script
 *   ending,<n>,<type>            ending roll end<n>Story of story.txt, type 1 to the title, 2 back to the
 *                                map; ends the script
 *   focus,<x>,<y> / focusrole,<id> / focusend  camera to a point / on a role / back on the leader; waits (8)
 *   shake,<1|0>                  screen shake on or off
 *   sleep,<ms>,<text>            black screen with text for ms; waits
 *   blank,<ms>,<text>            the same drawn over all; waits
 *   black,<1|0>                  the map stays black
 *   curtain,<1|0>[,<height>,<speed>]  black bars close in (1) or open (0); waits
 *   mapani,<av>,<x>,<y>,<times>  plays an animation on the map; waits
 * Sprites (id 1 is the leader)
 *   walk,<id>,<x>,<y>,<dir>,<speed>[,0]  walks there, x first (a last 0: y first), then faces dir; waits
 *                                for arrival (11, 12) or a block (13)
 *   walkfront,<id>,<len>,<speed> / walkback,<id>,<len>,<speed>  steps along its facing; waits
 *   act,<id>,<act>,<times>       plays an act, then the old one again; waits
 *   pose,<id>,<act>              keeps the sprite in an act (GameData.addSpriteAct)
 *   emotion,<id>,<n>             emotion n over its head: row n of emotion.txt "em:", whose first cell is
 *                                the act of /emotion/em.av; waits
 *   teleport,<id>,<x>,<y>,<dir>  vanishes, the camera goes to x,y and it appears there; waits
 *   appear,<id>,<x>,<y>,<dir>[,<walk>]  appear animation, then the sprite (made from role.txt when not in
 *                                the scene, walk 1 wanders); waits
 *   bossflash,<id>,<type>        removes a boss (type 1 with an effect, 3 at once), kept as killed; waits
 *   relive,<id>                  a killed boss may appear again; waits
 *   fly,<1|0>                    the leader takes off or lands; waits
 * Story
 *   task,<n> / taskdone,<n>      takes a task / hands it in with its award
 *   join,<id> / leave,<id>       team changes
 *   item,<no>,<count> (a negative count removes) / money,<n> / equip,<no>[,<rank>]
 *   skill,<role>,<skill>,<lv> / forget,<role>,<skill>
 *   roleother,<role>,<1|0>       the role takes its "role<id>other" data from team.txt, or its own again
 *   rename,<role>,<name>
 *   phase,<n> / finish,<event id> / unfinish,<event id>
 *   liveback,<scene>,<entry>     where a lost battle returns to
 *   guide,<1|0>                  tutorial lock of the menus (Game.inHeadLeader)
 *   label,<name> / goto,<name> / if,<value>,<name> / end   branches and the end of the script
 */
public final class EventManager {
	static Event[] specialAutoEvents;
	static boolean loadAutoEventScene;
	static boolean notAllowKey;
	static boolean clearEnemy, showEnemy;

	Event eventObj;
	Event manualEvent;
	boolean inManualEvent;
	Event jumpEvent;
	boolean inJumpArea;
	boolean toExecuteEvent;
	boolean inEventAutoPlay;
	int[] areaShow;
	boolean isEventEnterSystemPan;
	boolean isTeach;
	String key_teach;
	String str_teach;
	boolean eventBattle;
	boolean storyBattle;
	boolean mustLose;
	int battleResult;

	// Waits that do not come through nextScript.
	private static final int CHOICE = -1;
	private static final int TELEPORTED = -2;

	private Event[] events;
	private short[][] changeAreas;
	private int line;
	// What the running line waits for: kind * 1000 + code, or CHOICE / TELEPORTED; null when not
	// waiting.
	private int[] waitFor;
	// What ended the last wait: the code, or the option chosen.
	private String answer;
	// Sprites the script walked or acted; they go back to their own moves at the end.
	private Vector heldSprites;

	/**
	 * The scene's event file, one block per event:
	 * <pre>
	 * events=1,2          ids of the events
	 * event1:
	 * type=1              1 auto, 2 manual, 3 jump (the script is one line dir,type,x,y)
	 * area=x,y,w,h
	 * phase=1,3-5         phases it exists in; absent or 0: all
	 * preEvent=2,-3       +id must be finished, -id must not; absent or 0: none
	 * script:
	 * chat,2.text
	 * scriptEnd
	 * event1End
	 * </pre>
	 * An event whose own id is finished does not start again: a one-time script says "finish,<id>".
	 */
	public void readFile(String path, int phase) {
		String text = Tools.readUTFFile(path);
		short[] ids = Tools.getShortArrProperty(text, "events");
		Vector vc = new Vector();
		for (int i = 0; ids != null && i < ids.length; i++) {
			String def = Tools.getSubString(text, "event" + ids[i] + ":", "event" + ids[i] + "End");
			if (def == null)
				continue;
			short[] phases = getShortArrPropertyEx(def, "phase");
			if (phases != null && !(phases.length == 1 && phases[0] == 0) && !Tools.intArrContain(phases, phase))
				continue;
			Event e = new Event();
			e.id = ids[i];
			e.type = Tools.getByteProperty(def, "type");
			e.area = Tools.getShortArrProperty(def, "area");
			e.preEvent = Tools.getIntArrProperty(def, "preEvent");
			e.script = Tools.getStrLineArrEx2(def, "script:", "scriptEnd", null);
			vc.addElement(e);
		}
		events = null;
		if (vc.size() > 0) {
			events = new Event[vc.size()];
			vc.copyInto(events);
		}
	}

	/**
	 * Exits come from the "S<scene>A:" block of /bin/sceneChange.txt, a row per exit:
	 * "n=x,y,w,h,toScene,toEntry" (toEntry is 1-based in the "S<toScene>P:" rows). An entry point
	 * must lie outside the exits of its scene.
	 */
	public void readSceneChangeFile(int sceneNum) {
		GameData.getSceneChangeLib();
		short index = GameData.getChangeSceneNumberIndex(sceneNum);
		changeAreas = index >= 0 ? GameData.allSceneChangeArea[index] : null;
	}

	/**
	 * /bin/autoevent.txt: amount=N, then event1: ... event1End up to eventN, each with
	 * focus=scene,type,a,b (see Event.focus) and a script: ... scriptEnd block. GameData.autoEventNo
	 * picks one, 1-based; its scene loads with the camera on the focus until the script says
	 * "focusend".
	 */
	public static void readSpecialAutoEvents() {
		String text = Tools.readUTFFile("/bin/autoevent.txt");
		specialAutoEvents = new Event[Tools.getByteProperty(text, "amount")];
		for (int i = 0; i < specialAutoEvents.length; i++) {
			String def = Tools.getSubString(text, "event" + (i + 1) + ":", "event" + (i + 1) + "End");
			specialAutoEvents[i] = new Event();
			specialAutoEvents[i].focus = Tools.getShortArrProperty(def, "focus");
			specialAutoEvents[i].script = Tools.getStrLineArrEx2(def, "script:", "scriptEnd", null);
		}
	}

	/** Like Tools.getShortArrProperty, and "a-b" stands for a to b. */
	public static short[] getShortArrPropertyEx(String text, String key) {
		String[] parts = Tools.splitStr(Tools.getStrProperty(text, key), ",");
		short[] arr = null;
		for (int i = 0; parts != null && i < parts.length; i++) {
			String p = parts[i].trim();
			// A "-" at the start is a minus sign.
			int dash = p.indexOf('-', 1);
			if (dash > 0) {
				for (int v = Tools.str2int(p.substring(0, dash)); v <= Tools.str2int(p.substring(dash + 1)); v++)
					arr = Tools.addToShortArr(arr, v);
			} else if (p.length() > 0) {
				arr = Tools.addToShortArr(arr, Tools.str2int(p));
			}
		}
		return arr;
	}

	private boolean allowed(Event e) {
		if (GameData.isFinishedEvent(e.id))
			return false;
		for (int k = 0; e.preEvent != null && k < e.preEvent.length; k++) {
			if (e.preEvent[k] > 0 && !GameData.isFinishedEvent(e.preEvent[k]))
				return false;
			if (e.preEvent[k] < 0 && GameData.isFinishedEvent(-e.preEvent[k]))
				return false;
		}
		return true;
	}

	public void checkSpecialAutoEvent(int autoEventNo) {
		if (specialAutoEvents == null)
			readSpecialAutoEvents();
		if (autoEventNo > 0 && autoEventNo <= specialAutoEvents.length)
			startEvent(specialAutoEvents[autoEventNo - 1]);
	}

	public void checkAutoEvent(short[] leaderBlock) {
		// Game checks all areas in one frame; an event started just before keeps its place.
		if (toExecuteEvent)
			return;
		for (int i = 0; events != null && i < events.length; i++) {
			if (events[i].type == 1 && allowed(events[i]) && Tools.checkBoxInter(events[i].area, leaderBlock)) {
				startEvent(events[i]);
				return;
			}
		}
	}

	/** Marks the manual event and the jump the leader stands in; the confirm key starts them. */
	public void checkManualEvent(short[] block) {
		manualEvent = null;
		jumpEvent = null;
		for (int i = 0; events != null && i < events.length; i++) {
			if (allowed(events[i]) && Tools.checkBoxInter(events[i].area, block)) {
				if (events[i].type == 2 && manualEvent == null)
					manualEvent = events[i];
				else if (events[i].type == 3 && jumpEvent == null)
					jumpEvent = events[i];
			}
		}
		inManualEvent = manualEvent != null;
		inJumpArea = jumpEvent != null;
	}

	public void checkSceneChangeEvent(short[] block) {
		if (toExecuteEvent)
			return;
		for (int i = 0; changeAreas != null && i < changeAreas.length; i++) {
			// The row's first four values are its box; checkBoxInter reads no further in a 6-value row.
			if (changeAreas[i] != null && changeAreas[i].length >= 6 && Tools.checkBoxInter(changeAreas[i], block)) {
				SceneCanvas.self.game.changeScene(changeAreas[i][4], (byte) changeAreas[i][5]);
				return;
			}
		}
	}

	/** The script runs from the next executeEvent on. */
	public void startEvent(Event e) {
		eventObj = e;
		line = 0;
		waitFor = null;
		answer = null;
		heldSprites = null;
		toExecuteEvent = true;
		inEventAutoPlay = true;
	}

	/** Runs lines until one waits or the script ends. */
	public void executeEvent() {
		while (eventObj != null && waitFor == null) {
			if (eventObj.script == null || line >= eventObj.script.length) {
				endEvent();
			} else {
				runLine(eventObj.script[line++]);
			}
		}
		// Chat.close locks the keys until the script has taken the close.
		notAllowKey = false;
	}

	/** Ends the wait of the running line when it waits for (kind, code); other calls are ignored. */
	public void nextScript(int kind, int code) {
		resume(kind * 1000 + code, String.valueOf(code));
	}

	/** The option taken on the choice board. */
	public void addChooseStack(String choice) {
		resume(CHOICE, choice);
	}

	private void resume(int key, String result) {
		if (waitFor != null && Tools.intArrContain(waitFor, key)) {
			waitFor = null;
			answer = result;
		}
	}

	/** End of a teleport: the sprite stands at its target and the camera goes back to the leader. */
	public void appearSpriteOfTeleport(int id, int x, int y, int dir, int walk) {
		placeSprite(id, x, y, dir, walk);
		Game game = SceneCanvas.self.game;
		game.teleport = false;
		game.allowAppear = false;
		game.customFocus = false;
		resume(TELEPORTED, null);
	}

	/** End of the appear animation of "appear"; Game resumes the script (0, 4). */
	public void loadSpriteByOrder(int id, int x, int y, int dir, int walk) {
		placeSprite(id, x, y, dir, walk);
	}

	/** Puts the sprite at x,y, making it from role.txt when the scene has none (walk 1 wanders). */
	private void placeSprite(int id, int x, int y, int dir, int walk) {
		Game game = SceneCanvas.self.game;
		MySprite sp = game.getSprite((short) id);
		if (sp == null) {
			sp = GameData.getSpriteById(id, null);
			if (sp == null || game.spriteLayer == null)
				return;
			// As the scene's own roles.
			sp.speed = 2;
			sp.canMove = walk == 1;
			game.spriteLayer.addSprite(sp);
		}
		sp.setPosition(x, y);
		sp.changeDirect(dir);
		sp.visible = true;
		if (sp == GameData.teamRoles[GameData.firstRoleIndex]) {
			sp.initFollowCoord();
			GameData.updateTeamPosition();
		} else {
			sp.startAutoMove();
		}
	}

	private void endEvent() {
		for (int i = 0; heldSprites != null && i < heldSprites.size(); i++) {
			MySprite sp = (MySprite) heldSprites.elementAt(i);
			sp.inEvent = false;
			if (GameData.teamRoles != null && sp == GameData.teamRoles[GameData.firstRoleIndex]) {
				sp.initFollowCoord();
				GameData.updateTeamPosition();
			} else {
				sp.startAutoMove();
			}
		}
		// The NPC talked to turns back and walks again.
		MySprite cs = eventObj.chatSprite;
		if (cs != null) {
			cs.inEvent = false;
			if (cs.prevDirect >= 0) {
				cs.changeDirect(cs.prevDirect);
				cs.prevDirect = -1;
			}
			cs.startAutoMove();
		}
		eventObj = null;
		heldSprites = null;
		waitFor = null;
		toExecuteEvent = false;
		inEventAutoPlay = false;
		eventBattle = false;
		isEventEnterSystemPan = false;
		areaShow = null;
	}

	private static int num(String[] s, int i) {
		return i < s.length ? Tools.str2int(s[i]) : 0;
	}

	private static String word(String[] s, int i) {
		return i < s.length ? s[i] : "";
	}

	/** The sprite stops its own moves until the script ends. */
	private MySprite hold(String[] s) {
		MySprite sp = SceneCanvas.self.game.getSprite((short) num(s, 1));
		if (sp != null) {
			sp.stopAutoMove();
			sp.inEvent = true;
			if (heldSprites == null)
				heldSprites = new Vector();
			heldSprites.addElement(sp);
		}
		return sp;
	}

	private void jump(String label) {
		for (int i = 0; i < eventObj.script.length; i++) {
			if (eventObj.script[i].length > 1 && "label".equals(eventObj.script[i][0]) && label.equals(eventObj.script[i][1])) {
				line = i + 1;
				return;
			}
		}
	}

	/**
	 * Runs one line (commands in the class comment). A waiting line sets waitFor before it starts
	 * the effect, as some effects answer at once.
	 */
	private void runLine(String[] s) {
		Game game = SceneCanvas.self.game;
		String c = s[0];
		MySprite sp;
		if (c.equals("chat")) {
			waitFor = new int[] { 3024 };
			game.doChat(s, 1);
		} else if (c.equals("ichat")) {
			waitFor = new int[] { 3024 };
			game.doInterFaceChat(s, 1);
		} else if (c.equals("choose")) {
			String[] options = new String[s.length - 1];
			System.arraycopy(s, 1, options, 0, options.length);
			waitFor = new int[] { CHOICE };
			if (game.chatBoard == null)
				game.chatBoard = new Chat();
			game.chatBoard.chooseStr = options;
			game.chatBoard.state = Chat.STATE_CHOOSE;
			game.chatBoard.visible = true;
			game.inChating = true;
		} else if (c.equals("note") || c.equals("ask")) {
			boolean ask = c.equals("ask");
			waitFor = new int[] { ask ? 21 : 20, 22 };
			SceneCanvas.self.showMeg(word(s, 1), ask ? Message.SHOW_OPERATE : Message.SHOW_INFO, Message.OPERATE_EVENT_NOTE);
		} else if (c.equals("battle")) {
			int mode = num(s, 1);
			storyBattle = mode == 1;
			mustLose = mode == 2;
			eventBattle = mode == 3;
			waitFor = new int[] { 25, 26 };
			game.doBattle(s, 2);
		} else if (c.equals("teachend")) {
			eventBattle = false;
			waitFor = new int[] { 25, 26 };
		} else if (c.equals("teach")) {
			key_teach = word(s, 1);
			str_teach = word(s, 2);
			isTeach = true;
			waitFor = new int[] { 3024 };
		} else if (c.equals("shop")) {
			waitFor = new int[] { 19 };
			game.enterShop(word(s, 1), num(s, 2), word(s, 3), (byte) 0);
		} else if (c.equals("upequip")) {
			isEventEnterSystemPan = true;
			waitFor = new int[] { 15 };
			game.enterUpEQUIP(word(s, 1));
		} else if (c.equals("panel")) {
			isEventEnterSystemPan = true;
			waitFor = new int[] { 24 };
			GameController.showStatusBoard(num(s, 1));
		} else if (c.equals("pay")) {
			short id = (short) num(s, 1);
			waitFor = new int[] { 16, 17 };
			if (Tools.intArrContain(SmsPan.payedEvent, id)) {
				nextScript(0, 17);
			} else {
				SmsPan.eventId = id;
				game.externalSms(SmsPan.smsAllType[22][0], word(s, 3), num(s, 2), 0, (byte) 0, SmsPan.buyBySms);
			}
		} else if (c.equals("scene")) {
			if (s.length > 3)
				GameData.autoEventNo = (byte) num(s, 3);
			game.changeScene((short) num(s, 1), (byte) num(s, 2));
			endEvent();
		} else if (c.equals("fadeout")) {
			clearEnemy = true;
			waitFor = new int[] { 24 };
			game.setFadeEffect((byte) 1);
		} else if (c.equals("fadein")) {
			showEnemy = true;
			waitFor = new int[] { 24 };
			game.setFadeEffect((byte) 0);
		} else if (c.equals("chapter")) {
			game.loadStartChapter((byte) num(s, 1));
			endEvent();
		} else if (c.equals("ending")) {
			game.endingNum = (byte) num(s, 1);
			game.endingType = (byte) num(s, 2);
			game.loadGameWinRes();
			game.state = Game.STATE_ENDING;
			endEvent();
		} else if (c.equals("focus")) {
			game.customFocusX = (short) num(s, 1);
			game.customFocusY = (short) num(s, 2);
			game.customFocusType = 0;
			game.customFocus = true;
			game.customFocusComplete = false;
			waitFor = new int[] { 8 };
		} else if (c.equals("focusrole")) {
			game.focusSprite = game.getSprite((short) num(s, 1));
			game.customFocusType = 1;
			game.customFocus = game.focusSprite != null;
			game.customFocusComplete = false;
			waitFor = new int[] { 8 };
		} else if (c.equals("focusend")) {
			game.customFocus = false;
			game.customFocusComplete = false;
			waitFor = new int[] { 8 };
		} else if (c.equals("shake")) {
			game.cityShock = num(s, 1) != 0;
		} else if (c.equals("sleep")) {
			waitFor = new int[] { 6 };
			game.sleepTime = num(s, 1);
			game.sleepStr = word(s, 2);
			game.sleepStartTime = System.currentTimeMillis();
			game.sleeping = true;
		} else if (c.equals("blank")) {
			waitFor = new int[] { 7 };
			game.blankScreenTime = num(s, 1);
			game.blankScreenStr = word(s, 2);
			game.blankScreenStartTime = System.currentTimeMillis();
			game.blankScreen = true;
		} else if (c.equals("black")) {
			game.blankScreen_continue = num(s, 1) != 0;
		} else if (c.equals("curtain")) {
			waitFor = new int[] { 4 };
			if (num(s, 1) == 1) {
				Game.maxH_FillScreenSlowly = (short) num(s, 2);
				Game.speed_FillScreenSlowly = (short) num(s, 3);
				Game.inFillScreenSlowly = true;
				Game.isStartFillScreenSlowly = true;
			} else {
				Game.isCloseFillScreenSlowly = true;
			}
		} else if (c.equals("mapani")) {
			Animate ani = new Animate();
			ani.readFile(word(s, 1), "pics", 0);
			ani.setPosition(num(s, 2), num(s, 3));
			waitFor = new int[] { 2003 };
			game.mapAniArr = MyTools.addToAniArr(game.mapAniArr, ani);
			game.mapAniPlayCountArr = Tools.addToByteArr(game.mapAniPlayCountArr, num(s, 4));
		} else if (c.equals("walk")) {
			sp = hold(s);
			if (sp != null) {
				waitFor = new int[] { 2011, 2012, 6013 };
				sp.firstX = s.length < 7 || num(s, 6) != 0;
				sp.walkTo(num(s, 2), num(s, 3), num(s, 4), (byte) num(s, 5));
			}
		} else if (c.equals("walkfront") || c.equals("walkback")) {
			sp = hold(s);
			if (sp != null) {
				waitFor = new int[] { 2011, 2012, 6013 };
				// The steps follow a walking direction 0-3; a standing one (4-7) is turned to it.
				sp.changeDirect(sp.currentDirect % 4);
				if (c.equals("walkfront"))
					sp.walkToFront(num(s, 2), (byte) num(s, 3));
				else
					sp.walkToBack(num(s, 2), (byte) num(s, 3));
			}
		} else if (c.equals("act")) {
			sp = hold(s);
			if (sp != null && sp.ani != null) {
				waitFor = new int[] { 2014 };
				sp.srcActId = (byte) sp.ani.getActID();
				sp.ani.setAct(num(s, 2));
				sp.ani.setFrame(0);
				sp.actPlayCount = num(s, 3);
				sp.inActPlaying = true;
			}
		} else if (c.equals("pose")) {
			GameData.addSpriteAct((short) num(s, 1), (byte) num(s, 2));
			sp = game.getSprite((short) num(s, 1));
			if (sp != null && sp.ani != null)
				sp.ani.setAct(num(s, 2));
		} else if (c.equals("emotion")) {
			sp = game.getSprite((short) num(s, 1));
			if (sp != null && game.emotionLayer != null && GameData.emotions != null) {
				Animate ani = new Animate();
				ani.readFile("/emotion/em.av", "/emotion/pics", 0);
				ani.setAct(Tools.str2int(GameData.emotions[num(s, 2) - 1][0]));
				waitFor = new int[] { 2018 };
				game.emotionLayer.addLayer(new Emotion(sp, ani));
			}
		} else if (c.equals("teleport")) {
			sp = game.getSprite((short) num(s, 1));
			if (sp != null) {
				game.disappearAni = new Animate();
				game.disappearAni.readFile("/sys/disappear.av", "/sys/pics", 0);
				game.disappearAni.setPosition(sp.xPosition, sp.yPosition);
				sp.visible = false;
				// Game reads id, x, y, dir and [5], the walk flag of a new sprite.
				game.loadSpriteData = new short[] { sp.id, (short) num(s, 2), (short) num(s, 3), (short) num(s, 4), 0, 0 };
				waitFor = new int[] { TELEPORTED };
				game.disappearIng = true;
				game.teleport = true;
				game.allowAppear = true;
			}
		} else if (c.equals("appear")) {
			game.loadAni = new Animate();
			game.loadAni.readFile("/sys/appear.av", "/sys/pics", 0);
			game.loadAni.setPosition(num(s, 2), num(s, 3));
			game.loadSpriteData = new short[] { (short) num(s, 1), (short) num(s, 2), (short) num(s, 3), (short) num(s, 4), (short) num(s, 5) };
			waitFor = new int[] { 4 };
		} else if (c.equals("bossflash")) {
			// Type 1 ends with the effect (5), type 3 and a missing boss at once (9).
			waitFor = new int[] { 9, 5, 4 };
			game.bossFlash((short) num(s, 1), num(s, 2));
		} else if (c.equals("relive")) {
			waitFor = new int[] { 10 };
			game.reliveRoleId(num(s, 1));
		} else if (c.equals("fly")) {
			sp = GameData.teamRoles[GameData.firstRoleIndex];
			if (num(s, 1) == 1) {
				waitFor = new int[] { 109 };
				sp.startFly(sp.xPosition, sp.yPosition, sp.currentDirect);
			} else {
				// As the landing key does (GameController).
				waitFor = new int[] { 110 };
				sp.ani.setAct(9);
				sp.ani.setFrame(0);
				Game.isChangePeopleing = true;
			}
		} else if (c.equals("task")) {
			Task.addTask(num(s, 1));
		} else if (c.equals("taskdone")) {
			Task.finishedTask(num(s, 1));
		} else if (c.equals("join")) {
			sp = game.getSprite((short) num(s, 1));
			if (sp != null) {
				GameData.addTeamRole(sp, null);
				// Members other than the leader follow hidden.
				if (sp.spriteType != 1)
					sp.visible = false;
			} else {
				GameData.addTeamRole(num(s, 1), null);
			}
		} else if (c.equals("leave")) {
			sp = game.getTeamMemberRole((short) num(s, 1));
			if (sp != null) {
				GameData.removeTeamRole(sp.id);
				if (game.spriteLayer != null) {
					game.spriteLayer.removeSprite(sp);
					game.spriteLayer.sortSprite();
					game.spriteLayer.clearDeleted();
				}
			}
		} else if (c.equals("item")) {
			if (num(s, 2) > 0)
				Item.addItemToBag(num(s, 1), num(s, 2));
			else
				Item.removeItem(num(s, 1), -num(s, 2));
		} else if (c.equals("money")) {
			GameData.addMoney(num(s, 1));
		} else if (c.equals("equip")) {
			GameData.addEquipToBag(num(s, 1), s.length > 2 ? num(s, 2) : -1);
		} else if (c.equals("skill") || c.equals("forget")) {
			sp = game.getTeamMemberRole((short) num(s, 1));
			if (sp != null) {
				if (c.equals("skill"))
					GameData.addSkill(sp, num(s, 2), num(s, 3));
				else
					GameData.removeSkill(sp, num(s, 2));
			}
		} else if (c.equals("roleother")) {
			sp = game.getTeamMemberRole((short) num(s, 1));
			if (sp != null)
				GameData.changeSpriteData(sp, num(s, 2) == 0);
		} else if (c.equals("rename")) {
			short index = GameData.getRoleNumberIndex(num(s, 1));
			if (index >= 0) {
				GameData.roleNames[index] = word(s, 2);
				// Kept in the save, which renames the role again on loading.
				GameData.changeName = MyTools.addToStringArr2(GameData.changeName, new String[] { word(s, 1), word(s, 2) });
				// A member who joined in this scene is in the team but not on the map.
				sp = game.getTeamMemberRole((short) num(s, 1));
				if (sp == null)
					sp = game.getSprite((short) num(s, 1));
				if (sp != null)
					sp.name = word(s, 2);
			}
		} else if (c.equals("phase")) {
			GameData.phase = (byte) num(s, 1);
		} else if (c.equals("finish")) {
			GameData.addFinishedEvent(num(s, 1));
		} else if (c.equals("unfinish")) {
			GameData.addNoFinishedEvent(num(s, 1));
		} else if (c.equals("liveback")) {
			GameData.liveBackScene = (short) num(s, 1);
			GameData.liveBackPos = (byte) num(s, 2);
		} else if (c.equals("guide")) {
			Game.inHeadLeader = num(s, 1) != 0;
		} else if (c.equals("goto")) {
			jump(word(s, 1));
		} else if (c.equals("if")) {
			if (word(s, 1).equals(answer))
				jump(word(s, 2));
		} else if (c.equals("end")) {
			endEvent();
		}
	}

	/** Debug: the event areas and exits, in map coordinates. */
	public void paintEventBlock(Graphics g) {
		for (int i = 0; events != null && i < events.length; i++) {
			if (events[i].area != null && events[i].area.length >= 4) {
				// Auto red, manual green, jump blue.
				g.setColor(events[i].type == 1 ? 0xff0000 : events[i].type == 2 ? 0x00ff00 : 0x0000ff);
				g.drawRect(events[i].area[0], events[i].area[1], events[i].area[2], events[i].area[3]);
			}
		}
		g.setColor(0xffff00);
		for (int i = 0; changeAreas != null && i < changeAreas.length; i++) {
			if (changeAreas[i] != null && changeAreas[i].length >= 4)
				g.drawRect(changeAreas[i][0], changeAreas[i][1], changeAreas[i][2], changeAreas[i][3]);
		}
	}

	/** Map view: each exit with the name of the scene it leads to, in map coordinates. */
	public void paintComeAndGoNote(Graphics g) {
		for (int i = 0; changeAreas != null && i < changeAreas.length; i++) {
			short[] a = changeAreas[i];
			if (a == null || a.length < 6)
				continue;
			g.setColor(0xffe25c);
			g.drawRect(a[0], a[1], a[2], a[3]);
			short index = GameData.getSceneNumberIndex(a[4]);
			if (index >= 0 && GameData.sceneName[index] != null)
				Tools.drawFontWithShadow(g, GameData.sceneName[index], a[0] + a[2] / 2, a[1] + a[3] / 2,
						0xffe25c, 0x793f1d, Graphics.HCENTER | Graphics.BOTTOM);
		}
	}
}
