/*
 * Holds the whole game state in static fields and moves it between text data files, live sprites
 * and RMS save slots. New games go through readNewGameData, which builds the team from the team
 * file, while saved games go through continueGame, which first calls load so that loadSpriteData
 * can reuse the saved role snapshots in roleDatas instead of the file defaults. Sprites and their
 * RoleData snapshots share the same status, skill and equipment arrays, so updateRoleData mostly
 * re-links references and re-clamps HP and MP. A save slot holds one record: a header of date,
 * play time, an optional thumbnail, leader name and level, then the body written by
 * getBytesFromData. getDataFromBytes must read that body field for field in the same order.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * Every member is static, so there is one game state per running program, and clearData resets it
 * between games.
 */
public final class GameData {
	/**
	 * Story progress byte; it is the first value in every save body, and readNewGameData resets it
	 * to 1.
	 */
	static byte phase = 1;// 记录当前剧情进度
	/**
	 * Followers advance an animation frame only on ticks where SceneCanvas.threadStep % frameStep
	 * is 0, so the value 2 animates them on every other tick.
	 */
	static byte frameStep = 2;// 1,速度最快，正常速度
	/**
	 * Spacing budget between team members; updateTeamArrSpace divides it by the walking speed to
	 * get the stride in followCoord entries.
	 */
	static byte teamSpace = 26;
	/**
	 * Stride into the leader's followCoord history. It stays 0 until updateTeamArrSpace runs, and
	 * until then every follower reads coords[0] and stands on the leader.
	 */
	static byte teamArrSpace = 0;

	/**
	 * Needs readSceneData and readGlobalData to have run, because defaultTeamIds, role names and
	 * role bodies come from them.
	 */
	public static void readNewGameData() {
		try {
			Equip.readEquipData();
			Skill.readSkillData();
			Item.readItemData();
			Task.initSuccessTask();
			// Falls back to a one-member team of role 1 when the game settings gave no
			// defaultTeamIds.
			if (defaultTeamIds == null) {
				defaultTeamIds = new byte[] { 1 };
			}
			firstRoleIndex = 0;
			String teamFile = Tools.readUTFFile(FILE_TEAM);
			int ableValueOfScore = 0;
			// Assumes the i-th default id became teamRoles[i]; addTeamRole appends in call order,
			// so this holds while the ids are distinct.
			for (byte i = 0; defaultTeamIds != null && i < defaultTeamIds.length; i++) {
				addTeamRole(defaultTeamIds[i], teamFile);
				if (teamRoles != null && teamRoles[i] != null) {
					if (teamRoles[i].battleRole) {
						// Slots 3 and 5 hold current HP and MP, as the clamping in updateRoleData
						// shows; filling them to the shown maxima starts a new game at full
						// strength.
						teamRoles[i].statusData[3] = teamRoles[i]
								.getShowTotalHPMax();
						teamRoles[i].statusData[5] = teamRoles[i]
								.getShowTotalMPMax();
						String roleStr = Tools.getSubString(teamFile, "role"
								+ defaultTeamIds[i] + ":", "role"
								+ defaultTeamIds[i] + "end");
						getRoleBattleData(teamRoles[i], roleStr);
						// The ability total adds HP max, MP max, attack and defence for each
						// battle role; for example, 500 + 200 + 80 + 60 gives 840 for one member.
						ableValueOfScore += teamRoles[i].getShowTotalHPMax();
						ableValueOfScore += teamRoles[i].getShowTotalMPMax();
						ableValueOfScore += teamRoles[i].getShowTotalAtk();
						ableValueOfScore += teamRoles[i].getShowTotalDef();
					}
				}
			}
			// maxAbleValueOfScore only ever rises here and in updateRoleData, so the best team
			// strength reached stays in the score.
			if (ableValueOfScore > maxAbleValueOfScore) {
				maxAbleValueOfScore = ableValueOfScore;
			}
			// Only the leading member gets canFly, and the same is done after a save is loaded.
			if (teamRoles != null && teamRoles[firstRoleIndex] != null) {
				teamRoles[firstRoleIndex].canFly = true;
			}

			phase = 1;
			// Each "number=count" line in the itemBag block becomes a pair, with [0] the item
			// number and [1] the amount handed to Item.addItemToBag.
			short[][] teamItems = Tools.getShortLineArrEx2(teamFile,
					"itemBag:", "end", "=");
			for (int i = 0; teamItems != null && i < teamItems.length; i++) {
				Item.addItemToBag(teamItems[i][0], teamItems[i][1]);
			}
			// The equipBag block has one row per equipment type. With no block, the bag becomes
			// one empty row per type, so later code can index it by type.
			short[][] equipIndexInBag = Tools.getShortLineArrEx2(teamFile,
					"equipBag:", "end", "=");
			if (equipIndexInBag != null) {
				realEquipInBag = createRealEquipInBag(equipIndexInBag);
			} else {
				realEquipInBag = new Equip[Equip.equipTypeNames.length][];
			}

			money = Tools.getIntProperty(teamFile, "money");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Item, skill and equipment tables are loaded before load(), because the loader builds Equip
	 * objects and checks numbers against Equip.getEqNumberIndex.
	 */
	public static void continueGame(byte loadIndex) {
		try {
			Equip.readEquipData();
			Skill.readSkillData();
			Item.readItemData();
			firstRoleIndex = 0;
			// load fills teamIds and roleDatas. addTeamRole then reaches loadSpriteData, which
			// finds each id in roleDatas and takes the saved status and gear instead of the file
			// defaults.
			GameData.load(loadIndex);

			// 读取战斗人物属性
			String teamFile = Tools.readUTFFile(FILE_TEAM);
			// Unlike a new game, current HP and MP are not refilled here; they come back exactly
			// as saved in statusData.
			for (byte i = 0; teamIds != null && i < teamIds.length; i++) {
				addTeamRole(teamIds[i], teamFile);
				if (teamRoles != null && teamRoles[i] != null) {
					if (teamRoles[i].battleRole) {
						String roleStr = Tools.getSubString(teamFile, "role"
								+ teamIds[i] + ":", "role" + teamIds[i]
								+ "end");
						getRoleBattleData(teamRoles[i], roleStr);
					}
				}
			}

			if (teamRoles != null && teamRoles[firstRoleIndex] != null) {
				teamRoles[firstRoleIndex].canFly = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only the battle animation path is read from the role block; a null block leaves
	 * battleAniPath untouched.
	 */
	public static void getRoleBattleData(MySprite sprite, String roleStr) {
		if (roleStr != null) {
			try {
				sprite.battleAniPath = Tools.getStrProperty(roleStr,
						"battleAni");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Loads the shared lookup tables lazily, and each one only while it is still null, so repeated
	 * calls cost nothing until clearData nulls them.
	 */
	public static void readGlobalData() {
		if (roleNumbers == null) {
			// Each tab-separated row of role.txt holds number, name, body file and face file; rows
			// shorter than four columns leave the missing entries null.
			String[][] roleData = Tools.getStrLineArrEx2(Tools
					.readUTFFile("/bin/role.txt"), "role:", "roleEnd", null,
					"\t");
			if (roleData != null) {
				roleNumbers = new short[roleData.length];
				roleNames = new String[roleData.length];
				roleBodys = new String[roleData.length];
				roleFaces = new String[roleData.length];
				for (int i = 0; i < roleData.length; i++) {
					if (roleData[i] != null) {
						roleNumbers[i] = Tools.str2short(roleData[i][0]);
						if (roleData[i].length > 1) {
							roleNames[i] = roleData[i][1];
						}
						if (roleData[i].length > 2) {
							roleBodys[i] = roleData[i][2];
						}
						if (roleData[i].length > 3) {
							roleFaces[i] = roleData[i][3];
						}
					}
				}
			}
		}
		if (emotions == null) {
			emotions = Tools.getStrLineArrEx2(Tools.readUTFFile("/data/emotion.txt"), "em:", "emEnd", null);
		}
		if (tips == null) {
			tips = Tools.getStrLineArrEx(Tools.readUTFFile("/data/tips.txt"), "tip:", "end", "=");
		}
	}

	/**
	 * Each scene number in SceneNum gets its change areas from the block "S<num>A:" to
	 * "S<num>AEnd" and its arrival positions from "S<num>P:" to "S<num>PEnd"; for example, scene
	 * 12 reads "S12A:" through "S12AEnd".
	 */
	public static void getSceneChangeLib() {
		if (allSceneConnect == null) {
			String sceneChangeLib = Tools.readUTFFile("/bin/sceneChange.txt");
			allSceneConnect = Tools.getShortLineArrEx2(sceneChangeLib,
					"Connect:", "ConnectEnd", "=");
			allChangeSceneNum = Tools.getShortArrProperty(sceneChangeLib,
					"SceneNum");
			if (allChangeSceneNum != null) {
				allSceneChangeArea = new short[allChangeSceneNum.length][][];
				allScenefirstRolePosDir = new short[allChangeSceneNum.length][][];
				for (short i = 0; i < allChangeSceneNum.length; i++) {
					allSceneChangeArea[i] = Tools
							.getShortLineArrEx2(sceneChangeLib, "S"
									+ allChangeSceneNum[i] + "A:", "S"
									+ allChangeSceneNum[i] + "AEnd", "=");
					allScenefirstRolePosDir[i] = Tools.getShortLineArrEx2(
							sceneChangeLib, "S" + allChangeSceneNum[i] + "P:",
							"S" + allChangeSceneNum[i] + "PEnd", "=");
				}
			}
		}
	}

	/**
	 * Returns the index into allChangeSceneNum, or -1 when sceneNum is 0 or negative or unknown.
	 * The loop does not stop at a hit, so the last matching entry wins if a number is listed
	 * twice.
	 */
	public static short getChangeSceneNumberIndex(int sceneNum) {
		short index = -1;
		for (int i = 0; sceneNum > 0 && allChangeSceneNum != null
				&& i < allChangeSceneNum.length; i++) {
			if (allChangeSceneNum[i] == sceneNum) {
				index = (short) i;
			}
		}
		return index;
	}

	public static void readSceneData() {
		// 读取游戏设置
		if (sceneName == null) {
			// Loads only while sceneName is null, and reads the game settings before scene.txt
			// because the battle map and music tables decide below which optional scene columns
			// get kept.
			String gameSetText = Tools.readUTFFile("/data/gameset.txt");
			defaultScene = Tools.getShortArrProperty(gameSetText, "default");
			defaultChapter = Tools.getByteProperty(gameSetText,
					"defaultChapter");
			defaultAutoEvent = Tools.getByteProperty(gameSetText,
					"defaultAutoEvent");
			defaultTeamIds = Tools.getByteArrProperty(gameSetText,
					"defaultTeamIds");
			BATTLE_MUSIC = Tools.getStrProperty(gameSetText, "inbattle");
			BATTLE_WIN = Tools.getStrProperty(gameSetText, "win");
			BATTLE_LOSE = Tools.getStrProperty(gameSetText, "lose");
			// 读取音乐库
			allSceneMusic = Tools.getStrLineArrEx(gameSetText, "music:",
					"end", "\t", null);

			// 读取战斗背景图片
			allBattleMap = Tools.getStrLineArrEx2(gameSetText, "battleMap:",
					"end", null, "\t");

			liveBackScene = Tools.getShortProperty(gameSetText, "liveBackScene");
			liveBackPos = Tools.getByteProperty(gameSetText, "liveBackPos");

			// Special scene and position go straight into Game's static fields rather than into
			// this class.
			Game.specialScene = Tools.getShortProperty(gameSetText,
					"specialScene");
			Game.specialPos = Tools.getByteProperty(gameSetText,
					"specialPos");
			debugEnemyCount = Tools.getByteProperty(gameSetText,
					"debugEnemyCount");

			// 读取场景信息
			String[][] allSceneData = Tools.getStrLineArrEx2(Tools
					.readUTFFile("/bin/scene.txt"), "data:", "dataEnd", null,
					"\t");
			if (allSceneData != null) {
				// The per-scene arrays are rebuilt by appending one element per row, so they are
				// reset first to keep a reload from doubling them.
				sceneNumbers = null;
				sceneName = null;
				sceneBgCor = null;
				sceneFilepath = null;
				allowFly = null;
				battleBgNo = null;
				musicNo = null;
				naturalEffect = null;
				sceneEnemyCountArr = null;

				int len = allSceneData.length;
				// sceneBuilding is sized up front and indexed by row, unlike the appended arrays,
				// so its entries always line up with sceneNumbers.
				sceneBuilding = new String[len];
				for (short i = 0; i < allSceneData.length; i++) {
					sceneNumbers = Tools.addToShortArr(sceneNumbers, Tools
							.str2int(allSceneData[i][0]));
					sceneName = Tools.addToStrArr(sceneName, allSceneData[i][1]);
					sceneBgCor = Tools.addToIntArr(sceneBgCor, Tools
							.str2int(allSceneData[i][2]));
					sceneFilepath = Tools.addToStrArr(sceneFilepath,
							allSceneData[i][3]);
					// A building column of "-1" or "0" means no building, and the entry stays
					// null.
					if (!allSceneData[i][4].equals("-1")
							&& !allSceneData[i][4].equals("0")) {
						sceneBuilding[i] = allSceneData[i][4];
					}

					// Optional columns are appended only when a row has them, so allowFly,
					// battleBgNo, musicNo, naturalEffect and sceneEnemyCountArr line up with scene
					// indexes only if every earlier row has that column too.
					if (allSceneData[i].length >= 6) {
						allowFly = Tools.addToByteArr(allowFly, Tools
								.str2byte(allSceneData[i][5]));
					}
					// Battle background numbers are kept only when the battleMap table exists, and
					// music numbers only when the music table exists.
					if (allSceneData[i].length >= 7 && allBattleMap != null) {
						battleBgNo = Tools.addToByteArr(battleBgNo, Tools
								.str2byte(allSceneData[i][6]));
					}
					if (allSceneData[i].length >= 8 && allSceneMusic != null) {
						musicNo = Tools.addToByteArr(musicNo, Tools
								.str2byte(allSceneData[i][7]));
					}
					if (allSceneData[i].length >= 9) {
						naturalEffect = Tools.addToByteArr(naturalEffect, Tools
								.str2byte(allSceneData[i][8]));
					}
					if (allSceneData[i].length >= 10) {
						sceneEnemyCountArr = Tools.addToByteArr(
								sceneEnemyCountArr, Tools
										.str2byte(allSceneData[i][9]));
					}
				}
			}
		}
	}

	/**
	 * When the role already has the skill, only its level changes, so no duplicate is added. Both
	 * paths re-register the role through updateRoleData.
	 */
	public static void addSkill(MySprite sprite, int skillNum, int lv) {
		int skillIndex = haveSkill(sprite.skill, skillNum);
		if (skillIndex < 0) {
			Skill skill = new Skill(skillNum);
			skill.level = (byte) lv;
			sprite.skill = addToSkillArr(sprite.skill, skill);
			updateRoleData(new MySprite[] { sprite });
		} else {
			sprite.skill[skillIndex].level = (byte) lv;
			updateRoleData(new MySprite[] { sprite });
		}
	}

	/**
	 * haveSkill returns -1 when the skill is absent, and then nothing changes.
	 */
	public static void removeSkill(MySprite sprite, int skillNum) {
		short removeIndex = haveSkill(sprite.skill, skillNum);
		if (removeIndex >= 0) {
			sprite.skill = removeOneFromSkillArr(sprite.skill, removeIndex);
			updateRoleData(new MySprite[] { sprite });
		}
	}

	/**
	 * Equip.eqPosArr is 1-based, so an item whose position is 3 goes into bag row 2. Unknown
	 * equipment numbers are ignored.
	 */
	public static void addEquipToBag(int equipNum, int equipRank) {
		Equip.readEquipData();
		short equipNumberIndex = Equip.getEqNumberIndex(equipNum);
		if (equipNumberIndex >= 0) {
			if (realEquipInBag == null) {
				realEquipInBag = new Equip[Equip.equipTypeNames.length][];
			}
			Equip equip = new Equip(equipNum, equipRank);
			realEquipInBag[Equip.eqPosArr[equipNumberIndex] - 1] = addToEquipArr(
					realEquipInBag[Equip.eqPosArr[equipNumberIndex] - 1],
					equip);
		}
	}

	/**
	 * Adds an existing Equip object, keeping its rank and other state. Unlike the number-based
	 * overload, it does not load the equipment table first.
	 */
	public static void addEquipToBag(Equip add) {
		if (add != null) {
			short equipNumberIndex = Equip.getEqNumberIndex(add.number);
			if (equipNumberIndex >= 0) {
				if (realEquipInBag == null) {
					realEquipInBag = new Equip[Equip.equipTypeNames.length][];
				}
				realEquipInBag[Equip.eqPosArr[equipNumberIndex] - 1] = addToEquipArr(
						realEquipInBag[Equip.eqPosArr[equipNumberIndex] - 1],
						add);
			}
		}
	}

	/**
	 * One snapshot per battle role id. The arrays are shared with the sprites, so changes made on
	 * a sprite show in its snapshot without copying.
	 */
	static RoleData[] roleDatas = null;
	static int money = 0; // 金钱
	static int score = 0; // 积分

	/**
	 * Highest team ability total seen. getScoreTotal adds a tenth of it to the score.
	 */
	static int maxAbleValueOfScore = 0;

	static byte defaultAutoEvent = 0, defaultChapter = 0; // 默认事件id,章节id
	static byte autoEventNo = 0;
	static short liveBackScene; // 复活后场景
	static byte liveBackPos; // 复活后位置

	static Task[] tasks = null;

	/**
	 * Matches by object identity, not by id.
	 */
	public static boolean roleInTeam(MyLayer role) {
		for (byte i = 0; teamRoles != null && i < teamRoles.length; i++) {
			if (role == teamRoles[i]) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Matches by role id and returns the team sprite, or null.
	 */
	public static MySprite roleInTeam(int id) {
		for (byte i = 0; teamRoles != null && i < teamRoles.length; i++) {
			if (id == teamRoles[i].id) {
				return teamRoles[i];
			}
		}
		return null;
	}

	/**
	 * Battle.changeValue receives the current value, the shown maximum and the amount. The alert
	 * shows the requested amount, not what was actually gained.
	 */
	public static void addHP(MySprite targetRole, int addAmount) {
		if (targetRole.battleRole) {
			targetRole.statusData[3] = Battle.changeValue(
					targetRole.statusData[3], targetRole.getShowTotalHPMax(),
					addAmount);
			SceneCanvas.self.showAlert(MySprite.PR_NAME[0] + "+" + addAmount,
					true);
		}
	}

	public static void addMP(MySprite targetRole, int addAmount) {
		if (targetRole.battleRole) {
			targetRole.statusData[5] = Battle.changeValue(
					targetRole.statusData[5], targetRole.getShowTotalMPMax(),
					addAmount);
			SceneCanvas.self.showAlert(MySprite.PR_NAME[1] + "+" + addAmount,
					true);
		}
	}

	/**
	 * Returns a refusal message for the player, or null when the item may be used. Only
	 * single-range, single-target items on a battle role are checked, and only the first target.
	 */
	public static String isAllowUseItem(MySprite[] targetRole, int itemNum) {
		Item.readItemData();
		int itemCount = Item.getItemCount(itemNum);
		short itemNumberIndex = Item.getItemNumberIndex(itemNum);
		if (itemNumberIndex >= 0 && itemCount > 0) {
			if (Item.getRange(itemNum) == 1 && Item.getTarget(itemNum) == 1
					&& targetRole[0].battleRole) {
				// 判断角色能否适用该道具
				int[] type = Item.getUseType(itemNum);
				if (type[0] == 5) {
					if (targetRole[0].statusData[3] <= 0) {
						return "抱歉，死亡者不可用该技能书";
					} else if (haveSkill(targetRole[0].skill, type[1]) >= 0) {
						return "抱歉，此人物已习得该技能";
					}
				} else if (type[0] == 4) {
					if (targetRole[0].statusData[3] > 0) {
						return "抱歉，活人不可用该道具";
					}
				} else {
					if (targetRole[0].statusData[3] <= 0) {
						return "抱歉，死亡者不可用该道具";
					}
				}
			}
		}
		return null;
	}

	/**
	 * A refusal below leaves the remaining targets untouched. When no earlier target was served, it
	 * skips updateRoleData and item removal, so a refused use costs nothing.
	 */
	public static void useItem(MySprite[] targetRole, int itemNum) {
		// Item tables are loaded first because the count, index, use type and run-out flag all
		// come from them.
		Item.readItemData();
		short itemCount = Item.getItemCount(itemNum);
		short itemNumberIndex = Item.getItemNumberIndex(itemNum);
		if (itemNumberIndex >= 0 && itemCount > 0) {
			int[] usetype = Item.getUseType(itemNum);
			boolean used = false;
			byte k;
			for (k = 0; k < targetRole.length; k++) {
				// 当前对象为战斗人物，或道具使用对象不限
				if (targetRole[k].battleRole
						|| Item.getTarget(itemNum) != 1) {
					// -----------恢复体力类道具----------。
					if (usetype[0] == 1 || usetype[0] == 10) {
						// Types 1 and 10 restore HP. Dead targets and targets already at HP max
						// stop the loop with an alert.
						if (targetRole[k].statusData[3] <= 0) {
							SceneCanvas.self.showAlert("道具使用无效，死亡者不可用该道具", true, false, 110);
							break;
						} else if (targetRole[k].statusData[3] >= targetRole[k].getShowTotalHPMax()) {
							SceneCanvas.self.showAlert("当前人物" + MySprite.PR_NAME[0]
									+ "已达到最大值", true);
							break;
						}
						int addValue = usetype[1];// 体力值
						// Type 10 restores a percentage plus a flat amount; with HP max 500,
						// usetype[1] 20 and usetype[2] 30, it adds 500 * 20 / 100 + 30 = 130.
						if (usetype[0] == 10) {
							addValue = targetRole[k].getShowTotalHPMax()
									* usetype[1] / 100 + usetype[2];
						}
						addHP(targetRole[k], addValue);
					} // -----------恢复体力类道具 end----------。
					// -----------恢复内力类道具----------。
					else if (usetype[0] == 2 || usetype[0] == 11) {
						// Types 2 and 11 mirror the HP branch for MP; a dead target is still
						// refused by its HP in slot 3.
						if (targetRole[k].statusData[3] <= 0) {
							SceneCanvas.self.showAlert("道具使用无效，死亡者不可用该道具", true, false, 110);
							break;
						} else if (targetRole[k].statusData[5] >= targetRole[k].getShowTotalMPMax()) {
							SceneCanvas.self.showAlert("当前人物"
									+ MySprite.PR_NAME[1] + "已达到最大值", true);
							break;
						}
						int addValue = usetype[1];// 内力值
						if (usetype[0] == 11) {
							addValue = targetRole[k].getShowTotalMPMax()
									* usetype[1] / 100 + usetype[2];
						}
						addMP(targetRole[k], addValue);
					} // -----------恢复内力类道具 end-----------。
					// -----------恢复体力内力类道具----------。
					else if (usetype[0] == 3 || usetype[0] == 12) {
						// Types 3 and 12 restore both. The use is refused only when HP and MP are
						// both already full.
						if (targetRole[k].statusData[3] <= 0) {
							SceneCanvas.self.showAlert("道具使用无效，死亡者不可用该道具", true, false, 110);
							break;
						} else if (targetRole[k].statusData[5] >= targetRole[k].getShowTotalMPMax()
								&& targetRole[k].statusData[3] >= targetRole[k].getShowTotalHPMax()) {
							SceneCanvas.self.showAlert("当前人物"
									+ MySprite.PR_NAME[0] + ","
									+ MySprite.PR_NAME[1] + "均已达到最大值", true);
							break;
						}
						int addValue1 = usetype[1];// 体力值
						int addValue2 = usetype[2];// 内力值
						if (usetype[0] == 12) {
							addValue1 = targetRole[k].getShowTotalHPMax()
									* usetype[1] / 100;
							addValue2 = targetRole[k].getShowTotalMPMax()
									* usetype[1] / 100;
						}
						addHP(targetRole[k], addValue1);
						addMP(targetRole[k], addValue2);
					} // -----------恢复体力内力类道具 end-----------。
					// -----------复活道具----------。
					else if (usetype[0] == 4) {
						// Type 4 revives. Only targets at 0 HP or less qualify.
						if (targetRole[k].statusData[3] > 0) {
							SceneCanvas.self.showAlert("道具使用无效，活人不可用该道具", true, false, 110);
							break;
						}
						// Revival sets HP to a percentage of max; with max 500 and usetype[1] 50,
						// HP becomes 250, and anything over 100 percent is cut back to max.
						targetRole[k].statusData[3] = targetRole[k]
								.getShowTotalHPMax()
								* usetype[1]
								/ 100;
						int max = targetRole[k].getShowTotalHPMax();
						if (targetRole[k].statusData[3] > max) {
							targetRole[k].statusData[3] = max;
						}
						SceneCanvas.self.showAlert("人物复活", true);
					} // -----------复活道具 end-----------。
					// -----------学习武功----------。
					else if (usetype[0] == 5) {
						// Type 5 teaches the skill usetype[1] at level 0; it stops silently for a
						// dead target or one that already knows the skill.
						if (targetRole[k].statusData[3] <= 0) {
							break;
						}
						if (haveSkill(targetRole[k].skill, usetype[1]) >= 0) {
							break;
						}
						addSkill(targetRole[k], usetype[1], 0);
						SceneCanvas.self.showAlert("习得“"
								+ Skill.getName(usetype[1]) + "”", true);
					}// -----------学习武功 end-----------。
					// -----------玩家属性改变----------。
					else if (usetype[0] == 6) {
						// Type 6 adds usetype[1] to the free points in slot 29.
						if (targetRole[k].statusData[3] <= 0) {
							break;
						}
						int add = usetype[1];
						targetRole[k].statusData[29] += add;// 加点值
						SceneCanvas.self.showAlert("加" + MySprite.PR_NAME[12]
								+ add, true);
					}// -----------玩家属性改变 end-----------。
					// -----------玩家洗髓改变----------。
					else if (usetype[0] == 8) {
						if (targetRole[k].statusData[3] <= 0) {
							break;
						}
						// Type 8 moves the points in slots 24 to 28 back into slot 29; for
						// example, 3 + 2 + 0 + 1 + 4 gives 10 free points, and the five slots
						// become 0.
						int add = targetRole[k].statusData[24];
						add += targetRole[k].statusData[25];
						add += targetRole[k].statusData[26];
						add += targetRole[k].statusData[27];
						add += targetRole[k].statusData[28];
						targetRole[k].statusData[29] += add;// 加点值
						targetRole[k].statusData[28] = targetRole[k].statusData[27] = targetRole[k].statusData[26] = targetRole[k].statusData[25] = targetRole[k].statusData[24] = 0;
						SceneCanvas.self.showAlert("洗髓成功，获得" + add + "点"
								+ MySprite.PR_NAME[12], true, false, 110);
					}// -----------玩家洗髓改变
					// end-----------。
					used = true;
				}
			}
			if (!used && k < targetRole.length) {
				return;
			}
			updateRoleData(targetRole);
			// The item is used up only when its run-out flag is 1; other items stay in the bag
			// after use.
			if (Item.itemRunOut[itemNumberIndex] == 1) {
				Item.removeItem(itemNum, 1);
			}
		}
	}

	/**
	 * Counts bag entries with this equipment number across all type rows; equipment worn by roles
	 * is not counted.
	 */
	public static int getEquipCount(int equipNum) {
		int equipCount = 0;
		for (int i = 0; realEquipInBag != null && i < realEquipInBag.length; i++) {
			for (int j = 0; realEquipInBag[i] != null
					&& j < realEquipInBag[i].length; j++) {
				if (realEquipInBag[i][j] != null
						&& realEquipInBag[i][j].number == equipNum) {
					equipCount++;
				}
			}
		}
		return equipCount;
	}

	/**
	 * Takes at most the first three team members, and only battle roles; returns null instead of
	 * an empty array when none qualify.
	 */
	public static MySprite[] getBattleTeam() {
		Vector vc = new Vector();
		MySprite[] battleTeamRoles = null;
		for (byte i = 0; i < 3 && i < teamRoles.length; i++) {
			if (teamRoles[i].battleRole) {
				vc.addElement(teamRoles[i]);
			}
		}
		if (vc.size() > 0) {
			battleTeamRoles = new MySprite[vc.size()];
			vc.copyInto(battleTeamRoles);
		}
		return battleTeamRoles;
	}

	/**
	 * Ids of 0 or below are ignored, and an id is stored once at most.
	 */
	public static void addFinishedEvent(int eventId) {
		if (eventId > 0 && !Tools.intArrContain(finishedEvent, eventId)) {
			finishedEvent = Tools.addToIntArr(finishedEvent, eventId);
		}
	}

	/**
	 * Marks an event as not finished again by removing its id.
	 */
	public static void addNoFinishedEvent(int eventId) {
		if (eventId > 0 && Tools.intArrContain(finishedEvent, eventId)) {
			finishedEvent = Tools.removeNumberFromIntArr(finishedEvent, eventId);
		}
	}

	public static boolean isFinishedEvent(int eventId) {
		return Tools.intArrContain(finishedEvent, eventId);
	}

	/**
	 * Ids of the current team in join order. The save writes them as a byte count followed by the
	 * raw bytes.
	 */
	static byte[] teamIds; // 记录参战人物id数组

	/**
	 * Builds a sprite from the role table and then loads its battle data. Returns null for unknown
	 * ids and on any error.
	 */
	public static MySprite getSpriteById(int id, String teamFile) {
		try {
			MySprite returnSprite = null;
			short roleNumberIndex = getRoleNumberIndex(id);
			if (roleNumberIndex >= 0) {
				String body = roleBodys[roleNumberIndex];
				// Bodies ending in ".av", in any letter case, are animations. The last readFile
				// argument is 1 when the role has a block in the team file and 0 otherwise.
				if (body != null && body.toLowerCase().endsWith(".av")) {
					if (teamFile == null)
						teamFile = Tools.readUTFFile(FILE_TEAM);
					String content = Tools.getSubString(teamFile, "role" + id
							+ ":", "role" + id + "end");
					Animate ani = new Animate();
					// A body without "/" is a bare file name, resolved under /role with pictures
					// in /role/pics; a body with a path keeps it, with pictures in "pics".
					if (body != null && body.indexOf("/") < 0) {
						if (content != null) {
							ani.readFile("/role/" + body, "/role/pics", 1);
						} else {
							ani.readFile("/role/" + body, "/role/pics", 0);
						}
					} else {
						if (content != null) {
							ani.readFile(body, "pics", 1);
						} else {
							ani.readFile(body, "pics", 0);
						}
					}
					returnSprite = new MySprite(ani);
				} else {
					// Other bodies are single images fetched through Pool, again prefixed with
					// /role when only a file name is given.
					if (body != null && body.indexOf("/") < 0) {
						body = "/role/" + body;
					}
					returnSprite = new MySprite(Pool.getImageFromPool(body, 0),
							body);
				}
				// Every new sprite starts with direction 0 and layer type 1, and takes its name
				// and face from the role table.
				returnSprite.changeDirect(0);
				returnSprite.id = (short) id;
				returnSprite.name = roleNames[roleNumberIndex];
				returnSprite.face = roleFaces[roleNumberIndex];
				returnSprite.layerType = 1;

				loadSpriteData(returnSprite, teamFile);
			}
			return returnSprite;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Calls readGlobalData first, so the role table loads on demand. Ids of 0 or below give -1,
	 * and the first match wins.
	 */
	public static short getRoleNumberIndex(int roleNumber) {
		readGlobalData();
		short index = -1;
		for (short i = 0; roleNumber > 0 && roleNumbers != null
				&& i < roleNumbers.length; i++) {
			if (roleNumbers[i] == roleNumber) {
				index = i;
				break;
			}
		}
		return index;
	}

	/**
	 * Unlike the role lookup, this loads nothing itself; it returns -1 until readSceneData has
	 * filled sceneNumbers.
	 */
	public static short getSceneNumberIndex(int sceneNumber) {
		short index = -1;
		for (short i = 0; sceneNumber > 0 && sceneNumbers != null
				&& i < sceneNumbers.length; i++) {
			if (sceneNumbers[i] == sceneNumber) {
				index = i;
				break;
			}
		}
		return index;
	}

	/**
	 * A role counts as a battle role only when the team file has a "role<id>:" to "role<id>end"
	 * block. Otherwise it becomes a plain NPC with just its face set.
	 */
	public static void loadSpriteData(MySprite sprite, String teamFile) {
		try {
			if (teamFile == null) {
				teamFile = Tools.readUTFFile(FILE_TEAM);
			}
			String content = Tools.getSubString(teamFile, "role" + sprite.id
					+ ":", "role" + sprite.id + "end");

			if (content != null) {
				sprite.battleRole = true;
				// A saved snapshot takes priority over the file, so after load the sprite gets the
				// saved arrays by reference.
				RoleData roleData = getRoleDataById(sprite.id);
				if (roleData == null) {
					int[] status = Tools.getIntLineArrEx(content, "baseInfo:",
							"end", "=");
					// baseInfo values are copied into a fresh array of MySprite.statusLen, so
					// slots the file does not list start at 0; the file may not list more than
					// statusLen values.
					sprite.statusData = new int[MySprite.statusLen];
					System.arraycopy(status, 0, sprite.statusData, 0,
							status.length);
					int[] lvUpData = Tools.getIntLineArrEx(content,
							"lvUPAdd:", "end", "=");
					if (lvUpData != null) {
						sprite.lvUpAddData = new int[MySprite.lvUpAddDataLen];
						System.arraycopy(lvUpData, 0, sprite.lvUpAddData, 0,
								lvUpData.length);
					}

					Skill.readSkillData();
					// Every skill whose series type [0] equals this role id, or equals 4, is
					// granted at level 0 before the listed skills.
					for (byte i = 0; Skill.skNumArr != null
							&& i < Skill.skNumArr.length; i++) {
						short skillNum = Skill.skNumArr[i];
						byte[] curSeries = Skill.getSeriesType(skillNum);
						if (sprite.id == curSeries[0]
								|| curSeries[0] == 4) {
							addSkill(sprite, skillNum, 0);
						}
					}
					// The listed skills then go through addSkill at level 1, which raises any
					// skill already granted above instead of adding it twice.
					short[] mySkill = Tools.getShortArrProperty(content,
							"skill");
					loadSpriteSkills(sprite, mySkill);
					short[] myEquip = Tools.getShortLineArrEx(content,
							"equip:", "end", "=");
					byte[] myEquipRank = Tools.getByteLineArrEx(content,
							"equipRank:", "end", "=");
					sprite.equip = loadSpriteEquips(myEquip, myEquipRank);

					// Each tgcc entry gets a numbered name and adds to the score through addScore
					// type 10, which adds the tgcc number times 100.
					byte[] myGtcc = Tools.getByteArrProperty(content, "tgcc");
					if (myGtcc != null) {
						sprite.tgcc = new Tgcc[myGtcc.length];
						for (byte i = 0; i < myGtcc.length; i++) {
							sprite.tgcc[i] = new Tgcc(myGtcc[i]);
							sprite.tgcc[i].name = "连技" + (i + 1);
							addScore(10, myGtcc[i], 0);
						}
					}

					// Animal data is loaded only for this scan and cleared again right after.
					Animal.readInitData();
					for (byte k = 0; Animal.haveRoleId != null
							&& k < Animal.haveRoleId.length; k++) {
						if (sprite.id == Animal.haveRoleId[k]) {
							Animal.addAnimal(sprite, Animal.numArr[k]);
						}
					}
					Animal.clearData();
					// Role id 1 is the main role; every other battle role is typed as an NPC.
					if (sprite.id == 1) {
						sprite.spriteType = MySprite.SPTYPE_MAINROLE;
					} else {
						sprite.spriteType = MySprite.SPTYPE_NPC;
					}
				} else {
					sprite.statusData = roleData.statusData;
					sprite.lvUpAddData = roleData.lvUpAddData;
					sprite.skill = roleData.skill;
					sprite.equip = roleData.equip;
					sprite.tgcc = roleData.tgcc;
					sprite.animal = roleData.animal;
					if (sprite.id == 1) {
						sprite.spriteType = MySprite.SPTYPE_MAINROLE;
					} else {
						sprite.spriteType = MySprite.SPTYPE_NPC;
					}
				}

				// The worn-equipment array is padded to one slot per equipment type, so code may
				// index it by type even when the file listed fewer.
				if (sprite.equip == null) {
					sprite.equip = new Equip[Equip.equipTypeNames.length];
				} else if (sprite.equip.length < Equip.equipTypeNames.length) {
					Equip[] tmp = new Equip[Equip.equipTypeNames.length];
					System
							.arraycopy(sprite.equip, 0, tmp, 0,
									sprite.equip.length);
					sprite.equip = null;
					sprite.equip = tmp;
				}
				short roleNumberIndex = getRoleNumberIndex(sprite.id);
				if (roleNumberIndex >= 0) {
					sprite.face = roleFaces[roleNumberIndex];
				}
				// updateRoleData creates or refreshes this role's snapshot and refreshes the
				// ability total.
				updateRoleData(new MySprite[] { sprite });
			} else {
				short roleNumberIndex = getRoleNumberIndex(sprite.id);
				if (roleNumberIndex >= 0) {
					sprite.face = roleFaces[roleNumberIndex];
				}
				sprite.battleRole = false;
				sprite.spriteType = MySprite.SPTYPE_NPC;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Rebuilds the sprite from its normal block when isback is true, and from its "role<id>other:"
	 * block otherwise. Saved snapshots are ignored here, and updateRoleData then points the
	 * snapshot at the new arrays.
	 */
	public static void changeSpriteData(MySprite sprite, boolean isback) {
		try {
			String teamFile = Tools.readUTFFile(FILE_TEAM);
			String content;
			if (isback) {
				content = Tools.getSubString(teamFile,
						"role" + sprite.id + ":", "role" + sprite.id + "end");
			} else {
				content = Tools.getSubString(teamFile, "role" + sprite.id
						+ "other:", "role" + sprite.id + "otherend");
			}
			if (content != null) {
				sprite.battleRole = true;
				int[] status = Tools.getIntLineArrEx(content,
						"baseInfo:", "end", "=");
				sprite.statusData = new int[MySprite.statusLen];
				System.arraycopy(status, 0, sprite.statusData, 0, status.length);
				int[] lvUpData = Tools.getIntLineArrEx(content, "lvUPAdd:",
						"end", "=");
				if (lvUpData != null) {
					sprite.lvUpAddData = new int[MySprite.lvUpAddDataLen];
					System.arraycopy(lvUpData, 0, sprite.lvUpAddData, 0,
							lvUpData.length);
				}

				Skill.readSkillData();
				for (byte i = 0; Skill.skNumArr != null
						&& i < Skill.skNumArr.length; i++) {
					short skillNum = Skill.skNumArr[i];
					byte[] curSeries = Skill.getSeriesType(skillNum);
					if (sprite.id == curSeries[0] || curSeries[0] == 4) {
						addSkill(sprite, skillNum, 0);
					}
				}
				short[] mySkill = Tools.getShortArrProperty(content, "skill");
				loadSpriteSkills(sprite, mySkill);
				short[] myEquip = Tools.getShortLineArrEx(content, "equip:",
						"end", "=");
				byte[] myEquipRank = Tools.getByteLineArrEx(content,
						"equipRank:", "end", "=");
				sprite.equip = loadSpriteEquips(myEquip, myEquipRank);

				byte[] myGtcc = Tools.getByteArrProperty(content, "tgcc");
				if (myGtcc != null) {
					sprite.tgcc = new Tgcc[myGtcc.length];
					for (byte i = 0; i < myGtcc.length; i++) {
						sprite.tgcc[i] = new Tgcc(myGtcc[i]);
						sprite.tgcc[i].name = "连技" + (i + 1);
						addScore(10, myGtcc[i], 0);
					}
				}
				Animal.readInitData();
				for (byte k = 0; Animal.haveRoleId != null
						&& k < Animal.haveRoleId.length; k++) {
					if (sprite.id == Animal.haveRoleId[k]) {
						Animal.addAnimal(sprite, Animal.numArr[k]);
					}
				}
				Animal.clearData();
				if (sprite.id == 1) {
					sprite.spriteType = MySprite.SPTYPE_MAINROLE;
				} else {
					sprite.spriteType = MySprite.SPTYPE_NPC;
				}

				if (sprite.equip == null) {
					sprite.equip = new Equip[Equip.equipTypeNames.length];
				} else if (sprite.equip.length < Equip.equipTypeNames.length) {
					Equip[] tmp = new Equip[Equip.equipTypeNames.length];
					System
							.arraycopy(sprite.equip, 0, tmp, 0,
									sprite.equip.length);
					sprite.equip = null;
					sprite.equip = tmp;
				}
				updateRoleData(new MySprite[] { sprite });
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// **********************************************************
	// 加入团队人物
	// **********************************************************
	public static void addTeamRole(int id, String teamFile) {
		// Builds the sprite from its id first; an unknown id gives null, and the other overload
		// then does nothing.
		addTeamRole(getSpriteById(id, teamFile), teamFile);
	}

	/**
	 * Team membership is by id, so adding a second sprite with the same id leaves the team
	 * unchanged, while the steps after the check still run for that sprite.
	 */
	public static void addTeamRole(MySprite sprite, String teamFile) {
		if (sprite != null) {
			boolean isContain = false;
			try {

				for (byte i = 0; teamRoles != null && i < teamRoles.length; i++) {
					if (teamRoles[i].id == sprite.id) {
						isContain = true;
						break;
					}
				}
				if (!isContain) {
					if (teamRoles == null) {
						teamRoles = new MySprite[1];
					} else {
						MySprite[] temp = new MySprite[teamRoles.length + 1];
						System.arraycopy(teamRoles, 0, temp, 0,
								teamRoles.length);
						teamRoles = temp;
					}
					teamRoles[teamRoles.length - 1] = sprite;
				}
				// Sprites that arrive without status data get loaded here, so the team never holds
				// a battle role without stats.
				if (sprite.statusData == null) {
					loadSpriteData(sprite, teamFile);
				}

				// Team members stop wandering and stop taking their own moves; from here on
				// updateTeamPosition places them.
				sprite.stopAutoMove();
				sprite.canMove = false;
				// The leader's followCoord trail is created on first use and refreshed after that,
				// because follower positions are read from it.
				if (teamRoles[firstRoleIndex].followCoord == null) {
					teamRoles[firstRoleIndex].initFollowCoord();
				} else {
					teamRoles[firstRoleIndex].updateFollowCoord();
				}
				updateTeamPosition();
				// teamIds gets each id once, which keeps the save's team list free of duplicates.
				if (!Tools.intArrContain(teamIds, sprite.id)) {
					teamIds = Tools.addToByteArr(teamIds, sprite.id);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Snapshots the role's data before removing it, so its stats and gear survive leaving the
	 * team.
	 */
	public static void removeTeamRole(short roleId) {
		for (byte i = 0; i < teamRoles.length; i++) {
			if (teamRoles[i].id == roleId) {
				updateRoleData(new MySprite[] { teamRoles[i] });
				removeTeamRole(teamRoles[i]);
				break;
			}
		}
	}

	/**
	 * Shifts the later members one place left over the removed one, then drops the last slot.
	 */
	public static void removeTeamRole(MySprite sprite) {
		boolean found = false;
		byte i;
		for (i = 0; teamRoles != null && i < teamRoles.length; i++) {
			if (found) {
				if (i < (teamRoles.length - 1)) {
					teamRoles[i] = teamRoles[i + 1];
				} else {
					teamRoles[i] = null;
				}
			} else if (teamRoles[i] == sprite) {
				if (i < (teamRoles.length - 1)) {
					teamRoles[i] = teamRoles[i + 1];
					found = true;
				}
			}
		}
		MySprite[] tmp = new MySprite[teamRoles.length - 1];
		System.arraycopy(teamRoles, 0, tmp, 0, teamRoles.length - 1);
		teamRoles = tmp;
		if (teamRoles.length >= 1 && teamRoles[firstRoleIndex] != null) {
			teamRoles[firstRoleIndex].updateFollowCoord();
		}
		// The id also leaves teamIds; only the first matching entry is removed.
		for (i = 0; i < teamIds.length; i++) {
			if (teamIds[i] == sprite.id) {
				teamIds = Tools.removeOneFromByteArr(teamIds, i);
				break;
			}
		}
	}

	/**
	 * Places the n-th follower, counting from 0, at followCoord[(n + 1) * teamArrSpace]; with a
	 * stride of 7, the first follower uses entry 7 and the second entry 14.
	 */
	public static void updateTeamPosition() {
		int index;
		index = 0;
		short[][] coords = teamRoles[firstRoleIndex].followCoord;
		for (byte i = 0; coords != null && teamRoles != null
				&& i < teamRoles.length; i++) {
			if (i != firstRoleIndex) {
				teamRoles[i].xPosition = coords[(index + 1) * teamArrSpace][0];
				teamRoles[i].yPosition = coords[(index + 1) * teamArrSpace][1];
				teamRoles[i].changeDirect(coords[(index + 1) * teamArrSpace][2]);
				if (SceneCanvas.self != null && SceneCanvas.self.threadStep % frameStep == 0) {
					teamRoles[i].nextFrame(true);
				}
				index++;
			}
		}
	}

	/**
	 * Order matters: the other modules clear first, and GameData.clearData comes after the game
	 * and item data, because it still reads teamRoles[firstRoleIndex].
	 */
	public static void clearAllData() {
		Animal.clearData();
		Equip.clearData();
		Task.clearData();
		Skill.clearData();

		MyTools.updataOffSet();
		MyTools.clearNumImg();
		MyTools.img_scrollBar1 = null;

		SceneCanvas.self.game.clearData();
		Item.clearData();
		GameData.clearData();

		SystemPan.isShowShop = false;
		SystemPanController.isRightKeySys = false;

		// Only when Config.isClearPool is set are cached images and the file-existence caches
		// dropped too.
		if (Config.isClearPool) {
			Pool.clearAll();
			Tools.notExistFileNameVC = null;
			Tools.existFileNameVC = null;
			MyTools.clearNumImg();
			SystemPan.clearStaticImg();
		}

	}

	/**
	 * Needs a non-empty team, because the leader's sky and crossing flags are reset before
	 * teamRoles is nulled.
	 */
	public static void clearData() {
		PushObject.pos_PushObject = null;
		PushObject.okPushObject = null;

		defaultScene = null;
		roleScenePosition = null;
		Door.openedDoor = null;
		Switch.openedSwitch = null;
		openedBox = null;
		killedBossRoleId = null;
		finishedEvent = null;
		teamIds = null;
		teamRoles[firstRoleIndex].inSky = false;
		teamRoles[firstRoleIndex].canCrossBlock = false;
		teamRoles[firstRoleIndex].canCrossEvent = false;
		teamRoles = null;

		itemsInBag = null;
		spriteAct = null;
		maxAbleValueOfScore = score = money = 0;
		roleDatas = null;
		tasks = null;
		realEquipInBag = null;
		defaultChapter = defaultAutoEvent = autoEventNo = 0;
		roleNumbers = null;
		allChangeSceneNum = null;
		sceneNumbers = null;
		allSceneMusic = null;
		tips = null;
		roleFaces = null;
		roleBodys = null;
		roleNames = null;

		sceneBuilding = null;
		sceneFilepath = null;
		sceneName = null;
		sceneBgCor = null;
		naturalEffect = null;
		musicNo = null;
		battleBgNo = null;
		allowFly = null;
		spriteAct = null;

		allSceneConnect = null;
		allScenefirstRolePosDir = null;
		allSceneChangeArea = null;
		allBattleMap = null;
		emotions = null;
		changeName = null;
		thumbRgb = null;
		// Both storage limits go back to equipMaxBoxSum.
		itemBoxSum = equipBoxSum = equipMaxBoxSum;
	}

	/**
	 * Ceiling division of teamSpace by speed, with speed required to be non-zero; speed 4 gives 26
	 * / 4 = 6 with remainder 2, so the stride is 7, and speed 2 gives exactly 13.
	 */
	public static void updateTeamArrSpace(byte speed) {
		byte div = (byte) (teamSpace / speed);
		byte space;
		if ((byte) (teamSpace % speed) > 0) {
			space = (byte) (div + 1);
		} else {
			space = div;
		}
		teamArrSpace = space;
	}

	/**
	 * For each battle role: clamp current HP and MP to the shown maxima, then point its snapshot
	 * at the sprite's arrays, creating a snapshot when none exists.
	 */
	public static void updateRoleData(MySprite[] sprite) {
		boolean found = false;
		byte i;
		for (byte j = 0; sprite != null && j < sprite.length; j++) {
			if (sprite[j].battleRole) {
				i = 0;
				found = false;
				while (roleDatas != null && i < roleDatas.length) {
					if (roleDatas[i].id == sprite[j].id) {
						found = true;
						if (sprite[j].statusData[3] > sprite[j]
								.getShowTotalHPMax()) {
							sprite[j].statusData[3] = sprite[j]
									.getShowTotalHPMax();
						}
						if (sprite[j].statusData[5] > sprite[j]
								.getShowTotalMPMax()) {
							sprite[j].statusData[5] = sprite[j]
									.getShowTotalMPMax();
						}
						roleDatas[i].statusData = sprite[j].statusData;
						roleDatas[i].lvUpAddData = sprite[j].lvUpAddData;
						roleDatas[i].skill = sprite[j].skill;
						roleDatas[i].equip = sprite[j].equip;
						roleDatas[i].tgcc = sprite[j].tgcc;
						roleDatas[i].animal = sprite[j].animal;
						break;
					}
					i++;
				}
				// Only ids above 0 get a new snapshot.
				if (!found && sprite[j].id > 0) {
					if (roleDatas == null) {
						roleDatas = new RoleData[1];
					} else {
						RoleData[] tmp = new RoleData[roleDatas.length + 1];
						System.arraycopy(roleDatas, 0, tmp, 0, roleDatas.length);
						roleDatas = tmp;
					}
					roleDatas[roleDatas.length - 1] = new RoleData();
					roleDatas[roleDatas.length - 1].id = sprite[j].id;
					if (sprite[j].statusData[3] > sprite[j].getShowTotalHPMax()) {
						sprite[j].statusData[3] = sprite[j].getShowTotalHPMax();
					}
					if (sprite[j].statusData[5] > sprite[j].getShowTotalMPMax()) {
						sprite[j].statusData[5] = sprite[j].getShowTotalMPMax();
					}
					roleDatas[roleDatas.length - 1].statusData = sprite[j].statusData;
					roleDatas[roleDatas.length - 1].lvUpAddData = sprite[j].lvUpAddData;
					roleDatas[roleDatas.length - 1].skill = sprite[j].skill;
					roleDatas[roleDatas.length - 1].equip = sprite[j].equip;
					roleDatas[roleDatas.length - 1].tgcc = sprite[j].tgcc;
					roleDatas[roleDatas.length - 1].animal = sprite[j].animal;
					// Position and direction are copied only when a snapshot is created; after
					// that, only the leader's position is refreshed, at save time.
					roleDatas[roleDatas.length - 1].xPosition = sprite[j].xPosition;
					roleDatas[roleDatas.length - 1].yPosition = sprite[j].yPosition;
					roleDatas[roleDatas.length - 1].currentDirect = sprite[j].currentDirect;
				}
			}
		}
		// Recomputes the team ability total, HP max plus MP max plus attack plus defence over
		// battle roles, and keeps it only if it beats the best so far.
		int ableValueOfScore = 0;
		for (i = 0; teamRoles != null && i < teamRoles.length; i++) {
			if (teamRoles[i].battleRole) {
				ableValueOfScore += teamRoles[i].getShowTotalHPMax();
				ableValueOfScore += teamRoles[i].getShowTotalMPMax();
				ableValueOfScore += teamRoles[i].getShowTotalAtk();
				ableValueOfScore += teamRoles[i].getShowTotalDef();
			}
		}
		if (ableValueOfScore > maxAbleValueOfScore) {
			maxAbleValueOfScore = ableValueOfScore;
		}
	}

	/**
	 * The reverse of updateRoleData: points each matching team sprite back at a snapshot's arrays;
	 * non-battle roles are skipped.
	 */
	public static void updateTeamMemberData(RoleData[] roledata) {
		byte i;
		for (byte j = 0; roledata != null && j < roledata.length; j++) {
			i = 0;
			while (teamRoles != null && i < teamRoles.length) {
				if (teamRoles[i].id == roledata[j].id
						&& teamRoles[i].battleRole) {
					teamRoles[i].statusData = roledata[j].statusData;
					teamRoles[i].lvUpAddData = roledata[j].lvUpAddData;
					teamRoles[i].skill = roledata[j].skill;
					teamRoles[i].equip = roledata[j].equip;
					teamRoles[i].tgcc = roledata[j].tgcc;
					teamRoles[i].animal = roledata[j].animal;
					break;
				}
				i++;
			}
		}
	}

	/**
	 * Returns the snapshot for an id, or null; loadSpriteData relies on null to fall back to the
	 * team file.
	 */
	public static RoleData getRoleDataById(int id) {
		for (byte i = 0; roleDatas != null && i < roleDatas.length; i++) {
			if (roleDatas[i] != null) {
				if (roleDatas[i].id == id) {
					return roleDatas[i];
				}
			}
		}
		return null;
	}

	/**
	 * type 0 searches the bag and the role's worn gear, type 1 only the gear worn by roleId, and
	 * type 2 only the bag.
	 */
	public static boolean haveEquip(int roleId, int equipNum, byte type) {
		int i, j;
		if (type == 2 || type == 0) {
			for (i = 0; realEquipInBag != null && i < realEquipInBag.length; i++) {
				for (j = 0; realEquipInBag[i] != null
						&& j < realEquipInBag[i].length; j++) {
					if (realEquipInBag[i][j] != null
							&& realEquipInBag[i][j].number == equipNum) {
						return true;
					}
				}
			}
		}
		if (type == 1 || type == 0) {
			for (i = 0; teamRoles != null && i < teamRoles.length; i++) {
				if (teamRoles[i] != null && teamRoles[i].id == roleId
						&& teamRoles[i].equip != null) {
					if (haveEquip(teamRoles[i].equip, equipNum)) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Returns the array index of the skill, or -1 when absent; null entries are skipped.
	 */
	public static short haveSkill(Skill[] sk, int skillNum) {
		short i;
		for (i = 0; sk != null && i < sk.length; i++) {
			if (sk[i] != null && sk[i].number == skillNum) {
				return i;
			}
		}
		return -1;
	}

	public static boolean haveEquip(Equip[] eq, int eqNum) {
		for (short i = 0; eq != null && i < eq.length; i++) {
			if (eq[i] != null && eq[i].number == eqNum) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Searches the bag by per-object id, not by equipment number, and returns the stored instance
	 * itself.
	 */
	public static Equip getEquip(int id) {
		for (int i = 0; realEquipInBag != null && i < realEquipInBag.length; i++) {
			for (int j = 0; realEquipInBag[i] != null
					&& j < realEquipInBag[i].length; j++) {
				if (realEquipInBag[i][j] != null
						&& realEquipInBag[i][j].id == id) {
					return realEquipInBag[i][j];
				}
			}
		}
		return null;
	}

	/**
	 * Sums row lengths, so empty slots left for unknown numbers count as used.
	 */
	public static short getEquipSum() {
		short sum = 0;
		for (int i = 0; realEquipInBag != null && i < realEquipInBag.length; i++) {
			if (realEquipInBag[i] != null) {
				sum += realEquipInBag[i].length;
			}
		}
		return sum;
	}

	/**
	 * Each listed skill goes in at level 1, or is raised to level 1 if already known.
	 */
	public static void loadSpriteSkills(MySprite sprite, short[] skillnum) {
		if (skillnum != null) {
			for (byte i = 0; i < skillnum.length; i++) {
				addSkill(sprite, skillnum[i], 1);
			}
		} else {
			return;
		}
	}

	/**
	 * Returns null unless both lists exist with equal lengths. Slot i keeps equipment i, with
	 * number 0 or unknown numbers leaving a null slot.
	 */
	public static Equip[] loadSpriteEquips(short[] myEquip, byte[] myEquipRank) {
		Equip[] returnEquips = null;
		// 本人物有穿装备，即拥有的装备类别
		if (myEquip != null && myEquipRank != null
				&& myEquip.length == myEquipRank.length) {
			if (myEquip != null) {
				returnEquips = new Equip[myEquip.length];
				for (int i = 0; i < myEquip.length; i++) {
					short equipNumberIndex = Equip.getEqNumberIndex(myEquip[i]);
					if (myEquip[i] > 0 && equipNumberIndex >= 0) {
						returnEquips[i] = new Equip(myEquip[i], myEquipRank[i]);
					}
				}
			}
		}
		return returnEquips;
	}

	/**
	 * Every equipment built here starts at rank 1. Rows and lengths are cast to byte, so each must
	 * stay under 128.
	 */
	public static Equip[][] createRealEquipInBag(short[][] equipIndexInBag) {
		Equip[][] returnRealEquipInBag = null;
		if (equipIndexInBag != null) {
			byte bagLength = (byte) equipIndexInBag.length;
			returnRealEquipInBag = new Equip[bagLength][];
			for (int i = 0; i < bagLength; i++) {
				if (equipIndexInBag[i] != null) {
					byte equipInBagLength = (byte) equipIndexInBag[i].length;
					returnRealEquipInBag[i] = new Equip[equipInBagLength];
					for (int j = 0; j < equipInBagLength; j++) {
						short equipNumberIndex = Equip
								.getEqNumberIndex(equipIndexInBag[i][j]);
						if (equipNumberIndex >= 0) {
							returnRealEquipInBag[i][j] = new Equip(
									equipIndexInBag[i][j], 1);
						}
					}
				}
			}
		}
		return returnRealEquipInBag;
	}

	/**
	 * Always returns a new array one longer; a null input counts as empty.
	 */
	public static Equip[] addToEquipArr(Equip[] EquipArr, Equip addEquip) {
		Equip[] tmp;
		if (EquipArr == null) {
			tmp = new Equip[] { addEquip };
		} else {
			tmp = new Equip[EquipArr.length + 1];
			System.arraycopy(EquipArr, 0, tmp, 0, EquipArr.length);
			tmp[tmp.length - 1] = addEquip;
		}
		return tmp;
	}

	/**
	 * Shifts the input array in place before copying, so the caller must drop the old array. A
	 * one-element array always gives null, whatever the index.
	 */
	public static Equip[] removeOneFromEquipArr(Equip[] EquipArr, int index) {
		Equip[] tmp;
		if (EquipArr == null || EquipArr.length == 1) {
			return null;
		} else {
			for (int i = index; i < EquipArr.length - 1; i++) {
				EquipArr[i] = EquipArr[i + 1];
			}
			tmp = new Equip[EquipArr.length - 1];
			System.arraycopy(EquipArr, 0, tmp, 0, EquipArr.length - 1);
		}
		return tmp;
	}

	/**
	 * Finds the position by per-object id, then removes that position.
	 */
	public static Equip[] removeOneFromEquipArr(Equip[] EquipArr, Equip remove) {
		int removeIndex = -1;
		for (short i = 0; EquipArr != null && i < EquipArr.length; i++) {
			if (EquipArr[i].id == remove.id) {
				removeIndex = i;
				break;
			}
		}
		return removeOneFromEquipArr(EquipArr, removeIndex);
	}

	/**
	 * Same growth rule as addToEquipArr: a new array with the skill appended.
	 */
	public static Skill[] addToSkillArr(Skill[] skillArr, Skill addSkill) {
		Skill[] tmp;
		if (skillArr == null) {
			tmp = new Skill[] { addSkill };
		} else {
			tmp = new Skill[skillArr.length + 1];
			System.arraycopy(skillArr, 0, tmp, 0, skillArr.length);
			tmp[tmp.length - 1] = addSkill;
		}
		return tmp;
	}

	/**
	 * Same in-place shift and one-shorter copy as the equipment version; removing the only skill
	 * gives null.
	 */
	public static Skill[] removeOneFromSkillArr(Skill[] SkillArr, int index) {
		Skill[] tmp;
		if (SkillArr == null || SkillArr.length == 1) {
			return null;
		} else {
			for (int i = index; i < SkillArr.length - 1; i++) {
				SkillArr[i] = SkillArr[i + 1];
			}
			tmp = new Skill[SkillArr.length - 1];
			System.arraycopy(SkillArr, 0, tmp, 0, SkillArr.length - 1);
		}
		return tmp;
	}

	/* *********************Rms******************** */
	static String[] rmsStoreNames;// 主记录名
	/**
	 * One row per slot with {date, leader name, level text}, or null for an empty slot.
	 */
	static String[][] rmsInfo;// 记录信息
	/**
	 * One pixel array per slot, used only when useThumbRgb is set.
	 */
	static int[][] thumbRgb;// 游戏内用来显示进度缩略图
	/**
	 * Must have the same value when a slot is written and when it is read, because it decides
	 * whether the header holds the thumbnail block.
	 */
	static boolean useThumbRgb;// 是否使用截屏缩略图
	/**
	 * Saved and restored with the slot, near the end of the body.
	 */
	static int fp = 0;
	static int fp_battleUse;
	/**
	 * Current storage limits are saved per slot; clearData resets them to equipMaxBoxSum.
	 */
	static short equipBoxSum = 100, itemBoxSum = 100,
			equipMaxBoxSum = 100, itemMaxBoxSum = 100;// 存储格上限
	/**
	 * Thumbnail size in pixels, used both for capture and for drawing.
	 */
	static short thumbW = 64, thumbH = 64;
	static String smssave = "JianHun_Sms";
	static String movsave = "JianHun_Movie";
	static int experienceValue;// 经验值
	/**
	 * Horizontal scroll of the selected slot's text; 0 or below, it moves left one pixel per step.
	 */
	private static short rmsXOffset;
	/**
	 * Frame counter that holds the scroll at each end until it reaches 50.
	 */
	private static short rmsnoteDelay = 10;

	/**
	 * Slot i is named with a fixed prefix plus i + 1, so slot 0 is stored under the prefix
	 * followed by 1. Both branches build the same name.
	 */
	public static void createRmsNames(int count) {
		if (count > 0) {
			rmsStoreNames = new String[count];
			for (byte i = 0; i < rmsStoreNames.length; i++) {
				if (useThumbRgb) {
					rmsStoreNames[i] = "JianHun" + (i + 1);
				} else {
					rmsStoreNames[i] = "JianHun" + (i + 1);
				}
			}
		}
	}

	/**
	 * Must follow createRmsNames. It also allocates gameTime, which save and getRmsInfo write
	 * into.
	 */
	public static void updateRmsInfo() {
		rmsInfo = new String[rmsStoreNames.length][];
		gameTime = new long[rmsStoreNames.length];
		if (useThumbRgb) {
			thumbRgb = new int[rmsStoreNames.length][];
		}
		for (byte i = 0; i < rmsStoreNames.length; i++) {
			rmsInfo[i] = getRmsInfo(i);
		}
	}

	static long gameTime[];
	static long curGameTime;

	public static void drawRmsRecord(Graphics g, int selectIndex, int rmsX,
			int rmsY, int rmsW) {
		// With a row spacing of 16, three text lines take 48 pixels and a box 56; with thumbnails,
		// the box grows to 64 + 8 = 72.
		short wordH = (short) (Tools.FONT_ROW_SPACE * 3);// 3行文字显示
		int boxH = wordH + 8;
		if (useThumbRgb) {
			boxH = ((thumbH > wordH ? thumbH : wordH) + 8);
		}
		// Leftover height is split across the slots; height 320, rmsY 40, row spacing 16 and three
		// boxes of 56 give (320 - 40 - 22 - 168) / 3 - 10 = 20 pixels of gap.
		int space = ((SceneCanvas.self.height - rmsY - (6 + Tools.FONT_ROW_SPACE) - rmsStoreNames.length
				* boxH)
				/ rmsStoreNames.length) - 10;
		if (space < 0) {
			space = 0;
		}
		short rmsListY = (short) rmsY;
		for (byte i = 0; i < rmsStoreNames.length; i++) {
			if (Config.debug) {
				g.setColor(0xff0000);
				g.drawRect(rmsX, rmsListY, rmsW, boxH);
			}
			// The caller's clip is saved so each slot's text clip can be undone before the
			// selection frame is drawn.
			int clipX = g.getClipX();
			int clipY = g.getClipY();
			int clipW = g.getClipWidth();
			int clipH = g.getClipHeight();
			int noteX = rmsX;
			if (useThumbRgb) {
				if (thumbRgb != null && thumbRgb[i] != null) {
					// Centres the thumbnail vertically in the box, which is at least as tall as
					// it.
					int imgOffY = (boxH - thumbH) >> 1;
					g.drawRGB(thumbRgb[i], 0, thumbW, rmsX, rmsListY + imgOffY,
							thumbW, thumbH, true);
					g.setColor(0xffffff);
					g.drawRect(rmsX, rmsListY + imgOffY, thumbW - 1,
							thumbH - 1);
				}
				noteX += (thumbW + 3);
			}
			int noteY = rmsListY + (boxH - wordH) / 2;
			int noteW = rmsX + rmsW - noteX;
			// Text is clipped to the area right of the thumbnail, so long lines scroll inside it
			// instead of spilling over.
			g.setClip(noteX, rmsListY, noteW, boxH);
			String gameTimeStr = "时间：";
			if (gameTime != null) {
				gameTimeStr += MyTools.getHourMinuteSecond(gameTime[i]);
			}
			if (selectIndex == i) {
				g.setColor(0xff0000);
			} else {
				g.setColor(0x373737);
			}
			String jilv = "记录" + (i + 1) + "：";
			short noteOffX;
			// Only the selected slot uses the scroll offset; the others stay at 0.
			if (selectIndex == i) {
				noteOffX = rmsXOffset;
			} else {
				noteOffX = 0;
			}
			g.drawString(jilv, noteX + noteOffX, noteY, Graphics.TOP | Graphics.LEFT);
			if (rmsInfo != null && rmsInfo[i] != null) {
				g.drawString(rmsInfo[i][1] + " " + rmsInfo[i][2],
						noteX
								+ noteOffX
								+ Tools.myFont.stringWidth(jilv),
						noteY, Graphics.TOP | Graphics.LEFT);
				g.drawString(rmsInfo[i][0], noteX + noteOffX, noteY
						+ Tools.FONT_ROW_SPACE, Graphics.TOP | Graphics.LEFT);
				g.drawString(gameTimeStr, noteX + noteOffX, noteY
						+ Tools.FONT_ROW_SPACE * 2, Graphics.TOP | Graphics.LEFT);
			}
			g.setClip(clipX, clipY, clipW, clipH);
			if (selectIndex == i) {
				SystemPan.drawSelectedFrame(g, rmsX, rmsListY, rmsW, boxH);
				if (rmsInfo != null && rmsInfo[i] != null) {
					short rmsNoteW1 = (short) Tools.myFont
							.stringWidth(jilv + rmsInfo[i][1] + " "
									+ rmsInfo[i][2]);
					short rmsNoteW2 = (short) Tools.myFont
							.stringWidth(rmsInfo[i][0]);
					int maxNoteW;
					if (rmsNoteW1 > rmsNoteW2) {
						maxNoteW = rmsNoteW1;
					} else {
						maxNoteW = rmsNoteW2;
					}
					short rmsNoteW3 = (short) Tools.myFont
							.stringWidth(gameTimeStr);
					if (rmsNoteW3 > maxNoteW) {
						maxNoteW = rmsNoteW3;
					}
					// The widest of the three text lines decides whether scrolling is needed; text
					// that fits resets the offset.
					if (maxNoteW <= noteW) {
						rmsXOffset = 0;
					}
					byte delay = 50;
					// After the delay, text scrolls left one pixel per frame until its right edge
					// fits, and then the delay starts again.
					if (rmsXOffset + maxNoteW > noteW) {
						if (rmsnoteDelay < delay) {
							rmsnoteDelay++;
						} else {
							rmsXOffset--;
							if (rmsXOffset + maxNoteW <= noteW) {
								rmsnoteDelay = 0;
							}
						}
					} else {
						// Once the end is reached and the delay has passed again, the offset jumps
						// back to 0 to restart the cycle.
						if (rmsnoteDelay < delay) {
							rmsnoteDelay++;
						} else {
							if (rmsXOffset < 0) {
								rmsXOffset = 0;
								rmsnoteDelay = 0;
							}
						}
					}
				} else {
					rmsXOffset = 0;
				}
			}

			rmsListY += (boxH + space);
		}
	}

	/**
	 * Reads only the record header: date, play time, optional thumbnail, name and level. It also
	 * fills gameTime and thumbRgb for the slot as a side effect.
	 */
	public static String[] getRmsInfo(int saveIndex) {
		RecordStore rs = null;
		String[] ss = null;
		try {
			byte[] gameData = null;
			rs = RecordStore.openRecordStore(rmsStoreNames[saveIndex], false);
			RecordEnumeration enumRec = rs.enumerateRecords(null, null, false);
			if (enumRec.hasNextElement()) {
				int rId = enumRec.nextRecordId();
				gameData = rs.getRecord(rId);
			}
			if (gameData != null) {
				ByteArrayInputStream bis = new ByteArrayInputStream(gameData);
				DataInputStream dis = new DataInputStream(bis);
				String date = dis.readUTF();
				gameTime[saveIndex] = dis.readLong();
				if (useThumbRgb) {
					int length = dis.readInt();
					if (length > 0) {
						thumbRgb[saveIndex] = new int[length];
						for (int i = 0; i < thumbRgb[saveIndex].length; i++) {
							thumbRgb[saveIndex][i] = dis.readInt();
						}
					}
				}
				String name = dis.readUTF();
				String lv = dis.readUTF();
				ss = new String[] { date, name, lv };
			}
			return ss;
		} catch (RecordStoreFullException e) {
			e.printStackTrace();
		} catch (RecordStoreNotFoundException e) {
		} catch (RecordStoreException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (rs != null) {
				try {
					rs.closeRecordStore();
				} catch (RecordStoreNotOpenException e) {
					e.printStackTrace();
				} catch (RecordStoreException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}

	/**
	 * Requires updateRmsInfo to have allocated gameTime and a leader in the team.
	 */
	public static void save(int saveIndex) {
		try {
			Main.self.endGameTime = System.currentTimeMillis();
			// Adds the time since the last mark to the running total, then restarts the mark; for
			// example, a total of 0 and 60000 ms played gives 60000.
			curGameTime = Math.abs(Main.self.endGameTime
					- Main.self.startGameTime)
					+ curGameTime;
			gameTime[saveIndex] = curGameTime;
			// 用于得到游戏存档的实时累计时间
			Main.self.startGameTime = System.currentTimeMillis();
			if (useThumbRgb) {
				if (thumbRgb == null) {
					thumbRgb = new int[rmsStoreNames.length][];
				}
				thumbRgb[saveIndex] = SceneCanvas.self.game
						.getFirstRoleArea(thumbW, thumbH,
								SceneCanvas.self.game.sceneBgCor);
			}
			Calendar cal = Calendar.getInstance();
			int year = cal.get(Calendar.YEAR);
			int month = cal.get(Calendar.MONTH) + 1;
			int day = cal.get(Calendar.DAY_OF_MONTH);
			int hour = cal.get(Calendar.HOUR_OF_DAY);
			int minute = cal.get(Calendar.MINUTE);
			int second = cal.get(Calendar.SECOND);
			// Fields are not zero-padded, so nine o'clock five minutes reads as "9:5" followed by
			// the seconds.
			String date = year + "-" + month + "-" + day + " " + hour + ":"
					+ minute + ":" + second;

			byte[] data = getBytesFromData();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(bos);

			dos.writeUTF(date);
			dos.writeLong(curGameTime);
			if (useThumbRgb) {
				if (thumbRgb[saveIndex] != null) {
					dos.writeInt(thumbRgb[saveIndex].length);
					for (int i = 0; i < thumbRgb[saveIndex].length; i++) {
						dos.writeInt(thumbRgb[saveIndex][i]);
					}
				} else {
					dos.writeInt(0);
				}
			}
			String name = teamRoles[firstRoleIndex].name;
			dos.writeUTF(name);
			String lv = "LV " + teamRoles[firstRoleIndex].statusData[0];
			dos.writeUTF(lv);
			// The body from getBytesFromData follows the header, which is why getDataFromBytes
			// skips the header fields first.
			dos.write(data);
			byte[] savedata = bos.toByteArray();

			writeDataToRms(rmsStoreNames[saveIndex], savedata);
			// Updates the in-memory slot list so the menu shows the new save without reading the
			// store again.
			if (rmsInfo == null) {
				rmsInfo = new String[rmsStoreNames.length][];

				rmsInfo[saveIndex] = new String[] { date, name, lv };

			} else {

				rmsInfo[saveIndex] = new String[] { date, name, lv };

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns false when the slot is empty or reading fails. A body that fails midway is still
	 * applied in part, because getDataFromBytes catches its own errors.
	 */
	public static boolean load(int saveIndex) {
		try {
			byte[] gameData = readDataFromRms(rmsStoreNames[saveIndex]);
			if (gameData != null) {
				getDataFromBytes(gameData);
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Writes the body in a fixed order that getDataFromBytes reads back one for one; any field
	 * added here must be added at the same place there.
	 */
	public static byte[] getBytesFromData() throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bos);
		dos.writeByte(phase);
		dos.writeShort(sceneNum);
		// Music on or off is one byte, and the volume is written as 0 while music is off.
		dos.writeByte(Config.playMusic ? 1 : 0);
		dos.writeByte(Config.playMusic ? Config.musicVolumn : 0);
		int count = 0;
		count = killedBossRoleId != null ? killedBossRoleId.length : 0;
		dos.writeShort(count);
		if (count > 0) {
			for (short i = 0; i < killedBossRoleId.length; i++) {
				dos.writeShort(killedBossRoleId[i]);
			}
		}
		count = openedBox != null ? openedBox.length : 0;
		dos.writeShort(count);
		if (count > 0) {
			for (short i = 0; i < count; i++) {
				dos.writeShort(openedBox[i]);
			}
		}
		count = finishedEvent != null ? finishedEvent.length : 0;
		dos.writeShort(count);
		if (count > 0) {
			for (short i = 0; i < count; i++) {
				dos.writeInt(finishedEvent[i]);
			}
		}
		// Switch, door, push-object and task state are written by their own classes at this exact
		// point in the stream.
		Switch.save(dos);
		Door.save(dos);
		PushObject.save(dos);
		Task.save(dos);

		// 当前编队
		dos.writeByte(teamIds.length);
		// The team count is one byte, read back with the signed readByte, so it must stay within 0
		// to 127.
		dos.write(teamIds);
		count = itemsInBag != null ? itemsInBag.length : 0;
		dos.writeShort(count);
		if (count > 0) {
			for (short i = 0; i < itemsInBag.length; i++) {
				itemsInBag[i].save(dos);
			}
		}

		// 挂件袋
		for (byte i = 0; i < Equip.equipTypeNames.length; i++) {
			count = realEquipInBag[i] != null ? realEquipInBag[i].length : 0;
			dos.writeShort(count);
			if (count > 0) {
				for (short j = 0; j < count; j++) {
					if (realEquipInBag[i][j] != null) {
						realEquipInBag[i][j].save(dos);
					} else {
						// A short 0 stands for an empty slot; the reader treats number 0 as empty
						// and reads nothing more for it.
						dos.writeShort(0);
					}
				}
			}
		}
		// 存储当前金钱
		if (money < 0) {
			// A negative balance is stored as 99999, and the loader applies the same rule.
			money = 99999;
		}
		dos.writeInt(money);
		dos.writeInt(score);
		dos.writeInt(maxAbleValueOfScore);

		// 战斗人物属性，技能，挂件，连技
		dos.writeByte(roleDatas != null ? roleDatas.length : 0);
		// Each snapshot writes id, status, level-up data, skills, equipment, tgcc, animals and
		// position, in the order the reader expects.
		for (byte i = 0; roleDatas != null && i < roleDatas.length; i++) {
			dos.writeByte(roleDatas[i].id);
			dos.writeByte(roleDatas[i].statusData.length);
			for (int j = 0; j < roleDatas[i].statusData.length; j++) {
				dos.writeInt(roleDatas[i].statusData[j]);
			}
			dos.writeByte(roleDatas[i].lvUpAddData.length);
			for (int j = 0; j < roleDatas[i].lvUpAddData.length; j++) {
				dos.writeInt(roleDatas[i].lvUpAddData[j]);
			}
			count = roleDatas[i].skill != null ? roleDatas[i].skill.length : 0;
			dos.writeByte(count);
			if (count > 0) {
				for (int j = 0; j < roleDatas[i].skill.length; j++) {
					roleDatas[i].skill[j].save(dos);
				}
			}
			count = roleDatas[i].equip != null ? roleDatas[i].equip.length : 0;
			dos.writeShort(count);
			if (count > 0) {
				for (int j = 0; j < roleDatas[i].equip.length; j++) {
					if (roleDatas[i].equip[j] != null) {
						roleDatas[i].equip[j].save(dos);
					} else {
						dos.writeShort(0);
					}
				}
			}
			count = roleDatas[i].tgcc != null ? roleDatas[i].tgcc.length : 0;
			dos.writeByte(count);
			if (count > 0) {
				for (byte j = 0; j < roleDatas[i].tgcc.length; j++) {
					roleDatas[i].tgcc[j].save(dos);
				}
			}

			count = roleDatas[i].animal != null ? roleDatas[i].animal.length
					: 0;
			dos.writeByte(count);
			if (count > 0) {
				for (byte j = 0; j < roleDatas[i].animal.length; j++) {
					roleDatas[i].animal[j].save(dos);
				}
			}

			// Only the leader's snapshot gets its live position; other members keep the position
			// from when their snapshot was created.
			if (roleDatas[i].id == teamRoles[firstRoleIndex].id) {
				roleDatas[i].xPosition = teamRoles[firstRoleIndex].xPosition;
				roleDatas[i].yPosition = teamRoles[firstRoleIndex].yPosition;
				roleDatas[i].currentDirect = teamRoles[firstRoleIndex].currentDirect;
			}
			dos.writeShort(roleDatas[i].xPosition);
			dos.writeShort(roleDatas[i].yPosition);
			dos.writeByte(roleDatas[i].currentDirect);
		}
		dos.writeShort(liveBackScene);
		dos.writeByte(liveBackPos);
		// Renamed roles are stored as (role id text, new name) pairs.
		count = changeName != null ? changeName.length : 0;
		dos.writeShort(count);
		if (count > 0) {
			for (short i = 0; i < count; i++) {
				dos.writeUTF(changeName[i][0]);
				dos.writeUTF(changeName[i][1]);
			}
		}
		dos.writeBoolean(Game.inTaroma);
		dos.writeBoolean(Game.inSky);
		count = spriteAct != null ? spriteAct.length : 0;
		dos.writeShort(count);
		if (count > 0) {
			for (short i = 0; i < count; i++) {
				dos.writeShort(spriteAct[i][0]);
				dos.writeShort(spriteAct[i][1]);
			}
		}
		dos.writeShort(equipBoxSum);
		dos.writeShort(itemBoxSum);
		dos.writeInt(experienceValue);
		dos.writeInt(BloodNumber.maxBloodNumber);
		dos.writeInt(Battle.lostMoneyCount);
		dos.writeInt(fp);
		dos.writeBoolean(Task.openAutoCheckTask);
		dos.writeBoolean(Game.inHeadLeader);
		dos.writeBoolean(Battle.openDieOut);
		return bos.toByteArray();
	}

	/**
	 * Reads the header and body written by save. Fields whose count is 0 keep their previous
	 * contents, so clearData should run first to avoid stale lists.
	 */
	public static void getDataFromBytes(byte[] data) {
		try {
			ByteArrayInputStream bis = new ByteArrayInputStream(data);
			DataInputStream dis = new DataInputStream(bis);
			// Date, leader name and level belong to the header only and are read and dropped.
			dis.readUTF();
			curGameTime = dis.readLong();
			// 用于得到游戏存档的实时累计时间
			if (useThumbRgb) {
				// 跳过缩略图像素
				int length = dis.readInt();
				// The thumbnail pixels are read only to move past them.
				if (length > 0) {
					int[] img = new int[length];
					for (int i = 0; i < img.length; i++) {
						img[i] = dis.readInt();
					}
				}
			}
			dis.readUTF();
			dis.readUTF();
			phase = dis.readByte();
			sceneNum = dis.readShort();
			Config.playMusic = dis.readByte() == 1;
			Config.musicVolumn = dis.readByte();
			int count = dis.readShort();
			if (count > 0) {
				killedBossRoleId = new short[count];
				for (short i = 0; i < killedBossRoleId.length; i++) {
					killedBossRoleId[i] = dis.readShort();
				}
			}
			count = dis.readShort();
			if (count > 0) {
				openedBox = new short[count];
				for (short i = 0; i < openedBox.length; i++) {
					openedBox[i] = dis.readShort();
				}
			}
			count = dis.readShort();
			if (count > 0) {
				finishedEvent = new int[count];
				for (int i = 0; i < finishedEvent.length; i++) {
					finishedEvent[i] = dis.readInt();
				}
			}
			Switch.load(dis);
			Door.load(dis);
			PushObject.load(dis);
			Task.load(dis);
			count = dis.readByte();
			if (count > 0) {
				teamIds = new byte[count];
				for (byte i = 0; i < teamIds.length; i++) {
					teamIds[i] = dis.readByte();
				}
			}

			count = dis.readShort();
			if (count > 0) {
				// Each item entry starts with a short number used to build the Item, and Item.load
				// reads the rest.
				itemsInBag = new Item[count];
				for (short i = 0; i < itemsInBag.length; i++) {
					short num = dis.readShort();
					itemsInBag[i] = new Item(num);
					itemsInBag[i].load(dis);
				}
			}

			realEquipInBag = new Equip[Equip.equipTypeNames.length][];
			for (byte i = 0; i < Equip.equipTypeNames.length; i++) {
				count = dis.readShort();
				if (count > 0) {
					realEquipInBag[i] = new Equip[count];
					for (short j = 0; j < realEquipInBag[i].length; j++) {
						short equipNumber = dis.readShort();
						short equipNumberIndex = Equip
								.getEqNumberIndex(equipNumber);
						// Unknown or zero numbers leave the slot null and read nothing more, which
						// matches the placeholder that the writer emits for empty slots.
						if (equipNumber > 0 && equipNumberIndex >= 0) {
							realEquipInBag[i][j] = new Equip(equipNumber);
							realEquipInBag[i][j].load(dis);
						}
					}
				}
			}

			money = dis.readInt();
			if (money < 0) {
				money = 99999;
			}
			score = dis.readInt();
			maxAbleValueOfScore = dis.readInt();

			int roleCount = dis.readByte();
			if (roleCount > 0) {
				roleDatas = new RoleData[roleCount];
				for (int i = 0; roleDatas != null && i < roleDatas.length; i++) {
					roleDatas[i] = new RoleData();
					roleDatas[i].id = dis.readByte();
					int statusLength = dis.readByte();
					if (statusLength > 0) {
						roleDatas[i].statusData = new int[statusLength];
						for (int j = 0; j < statusLength; j++) {
							roleDatas[i].statusData[j] = dis.readInt();
						}
					}

					int lvAddDataLength = dis.readByte();
					if (lvAddDataLength > 0) {
						roleDatas[i].lvUpAddData = new int[lvAddDataLength];
						for (int j = 0; j < lvAddDataLength; j++) {
							roleDatas[i].lvUpAddData[j] = dis.readInt();
						}
					}

					int skillLength = dis.readByte();
					if (skillLength > 0) {
						roleDatas[i].skill = new Skill[skillLength];
						for (int j = 0; j < roleDatas[i].skill.length; j++) {
							roleDatas[i].skill[j] = new Skill();
							roleDatas[i].skill[j].load(dis);
						}
					}

					int equipLength = dis.readShort();
					if (equipLength > 0) {
						roleDatas[i].equip = new Equip[equipLength];
						for (int j = 0; j < roleDatas[i].equip.length; j++) {
							short equipNumber = dis.readShort();
							short equipNumberIndex = Equip
									.getEqNumberIndex(equipNumber);
							if (equipNumber > 0 && equipNumberIndex >= 0) {
								roleDatas[i].equip[j] = new Equip(equipNumber);
								roleDatas[i].equip[j].load(dis);
							}
						}
					}

					int tgccCount = dis.readByte();
					if (tgccCount > 0) {
						roleDatas[i].tgcc = new Tgcc[tgccCount];
						for (byte j = 0; j < roleDatas[i].tgcc.length; j++) {
							roleDatas[i].tgcc[j] = new Tgcc();
							roleDatas[i].tgcc[j].load(dis);
						}
					}

					int artifactsCount = dis.readByte();
					if (artifactsCount > 0) {
						roleDatas[i].animal = new Animal[artifactsCount];
						for (byte j = 0; j < roleDatas[i].animal.length; j++) {
							roleDatas[i].animal[j] = new Animal();
							roleDatas[i].animal[j].load(dis);
						}
						// Animal tables loaded while reading are dropped after each role's
						// animals.
						Animal.clearData();
					}

					roleDatas[i].xPosition = dis.readShort();
					roleDatas[i].yPosition = dis.readShort();
					roleDatas[i].currentDirect = dis.readByte();
				}
			}
			liveBackScene = dis.readShort();
			liveBackPos = dis.readByte();

			count = dis.readShort();
			if (count > 0) {
				changeName = new String[count][];
				for (short i = 0; i < count; i++) {
					changeName[i] = new String[2];
					changeName[i][0] = dis.readUTF();
					changeName[i][1] = dis.readUTF();

					// Loaded names are applied to the role table right away; getRoleNumberIndex
					// loads that table if it is missing.
					short roleId = Tools.str2short(changeName[i][0]);
					short roleNumberIndex = getRoleNumberIndex(roleId);
					if (roleNumberIndex >= 0) {
						roleNames[roleNumberIndex] = changeName[i][1];
					}
				}
			}
			Game.inTaroma = dis.readBoolean();
			Game.inSky = dis.readBoolean();

			count = dis.readShort();
			if (count > 0) {
				spriteAct = new short[count][];
				for (short i = 0; i < count; i++) {
					spriteAct[i] = new short[2];
					spriteAct[i][0] = dis.readShort();
					spriteAct[i][1] = dis.readShort();
				}
			}
			equipBoxSum = dis.readShort();
			itemBoxSum = dis.readShort();
			experienceValue = dis.readInt();
			BloodNumber.maxBloodNumber = dis.readInt();
			Battle.lostMoneyCount = dis.readInt();
			fp = dis.readInt();
			Task.openAutoCheckTask = dis.readBoolean();
			Game.inHeadLeader = dis.readBoolean();
			Battle.openDieOut = dis.readBoolean();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Set even when reading failed partway.
		afterLoad = true;
	}

	static boolean afterLoad;

	/**
	 * Each slot store ends up holding exactly one record, which is the one the readers take from
	 * the enumeration.
	 */
	public static void writeDataToRms(String rmsName, byte[] data) {
		RecordStore rs = null;
		try {
			// Opening, closing and deleting the store empties it before the new record goes in.
			rs = RecordStore.openRecordStore(rmsName, true);
			rs.closeRecordStore();
			RecordStore.deleteRecordStore(rmsName);
			rs = RecordStore.openRecordStore(rmsName, true);
		} catch (RecordStoreFullException e) {
			e.printStackTrace();
		} catch (RecordStoreNotFoundException e) {
		} catch (RecordStoreException e) {
			e.printStackTrace();
		}
		try {
			// If every open above failed, rs is still null here and the save is lost; the
			// exception is passed on, so the caller does not count the data as written.
			rs.addRecord(data, 0, data.length);
			rs.closeRecordStore();
			rs = null;
		} catch (Exception e) {
			// Any failure while writing becomes a RuntimeException; save catches it and prints it.
			throw new RuntimeException(e.toString());
		} finally {
			if (rs != null) {
				try {
					rs.closeRecordStore();
				} catch (RecordStoreNotOpenException e) {
				} catch (RecordStoreException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Returns the first enumerated record, or null when the store does not exist or is empty.
	 */
	public static byte[] readDataFromRms(String rmsName) {
		RecordStore rs = null;
		byte[] data = null;
		try {
			rs = RecordStore.openRecordStore(rmsName, false);
			if (rs != null) {
				RecordEnumeration enumRec = rs.enumerateRecords(null, null,
						false);
				if (enumRec.hasNextElement()) {
					int rId = enumRec.nextRecordId();
					data = rs.getRecord(rId);
				}
			}
		} catch (RecordStoreFullException e) {
			e.printStackTrace();
		} catch (RecordStoreNotFoundException e) {
		} catch (RecordStoreException e) {
			e.printStackTrace();
		} finally {
			if (rs != null) {
				try {
					rs.closeRecordStore();
				} catch (RecordStoreNotOpenException e) {
					e.printStackTrace();
				} catch (RecordStoreException e) {
					e.printStackTrace();
				}
			}
		}
		if (data != null) {
			return data;
		}
		return null;
	}

	// ***********
	// 记录精灵状态动画id
	// ***********
	public static void addSpriteAct(short id, byte actId) {
		byte i;
		boolean isHave = false;
		byte pointIndex = 0;
		// Each sprite id has one entry; an existing id gets its action id replaced instead of
		// getting a second pair.
		for (i = 0; spriteAct != null && i < spriteAct.length; i++) {
			if (spriteAct[i][0] == id) {
				isHave = true;
				pointIndex = i;
				break;
			}
		}
		if (isHave) {
			spriteAct[pointIndex][1] = actId;
		} else {
			spriteAct = Tools.addToShortArr2(spriteAct, (new short[] { id,
					actId }));
		}
	}

	/**
	 * Adds to the running score by category; for example, type 1 adds needValue * 100, and type
	 * 10, used for tgcc, also adds needValue * 100.
	 */
	public static void addScore(int type, int needValue, int other) {
		if (type == 1) {
			score += needValue * 100;
		} else if (type == 3) {
			score += needValue * 30;
		} else if (type == 4) {
			score += needValue * 500;
		} else if (type == 5) {
			score += needValue * 3000;
		} else if (type == 6) {
			score += needValue / 40;// 金钱
		} else if (type == 7) {// 获得的物品类型评分
			// For type 7 the item number picks the weight; number 105 adds needValue * 3000, and
			// numbers of 0 or below fall to the under-100 case and add needValue * 500.
			if (other > 0 && other < 50) {
				score += needValue * 2000;// 药品
			} else if (other < 100) {// item
				score += needValue * 500;
			} else if (other < 110) {
				score += needValue * 3000;// 技能书
			} else if (other <= 130) {
				score += needValue * 2000;// 挂件
			} else if (other <= 140) {
				score += needValue * 8000;// 挂件
			} else {
				score += needValue * 50;// task
			}
		} else if (type == 8) {
			// Type 8 adds needValue minus 85, but at least 1; 90 adds 5 and 80 adds 1.
			if ((needValue - 85) < 1) {
				score++;
			} else {
				score += (needValue - 85);
			}
		} else if (type == 9) {

		} else if (type == 10) {
			score += needValue * 100;
		}
	}

	/**
	 * Total is the score plus a tenth of the best team ability; for example, 1000 + 5000 / 10 =
	 * 1500. It is always 0 while Game.inHeadLeader is set.
	 */
	public static int getScoreTotal() {
		if (Game.inHeadLeader) {
			return 0;
		}
		return score + maxAbleValueOfScore / 10;
	}

	/**
	 * Only gains count toward the score, at one point per 40 money, so 400 money adds 10. Spending
	 * cannot push the balance below 0.
	 */
	public static void addMoney(int add) {
		if (add > 0) {
			addScore(6, add, 0);
		}
		GameData.money += add;
		if (GameData.money < 0) {
			GameData.money = 0;
		}
	}

	/* *********************常量******************** */
	static final String FILE_TEAM = "/data/team.txt";

	static final String RIGHT_ARROW = "/sys/240menuar01.png";
	/* **********************地图属性变量******************* */
	static short sceneNum;// 目前场景编号
	static short[] defaultScene; // 默认场景信息
	static byte[] defaultTeamIds; // 默认参战人物id
	static short[] roleScenePosition;
	static short[] killedBossRoleId;
	static short[] openedBox;// 记录打开的宝箱
	static int[] finishedEvent; // 记录已完成的事件
	static Item[] itemsInBag;
	static short[][] spriteAct; // 精灵id及其状态动画id
	static int battleRunTime;

	/**
	 * Current team in order; firstRoleIndex names the leader, whose followCoord trail places the
	 * others.
	 */
	static MySprite[] teamRoles;// 当前编辑记录的人物组合

	/**
	 * One row per equipment type, with row index equal to the equipment position minus 1.
	 */
	static Equip[][] realEquipInBag;
	static String gameMusic;

	static byte debugEnemyCount;
	/**
	 * Always 0 in the code shown, so teamRoles[0] is the leader everywhere.
	 */
	static byte firstRoleIndex = 0;// teamRoles[0] must be the first taking
									// part in the group
	static String[] roleNames, roleBodys, roleFaces;
	static short[] roleNumbers;
	static short[] allChangeSceneNum, sceneNumbers;
	static String[] allSceneMusic;
	static String[] tips;
	static String[] sceneBuilding, sceneFilepath, sceneName;
	static int[] sceneBgCor;
	static byte[] naturalEffect;
	static byte[] musicNo;
	static byte[] battleBgNo;
	static byte[] sceneEnemyCountArr;

	static byte[] allowFly;

	/**
	 * Connection rows read from the scene change file's Connect block.
	 */
	static short[][] allSceneConnect;
	/**
	 * Per scene-change index, the arrival position and direction rows; same index as
	 * allChangeSceneNum.
	 */
	static short[][][] allScenefirstRolePosDir;
	/**
	 * Per scene-change index, the trigger area rows; same index as allChangeSceneNum.
	 */
	static short[][][] allSceneChangeArea;

	static String[][] allBattleMap;

	static String BATTLE_MUSIC, BATTLE_WIN, BATTLE_LOSE;

	static String[][] emotions;
	/**
	 * Pairs of role id text and new name, reapplied to roleNames on load.
	 */
	static String[][] changeName;
}
