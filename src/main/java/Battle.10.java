import javax.microedition.lcdui.Graphics;

public final class Battle
{
	static byte bState;
	private BloodNumber[] bloodNumberArr;
	private BloodNumber[] bloodNumberArr1;
	MySprite[] roles;
	private boolean cityShock;
	MySprite[] enemySprite;
	private EcEffect[] enemyEcEffectArr;
	private boolean spectialEffectCityShock;	//是否开始城市震荡特殊效果
	private boolean isCrit;
	
	//画血量数值，全部消亡后返回True
	private boolean drawBldEfct(Graphics g)
	{
		// Every live number is painted and then moved each frame. Removal happens in a separate
		// pass so the array is not swapped out while it is being drawn.
		for (short i = 0; bloodNumberArr != null && i < bloodNumberArr.length; i++)
		{
			if (bloodNumberArr[i] != null)
			{
				bloodNumberArr[i].paint(g);
				bloodNumberArr[i].move();
			}
		}
		if (bloodNumberArr != null)
		{
			// The removal pass runs from the end, so indices still to be visited stay below the
			// slot being removed.
			for (int i = bloodNumberArr.length - 1; i >= 0; i--)
			{
				if (bloodNumberArr[i] != null && !bloodNumberArr[i].visible)
					//销毁一个飘血数字
					bloodNumberArr = BloodNumber.removeOneFromBloodNumberArr(bloodNumberArr, i);
			}
		}
		// A null array means no numbers are left. The city shake stops here only if the special
		// shake effect started it.
		if (bloodNumberArr == null)
		{
			if (spectialEffectCityShock)
			{
				spectialEffectCityShock = false;
				cityShock = false;
			}
			return true;
		}
		return false;
	}
	
	private boolean drawBldEfct1(Graphics g)
	{
		for (short i = 0; bloodNumberArr1 != null && i < bloodNumberArr1.length; i++)
		{
			if (bloodNumberArr1[i] != null)
			{
				bloodNumberArr1[i].paint(g);
				bloodNumberArr1[i].move();
			}
		}
		if (bloodNumberArr1 != null)
		{
			for (int i = bloodNumberArr1.length - 1; i >= 0; i--)
			{
				if (bloodNumberArr1[i] != null && !bloodNumberArr1[i].visible)
					//销毁一个飘血数字
					bloodNumberArr1 = BloodNumber.removeOneFromBloodNumberArr(bloodNumberArr1, i);
			}
		}
		//全部消亡后返回T
		return bloodNumberArr1 == null;
	}
	
	//画怪物最后的消失过程，全部消失返回True
	private boolean isDrawOverEnemyDisappear(Graphics g){
		boolean flag=true;
		for(byte i=0;enemySprite !=null && i<enemySprite.length;i++){
			// Every slot of enemySprite must be non-null. Enemies with HP at or below zero are
			// handled here each frame until their fade finishes.
			if (enemySprite[i].enemy.enBaseData[0]<=0){
				if(SceneCanvas.self.game.eventManager.eventBattle){
					//战斗事件中的死亡怪物设置血为1，不会消失
					enemySprite[i].enemy.enBaseData[0]=1;					
				}
				else{
					//非战斗事件中的死亡怪物消失
					enemySprite[i].visible=false;
					if (enemyEcEffectArr==null){
						// Fade effects are created lazily in an array parallel to enemySprite, so
						// effect i always belongs to enemy i.
						enemyEcEffectArr=new EcEffect[enemySprite.length];
					}
					if (enemyEcEffectArr!=null){
						if(enemyEcEffectArr[i]==null && enemySprite[i].battleani!=null){
							// An effect is only built while battleani is set. Clearing battleani
							// below stops a second effect, and so a second kill count and score,
							// for the same enemy.
							enemyEcEffectArr[i]=new EcEffect(enemySprite[i],true);		
						}
						if(enemyEcEffectArr[i]!=null){
							enemyEcEffectArr[i].paint(g);
							enemyEcEffectArr[i].move();
							if(!enemyEcEffectArr[i].visible){
								enemyEcEffectArr[i]=null;
								//释放怪物的内存
								enemySprite[i].roleImg=null;
								enemySprite[i].battleani=null;
								enemySprite[i].visible=false;	
								//更新任务，杀怪物
								Task.updataKillEnemyAmount(enemySprite[i].id);
								GameData.addScore(8,enemySprite[i].enemy.enBaseData[9],0);
							}							
						}						
					}

				}

			}			
		}
		if(enemyEcEffectArr !=null && enemyEcEffectArr !=null){
			// The result is false while any fade effect is still running; flag itself is always
			// true.
			for(byte i=0;i< enemyEcEffectArr.length;i++){
				if(enemyEcEffectArr[i]!=null){
					return false;
				}
			}					
		}
		return flag;
	}
	
	public static void drawEffect(Graphics g, MySprite sprite, short[][] stepData,
			int curStep, int startX, int startY, int endX, int endY)
	{
		if (sprite == null)
			return;
		// Each stepData row is {step, act, frame, xPercent, xOffset, yPercent, yOffset}. Only the
		// first row whose step equals curStep is applied.
		for (short i = 0; stepData != null && i < stepData.length; i++)
		{
			if (stepData[i][0] == curStep)
			{
				short act = stepData[i][1];
				short frame =stepData[i][2];
				short xPos = stepData[i][3];
				short xPosOff = stepData[i][4];
				short yPos = stepData[i][5];
				short yPosOff = stepData[i][6];
				if (sprite.battleani != null)
				{
					sprite.battleani.setAct(act);
					sprite.battleani.setFrame(frame);
					// The offset is relative to the start point. For example, startX 40, endX 140,
					// xPos 50 and xPosOff -8 give xoff 42. The multiply comes before the divide,
					// so the percentage keeps its precision, and the result is cast to short.
					sprite.xoff = (short)((endX - startX) * xPos / 100 + xPosOff);
					sprite.yoff = (short)((endY - startY) * yPos / 100 + yPosOff);
				}
				return;
			}
		}
	}
	
	public static void drawEffect(Graphics g, Animate ani, short[][] stepData,
			int curStep, int startX, int startY, int endX, int endY)
	{
		if (ani == null)
			return;
		for (short i = 0; stepData != null && i < stepData.length; i++)
		{
			if (stepData[i][0] == curStep)
			{
				short act = stepData[i][1];
				short frame =stepData[i][2];
				short xPos = stepData[i][3];
				short xPosOff = stepData[i][4];
				short yPos = stepData[i][5];
				short yPosOff = stepData[i][6];
				ani.setAct(act);
				ani.setFrame(frame);
				// Absolute position along the path. With the same numbers, 100*50/100 + 40 - 8 =
				// 82.
				ani.xPosition = (short)((endX - startX) * xPos / 100 + startX + xPosOff);
				ani.yPosition = (short)((endY - startY) * yPos / 100 + startY + yPosOff);
				// This animation file is painted with the extra flag only while bState is 4.
				if(ani.av.filepath.endsWith("btznssk03.av") && bState==4){
					ani.paint(g,true);
				}
				else{
					ani.paint(g);
				}
				return;
			}
		}
	}
	
	//普通攻击扣血，使用物品加血加灵力，技能攻击扣血及辅助技能
	/*
	 * @MySprite sprite  攻击者
	 * @int totalPercentage 总时间
	 * @int curPercentage 已走的时间
	 * @int skillNum 技能数在数组中的位置，0到N
	 * @boolean isTeam 是否是角色攻击
	 */
	private void getDamage(MySprite sprite, int totalPercentage,
			int curPercentage, int skillNum, boolean isTeam)
	{
		int damage = 0;	//扣血量
		//飘血类型：0-闪避，1-drawBlood，2-暴击，3-drawMp
		byte type_bloodImg = 1;
		//怪物或者角色的运动状态：0-attack，1-技能攻击，2-使用物品，4-使用tgcc技能
		switch (sprite.playerNextAct)
		{
			case 0:	//普通攻击
				int x_bloodNum;
				int y_bloodNum;
				if (isTeam)//我方对怪物
				{
					int del = Math.abs(SceneCanvas.ran.nextInt()) % 10; //随机加减小于10值
					int totalAttack = sprite.getBattleTotalAtk();
					totalAttack = totalAttack * SmsPan.add_atk_def;
					// Target indices of 10 and above refer to enemies, so 10 is subtracted to get
					// the enemySprite slot. The random 0–9 goes onto the enemy's defence here, but
					// onto the damage in the enemy branch.
					int totalDEF = enemySprite[sprite.targetIndex[0]-10].enemy.enBaseData[5] + del;
					if(sprite.addAbilitysOfBattleTemp!=null){
						totalDEF+=sprite.addAbilitysOfBattleTemp[3];
					}
					damage = getTotalDamage(totalAttack, totalDEF);
					if (damage <= 0)
					{
						// This is a floor for a non-positive result, so a hit always deals some
						// damage.
						damage = sprite.statusData[0] / 2 + 1;
					}
					//此时可以确定该攻击是否暴击
					damage = damage * curPercentage / totalPercentage;
					int critValue = getBattleCrit(sprite, enemySprite[sprite.targetIndex[0]-10], damage);
					// isCrit is read right after getBattleCrit has run for this hit.
					if (isCrit && critValue > 0)	//暴击
					{
						damage = critValue;
						type_bloodImg = 2;
					}
					enemySprite[sprite.targetIndex[0]-10].enemy.enBaseData[0] = changeValue(enemySprite[sprite.targetIndex[0]-10].
							enemy.enBaseData[0], enemySprite[sprite.targetIndex[0]-10].enemy.enBaseData[1], -damage);
					enemySprite[sprite.targetIndex[0]-10].isATKed = true;
					addAtkedAv(enemySprite[sprite.targetIndex[0]-10]);
					x_bloodNum = enemySprite[sprite.targetIndex[0]-10].bxPosition;
					y_bloodNum = enemySprite[sprite.targetIndex[0]-10].byPosition -
							enemySprite[sprite.targetIndex[0]-10].battleHeight;
				}
				else//怪物对我方
				{
					getBattleDodge(roles[sprite.targetIndex[0]]);//闪避
					if (!roles[sprite.targetIndex[0]].dodgeSuccess)
					{
						int del = Math.abs(SceneCanvas.ran.nextInt()) % 5; //随机加减小于5值
						int monsterAtk = sprite.enemy.enBaseData[4];
						if(sprite.addAbilitysOfBattleTemp!=null){
							monsterAtk+=sprite.addAbilitysOfBattleTemp[2];
						}
						int battleTotalDef = roles[sprite.targetIndex[0]].getBattleTotalDef() * SmsPan.add_atk_def;
						damage = getTotalDamage(monsterAtk, battleTotalDef) + del;
						if (damage <= 0)
						{
							damage = sprite.enemy.enBaseData[9] / 3 + 1;
						}
						damage = damage * curPercentage / totalPercentage;
						roles[sprite.targetIndex[0]].statusData[3] = changeValue(roles[sprite.targetIndex[0]].
								statusData[3], roles[sprite.targetIndex[0]].getShowTotalHPMax(), -damage);
						roles[sprite.targetIndex[0]].isATKed = true;
						addAtkedAv(roles[sprite.targetIndex[0]]);
					}
					else	//闪避成功
					{
						type_bloodImg = 0;
					}
					x_bloodNum = roles[sprite.targetIndex[0]].bxPosition;
					y_bloodNum = roles[sprite.targetIndex[0]].byPosition -
							roles[sprite.targetIndex[0]].battleHeight;
				}
				// A zero-damage hit that was not dodged shows no number. A dodge always shows a 0
				// with image type 0.
				if (damage != 0 && type_bloodImg != 0)
				{
					bloodNumberArr = BloodNumber.addToBloodNumberArr(bloodNumberArr,
							new BloodNumber(-damage, 1, type_bloodImg, x_bloodNum, y_bloodNum, !isTeam));
				}
				else if(type_bloodImg==0){
					bloodNumberArr = BloodNumber.addToBloodNumberArr(bloodNumberArr,
							new BloodNumber(0, 1, type_bloodImg, x_bloodNum, y_bloodNum, !isTeam));
				}
				break;
			case 1:	//技能攻击
				if (isTeam)
				{
					getDamageRoleUseSkill(sprite, sprite.choosedSkillOfBattle, totalPercentage, curPercentage, null);
				}
				else
				{
					getDamageEnemyUseSkill(sprite, skillNum, totalPercentage, curPercentage);
				}
				break;
			case 2:	//使用物品
				// Items only take effect here when their target kind is 1. Indices in targetIndex
				// point straight into roles.
				if(isTeam && Item.getTarget(sprite.choosedGoodsOfBattle.number)==1){
					//使用类型：1/10-加HP，2/11-加MP，3/12-加HP和MP，4-复活
					int[] usetype=Item.getUseType(sprite.choosedGoodsOfBattle.number);
					for(byte n = 0; sprite.targetIndex != null && n < sprite.targetIndex.length; n++){
						// The image type is reset for each target because the MP branches leave it
						// at 3.
						type_bloodImg = 1;
						x_bloodNum=roles[sprite.targetIndex[n]].bxPosition;
						y_bloodNum=roles[sprite.targetIndex[n]].byPosition -
						roles[sprite.targetIndex[n]].battleHeight;
						if(usetype[0]==1||usetype[0]==10){
							// The healing types skip fallen roles. Only type 4 below works on
							// roles at 0 HP.
							if(roles[sprite.targetIndex[n]].statusData[3]>0){
								damage=usetype[1];
								if(usetype[0]==10){
									damage=(roles[sprite.targetIndex[n]].getShowTotalHPMax()*usetype[1])/100+usetype[2];
								}
								damage = damage * curPercentage / totalPercentage;
								roles[sprite.targetIndex[n]].statusData[3] = changeValue(roles[sprite.targetIndex[n]].
										statusData[3], roles[sprite.targetIndex[n]].getShowTotalHPMax(), damage);
								if (damage > 0){
									bloodNumberArr = BloodNumber.addToBloodNumberArr(bloodNumberArr,
											new BloodNumber(damage, 1, type_bloodImg, x_bloodNum, y_bloodNum, true));
			
								}
							}
						}
						else if(usetype[0]==2||usetype[0]==11){
							if(roles[sprite.targetIndex[n]].statusData[3]>0){
								damage=usetype[1];
								if(usetype[0]==11){
									damage=(roles[sprite.targetIndex[n]].getShowTotalMPMax()*usetype[1])/100+usetype[2];
								}
								damage = damage * curPercentage / totalPercentage;
								roles[sprite.targetIndex[n]].statusData[5] = changeValue(roles[sprite.targetIndex[n]].
										statusData[5], roles[sprite.targetIndex[n]].getShowTotalMPMax(), damage);
								type_bloodImg=3;
								if (damage > 0){
									bloodNumberArr = BloodNumber.addToBloodNumberArr(bloodNumberArr,
											new BloodNumber(damage, 1, type_bloodImg, x_bloodNum, y_bloodNum, true));
									
								}
							}
						}
						else if(usetype[0]==3 || usetype[0] == 12){
							if(roles[sprite.targetIndex[n]].statusData[3]>0){
								int addblood=usetype[1];
								int addmana=usetype[2];
								if(usetype[0]==12){
									addblood=(roles[sprite.targetIndex[n]].getShowTotalHPMax()*usetype[1])/100;
									addmana=(roles[sprite.targetIndex[n]].getShowTotalMPMax()*usetype[1])/100;										
								}
								damage=addblood;
								damage = damage * curPercentage / totalPercentage;
								roles[sprite.targetIndex[n]].statusData[3] = changeValue(roles[sprite.targetIndex[n]].
										statusData[3], roles[sprite.targetIndex[n]].getShowTotalHPMax(), damage);
								if (damage > 0){
									bloodNumberArr = BloodNumber.addToBloodNumberArr(bloodNumberArr,
											new BloodNumber(damage, 1, type_bloodImg, x_bloodNum, y_bloodNum, true));
								}

								damage=addmana;
								damage = damage * curPercentage / totalPercentage;
								roles[sprite.targetIndex[n]].statusData[5] = changeValue(roles[sprite.targetIndex[n]].
										statusData[5], roles[sprite.targetIndex[n]].getShowTotalMPMax(), damage);
								type_bloodImg=3;
								if (damage > 0){
									bloodNumberArr = BloodNumber.addToBloodNumberArr(bloodNumberArr,
											new BloodNumber(damage, 1, type_bloodImg, x_bloodNum, y_bloodNum+5, true));
								}
							}
						}
	
						else if(usetype[0]==4){
							if(roles[sprite.targetIndex[n]].statusData[3]<=0){
								damage=(roles[sprite.targetIndex[n]].getShowTotalHPMax()*usetype[1])/100;
								damage = damage * curPercentage / totalPercentage;
								// Revival adds HP directly instead of going through changeValue,
								// then clamps it to the max HP.
								roles[sprite.targetIndex[n]].statusData[3] += damage;
								if(roles[sprite.targetIndex[n]].statusData[3]>roles[sprite.targetIndex[n]].getShowTotalHPMax()){
									roles[sprite.targetIndex[n]].statusData[3]=roles[sprite.targetIndex[n]].getShowTotalHPMax();
								}
								if (damage > 0){
									bloodNumberArr = BloodNumber.addToBloodNumberArr(bloodNumberArr,
											new BloodNumber(damage, 1, type_bloodImg, x_bloodNum, y_bloodNum, true));
								}

							}
						}
						// The use-item animation flag is set for every target, including ones the
						// item had no effect on.
						roles[sprite.targetIndex[n]].isDrawUseGoods=true;
					}
				}
				break;
			case 4:	//使用tgcc技能
				Skill curSkill = getCurDrawTgccSkill(sprite, skillNum);
				getDamageRoleUseSkill(sprite, curSkill, totalPercentage, curPercentage, sprite.choosedTgccOfBattle);
				break;
		}
	}
	
	private void getDamageRoleUseSkill(MySprite sprite, Skill sk, int totalPercentage,
			int curPercentage, Tgcc tgcc)
	{
		// The zero checks keep the scaling division below from dividing by zero and skip steps
		// that deal nothing.
		if (sprite == null || sk == null || totalPercentage == 0 || curPercentage == 0)
			return;
		short skNumberIndex = Skill.getSkNumberIndex(sk.number);
		if (skNumberIndex < 0)
			return;
		int damage = 0;	//扣血量
		int x_bloodNum;
		int y_bloodNum;
		byte type_bloodImg = 1;	//无暴击
		if (Skill.getSkillType(sk.number)[0] == 1)	//攻击类型的技能
		{
			int battleTotalAtk = Skill.getTotalAttack(sprite, sk.number, sk.level, (byte)1)
				* SmsPan.add_atk_def;	//攻击性技能的总攻击力
			int tgccBattleTotalAtk = 0;
			if (tgcc != null)
			{
				tgccBattleTotalAtk = tgcc.getTotalAttack(sprite) * SmsPan.add_atk_def;
			}
			for (byte i = 0; sk.targetIndex != null && i < sk.targetIndex.length; i++)
			{
				int monsterTotalDef = enemySprite[sk.targetIndex[i]-10].enemy.enBaseData[5];	//怪物总防御力
				if(enemySprite[sk.targetIndex[i]-10].addAbilitysOfBattleTemp!=null){
					monsterTotalDef+=enemySprite[sk.targetIndex[i]-10].addAbilitysOfBattleTemp[3];
				}
				// Damage for each target comes from getSkillDamageOfRoleRestrain, scaled by the
				// step fraction like normal attacks.
				damage = getSkillDamageOfRoleRestrain(sprite, enemySprite[sk.targetIndex[i]-10], sk, tgcc);	
				damage = damage * curPercentage / totalPercentage;
				int critValue = getBattleCrit(sprite, enemySprite[sk.targetIndex[i]-10], damage);
				if (isCrit && critValue > 0)
				{
					damage = critValue;
					type_bloodImg = 2;	//暴击
				}
				enemySprite[sk.targetIndex[i]-10].isATKed = true;
				addAtkedAv(enemySprite[sk.targetIndex[i]-10]);
				enemySprite[sk.targetIndex[i]-10].enemy.enBaseData[0] = changeValue(enemySprite[sk.targetIndex[i]-10].
					enemy.enBaseData[0], enemySprite[sk.targetIndex[i]-10].enemy.enBaseData[1], -damage);
				x_bloodNum = enemySprite[sk.targetIndex[i]-10].bxPosition;
				y_bloodNum = enemySprite[sk.targetIndex[i]-10].byPosition -
					enemySprite[sk.targetIndex[i]-10].battleHeight;
				if (damage != 0 && type_bloodImg != 0)
				{
					bloodNumberArr = BloodNumber.addToBloodNumberArr(bloodNumberArr,
							new BloodNumber(-damage, 1, type_bloodImg, x_bloodNum, y_bloodNum, false));
				}
			}
		}
		else if (Skill.getSkillType(sk.number)[0] == 2)	//辅助类型的技能
		{
			int battleTotalAds = Skill.getTotalAssistant(sprite, sk.number, sk.level) *
				SmsPan.add_atk_def;
			// The assist amount is computed once and used unchanged for every target.
			damage = battleTotalAds * curPercentage / totalPercentage;
			byte goRound = Skill.getGoAround(sprite, sk.number, sk.level);
			for (byte num = 0; sk.targetIndex != null && num < sk.targetIndex.length; num++)
			{
				// Fallen allies get no assist effect of any kind.
				if (roles[sk.targetIndex[num]].statusData[3] > 0)
				{
					//加血
					if (Skill.getSkillType(sk.number)[1] == 0)
					{
						roles[sk.targetIndex[num]].statusData[3] = changeValue(roles[sk.targetIndex[num]].
								statusData[3], roles[sk.targetIndex[num]].getShowTotalHPMax(), damage);
						x_bloodNum = roles[sk.targetIndex[num]].bxPosition;
						y_bloodNum = roles[sk.targetIndex[num]].byPosition -
							roles[sk.targetIndex[num]].battleHeight;
						if (damage != 0 && type_bloodImg != 0)
						{
							bloodNumberArr = BloodNumber.addToBloodNumberArr(bloodNumberArr,
									new BloodNumber(damage, 1, type_bloodImg, x_bloodNum, y_bloodNum, true));
						}
					}
					else if (Skill.getSkillType(sk.number)[1] == 1)
					{//加灵力
					
						type_bloodImg = 3;	//灵力数字
						roles[sk.targetIndex[num]].statusData[5] = changeValue(roles[sk.targetIndex[num]].
								statusData[5], roles[sk.targetIndex[num]].getShowTotalMPMax(), damage);
						x_bloodNum = roles[sk.targetIndex[num]].bxPosition;
						y_bloodNum = roles[sk.targetIndex[num]].byPosition -
							roles[sk.targetIndex[num]].battleHeight;
						if (damage !=0 && type_bloodImg != 0)
						{
							bloodNumberArr = BloodNumber.addToBloodNumberArr(bloodNumberArr,
									new BloodNumber(damage, 1, type_bloodImg, x_bloodNum, y_bloodNum, true));
						}
					}
					else
					{
						//加临时属性
						addAbilitysOfBattleTemp(roles[sk.targetIndex[num]], Skill.getSkillType(sk.number)[1], battleTotalAds, goRound);							
					}
				
				}
			}
		}
	}
	
}
