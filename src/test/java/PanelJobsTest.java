import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

/**
 * The jobs of the system panel, driven as the host drives them: each test begins a new
 * game behind the copy-protection check, opens the panel with the left soft key on the map and
 * works it with keys.
 */
public class PanelJobsTest {
	private static final int LS = Key.LEFT_SOFT, RS = Key.RIGHT_SOFT;

	/**
	 * A new game standing on the map, begun from the title as the menu begins it after the check,
	 * with some pieces in the bag as boxes and shops give them: the level-5 sword and a second
	 * of the worn one, clothes, and a jewel that fits only the second role.
	 */
	@Before
	public void newGame() {
		Emu.newGame();
		waitOnMap();
		GameData.addEquipToBag(1, 1);
		GameData.addEquipToBag(7, 1);
		GameData.addEquipToBag(3, 1);
		GameData.addEquipToBag(6, 1);
	}

	/** On the map with no panel and no message open, for a while. */
	private static void waitOnMap() {
		Emu.onMap();
		Emu.until(new Emu.Cond() {
			public boolean ok() {
				return Emu.game().gameState == 0 && !SceneCanvas.self.showMeg;
			}
		});
		Emu.sleep(300);
	}

	private static SystemPan pan() {
		return Emu.game().systemPan;
	}

	private static MySprite role(int i) {
		return SystemPan.roles[i];
	}

	/** Presses a key; returns the alert it raised (null for none) once that alert has gone. */
	private static String key(int action) {
		Emu.key(action);
		String[] alert = (String[]) Emu.field(SceneCanvas.class, SceneCanvas.self, "alertStr");
		Emu.until(new Emu.Cond() {
			public boolean ok() {
				return !SceneCanvas.self.showAlert;
			}
		});
		Emu.sleep(100);
		return alert != null ? alert[0] : null;
	}

	/** From the map: the left soft key, then icon n of the nine. */
	private static void open(int n) {
		key(LS);
		for (int i = 0; i < n; i++) {
			key(5);
		}
		key(8);
	}

	@Test
	public void menuOfNineIcons() {
		key(LS);
		assertEquals(1, Emu.game().gameState);
		assertEquals(1, SystemPan.opState);
		key(2); // from the first icon round to the last: system
		key(8);
		assertEquals(8, SystemPan.opState);
		key(RS);
		key(2); // achievements
		Task.openAutoCheckTask = false;
		assertEquals("片头阶段暂不能进入", key(8));
		assertEquals(1, SystemPan.opState);
		Task.openAutoCheckTask = true;
		key(8);
		assertEquals(9, SystemPan.opState);
		key(RS);
		key(2);
		key(2);
		key(2);
		key(2); // combos
		Tgcc[] tgcc = role(0).tgcc;
		role(0).tgcc = null;
		assertEquals("暂无连技", key(8));
		role(0).tgcc = tgcc;
		key(8);
		assertEquals(11, SystemPan.opState);
		key(RS);
		key(RS);
		assertEquals(0, Emu.game().gameState);
		assertNull(pan());
		// The touch icon of the map's bar opens it as well.
		Emu.until(new Emu.Cond() {
			public boolean ok() {
				return MyTools.touchAreaOfLeftSoft != null;
			}
		});
		int[] a = MyTools.touchAreaOfLeftSoft;
		SceneCanvas.self.pointerPressed(a[0] + a[2] / 2, a[1] + a[3] / 2);
		SceneCanvas.self.pointerReleased(a[0] + a[2] / 2, a[1] + a[3] / 2);
		Emu.sleep(200);
		assertEquals(1, Emu.game().gameState);
		assertEquals(1, SystemPan.opState);
	}

	@Test
	public void statusAndRoles() {
		open(0);
		assertEquals(2, SystemPan.opState);
		key(35);
		assertEquals(1, SystemPan.roleIndex);
		key(35);
		assertEquals(0, SystemPan.roleIndex);
		key(42);
		assertEquals(1, SystemPan.roleIndex);
		key(RS);
		assertEquals(1, SystemPan.opState);
		assertEquals(0, SystemPan.roleIndex);
	}

	@Test
	public void attributePoints() {
		open(0);
		key(8);
		assertEquals(10, SystemPan.opState);
		int[] s = role(0).statusData;
		assertEquals(5, s[29]);
		key(8);
		assertEquals("请触摸左右图标加减修为点", Emu.message());
		key(8);
		key(5);
		key(5); // row 0: two
		key(6);
		key(5);
		key(5);
		key(2); // row 1: one
		key(8);
		assertEquals(2, s[24]);
		assertEquals(1, s[25]);
		assertEquals(2, s[29]);
		key(1);
		key(5);
		key(5);
		key(5); // no more than the points left
		assertEquals(2, pan().getAddPiont());
		key(RS);
		assertEquals(2, SystemPan.opState);
	}

	@Test
	public void equipment() {
		open(1);
		assertEquals(4, SystemPan.opState);
		assertEquals(3, SystemPan.viewTag);
		Equip worn = role(0).equip[0];
		assertEquals(1, worn.number);
		key(8);
		assertEquals(4, SystemPan.viewTag);
		ScrollPan list = pan().bagEquipPans[0];
		assertEquals(3, list.getSize()); // the worn piece, then the bag's two swords
		key(48);
		assertEquals("按“" + MySprite.PR_NAME[2] + "”排序完成", key(48));
		assertEquals(7, GameData.realEquipInBag[0][0].number); // the stronger sword first
		// info of the worn piece: its holes
		key(8);
		key(6);
		key(8);
		assertEquals(5, SystemPan.viewTag);
		assertEquals(worn.addData.length, SystemPan.equipHolePan.getSize());
		key(RS);
		// the level-5 sword is refused
		key(6);
		key(8);
		key(8);
		assertEquals("抱歉，穿戴条件不够", Emu.message());
		key(8);
		assertSame(worn, role(0).equip[0]);
		// wear the bag's sword: the old one goes to the bag
		key(6);
		Equip other = list.getSelectedItemEquip();
		key(8);
		key(8);
		assertSame(other, role(0).equip[0]);
		assertTrue(java.util.Arrays.asList(GameData.realEquipInBag[0]).contains(worn));
		// sell the old one
		pick(list, worn);
		key(8);
		key(6);
		key(6);
		key(8);
		assertEquals("出售该装备将获得银两50，是否出售？", Emu.message());
		assertEquals("获得银两50", key(8));
		assertEquals(1050, GameData.money);
		assertFalse(java.util.Arrays.asList(GameData.realEquipInBag[0]).contains(worn));
		// take off the worn one
		pick(list, null);
		key(8);
		key(8);
		assertNull(role(0).equip[0]);
		assertTrue(java.util.Arrays.asList(GameData.realEquipInBag[0]).contains(other));
		// the jewel in the bag fits only the second role
		key(RS);
		key(1);
		assertEquals("包中无适用" + Equip.equipTypeNames[5], key(8));
		assertEquals(3, SystemPan.viewTag);
	}

	/** Moves down a list of equipment to a piece (null: the worn one). */
	private static void pick(ScrollPan pan, Equip eq) {
		for (int i = 0; i < pan.getSize() && pan.getSelectedItemEquip() != eq; i++) {
			key(6);
		}
		assertSame(eq, pan.getSelectedItemEquip());
	}

	@Test
	public void skillLevelUp() {
		open(2);
		assertEquals(3, SystemPan.opState);
		Skill sk = role(0).skill[0];
		assertEquals(1, sk.level);
		assertEquals(1, Item.getItemCount(101));
		key(8);
		assertEquals(2, sk.level);
		assertEquals(0, Item.getItemCount(101));
		assertTrue(Emu.message().startsWith("升级或学习成功！"));
		key(8);
		key(8);
		assertEquals("条件不足，需要：|" + Item.itemLib[Item.getItemNumberIndex(102)] + "（无）", Emu.message());
		key(8);
		sk.level = sk.maxLevel;
		key(8);
		assertEquals("已达最高重", Emu.message());
		key(8);
		key(35);
		assertEquals(1, SystemPan.roleIndex);
		key(RS);
		assertEquals(1, SystemPan.opState);
	}

	@Test
	public void comboMoves() {
		open(3);
		assertEquals(11, SystemPan.opState);
		Tgcc t = role(0).tgcc[0];
		assertEquals(2, t.skillCount);
		key(8);
		assertEquals(21, SystemPan.viewTag);
		assertEquals("设置下一招", key(8));
		assertEquals(1, t.skillNumArr[0]);
		assertEquals(1, SystemPan.index_tgccSkill);
		key(RS);
		assertEquals("请将该连技招式设置完", Emu.message());
		key(8);
		assertEquals(11, SystemPan.opState);
		key(8);
		key(8);
		assertEquals(1, t.skillNumArr[1]);
		assertTrue(t.isSeted);
		// the second role has learnt no attack move
		key(35);
		key(8);
		assertEquals("未习得技能", Emu.message());
		key(8);
		key(RS);
		assertEquals(1, SystemPan.opState);
	}

	@Test
	public void goods() {
		open(4);
		assertEquals(5, SystemPan.opState);
		key(8);
		assertEquals(8, SystemPan.viewTag);
		assertEquals(1, pan().itemPans.getSelectedGoods().number);
		// use the HP potion on the first role, at full HP
		key(8);
		key(8);
		assertEquals(11, SystemPan.viewTag);
		assertEquals("当前人物" + MySprite.PR_NAME[0] + "已达到最大值", key(8));
		assertEquals(5, Item.getItemCount(1));
		role(0).statusData[3] -= 150;
		int hp = role(0).statusData[3];
		key(8);
		key(8);
		key(8);
		assertEquals(hp + 100, role(0).statusData[3]);
		assertEquals(4, Item.getItemCount(1));
		// a pill for all, with the second role at full: the first is healed and the pill is used up
		Item.addItemToBag(3, 1);
		hp = role(0).statusData[3];
		Emu.locked(() -> GameData.useItem(new MySprite[] { role(0), role(1) }, 3));
		assertTrue(role(0).statusData[3] > hp);
		assertEquals(0, Item.getItemCount(3));
		Emu.until(() -> !SceneCanvas.self.showAlert);
		// sell the rest
		key(8);
		key(6);
		key(8);
		assertEquals("出售该道具获取银两40，是否出售？", Emu.message());
		assertEquals("获得银两40", key(8));
		assertEquals(0, Item.getItemCount(1));
		assertEquals(1040, GameData.money);
		// equip the clothes from the bag
		key(RS);
		key(5);
		key(8);
		assertEquals(7, SystemPan.viewTag);
		Equip clothes = GameData.realEquipInBag[2][0];
		pick(pan().goodsEquipPans, clothes);
		key(8);
		key(8);
		assertEquals(10, SystemPan.viewTag);
		key(8);
		assertSame(clothes, role(0).equip[2]);
		assertEquals(7, SystemPan.viewTag);
		// the jewel is the second role's
		pick(pan().goodsEquipPans, GameData.realEquipInBag[5][0]);
		key(8);
		key(8);
		key(8);
		assertEquals("该装备仅适用于：" + role(1).name, Emu.message());
		key(8);
		assertNull(role(0).equip[5]);
	}

	@Test
	public void beasts() {
		open(5);
		assertEquals(6, SystemPan.opState);
		assertEquals(18, SystemPan.viewTag);
		Emu.sleep(200);
		assertNotNull(SystemPan.infoText); // the beast's note, drawn
		key(35);
		assertEquals(1, SystemPan.roleIndex);
		Emu.sleep(200);
		assertNotNull(SystemPan.infoText);
		key(RS);
		assertEquals(1, SystemPan.opState);
	}

	@Test
	public void tasksAndAchievements() {
		Task.addTask(1); // the chief's errand, taken
		open(1); // the equipment page first: it loads part of the task page's pictures
		key(RS);
		for (int i = 1; i < 6; i++) {
			key(5);
		}
		key(8);
		assertEquals(7, SystemPan.opState);
		assertEquals("无任务", key(8)); // no main task
		key(5);
		assertEquals("村长的委托", pan().taskPan.getSelectedItemName());
		Emu.sleep(200);
		key(8);
		assertEquals(24, SystemPan.viewTag);
		assertNotNull(SystemPan.infoText);
		key(RS);
		key(RS);
		key(5);
		key(8);
		assertEquals(9, SystemPan.opState);
		assertEquals("初入江湖", pan().taskPan.getSelectedItemName());
		Emu.sleep(200);
		key(8);
		assertEquals(24, SystemPan.viewTag);
		key(RS);
		key(RS);
		assertEquals(1, SystemPan.opState);
	}

	/** A key for the panel after the panel is gone hands the game back to the map. */
	@Test
	public void keyWithNoPanelReturnsToTheMap() {
		Emu.locked(() -> {
			Emu.game().gameState = Game.GAME_STATUS;
			Emu.game().systemPan = null;
		});
		key(8);
		assertEquals(Game.GAME_WALK, Emu.game().gameState);
	}

	@Test
	public void systemList() {
		open(8);
		assertEquals(8, SystemPan.opState);
		assertEquals(12, SystemPan.viewTag);
		// an empty slot cannot be loaded
		key(6);
		key(8);
		assertEquals(16, SystemPan.viewTag);
		key(1); // the third slot, never saved
		assertEquals("没有存档数据", key(8));
		key(RS);
		// the second slot is a purchase, refused
		key(1);
		key(8);
		assertEquals(15, SystemPan.viewTag);
		key(6);
		key(8);
		assertEquals(6, Emu.game().gameState);
		key(RS);
		assertEquals(1, Emu.game().gameState);
		assertNull(GameData.rmsInfo[1]);
		// sound settings
		key(RS);
		key(6);
		key(6);
		key(8);
		assertEquals(13, SystemPan.viewTag);
		int v = Config.musicVolumn;
		key(2);
		assertEquals(Math.max(0, v - 10), Config.musicVolumn);
		key(RS);
		// help
		key(6);
		key(8);
		assertEquals(14, SystemPan.viewTag);
		assertEquals("基本操作", SystemPan.listPan.getSelectedItemName());
		key(8);
		assertEquals(17, SystemPan.viewTag);
		key(RS);
		key(RS);
		// back to the title
		key(6);
		key(6);
		key(6);
		key(6);
		key(8);
		assertEquals("确定返回到标题？", Emu.message());
		key(8);
		assertEquals(3, SceneCanvas.state);
	}

	/** The done mark of the panel: a game saved here loads again as it was. */
	@Test
	public void savedGameLoadsAgain() {
		open(8);
		key(8);
		key(8); // slot 1
		Emu.until(new Emu.Cond() {
			public boolean ok() {
				return pan().loading == null;
			}
		});
		assertNotNull(GameData.rmsInfo[0]);
		int scene = GameData.sceneNum;
		String team = ids(GameData.teamRoles);
		String bag = bag();
		int money = GameData.money;
		// play on a little
		GameData.money += 500;
		Item.removeItem(1);
		key(RS);
		key(6);
		key(8);
		key(8);
		waitOnMap();
		assertEquals(scene, GameData.sceneNum);
		assertEquals(team, ids(GameData.teamRoles));
		assertEquals(bag, bag());
		assertEquals(money, GameData.money);
	}

	private static String ids(MySprite[] roles) {
		StringBuffer b = new StringBuffer();
		for (int i = 0; i < roles.length; i++) {
			b.append(roles[i].id).append(' ');
		}
		return b.toString();
	}

	private static String bag() {
		StringBuffer b = new StringBuffer();
		for (int i = 0; i < GameData.itemsInBag.length; i++) {
			b.append(GameData.itemsInBag[i].number).append('x').append(GameData.itemsInBag[i].amount).append(' ');
		}
		for (int i = 0; i < GameData.realEquipInBag.length; i++) {
			for (int j = 0; GameData.realEquipInBag[i] != null && j < GameData.realEquipInBag[i].length; j++) {
				b.append('e').append(GameData.realEquipInBag[i][j].number).append(' ');
			}
		}
		return b.toString();
	}
}
