import javax.microedition.lcdui.Graphics;

/**
 * Holds two things: the shell sort for the bag row equipIndex, and the playback state for one
 * sprite's skill animation. loadSkillAv fills the step tables, turnTimer advances the counters and
 * drawSkillAv draws from them.
 */
public final class SystemPan {
	
	byte equipIndex;
	
	static byte index_tgcc;
	static byte index_curSkill;
	private Animate[] skillEffect;
	private short[][][] step_skillEffect;
	private short[][][] step_action;
	private byte phase_skillEffect;
	private byte phase_action;
	/**
	 * Length of step_action[1] before it was stretched. 0 means no stretching happened, so the
	 * counter indexes that phase directly.
	 */
	private byte len_srcStepAction1;
	/**
	 * Both counters start at -1 so the first turnTimer tick brings them to frame 0.
	 */
	private short counter_skillEffectStep;
	private short counter_actionStep;
	boolean turnTimerOn;
	long time_stop;
	static byte opState;// 记录动作状态，是攻击、还是被打、还是施放技能、还是部署
	
	/**
	 * Shell sort of the bag row by the stat chosen in i, with the gap halving each pass. paixu 0
	 * sorts ascending and any other value sorts descending. An empty slot counts as 0 and moves
	 * like any item. An i outside 0..6 gives every key 0, so nothing moves.
	 */
	public void equipSort(int i, int paixu) {
		if(GameData.realEquipInBag == null || GameData.realEquipInBag[equipIndex] == null || GameData.realEquipInBag[equipIndex].length <= 0) {return;}
		// 带默认值的插入排序
		int count = GameData.realEquipInBag[equipIndex].length;
		int h = count / 2;
		while (h != 0) {
			for (int a = h; a < count; a++) {
				Equip p = null;
				int temp = 0;// i指的是：0-hp，1-mp，2-atk，3-def，4-speed，5-dodge，6-crit
				int temp2 = 0;
				if(GameData.realEquipInBag[equipIndex][a] != null) {
					p=GameData.realEquipInBag[equipIndex][a];
					if (i == 0) {
						temp = p.getEqAddHp();
					} else if (i == 1) {
						temp = p.getEqAddMp();
					} else if (i == 2) {
						temp = p.getEqAddAtk();
					} else if (i == 3) {
						temp = p.getEqAddDef();
					} else if (i == 4) {
						temp = p.getEqAddSpeed();
					} else if (i == 5) {
						temp = p.getEqAddDodge();
					} else if (i == 6) {
						temp = p.getEqAddCrit();
					}
				}
				// k walks back by h through the gap-h chain. The item p read at a is written into
				// the slot where the walk stops.
				int k;
				k = a - h;
				if(GameData.realEquipInBag[equipIndex][a - h] != null) {
					if (i == 0) {
						temp2 = GameData.realEquipInBag[equipIndex][a - h].getEqAddHp();
					} else if (i == 1) {
						temp2 = GameData.realEquipInBag[equipIndex][a - h].getEqAddMp();
					} else if (i == 2) {
						temp2 = GameData.realEquipInBag[equipIndex][a - h].getEqAddAtk();
					} else if (i == 3) {
						temp2 = GameData.realEquipInBag[equipIndex][a - h].getEqAddDef();
					} else if (i == 4) {
						temp2 = GameData.realEquipInBag[equipIndex][a - h].getEqAddSpeed();
					} else if (i == 5) {
						temp2 = GameData.realEquipInBag[equipIndex][a - h].getEqAddDodge();
					} else if (i == 6) {
						temp2 = GameData.realEquipInBag[equipIndex][a - h].getEqAddCrit();
					}
				}

				if (paixu == 0) {
					while (temp < temp2 && k >= 0 && k<count) {// 从小到大
						GameData.realEquipInBag[equipIndex][k + h] = GameData.realEquipInBag[equipIndex][k];
						k = k - h;
						if(k<0 || k>=count) {break;}
						if(!(GameData.realEquipInBag[equipIndex][k] != null)) {continue;}
						if (i == 0) {
							temp2 = GameData.realEquipInBag[equipIndex][k].getEqAddHp();
						} else if (i == 1) {
							temp2 = GameData.realEquipInBag[equipIndex][k].getEqAddMp();
						} else if (i == 2) {
							temp2 = GameData.realEquipInBag[equipIndex][k].getEqAddAtk();
						} else if (i == 3) {
							temp2 = GameData.realEquipInBag[equipIndex][k].getEqAddDef();
						} else if (i == 4) {
							temp2 = GameData.realEquipInBag[equipIndex][k].getEqAddSpeed();
						} else if (i == 5) {
							temp2 = GameData.realEquipInBag[equipIndex][k].getEqAddDodge();
						} else if (i == 6) {
							temp2 = GameData.realEquipInBag[equipIndex][k].getEqAddCrit();
						}
					}
				} else {
					while (temp > temp2 && k >= 0 && k<count) {// 从大到小
						GameData.realEquipInBag[equipIndex][k + h] = GameData.realEquipInBag[equipIndex][k];
						k = k - h;
						if(k<0 || k>=count) {break;}
						if(!(GameData.realEquipInBag[equipIndex][k] != null)) {continue;}
						if (i == 0) {
							temp2 = GameData.realEquipInBag[equipIndex][k].getEqAddHp();
						} else if (i == 1) {
							temp2 = GameData.realEquipInBag[equipIndex][k].getEqAddMp();
						} else if (i == 2) {
							temp2 = GameData.realEquipInBag[equipIndex][k].getEqAddAtk();
						} else if (i == 3) {
							temp2 = GameData.realEquipInBag[equipIndex][k].getEqAddDef();
						} else if (i == 4) {
							temp2 = GameData.realEquipInBag[equipIndex][k].getEqAddSpeed();
						} else if (i == 5) {
							temp2 = GameData.realEquipInBag[equipIndex][k].getEqAddDodge();
						} else if (i == 6) {
							temp2 = GameData.realEquipInBag[equipIndex][k].getEqAddCrit();
						}
					}
				}
				// p may be null here, so the empty slot is carried to its sorted place.
				GameData.realEquipInBag[equipIndex][k + h] = p;
			}
			h = h / 2;
		}
	}
	

	/**
	 * Skills whose type starts with 3 load nothing, and the previous tables stay as they were.
	 */
	public void loadSkillAv(MySprite s){//把负责施放技能角色动画的各个步骤读取到本地
		if(Skill.getSkillType(s.skill[index_curSkill].number)[0] != 3){//排除兵种技
			// The battle animation is created only once per sprite and is reused afterwards.
			if(s.battleani == null){
				s.battleani = new Animate();
				String avPath = s.battleAniPath;
				s.battleani.readFile(avPath, "pics", 0);
				s.battleani.setAct(0);//就假设为0
				s.yoff = 0;
				s.xoff = 0;
			}
			s.visible = true;
			turnTimerOn = true;
			time_stop = 0;
			this.len_srcStepAction1 = 0;
			this.phase_skillEffect = 0;
			this.phase_action = 0;
			// Counters and phases reset to their start state so the new tables play from the
			// beginning.
			this.counter_skillEffectStep = -1;
			this.counter_actionStep = -1;
			step_action = null;
			skillEffect = null;
			step_skillEffect = null;
			String actFile = Tools.readUTFFile("/data/role" + s.id + "act.txt");
			//===================================================
			if(opState == 3){//单一技能
					short[][] skillSet = Tools.getShortLineArrEx2(actFile, "skillSet" + ":", "end", "=");
					short skillId = s.skill[index_curSkill].number;
					short getIndex = Battle.getSkillSetIndex(skillSet, skillId);
					byte i;
					if(getIndex >= 0){
						// Columns 1 to 3 of the matching skillSet row name the start, middle and
						// end step blocks. If the skill has no row, step_action stays null.
						step_action = new short[3][][];
						for(i = 0; i < step_action.length; i++){
							step_action[i] = Tools.getShortLineArrEx2(actFile, "step" + skillSet[getIndex][i+1] + ":", "end", "=");
						}
						}
					String skillFile = null;
					short skillNumberIndex = Skill.getSkNumberIndex(skillId);
					if(skillNumberIndex >= 0){
						skillFile = Tools.readUTFFile("/skill/" + Skill.skFileArr[skillNumberIndex] + ".txt");
					}
					if(skillFile != null){
						if(skillEffect == null){
							String avPath = Tools.getStrProperty(skillFile, "av");
							this.skillEffect = new Animate[1];
							this.skillEffect[0] = new Animate();
							this.skillEffect[0].readFile(avPath, "pics", 0);
						}
						step_skillEffect = new short[1][][];
						int totalFrameSum = 0;
						for(i = 0; i < step_skillEffect.length; i++){
							step_skillEffect[i] = Tools.getShortLineArrEx2(skillFile, "step" + ":", "end", "=");
							totalFrameSum += step_skillEffect[i].length;
						}
						boolean isATK_skill = false;
						byte[] typeArr = Skill.getSkillType(skillId);
						if(typeArr != null && typeArr.length >= 2 && typeArr[1] == 0){
							isATK_skill = true;
						}
						if(!isATK_skill){//攻击技能不用执行代码段
							//把步骤“拉长”，以适应技能帧序列
							if(this.step_action != null && this.step_action[1] != null && this.step_action[1].length < totalFrameSum){
								this.len_srcStepAction1 = (byte) this.step_action[1].length;
								int times_loop = totalFrameSum / this.step_action[1].length + (totalFrameSum % this.step_action[1].length != 0 ? 1 : 0);
								short[][] tempStep = new short[this.step_action[1].length * times_loop][];
								for(short i1 = 0; i1 < tempStep.length; i1++){
									tempStep[i1] = this.step_action[1][i1 % this.step_action[1].length];
								}
								this.step_action[1] = tempStep;
							}
						}
					}
			}
			else if(opState == 11){
				byte tgccATK_SkillAmount = s.tgcc[index_tgcc].getATK_SkillAmount(s);
				if(tgccATK_SkillAmount > 0){//攻击技能
					// Attack-type tgcc build a sequence of variable length: ATK_start, then each
					// skill's own step block except SKILL_ing, then ATK_over. Effect animations
					// are appended in the same skill order.
					step_action = MyTools.addToShortArr3(step_action, Tools.getShortLineArrEx2(actFile, "step" + MySprite.ATK_start + ":", "end", "="));
					short[][] skillSet = Tools.getShortLineArrEx2(actFile, "skillSet" + ":", "end", "=");
					Skill[] sks = s.tgcc[index_tgcc].getTgccSkills(s);
					if(sks != null){
						for(byte i = 0; i < sks.length; i++){
							short skIndex = Battle.getSkillSetIndex(skillSet, sks[i].number);//技能配置的索引
							
							if(skIndex >= 0){
								if(skillSet[skIndex][2] != MySprite.SKILL_ing){
									step_action = MyTools.addToShortArr3(step_action, Tools.getShortLineArrEx2(actFile, "step" + skillSet[skIndex][2] + ":", "end", "="));
								}
								short skillNumberIndex = Skill.getSkNumberIndex(sks[i].number);//技能索引
								if(skillNumberIndex >= 0){
									String skillFile = Tools.readUTFFile("/skill/" + Skill.skFileArr[skillNumberIndex] + ".txt");
									if(skillFile != null){
										String avPath = Tools.getStrProperty(skillFile, "av");
										Animate skEffect = new Animate();
										skEffect.readFile(avPath, "pics", 0);
										skillEffect = MyTools.addToAniArr(skillEffect, skEffect);
										step_skillEffect = MyTools.addToShortArr3(step_skillEffect, Tools.getShortLineArrEx2(skillFile, "step:", "end", "="));
									}
								}
							}
						}
						step_action = MyTools.addToShortArr3(step_action, Tools.getShortLineArrEx2(actFile, "step" + MySprite.ATK_over + ":", "end", "="));
					}
				}
				else{//多重技能（包括特殊技能）
					// The multi-skill form always has three phases, and one effect slot per skill.
					// A slot stays null when the skill file is not found.
					step_action = new short[3][][];
					step_action[0] = Tools.getShortLineArrEx2(actFile, "step" + MySprite.SKILL_start + ":", "end", "=");
					step_action[1] = Tools.getShortLineArrEx2(actFile, "step" + MySprite.SKILL_ing+ ":", "end", "=");
					step_action[2] = Tools.getShortLineArrEx2(actFile, "step" + MySprite.SKILL_over + ":", "end", "=");
					Skill[] sks = s.tgcc[index_tgcc].getTgccSkills(s);
					if(sks != null){
							this.skillEffect = new Animate[sks.length];
							this.step_skillEffect = new short[sks.length][][];
							int totalFrameSum = 0;
							for(byte i = 0; i < sks.length; i++){
								short skillNumberIndex = Skill.getSkNumberIndex(sks[i].number);//技能索引
								if(skillNumberIndex >= 0){
									String skillFile = Tools.readUTFFile("/skill/" + Skill.skFileArr[skillNumberIndex] + ".txt");
									if(skillFile != null){
										String avPath = Tools.getStrProperty(skillFile, "av");
										this.skillEffect[i] = new Animate();
										this.skillEffect[i].readFile(avPath, "pics", 0);
										this.step_skillEffect[i] = Tools.getShortLineArrEx2(skillFile, "step:", "end", "=");
										totalFrameSum += this.step_skillEffect[i].length;
									}
								}
							}
							//把步骤“拉长”，以适应技能帧序列
							if(this.step_action != null && this.step_action[1] != null && this.step_action[1].length < totalFrameSum){
								this.len_srcStepAction1 = (byte) this.step_action[1].length;
								int times_loop = totalFrameSum / this.step_action[1].length + (totalFrameSum % this.step_action[1].length != 0 ? 1 : 0);
								short[][] tempStep = new short[this.step_action[1].length * times_loop][];
								for(short i1 = 0; i1 < tempStep.length; i1++){
									tempStep[i1] = this.step_action[1][i1 % this.step_action[1].length];
								}
								this.step_action[1] = tempStep;
							}
					}
				}
			}
			//===================================================
		}
	}
	
	/**
	 * Draws one frame of the role's steps and of the skill effect. When both have finished, it
	 * stops the counters and records the stop time for turnTimer.
	 */
	private void drawSkillAv(Graphics g, MySprite s, int x_role, int y_role, int x_skill){
		
		if(s.battleani != null){
			s.bxPosition = (short) x_role;
			s.byPosition = (short) y_role;
		}
		boolean isPlayOverAction = true;
		
		if(this.step_action != null){//播放步骤
			isPlayOverAction = false;
			if(phase_action < step_action.length){
				if(this.step_action[this.phase_action] != null){
					short[][] stepData = step_action[this.phase_action];
					int fromX = s.bxPosition;
					int fromY = s.byPosition;
					int toX = fromX;
					int toY = fromY;
					// In a stretched middle phase the counter wraps on the original length. For
					// example, with length 4, counter 6 draws step 2.
					if(phase_action == 1 && this.len_srcStepAction1 > 0){
						Battle.drawEffect(g, s, stepData, this.counter_actionStep % this.len_srcStepAction1, fromX, fromY, toX, toY);
					}
					else{
						Battle.drawEffect(g, s, stepData, this.counter_actionStep, fromX, fromY, toX, toY);
					}
					s.paint(g);
					// A phase ends only when the counter has passed both the frame number in the
					// last row's column 0 and the row count.
					if(counter_actionStep >= step_action[phase_action][step_action[phase_action].length - 1][0]){
						if(this.counter_actionStep >= this.step_action[phase_action].length){
							phase_action++;
							counter_actionStep = -1;
						}
					}
				}
				else{
					phase_action++;
					counter_actionStep = -1;
				}
			}
			if(this.phase_action >= this.step_action.length){
				s.xoff = 0;
				s.yoff = 0;
				if(s.battleani != null){
					s.battleani.setAct(MySprite.STAND);
					s.paint(g);
					// The standing pose advances on every second thread step.
					if(SceneCanvas.self.threadStep % 2 == 0){
						s.battleani.nextFrame(true);
					}
				}
				isPlayOverAction = true;
			}
		}
		else{
			if(s.battleani != null){
				s.battleani.setAct(MySprite.STAND);
				s.paint(g);
				if(SceneCanvas.self.threadStep % 2 == 0){
					s.battleani.nextFrame(true);
				}
			}
		}
		boolean isPlayOverSkillEffect = true;
		if(this.skillEffect != null){//播放技能效果
			isPlayOverSkillEffect = false;
		}
		// The effect starts only after the first action phase, matching turnTimer, which counts
		// effect steps only from then on.
		if(this.skillEffect != null && this.phase_action >= 1){
			isPlayOverSkillEffect = false;
			if(this.phase_skillEffect < this.step_skillEffect.length){
				if(this.step_skillEffect[this.phase_skillEffect] != null){
					short[][] stepData = step_skillEffect[this.phase_skillEffect];
					int fromX = s.bxPosition;
					int fromY = s.byPosition;
					// The effect travels horizontally from the role to x_skill at the role's
					// height.
					int toX = x_skill;
					int toY = fromY;
					Battle.drawEffect(g, this.skillEffect[this.phase_skillEffect], stepData, this.counter_skillEffectStep, fromX, fromY, toX, toY);
					if(counter_skillEffectStep >= step_skillEffect[phase_skillEffect][step_skillEffect[phase_skillEffect].length - 1][0]){
							phase_skillEffect++;
							counter_skillEffectStep = -1;
					}
				}
			}
			if(this.phase_skillEffect >= this.step_skillEffect.length){
				isPlayOverSkillEffect = true;
			}
		}
		if(isPlayOverAction && isPlayOverSkillEffect){
			// The stop time is recorded only on the first frame where both have finished.
			if(turnTimerOn){
				turnTimerOn = false;
				time_stop = System.currentTimeMillis();
			}
		}
	}
	
	/**
	 * While running, this advances the counters by one each call. After a stop, it waits 1500 ms
	 * and then resets phases and counters, so the same loaded tables play again.
	 */
	private void turnTimer(){//动作中停时间
		if(turnTimerOn == false){
			if((System.currentTimeMillis() - time_stop) > 1500){
				turnTimerOn = true;
				time_stop = 0;
				this.phase_skillEffect = 0;
				this.phase_action = 0;
				this.counter_skillEffectStep = -1;
				this.counter_actionStep = -1;
			}
		}else{
			counter_actionStep++;
			if(this.phase_action >= 1){
				counter_skillEffectStep++;
			}
		}
	}
	
}
