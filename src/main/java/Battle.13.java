import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Battle drawing and animal-skill logic. Target indexes below 10 address roles and indexes from 10
 * address enemySprite[index - 10].
 */
public final class Battle{
	MySprite curRole;
	MySprite[] roles;
	MySprite[] enemySprite;
	static byte bState;

	static Image img_blackBg;
	private int bg2X;
	private Animate av_Animal;
	private Animate av_AnimalName;
	private boolean turnTimerOn;
	private boolean turnTimerOnAnimalPlay;
	private short[][][] step_playAnimal;
	private Animate animalEffect;
	private short[][] step_AnimalEffect;
	private short[][] step_AnimalEffectAtked;
	private BloodNumber[] bloodNumberArr;
	private Image img_AnimalPlayBg;
	private int y_img_AnimalPlayBg;
	private byte counter_playAnimalStep;
	private byte counter_AnimalEffectStep;
	private byte phase_playAnimal;

	/**
	 * Tiles img_blackBg over the part of bigBox that lies outside smallBox. Both boxes are {x, y,
	 * width, height}. Nothing is drawn if smallBox is not wholly inside bigBox.
	 */
	public static void drawBlackBg(Graphics g, int[] bigBox, int[] smallBox) {
		if (bigBox == null) {
			return;
		}
		if (smallBox == null) {
			drawBlackBg(g, bigBox[0], bigBox[1], bigBox[2], bigBox[3]);
			return;
		}
		if (Config.debug) {
			g.setColor(0xff0000);
			g.drawRect(smallBox[0], smallBox[1], smallBox[2], smallBox[3]);
		}
		if (smallBox[0] < bigBox[0]
				|| smallBox[0] + smallBox[2] > bigBox[0] + bigBox[2]
				|| smallBox[1] < bigBox[1]
				|| smallBox[1] + smallBox[3] > bigBox[1] + bigBox[3]) {
			return;
		}
		if (img_blackBg == null) {
			img_blackBg = Pool.getImageFromPool("/battle/blackbg01.png", 0);
		}
		if (img_blackBg == null) {
			return;
		}
		// The frame is split into four strips: the left column at full height, the top band from
		// smallBox's left edge to the right edge, the strip right of smallBox, and the bottom
		// band.
		int[] clip1 = new int[] { bigBox[0], bigBox[1],
				smallBox[0] - bigBox[0], bigBox[3] };
		int[] clip2 = new int[] {
				smallBox[0],
				bigBox[1],
				bigBox[0] + bigBox[2] - smallBox[0],
				smallBox[1] - bigBox[1] };
		int[] clip3 = new int[] {
				smallBox[0] + smallBox[2],
				smallBox[1],
				bigBox[0] + bigBox[2] - smallBox[0] - smallBox[2],
				smallBox[3] };
		int[] clip4 = new int[] {
				smallBox[0],
				smallBox[1] + smallBox[3],
				bigBox[0] + bigBox[2] - smallBox[0],
				bigBox[1] + bigBox[3] - smallBox[1] - smallBox[3] };

		{
			g.setClip(clip1[0], clip1[1], clip1[2], clip1[3]);
			// This is a rounded-up tile count, so a partial tile at the edge is still drawn and
			// then clipped. For example, a width of 50 with 16-pixel tiles gives 3 + 1 = 4
			// columns.
			int runX = clip1[2] / img_blackBg.getWidth()
					+ (clip1[2] % img_blackBg.getWidth() == 0 ? 0 : 1);
			int runY = clip1[3] / img_blackBg.getHeight()
					+ (clip1[3] % img_blackBg.getHeight() == 0 ? 0 : 1);
			int viewX, viewY;
			for (byte i = 0; i < runX; i++) {
				for (byte j = 0; j < runY; j++) {
					viewX = clip1[0] + img_blackBg.getWidth() * i;
					viewY = clip1[1] + img_blackBg.getHeight() * j;
					g.drawImage(img_blackBg, viewX, viewY, Graphics.TOP
							| Graphics.LEFT);
				}
			}
			// The clip is reset to the whole canvas so later drawing is not confined to this
			// strip.
			g.setClip(0, 0, SceneCanvas.self.width, SceneCanvas.self.height);
		}
		{
			g.setClip(clip2[0], clip2[1], clip2[2], clip2[3]);
			int runX = clip2[2] / img_blackBg.getWidth()
					+ (clip2[2] % img_blackBg.getWidth() == 0 ? 0 : 1);
			int runY = clip2[3] / img_blackBg.getHeight()
					+ (clip2[3] % img_blackBg.getHeight() == 0 ? 0 : 1);
			int viewX, viewY;
			for (byte i = 0; i < runX; i++) {
				for (byte j = 0; j < runY; j++) {
					viewX = clip2[0] + img_blackBg.getWidth() * i;
					viewY = clip2[1] + img_blackBg.getHeight() * j;
					g.drawImage(img_blackBg, viewX, viewY, Graphics.TOP
							| Graphics.LEFT);
				}
			}
			g.setClip(0, 0, SceneCanvas.self.width, SceneCanvas.self.height);
		}
		{
			g.setClip(clip3[0], clip3[1], clip3[2], clip3[3]);
			int runX = clip3[2] / img_blackBg.getWidth()
					+ (clip3[2] % img_blackBg.getWidth() == 0 ? 0 : 1);
			int runY = clip3[3] / img_blackBg.getHeight()
					+ (clip3[3] % img_blackBg.getHeight() == 0 ? 0 : 1);
			int viewX, viewY;
			for (byte i = 0; i < runX; i++) {
				for (byte j = 0; j < runY; j++) {
					viewX = clip3[0] + img_blackBg.getWidth() * i;
					viewY = clip3[1] + img_blackBg.getHeight() * j;
					g.drawImage(img_blackBg, viewX, viewY, Graphics.TOP
							| Graphics.LEFT);
				}
			}
			g.setClip(0, 0, SceneCanvas.self.width, SceneCanvas.self.height);
		}
		{
			g.setClip(clip4[0], clip4[1], clip4[2], clip4[3]);
			int runX = clip4[2] / img_blackBg.getWidth()
					+ (clip4[2] % img_blackBg.getWidth() == 0 ? 0 : 1);
			int runY = clip4[3] / img_blackBg.getHeight()
					+ (clip4[3] % img_blackBg.getHeight() == 0 ? 0 : 1);
			int viewX, viewY;
			for (byte i = 0; i < runX; i++) {
				for (byte j = 0; j < runY; j++) {
					viewX = clip4[0] + img_blackBg.getWidth() * i;
					viewY = clip4[1] + img_blackBg.getHeight() * j;
					g.drawImage(img_blackBg, viewX, viewY, Graphics.TOP
							| Graphics.LEFT);
				}
			}
			g.setClip(0, 0, SceneCanvas.self.width, SceneCanvas.self.height);
		}
	}

	/**
	 * Frees the previous animal animation and loads the one for sprite.id 1 to 3. For any other
	 * id, actFile stays null.
	 */
	private void loadAnimalResource(MySprite sprite) {
		if (Config.isClearPool) {
			Pool.clearAll();
		}
		img_AnimalPlayBg = null;
		av_AnimalName = null;
		av_Animal = null;
		step_playAnimal = null;
		phase_playAnimal = 0;
		// Starting at -1 means the first timer tick shows frame 0.
		counter_playAnimalStep = -1;
		img_AnimalPlayBg = Pool.getImageFromPool("/animal/btsm03.png", 0);
		av_Animal = new Animate();
		av_AnimalName = new Animate();
		String actFile = null;
		if (sprite.id == 1) {
			av_Animal.readFile("/animal/btsm01.av", "pics", 0);
			av_AnimalName.readFile("/animal/btsm02.av", "pics", 0);
			actFile = Tools.readUTFFile("/data/animal1.txt");
		} else if (sprite.id == 2) {
			av_Animal.readFile("/animal/btsm03.av", "pics", 0);
			av_AnimalName.readFile("/animal/btsm04.av", "pics", 0);
			actFile = Tools.readUTFFile("/data/animal2.txt");
		} else if (sprite.id == 3) {
			av_Animal.readFile("/animal/btsm05.av", "pics", 0);
			av_AnimalName.readFile("/animal/btsm06.av", "pics", 0);
			actFile = Tools.readUTFFile("/data/animal3.txt");
		}
		// There are three phases, read from the "step1:" to "step3:" blocks of the data file.
		step_playAnimal = new short[3][][];
		for (byte i = 0; i < step_playAnimal.length; i++) {
			step_playAnimal[i] = Tools.getShortLineArrEx2(actFile, "step"
					+ (i + 1) + ":", "end", "=");
		}
		y_img_AnimalPlayBg = Tools.getIntProperty(actFile, "y_bg");
	}

	/**
	 * Plays the animal intro phase by phase. Only phase 1 also draws the name animation. After the
	 * last phase it frees the intro resources, loads the skill effect and switches bState to 8.
	 */
	private void drawAnimalPlay(Graphics g) {
		if (av_Animal == null || av_AnimalName == null) {
			return;
		}
		boolean isPlayOverAnimal = false;
		if (phase_playAnimal < step_playAnimal.length
				&& step_playAnimal[phase_playAnimal] != null) {
			short[][] stepData = step_playAnimal[phase_playAnimal];
			int fromX = SceneCanvas.self.width;
			int fromY = SceneCanvas.self.height / 2;
			int toX = 0;
			int toY = fromY;
			Animate ani = av_Animal;
			Battle.drawEffect(g, ani, stepData, counter_playAnimalStep, fromX,
					fromY, toX, toY);
			if (phase_playAnimal == 1) {
				ani = av_AnimalName;
				Battle.drawEffect(g, ani, stepData, counter_playAnimalStep,
						fromX, fromY, toX, toY);
			}
			// A phase ends once the counter reaches the frame number in column 0 of that phase's
			// last row.
			if (counter_playAnimalStep >= step_playAnimal[phase_playAnimal][step_playAnimal[phase_playAnimal].length - 1][0]) {
				phase_playAnimal++;
				counter_playAnimalStep = -1;
			}
		}
		if (phase_playAnimal >= step_playAnimal.length) {
			phase_playAnimal = 0;
			counter_playAnimalStep = -1;
			step_playAnimal = null;
			img_AnimalPlayBg = null;
			av_AnimalName = null;
			av_Animal = null;
			isPlayOverAnimal = true;
		}

		if (isPlayOverAnimal) {
			// The timer is held off while the effect loads. It then restarts with
			// counter_AnimalEffectStep at -1.
			turnTimerOnAnimalPlay = false;
			loadAnimalEffectResource(curRole);
			bState = 8;
			turnTimerOnAnimalPlay = true;
			bg2X = 0;
			if (Config.isClearPool) {
				Pool.clearAll();
			}
		}
	}

	/**
	 * One tick drives both the intro and the effect counters.
	 */
	private void turnTimerAnimalPlay() {
		if (turnTimerOnAnimalPlay) {
			counter_playAnimalStep++;
			counter_AnimalEffectStep++;
		}
	}

	/**
	 * Loads the skill effect and its "step:" and "atked:" tables, spends its FP, and picks
	 * targets. fp_battleUse is kept at 0 or above.
	 */
	private void loadAnimalEffectResource(MySprite sprite) {
		if (Config.isClearPool) {
			Pool.clearAll();
		}
		step_AnimalEffectAtked = null;
		step_AnimalEffect = null;
		animalEffect = null;
		counter_AnimalEffectStep = -1;
		String skillFile = Tools.readUTFFile("/skill/"
				+ sprite.choosedAnimalOfBattle.fileName + ".txt");
		if (skillFile != null) {
			if (animalEffect == null) {
				String avPath = Tools.getStrProperty(skillFile, "av");
				animalEffect = new Animate();
				animalEffect.readFile(avPath, "pics", 0);
			}
			step_AnimalEffect = Tools.getShortLineArrEx2(skillFile, "step:",
					"end", "=");
			step_AnimalEffectAtked = Tools.getShortLineArrEx2(skillFile,
					"atked:", "end", "=");
		}
		int needFp = sprite.choosedAnimalOfBattle.getFpOfUse();
		addFp(-needFp);
		GameData.fp_battleUse -= needFp;
		if (GameData.fp_battleUse < 0) {
			GameData.fp_battleUse = 0;
		}
		byte[] indexArr;
		// target 1 aims at living roles, and any other value aims at living enemies.
		if (sprite.choosedAnimalOfBattle.target == 1) {
			indexArr = getLivedRolesIndex();
		} else {
			indexArr = getLivedEnemysIndex();
		}
		// range 1 picks one random target, and range 2 takes all of them. With range 1 and no
		// living targets, the modulo by a length of 0 throws ArithmeticException.
		if (sprite.choosedAnimalOfBattle.range == 1) {
			int index_ran = Math.abs(SceneCanvas.ran.nextInt()) % indexArr.length;
			sprite.targetIndex = new byte[] { indexArr[index_ran] };
		} else if (sprite.choosedAnimalOfBattle.range == 2) {
			sprite.targetIndex = indexArr;
		}
	}

	/**
	 * Draws the skill effect and applies the hit rows of step_AnimalEffectAtked. Each row is
	 * {frame, share}.
	 */
	private void drawAnimalEffect(Graphics g, MySprite sprite) {
		if (animalEffect != null && step_AnimalEffect != null) {
			short[][] stepData = step_AnimalEffect;
			int fromX = sprite.bxPosition;
			int fromY = sprite.byPosition;
			int toX = 0;
			int toY = 0;
			byte[] targetIndex = sprite.targetIndex;
			if (targetIndex != null) {
				if (sprite.choosedAnimalOfBattle.range == 1) {
					// target indexes below 10 are roles, from 10 on enemies
					if (targetIndex[0] < 10) {
						toX = roles[targetIndex[0]].bxPosition;
						toY = roles[targetIndex[0]].byPosition;
					} else {
						toX = enemySprite[targetIndex[0] - 10].bxPosition;
						toY = enemySprite[targetIndex[0] - 10].byPosition;
					}
				} else if (sprite.choosedAnimalOfBattle.range == 2) {
					// An area skill is aimed at the screen centre instead of at a single target.
					toX = (short) (SceneCanvas.self.width >> 1);
					toY = (short) (SceneCanvas.self.height >> 1);
				}
				Battle.drawEffect(g, animalEffect, stepData,
						counter_AnimalEffectStep, fromX, fromY, toX, toY);
			}
			// After the last step frame, the sprite's battle timers are cleared and both turn
			// timers stop, which ends this action.
			if (counter_AnimalEffectStep >= step_AnimalEffect[step_AnimalEffect.length - 1][0]) {
				counter_AnimalEffectStep = -1;
				step_AnimalEffectAtked = null;
				step_AnimalEffect = null;
				sprite.state_battleCount = 0;
				sprite.startTime_battleAction = 0;
				sprite.startTime_battleCommand = 0;
				sprite.curTime_battleAction1 = 0;
				sprite.curTime_battleAction = 0;
				sprite.totalTime_battleAction = 0;
				sprite.curTime_battleCommand1 = 0;
				sprite.curTime_battleCommand = 0;
				sprite.totalTime_battleCommand = 0;
				turnTimerOnAnimalPlay = false;
				turnTimerOn = false;
				animalEffect = null;
				if (Config.isClearPool) {
					Pool.clearAll();
				}
			}
		}
		// Each hit deals its share out of the sum of shares. For example, shares 30 and 70 on a
		// total of 200 give 60 and then 140. Integer division can make the hits add up to less
		// than the total.
		int totalPercentage = 0;
		{
			for (byte k = 0; step_AnimalEffectAtked != null
					&& k < step_AnimalEffectAtked.length; k++) {
				totalPercentage += step_AnimalEffectAtked[k][1];
			}
		}
		for (byte j = 0; step_AnimalEffectAtked != null
				&& j < step_AnimalEffectAtked.length; j++) {
			short[][] actionData = step_AnimalEffectAtked;
			// Only the first row matching the current frame is applied, because of the break at
			// the end of the loop.
			if (actionData[j][0] != counter_AnimalEffectStep) {
				continue;
			}
			if (sprite.choosedAnimalOfBattle != null) {
				if (sprite.choosedAnimalOfBattle.target == 1) {
					for (byte i = 0; sprite.targetIndex != null
							&& i < sprite.targetIndex.length; i++) {
						int type = sprite.choosedAnimalOfBattle.otherData[0];
						if (type == 5) {
							// Buffs are given only to roles whose statusData[3] is above 0.
							if (roles[sprite.targetIndex[i]].statusData[3] > 0) {
								int add = roles[sprite.targetIndex[i]]
										.getShowTotalSpeed()
										* sprite.choosedAnimalOfBattle.otherData[1]
										/ 100;
								addAbilitysOfBattleTemp(
										roles[sprite.targetIndex[i]],
										4,
										add,
										sprite.choosedAnimalOfBattle.otherData[2]);
							}
						} else if (type == 6) {
							if (roles[sprite.targetIndex[i]].statusData[3] > 0) {
								int add = roles[sprite.targetIndex[i]]
										.getShowTotalAtk()
										* sprite.choosedAnimalOfBattle.otherData[1]
										/ 100;
								addAbilitysOfBattleTemp(
										roles[sprite.targetIndex[i]],
										2, add,
										sprite.choosedAnimalOfBattle.otherData[2]);
								add = roles[sprite.targetIndex[i]]
										.getShowTotalDef()
										* sprite.choosedAnimalOfBattle.otherData[1]
										/ 100;
								addAbilitysOfBattleTemp(
										roles[sprite.targetIndex[i]],
										3, add,
										sprite.choosedAnimalOfBattle.otherData[2]);
							}
						} else if (type == 7) {
							int curPercentage = actionData[j][1];
							int totalDamage = roles[sprite.targetIndex[i]]
									.getShowTotalHPMax()
									* sprite.choosedAnimalOfBattle.otherData[1]
									/ 100;
							int frameDamage = totalDamage * curPercentage
									/ totalPercentage;
							// Roles get a positive change and enemies a negative one. The number
							// shown in the BloodNumber has the same sign.
							roles[sprite.targetIndex[i]].statusData[3] = changeValue(
									roles[sprite.targetIndex[i]].statusData[3],
									roles[sprite.targetIndex[i]].getShowTotalHPMax(),
									frameDamage);
							int x_bloodNum = roles[sprite.targetIndex[i]].bxPosition;
							int y_bloodNum = roles[sprite.targetIndex[i]].byPosition
									- roles[sprite.targetIndex[i]].battleHeight;
							if (frameDamage != 0) {
								bloodNumberArr = BloodNumber
										.addToBloodNumberArr(bloodNumberArr,
												new BloodNumber(frameDamage, 1,
														1, x_bloodNum,
														y_bloodNum, true));
							}
						} else if (type == 8) {
							if (roles[sprite.targetIndex[i]].statusData[3] > 0) {
								int add = roles[sprite.targetIndex[i]]
										.getShowTotalDodge()
										* sprite.choosedAnimalOfBattle.otherData[1]
										/ 100;
								addAbilitysOfBattleTemp(
										roles[sprite.targetIndex[i]],
										5,
										add,
										sprite.choosedAnimalOfBattle.otherData[2]);
							}
						}
					}
				} else {
					for (byte i = 0; sprite.targetIndex != null
							&& i < sprite.targetIndex.length; i++) {
						int type = sprite.choosedAnimalOfBattle.otherData[0];
						if (type == 1 || type == 2 || type == 3) {
							int curPercentage = actionData[j][1];
							int frameDamage = 0;
							if (type == 1) {
								frameDamage = getAnimalDamageOfRoleRestrain(
										sprite,
										enemySprite[sprite.targetIndex[i] - 10],
										sprite.choosedAnimalOfBattle)
										* curPercentage / totalPercentage;
							} else if (type == 2) {
								int rnd = Math.abs(SceneCanvas.ran.nextInt()) % 100;
								// Outside boss, story and must-lose battles, a roll of 0 to 99
								// that is at most otherData[2] bases the hits on enBaseData[1].
								// The ordinary damage formula is used otherwise.
								if (!SceneCanvas.self.game.battle.bossBattle
										&& !SceneCanvas.self.game.eventManager.storyBattle
										&& !SceneCanvas.self.game.eventManager.mustLose
										&& rnd <= sprite.choosedAnimalOfBattle.otherData[2]) {
									int totalDamage = enemySprite[sprite.targetIndex[i] - 10].enemy.enBaseData[1];
									frameDamage = totalDamage * curPercentage
											/ totalPercentage;
									// The remainder of totalDamage * curPercentage modulo
									// totalPercentage is added to each hit.
									frameDamage += (totalDamage
											* curPercentage % totalPercentage);
								} else {
									frameDamage = getAnimalDamageOfRoleRestrain(
											sprite,
											enemySprite[sprite.targetIndex[i] - 10],
											sprite.choosedAnimalOfBattle)
											* curPercentage / totalPercentage;
								}
							} else if (type == 3) {
								// This is 10% of the enemy's current enBaseData[0], taken before
								// splitting. For example, 95 * 10 / 100 gives 9.
								frameDamage = enemySprite[sprite.targetIndex[i] - 10].enemy.enBaseData[0]
										* 10 / 100
										* curPercentage / totalPercentage;
							}
							enemySprite[sprite.targetIndex[i] - 10].enemy.enBaseData[0] = changeValue(
									enemySprite[sprite.targetIndex[i] - 10].enemy.enBaseData[0],
									enemySprite[sprite.targetIndex[i] - 10].enemy.enBaseData[1],
									-frameDamage);
							enemySprite[sprite.targetIndex[i] - 10].isATKed = true;
							addAtkedAv(enemySprite[sprite.targetIndex[i] - 10]);
							int x_bloodNum = enemySprite[sprite.targetIndex[i] - 10].bxPosition;
							int y_bloodNum = enemySprite[sprite.targetIndex[i] - 10].byPosition
									- enemySprite[sprite.targetIndex[i] - 10].battleHeight;
							if (frameDamage != 0) {
								bloodNumberArr = BloodNumber
										.addToBloodNumberArr(bloodNumberArr,
												new BloodNumber(-frameDamage, 1,
														1, x_bloodNum,
														y_bloodNum, false));
							}
						} else if (type == 4) {
							// Stun rounds are set only on enemies whose enBaseData[0] is above 0.
							if (enemySprite[sprite.targetIndex[i] - 10].enemy.enBaseData[0] > 0) {
								enemySprite[sprite.targetIndex[i] - 10].round_stop = (byte) sprite.choosedAnimalOfBattle.otherData[1];
							}
						} else if (type == 5) {
							if (enemySprite[sprite.targetIndex[i] - 10].enemy.enBaseData[0] > 0) {
								int speed = enemySprite[sprite.targetIndex[i] - 10].enemy.enBaseData[6]
										* sprite.choosedAnimalOfBattle.otherData[1]
										/ 100;
								addAbilitysOfBattleTemp(
										enemySprite[sprite.targetIndex[i] - 10],
										4, -speed,
										sprite.choosedAnimalOfBattle.otherData[2]);
							}
						}
					}
				}
			}
			break;
		}
	}
	/**
	 * Applies a temporary change to slot index (0 to 6; this class uses 2 atk, 3 def, 4 speed, 5
	 * dodge) for round rounds. The arrays are created on first use.
	 */
	private void addAbilitysOfBattleTemp(MySprite sprite, int index, int add,
			int round) {
		if (sprite.addAbilitysOfBattleTemp == null) {
			sprite.addAbilitysOfBattleTemp = new short[7];
			sprite.round_addAbilitysOfBattleTemp = new short[7];
		}
		if (sprite.addAbilitysOfBattleTemp == null
				|| sprite.round_addAbilitysOfBattleTemp == null) {
			return;
		}
		// Same-sign effects do not stack: the stronger one wins. With a current value of 20, an
		// add of 15 keeps 20 and an add of 30 gives 30. Opposite-sign effects are summed, so an
		// add of -5 turns 20 into 15.
		if (sprite.addAbilitysOfBattleTemp[index] > 0) {
			if (add > 0) {
				if (add > sprite.addAbilitysOfBattleTemp[index]) {
					sprite.addAbilitysOfBattleTemp[index] = (short) add;
				}
			} else {
				sprite.addAbilitysOfBattleTemp[index] += add;
			}
		} else {
			if (add < 0) {
				if (add < sprite.addAbilitysOfBattleTemp[index]) {
					sprite.addAbilitysOfBattleTemp[index] = (short) add;
				}
			} else {
				sprite.addAbilitysOfBattleTemp[index] += add;
			}
		}
		// The round count is always replaced by the newest effect's duration, even when the value
		// was not.
		sprite.round_addAbilitysOfBattleTemp[index] = (short) round;
	}
}
