public final class Battle {

	// 当前菜单选项
    static byte menuIndex;
    private byte[] actionSkillNumbers;   // 动作对应的技能序号
    private String[] avPicName;          // 菜单动画的图片名
    private Animate av_extra;            // 额外动作的AV动画
    Animate btMenu;                      // 菜单AV动画
    byte enemyCount;                     // 敌人的数量
    MySprite[] enemySprite;             // 敌人精灵数组
    private boolean isPlayExtraAv;       // 是否播放额外AV动画
    private byte len_srcStepAction1;    // 第二节动作步骤被补足前的原长度
    private byte phase_action;           // 动作阶段指针
    private byte phase_skillEffect;      // 技能效果阶段指针
    MySprite[] roles;                   // 队伍成员精灵数组
    private byte[] sign_actionStop;      // 动作步骤是否已停留标志
    private byte[] sign_skillEffectStop; // 技能效果步骤是否已停留标志
    private byte[] skEffSkillNumbers;    // 技能效果对应的技能序号
    private Animate[] skillEffect;       // 技能效果动画(一个攻击动作中可能会有一个以上的技能参与)
    private short[][][] step_action;     // 动作步骤(内层每小节处于一个阶段)
    private short[][][] step_actionAtked;//  动作被攻击步骤(内层每小节处于一个阶段)
    private byte[] step_actionStop;      // 动作步骤停留时间
    private short[][][] step_skillEffect;// 技能效果步骤(内层每小节处于一个阶段)
    private short[][][] step_skillEffectAtked;// 技能效果被攻击步骤(内层每小节处于一个阶段)
    private byte[] step_skillEffectStop; // 技能效果步骤停留时间

    // 设置菜单顺序
    private byte[] menuId = {1, 2, 3, 4, 5, 6};

    // 动作与技能效果的步骤计数
    private short counter_actionStep = -1;
    private short counter_skillEffectStep = -1;

    private void setMenu() {
        // The menu order is rotated so the current entry comes first. Any menuIndex outside 1 to 6
        // keeps the previous order.
        if (menuIndex == 1) menuId = new byte[]{1, 2, 3, 4, 5, 6};
        else if (menuIndex == 6) menuId = new byte[]{6, 1, 2, 3, 4, 5};
        else if (menuIndex == 3) menuId = new byte[]{3, 4, 5, 6, 1, 2};
        else if (menuIndex == 5) menuId = new byte[]{5, 6, 1, 2, 3, 4};
        else if (menuIndex == 2) menuId = new byte[]{2, 3, 4, 5, 6, 1};
        else if (menuIndex == 4) menuId = new byte[]{4, 5, 6, 1, 2, 3};
        avPicName = new String[13];
        avPicName[0] = "240btfr06.png";
        avPicName[1] = "240btfr07.png";
        // Slots 2 to 7 take menuId in the order 0, 5, 1, 4, 2, 3, which is the current entry
        // followed by its neighbours on alternating sides. Each id is a single digit, so prefixing
        // "0" gives a two-digit name.
        avPicName[2] = ("240btmss0" + menuId[0] + ".png");
        avPicName[3] = ("240btmss0" + menuId[5] + ".png");
        avPicName[4] = ("240btmss0" + menuId[1] + ".png");
        avPicName[5] = ("240btmss0" + menuId[4] + ".png");
        avPicName[6] = ("240btmss0" + menuId[2] + ".png");
        avPicName[7] = ("240btmss0" + menuId[3] + ".png");
        avPicName[8] = ("240btms0" + menuId[3] + ".png");
        avPicName[9] = ("240btms0" + menuId[0] + ".png");
        avPicName[10] = ("240btms0" + menuId[5] + ".png");
        avPicName[11] = ("240btms0" + menuId[1] + ".png");
        avPicName[12] = "240btfr05.png";
        btMenu.readFile("/battle/btmenu01.av", "/battle/pics", btMenu.av.getPicFileNameArr(), avPicName, 0);
        btMenu.setAct(0);
        // For 1 to 6 this leaves menuIndex unchanged. Any other value is replaced by the first
        // entry of the kept order.
        menuIndex = menuId[0];
    }

	// 计算速度时间
	public int getTime(int v) { // v 为速度
		int maxTime = 4000, maxV = 1000;
		// The result is 4000 minus 4 per speed point, minus GameData.battleRunTime. For example,
		// speed 250 gives 3000 - battleRunTime. Speed 0 or less counts as 1.
		int time = maxTime-maxTime*(v<=0 ? 1 : v)/maxV-GameData.battleRunTime;
		// At speed 1000 or above the result would be 0 or less, so it is held at 1.
		if (time<=0) time = 1;
		return time;
	}

    // 获取某动作在技能设置数组中的下标
    public static short getSkillSetIndex(short[][] skillSet, int skillId) {
        short index = -1;
        // This returns the first row whose column 0 equals skillId, or -1 if there is no match or
        // skillSet is null. Every row must have at least one element.
        for (short i = 0; skillSet != null && i < skillSet.length; i++)
            if (skillSet[i][0] == skillId) {
                index = i;
                break;
            }
        return index;
    }

    // 读取主角或敌人本次行动的动作资源
    private void loadResource(MySprite sprite, boolean isTeam) {
        // 按配置清空内存池
        if (Config.isClearPool) Pool.clearAll();
        // 初始化自身的资源读取值
        len_srcStepAction1 = 0;
        // Every per-action field is reset first so nothing from the previous actor carries over.
        // Both counters go back to -1, which means no step has run yet.
        phase_skillEffect = 0;
        phase_action = 0;
        counter_skillEffectStep = -1;
        counter_actionStep = -1;
        step_action = null;
        step_actionAtked = null;
        sign_actionStop = null;
        actionSkillNumbers = null;
        step_actionStop = null;
        skillEffect = null;
        step_skillEffect = null;
        step_skillEffectAtked = null;
        sign_skillEffectStop = null;
        skEffSkillNumbers = null;
        step_skillEffectStop = null;
        isPlayExtraAv = false;
        av_extra = null;
        // 读取战斗人物动作文件
        String actFile;
        if (isTeam) actFile = Tools.readUTFFile("/data/role" + sprite.id + "act.txt");
        else {
            short enemyNumberIndex = Enemy.getEnNumberIndex(sprite.id);
            // An enemy id with no entry returns here, leaving every step array null.
            if (enemyNumberIndex < 0) return;
            // The action file name is the body path up to its first dot, so the path must contain
            // a dot.
            String actName = Enemy.enBodyPathArr[enemyNumberIndex].substring(0, Enemy.enBodyPathArr[enemyNumberIndex].indexOf("."));
            // Sprite 25 reuses role 3's action file.
            if (sprite.id == 25) actFile = Tools.readUTFFile("/data/role3act.txt");
            else actFile = Tools.readUTFFile("/enemy/" + actName + ".txt");
        }
        // 真气等特殊动作读取
        if (!(sprite.playerNextAct == 0 || sprite.playerNextAct == 1 || sprite.playerNextAct == 2)) {
            // 真气攻击动作
            if (sprite.playerNextAct == 4) {
                byte tgccATK_SkillAmount = sprite.choosedTgccOfBattle.getATK_SkillAmount(sprite);
                if (tgccATK_SkillAmount > 0) {
                    // 攻击起始动作
                    step_action = MyTools.addToShortArr3(step_action, Tools.getShortLineArrEx2(actFile, "step" + MySprite.ATK_start + ":", "end", "="));
                    step_actionAtked = MyTools.addToShortArr3(step_actionAtked, Tools.getShortLineArrEx2(actFile, "atked" + MySprite.ATK_start + ":", "end", "="));
                    // The start and end steps carry stop -1 and skill number -1, which mark them
                    // as not belonging to any skill.
                    step_actionStop = Tools.addToByteArr(step_actionStop, -1);
                    sign_actionStop = Tools.addToByteArr(sign_actionStop, 0);
                    actionSkillNumbers = Tools.addToByteArr(actionSkillNumbers, -1);
                    // 读取各技能的动作与特效
                    short[][] skillSet = Tools.getShortLineArrEx2(actFile, "skillSet:", "end", "=");
                    Skill[] sks = sprite.choosedTgccOfBattle.getTgccSkills(sprite);
                    if (sks != null) {
                        for (byte i = 0; i < sks.length; i++) {
                            // 从动作文件中读取技能相应的动画帧步骤及停留时间
                            short getIndex = getSkillSetIndex(skillSet, sks[i].number);
                            // 该技能在动作集中存在
                            if (getIndex>=0) {
                                // A skill mapped to the in-progress action adds no action step but
                                // still adds an effect. Because of this, action steps and effects
                                // can differ in count, and actionSkillNumbers and
                                // skEffSkillNumbers tie each entry to its skill number.
                                if (skillSet[getIndex][2] != MySprite.SKILL_ing) {
                                    step_action = MyTools.addToShortArr3(step_action, Tools.getShortLineArrEx2(actFile, "step" + skillSet[getIndex][2] + ":", "end", "="));
                                    step_actionAtked = MyTools.addToShortArr3(step_actionAtked, Tools.getShortLineArrEx2(actFile, "atked" + skillSet[getIndex][2] + ":", "end", "="));
                                    step_actionStop = Tools.addToByteArr(step_actionStop, Tools.getByteProperty(actFile, "stop" + skillSet[getIndex][2]));
                                    sign_actionStop = Tools.addToByteArr(sign_actionStop, 0);
                                    actionSkillNumbers = Tools.addToByteArr(actionSkillNumbers, sks[i].number);
                                }
                                // 读技能文件中的动画
                                short skillNumberIndex = Skill.getSkNumberIndex(sks[i].number);
                                if (skillNumberIndex >= 0) {
                                    String skillFile = Tools.readUTFFile("/skill/" + Skill.skFileArr[skillNumberIndex] + ".txt");
                                    if (skillFile != null) {
                                        String avPath = Tools.getStrProperty(skillFile, "av");
                                        Animate skEffect = new Animate();
                                        skEffect.readFile(avPath, "pics", 0);
                                        skillEffect = MyTools.addToAniArr(skillEffect, skEffect);
                                        step_skillEffect = MyTools.addToShortArr3(step_skillEffect, Tools.getShortLineArrEx2(skillFile, "step:", "end", "="));
                                        step_skillEffectAtked = MyTools.addToShortArr3(step_skillEffectAtked, Tools.getShortLineArrEx2(skillFile, "atked:", "end", "="));
                                        step_skillEffectStop = MyTools.addToByteArr(step_skillEffectStop, Tools.getByteProperty(skillFile, "stop"));
                                        sign_skillEffectStop = Tools.addToByteArr(sign_skillEffectStop, 0);
                                        skEffSkillNumbers = MyTools.addToByteArr(skEffSkillNumbers, sks[i].number);
                                    }
                                }
                            }
                        }
                        // 攻击结束动作
                        step_action = MyTools.addToShortArr3(step_action, Tools.getShortLineArrEx2(actFile, "step" + MySprite.ATK_over + ":", "end", "="));
                        step_actionAtked = MyTools.addToShortArr3(step_actionAtked, Tools.getShortLineArrEx2(actFile, "atked" + MySprite.ATK_over + ":", "end", "="));
                        step_actionStop = Tools.addToByteArr(step_actionStop, -1);
                        sign_actionStop = Tools.addToByteArr(sign_actionStop, 0);
                        actionSkillNumbers = Tools.addToByteArr(actionSkillNumbers, -1);
                    }
                }
                // 招式特效动画读取
                else {
                    step_action = new short[3][][];
                    step_actionAtked = new short[3][][];
                    actionSkillNumbers = new byte[3];
                    // Here the stop times stay 0 rather than -1, and all three skill numbers are
                    // -1.
                    step_actionStop = new byte[3];
                    sign_actionStop = new byte[3];
                    // 起始动作
                    step_action[0] = Tools.getShortLineArrEx2(actFile, "step" + MySprite.SKILL_start + ":", "end", "=");
                    step_actionAtked[0] = Tools.getShortLineArrEx2(actFile, "atked" + MySprite.SKILL_start + ":", "end", "=");
                    actionSkillNumbers[0] = -1;
                    // 施展中动作
                    step_action[1] = Tools.getShortLineArrEx2(actFile, "step" + MySprite.SKILL_ing + ":", "end", "=");
                    step_actionAtked[1] = Tools.getShortLineArrEx2(actFile, "atked" + MySprite.SKILL_ing + ":", "end", "=");
                    actionSkillNumbers[1] = -1;
                    // 结束动作
                    step_action[2] = Tools.getShortLineArrEx2(actFile, "step" + MySprite.SKILL_over + ":", "end", "=");
                    step_actionAtked[2] = Tools.getShortLineArrEx2(actFile, "atked" + MySprite.SKILL_over + ":", "end", "=");
                    actionSkillNumbers[2] = -1;
                    // 读取各技能的特效
                    int totalFrameSum = 0; // 所有技能特效的总帧数
                    Skill[] sks = sprite.choosedTgccOfBattle.getTgccSkills(sprite);
                    if (sks != null) {
                        skillEffect = new Animate[sks.length];
                        step_skillEffect = new short[sks.length][][];
                        step_skillEffectAtked = new short[sks.length][][];
                        skEffSkillNumbers = new byte[sks.length];
                        step_skillEffectStop = new byte[sks.length];
                        sign_skillEffectStop = new byte[sks.length];
                        for (byte i = 0; i < sks.length; i++) {
                            short skillNumberIndex = Skill.getSkNumberIndex(sks[i].number);
                            if (skillNumberIndex >= 0) {
                                String skillFile = Tools.readUTFFile("/skill/" + Skill.skFileArr[skillNumberIndex] + ".txt");
                                if (skillFile != null) {
                                    String avPath = Tools.getStrProperty(skillFile, "av");
                                    skillEffect[i] = new Animate();
                                    skillEffect[i].readFile(avPath, "pics", 0);
                                    step_skillEffect[i] = Tools.getShortLineArrEx2(skillFile, "step:", "end", "=");
                                    step_skillEffectAtked[i] = Tools.getShortLineArrEx2(skillFile, "atked:", "end", "=");
                                    skEffSkillNumbers[i] = sks[i].number;
                                    step_skillEffectStop[i] = Tools.getByteProperty(skillFile, "stop");
                                    totalFrameSum += step_skillEffect[i].length;
                                }
                            }
                        }
                        // 施展中动作帧数不足时循环补足到特效总帧数
                        if (step_action != null && step_action[1] != null && step_action[1].length < totalFrameSum) {
                            len_srcStepAction1 = (byte) step_action[1].length;
                            // Rounds up so the looped phase covers every effect frame. For
                            // example, 3 source frames and 8 effect frames give 8/3 + 1 = 3 loops,
                            // which is 9 frames. The copied rows are the same arrays as the source
                            // rows, and len_srcStepAction1 keeps the original count of 3.
                            int times_loop = totalFrameSum / step_action[1].length + (totalFrameSum % step_action[1].length != 0 ? 1 : 0);
                            short[][] tempStep = new short[step_action[1].length * times_loop][];
                            for (short i = 0; i < tempStep.length; i++) tempStep[i] = step_action[1][i % step_action[1].length];
                            step_action[1] = tempStep;
                        }
                    }
                }
            }
        }
        // 普通攻击、技能、物品动作
        else {
            // 动作集读取
            short[][] skillSet = Tools.getShortLineArrEx2(actFile, "skillSet:", "end", "=");
            // Column 0 of a skillSet row is the key. A normal attack looks up -1 and an item looks
            // up -2. Columns 1 to 3 name the start, in-progress and end actions. If no row
            // matches, step_action stays null.
            short skillId = -1;
            if (sprite.playerNextAct == 1) {
                if (isTeam) skillId = sprite.choosedSkillOfBattle.number;
                else skillId = sprite.skillNumBattleChoosed;
            } 
            else if (sprite.playerNextAct == 2) skillId = -2;
            short getIndex = getSkillSetIndex(skillSet, skillId);
            // 读取指定动作序号
            if (getIndex >= 0) {
                step_action = new short[3][][];
                step_actionAtked = new short[3][][];
                step_actionStop = new byte[3];
                sign_actionStop = new byte[3];
                for (byte i = 0; i < step_action.length; i++) {
                    step_action[i] = Tools.getShortLineArrEx2(actFile, "step" + skillSet[getIndex][i + 1] + ":", "end", "=");
                    step_actionAtked[i] = Tools.getShortLineArrEx2(actFile, "atked" + skillSet[getIndex][i + 1] + ":", "end", "=");
                    step_actionStop[i] = Tools.getByteProperty(actFile, "stop" + skillSet[getIndex][i + 1]);
                }
            }
            // 读取技能动画
            if (sprite.playerNextAct == 1 || (sprite.playerNextAct == 0 && sprite.id == 3)) {
                String skillFile = null;
                // 读取特殊技能
                if (sprite.playerNextAct == 0 && sprite.id == 3) skillFile = Tools.readUTFFile("/brole/btznsat.txt");
                else if (sprite.playerNextAct == 1) {
                    short skillNumberIndex = Skill.getSkNumberIndex(skillId);
                    // A skill file name of "0" means the skill has no effect animation.
                    if (skillNumberIndex >= 0 && !Skill.skFileArr[skillNumberIndex].equals("0")) skillFile = Tools.readUTFFile("/skill/" + Skill.skFileArr[skillNumberIndex] + ".txt");
                }
                if (skillFile != null) {
                    if (skillEffect == null) {
                        String avPath = Tools.getStrProperty(skillFile, "av");
                        skillEffect = new Animate[1];
                        skillEffect[0] = new Animate();
                        skillEffect[0].readFile(avPath, "pics", 0);
                    }
                    step_skillEffect = new short[1][][];
                    step_skillEffectAtked = new short[1][][];
                    step_skillEffectStop = new byte[1];
                    sign_skillEffectStop = new byte[1];
                    int totalFrameSum = 0; // 所有技能特效的总帧数
                    for (byte i = 0; i < step_skillEffect.length; i++) {
                        step_skillEffect[i] = Tools.getShortLineArrEx2(skillFile, "step:", "end", "=");
                        step_skillEffectAtked[i] = Tools.getShortLineArrEx2(skillFile, "atked:", "end", "=");
                        step_skillEffectStop[i] = Tools.getByteProperty(skillFile, "stop");
                        totalFrameSum += step_skillEffect[i].length;
                    }
                    boolean isATK_skill = false;
                    byte[] typeArr = Skill.getSkillType(skillId);
                    // Type entry 1 equal to 0 marks an attack skill. Attack skills keep their
                    // in-progress frames unpadded.
                    if (typeArr != null && typeArr.length >= 2 && typeArr[1] == 0) isATK_skill = true;
                    // 非攻击技能: 施展中动作帧数不足时循环补足到特效总帧数
                    if (!isATK_skill && step_action != null && step_action[1] != null && step_action[1].length < totalFrameSum) {
                        len_srcStepAction1 = (byte) step_action[1].length;
                        // Same rounding as the aura branch. For example, 4 frames against 10
                        // effect frames give 3 loops, which is 12 frames.
                        int times_loop = totalFrameSum / step_action[1].length + (totalFrameSum % step_action[1].length != 0 ? 1 : 0);
                        short[][] tempStep = new short[step_action[1].length * times_loop][];
                        for (short i = 0; i < tempStep.length; i++) tempStep[i] = step_action[1][i % step_action[1].length];
                        step_action[1] = tempStep;
                    }
                }
            }
        }
        // 普通攻击: 目标跳到第一个活着的对象
        if (sprite.playerNextAct == 0) {
            if (isTeam) {
                // 防止目标已经死亡的情况
                while (enemySprite[sprite.targetIndex[0] - 10].enemy.enBaseData[0] <= 0) {
                    sprite.targetIndex[0]++;
                    if (sprite.targetIndex[0] - 10 > enemyCount - 1) sprite.targetIndex[0] = 10;
                }
            } 
			else {
                // Role targets wrap to 0 past the last role. The loop needs at least one role with
                // statusData[3] > 0.
                while (roles[sprite.targetIndex[0]].statusData[3] <= 0) {
                    sprite.targetIndex[0]++;
                    if (sprite.targetIndex[0] > roles.length - 1) sprite.targetIndex[0] = 0;
                }
				// Only the enemy side calls addFp on a normal attack.
				addFp(5);
            }
		}
        // 技能完成的状态
        else if (sprite.playerNextAct == 1) {
            if (isTeam) {
				// The MP cost is taken from statusData[5], with getShowTotalMPMax passed as the
				// bound.
				int consumeMP = Skill.getMpOfUse(sprite, sprite.choosedSkillOfBattle.number, sprite.choosedSkillOfBattle.level, (byte) 1);
				sprite.statusData[5] = changeValue(sprite.statusData[5], sprite.getShowTotalMPMax(), -consumeMP);
                if (sprite.choosedSkillOfBattle.sRange == 1) {
                    // 对敌人单体用技能应该发给选择的敌人
                    if (Skill.getSkillType(sprite.choosedSkillOfBattle.number)[0] == 1) {
                        // 防止攻击状态下目标已经死亡的情况
                        while (enemySprite[sprite.choosedSkillOfBattle.targetIndex[0] - 10].enemy.enBaseData[0] <= 0) {
                            sprite.choosedSkillOfBattle.targetIndex[0]++;
                            if (sprite.choosedSkillOfBattle.targetIndex[0] - 10 > enemyCount - 1)
                                sprite.choosedSkillOfBattle.targetIndex[0] = 10;
                        }
                    }
					// 目标是己方的技能, 将目标跳到没死的成员
					else {
						while (roles[sprite.choosedSkillOfBattle.targetIndex[0]].statusData[3]<=0) {
                            sprite.choosedSkillOfBattle.targetIndex[0]++;
                            if (sprite.choosedSkillOfBattle.targetIndex[0] > roles.length-1) sprite.choosedSkillOfBattle.targetIndex[0] = 0;
                        }
					}
                } else {
					// 群体技能作用在所有活着的目标上
                    if (Skill.getSkillType(sprite.choosedSkillOfBattle.number)[0] == 1) sprite.choosedSkillOfBattle.targetIndex = getLivedEnemysIndex();
                    else sprite.choosedSkillOfBattle.targetIndex = getLivedRolesIndex();
                }
                // This shares the skill's target array rather than copying it, so later changes
                // through either reference affect both.
                sprite.targetIndex = sprite.choosedSkillOfBattle.targetIndex;
                addFp(6);
            }
			else {
				short skIndex = Skill.getSkNumberIndex(sprite.skillNumBattleChoosed);
				if (skIndex>=0) {
					// Enemy skill level is enBaseData[9] / 10, capped at 6. For example, 45 gives
					// 4 and 80 gives 6.
					byte skLv = (byte)(sprite.enemy.enBaseData[9]/10);
					if (skLv>6) skLv = 6;
					int consumeMP = Skill.getMpOfUse(sprite, sprite.skillNumBattleChoosed, skLv, (byte) 2);
					// Enemy MP lives in enBaseData[2], and enBaseData[3] is passed as its maximum.
					sprite.enemy.enBaseData[2] = changeValue(sprite.enemy.enBaseData[2], sprite.enemy.enBaseData[3], -consumeMP);
					// 攻击目标是单人的技能跳到第一个活着的人
					if (Skill.skRangeArr[skIndex]==1) {
                        //攻击目标是玩家的技能, 将目标跳到没死的玩家
                        if (Skill.getSkillType(sprite.skillNumBattleChoosed)[0] == 1) {
                            // The target is moved only when the skill type targets players.
                            // Otherwise the chosen target is kept as is.
                            while (roles[sprite.targetIndex[0]].statusData[3]<=0) {
                                sprite.targetIndex[0]++;
                                if (sprite.targetIndex[0] > roles.length - 1) sprite.targetIndex[0] = 0;
                            }
                        }
						addFp(5);
					} else {
						sprite.targetIndex = getLivedRolesIndex();
						// Group skills add 5 for each living role targeted. For example, 3 living
						// roles give 15.
						addFp(sprite.targetIndex.length*5);
					}
				}
			}
		}
        // 物品完成后用了物品的状态
        else if (sprite.playerNextAct == 2) {
			// 对单个己方使用的物品, 目标跳到活着的成员
            if (isTeam) {
                if (Item.getRange(sprite.choosedGoodsOfBattle.number) == 1 && Item.getTarget(sprite.choosedGoodsOfBattle.number) == 1) {
                    // Items whose use type is 4 keep the chosen member even when that member's
                    // statusData[3] <= 0.
                    if (Item.getUseType(sprite.choosedGoodsOfBattle.number)[0] != 4) {
                        while (roles[sprite.targetIndex[0]].statusData[3] <= 0) {
                            sprite.targetIndex[0]++;
                            if (sprite.targetIndex[0] > roles.length - 1) sprite.targetIndex[0] = 0;
                        }
                    }
                }
                // 物品数量改变
				Item.removeItem(sprite.choosedGoodsOfBattle, 1);
                if (sprite.choosedGoodsOfBattle != null) {
                    sprite.choosedGoodsOfBattle.amount_battleUse--;
                    // amount_battleUse is kept from going below 0.
                    if (sprite.choosedGoodsOfBattle.amount_battleUse<0) sprite.choosedGoodsOfBattle.amount_battleUse = 0;
                }
			}
        }
        // 使用完真气攻击的状态
        else if (sprite.playerNextAct == 4) {
			int consumeMP = sprite.choosedTgccOfBattle.getMpOfUse(sprite);
			sprite.statusData[5] = changeValue(sprite.statusData[5], sprite.getShowTotalMPMax(), -consumeMP);
            Skill[] sks = sprite.choosedTgccOfBattle.getTgccSkills(sprite);
            if (sks != null) {
                for (byte i = 0; i < sks.length; i++) {
                    if (sks[i].sRange == 1) {
                        // 防止攻击状态下目标已经死亡的情况 发给选择的敌人
                        while (enemySprite[sks[i].targetIndex[0] - 10].enemy.enBaseData[0] <= 0) {
                            sks[i].targetIndex[0]++;
                            if (sks[i].targetIndex[0] - 10 > enemyCount - 1) sks[i].targetIndex[0] = 10;
                        }
                    } else sks[i].targetIndex = getLivedEnemysIndex();
                    // With several skills, sprite.targetIndex ends up as the last skill's target
                    // array.
                    sprite.targetIndex = sks[i].targetIndex;
                }
				// This adds 5 plus 1 per aura skill. For example, 2 skills give 7.
				addFp(5+sks.length*1);
            }
			// 真气增加经验
			int addExp = MyTools.getRandInt(0, 2);
			sprite.choosedTgccOfBattle.exp += SmsPan.dbCimelia[2]*addExp;
			// Aura experience is capped at 100.
			if (sprite.choosedTgccOfBattle.exp>100) sprite.choosedTgccOfBattle.exp = 100;
		}
	}
}
