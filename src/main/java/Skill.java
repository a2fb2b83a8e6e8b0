/*
 * Instances hold one character's skill (number, level, cap, series, range), while static parallel
 * arrays hold the skill and effect tables parsed from /data/sk.txt. getSkNumberIndex first calls
 * readSkillData, which loads the tables only while skNumArr is null, and then maps a skill number
 * to the row index that every skill array shares. Level values such as damage, assist bonus, MP
 * cost, rounds, passive bonus and start speed use linear per-row formulas, some adding a
 * percentage of a sprite stat. Upgrade checks combine book-item, role-level and five-element
 * requirements from skLvNeedArr, and save/load move four bytes in a fixed order.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * 此类: 技能
 */

public final  class Skill {

	/**
	 * The constructor stores the number through a byte cast, so values above 127 wrap negative and
	 * then match no row, since getSkNumberIndex rejects number <= 0.
	 */
	byte number;
	byte level ;//技能等级
	byte maxLevel ;//技能能升到的最大等级
	/**
	 * Assigned straight from skSeriesArr, so it shares that row's array rather than holding a
	 * copy.
	 */
	byte[] series ;//技能类型[系别,五行]
	byte sRange ;//作用范围（1单体，2全体）
	byte[] targetIndex ;
	
	/**
	 * Taken from Equip.getMaxId when constructed; save and load do not write or read it.
	 */
	private int id;
	public Skill() {
		this.id = Equip.getMaxId();
	}
	
	/**
	 * Level starts at 0; maxLevel, series and sRange come from the table row only when the number
	 * is found, otherwise they keep their defaults of 0 and null.
	 */
	public Skill(int number) {
		this.number = (byte)number;
		level = 0;
		id = Equip.getMaxId();
		short skIndex = getSkNumberIndex(this.number);
		if(skIndex >= 0) {
			maxLevel = skMaxLvArr[skIndex];
			series = skSeriesArr[skIndex];
			this.sRange = skRangeArr[skIndex];
		}
	}
	
	/**
	 * Uses >= so a level pushed past maxLevel by skUpdate's bonus step still counts as maxed.
	 */
	public boolean isReachLevelMax() {
		return level >= maxLevel;
	}
	
	/**
	 * 技能升级
	 * @param mySpr
	 */
	public void skUpdate(MySprite mySpr) {
		// Only sprites flagged as battle roles are upgraded; for any other sprite the call does
		// nothing.
		if(mySpr.battleRole == true) {
			// The book number depends on the current level, so it must be read before level++; one
			// copy is removed only when the row has an item requirement.
			short num = getSkUpNeedBookNumber();
			if(num > 0) {
				Item.removeItem(num, 1);
			}
			level ++;
			GameData.addScore(4, 1, 0);
			if(SmsPan.addSkillLV) {
				// With SmsPan.addSkillLV set, reaching the cap grants one more level: maxLevel 5
				// and level 4 becomes 5, then 6, with a second score add.
				if (isReachLevelMax() && level == maxLevel) {	//到达上限时再升一级
					level ++;
					GameData.addScore(4, 1, 0);
				}
			}
			GameData.updateRoleData(new MySprite[]{
					mySpr
					});
			SystemPan.infoText = null;
			int val = 0;
			String type = null;
			// The first type entry picks the message value: 1 uses own-side attack, 2 the assist
			// bonus for the attribute named by entry 1, 3 the passive bonus.
			byte tempType = getSkillType(number)[0];
			if(tempType == 1) {
				val =  getTotalAttack(mySpr, number, level, (byte)1);
				type = MySprite.PR_NAME[2];
			} else if(tempType == 2) {
				byte tempType2 = getSkillType(number)[1];
				val = getTotalAssistant(mySpr, number, level);
				type = MySprite.PR_NAME[tempType2];
			} else if(tempType == 3) {
				byte tempType2 = getSkillType(number)[1];
				val = getPrOfPassiveSk(number, level);
				type = MySprite.PR_NAME[tempType2];
			}
			SceneCanvas.self.showMeg("升级或学习成功！|" + type + "升到" + val, (byte)0, 0);
		}
	}
	//////////////////////////////以下为静态字段////////////////////////////////////////
	private static String[] skNameArr ;//技能名字
	static String[] skNoteArr ;//技能简介
	static String[] skFileArr ;//技能组名，用于显示
	static byte[] skDirArr ;//动画旋转次数，用于显示
	static byte[] skMaxLvArr ;//技能的最大等级
	/**
	 * Each row is [effect kind, attribute index, optional third key used by getSkAdd].
	 */
	private static byte[][] skTypeArr ;//技能效果类型（1攻击，2辅助，3被动）,以及具体属性类型
	static byte[][] skSeriesArr ;//技能类型[系别,五行]
	static byte[] skRangeArr ;//作用范围（1单体，2全体）
	static byte[] battleSkArr ;//是否属于战斗技能（0否1是）
	static byte[] skSpArr ;//特效
	static short[] skNumArr ;//技能编号
	/**
	 * Each row is [base, per-level increment] for getSkStartSpeed; a row can be empty.
	 */
	static short[][] skStartSpeedArr;//技能行动条
	
	
	//0-1: M+N*技能等级
	//2-3: 属性上限*（X+Y*技能等级）/100
	//4-5: 持续回合 = 基本回合 + 技能等级 / 除数
	private static short[][] skDamageArr ;//技能的攻击力
	//0-1: M+N*技能等级
	//2-3: MP上限*（X+Y*技能等级）/100
	static short[][] skMPArr ;//技能需要的MP
	
	static short[][] skSpDamageArr ;//特效的攻击力
	static short[][] skSpRateArr ;//特效的概率
	private static short[] skSpNumArr ;
	static String[] skSpAvArr ;//声音
	private static String[] skSpNoteArr ;//说明
	static String[] skSpNameArr ;//组名
	
	/**
	 * Each skill row is a list of requirement entries, or null when the skill has none.
	 */
	private static short[][][] skLvNeedArr;//技能升级时所需的物品和信息
	//参数1（物品:1,等级:2,五灵:3）
	//参数2（物品:编号,等级:需要等级基础,五灵:类型1金2水3木4火5土）
	//参数3（物品:无用,等级:每级增量,五灵:需要五灵基础）
	//参数4（物品:无用,等级:无用,五灵:每级增量）
	
	//加载技能数据
	public static void readSkillData() {
		// A non-null skNumArr is the loaded flag; if the file yields no skill rows it stays null
		// and each call reads the file again.
		if(skNumArr == null) {
			String str = Tools.readUTFFile("/data/sk.txt");//读全部文件
			// Rows lie between "skill:" and "end" and are split on tabs; column 2 is not read.
			String[][] temp2 = Tools.getStrLineArrEx2(str, "skill:", "end", null, "\t");
			// The add helpers append to whatever array they are given, so every table is reset
			// before the rows are appended.
			clearData();
			// Presized to the row count so entries are stored at index i directly, matching the
			// appended arrays.
			if(temp2!=null) skLvNeedArr = new short[temp2.length][][];
			// The byte counter limits the table to 127 rows; beyond that the increment wraps
			// negative.
			for(byte i = 0; temp2 != null && i < temp2.length; i ++) {
				skNumArr = Tools.addToShortArr(skNumArr, Tools.str2short(temp2[i][0]));//编号
				skNameArr = Tools.addToStrArr(skNameArr, temp2[i][1]);//名字
				
				skFileArr = Tools.addToStrArr(skFileArr, temp2[i][3]);//技能组名
				skDirArr = Tools.addToByteArr(skDirArr, Tools.str2byte(temp2[i][4]));//动画旋转次数
				skMaxLvArr = Tools.addToByteArr(skMaxLvArr, Tools.str2byte(temp2[i][5]));//技能的最大等级
				skTypeArr = Tools.addToByteArr2(skTypeArr, Tools.splitStrToByteArr(temp2[i][6], ","));//技能效果类型（攻类，辅类，被动）
				skSeriesArr = Tools.addToByteArr2(skSeriesArr, Tools.splitStrToByteArr(temp2[i][7], ","));//技能类型[系别/五行]
				skRangeArr = Tools.addToByteArr(skRangeArr, Tools.str2byte(temp2[i][8]));//作用范围（1单体，2全体）
				battleSkArr = Tools.addToByteArr(battleSkArr, Tools.str2byte(temp2[i][9]));//是否属于战斗技能（0否1是）

				skDamageArr = Tools.addToShortArr2(skDamageArr, Tools.splitStrToShortArr(temp2[i][10], ","));//技能的攻击力
				skMPArr = Tools.addToShortArr2(skMPArr, Tools.splitStrToShortArr(temp2[i][11], ","));//技能需要的MP
				
				// A row without column 12 or 14 adds an empty note or no effect (0), so skNoteArr and
				// skSpArr stay in step with skNumArr indexes.
				skNoteArr = Tools.addToStrArr(skNoteArr, temp2[i].length >= 13 ? temp2[i][12] : "");//12是技能简介
				// A value of "0" in this column means no upgrade requirement, leaving the slot
				// null.
				if(temp2[i].length >= 14 && !temp2[i][13].equals("0")) {//13是升级需求
					skLvNeedArr[i] = MyTools.splitStrToShortArr2(temp2[i][13], "|", ",");//技能升级时所需的物品和信息
				}
				skSpArr = Tools.addToByteArr(skSpArr, temp2[i].length >= 15 ? Tools.str2byte(temp2[i][14]) : (byte)0);//14是特效编号
				//技能初始行动条
				skStartSpeedArr = Tools.addToShortArr2(skStartSpeedArr, temp2[i].length >= 16 ? Tools.splitStrToShortArr(temp2[i][15], ",") : new short[0]);
			}

			
			//解析技能特效数据
			temp2 = Tools.getStrLineArrEx2(str, "special:", "end", null, "\t");
			for(byte i = 0; temp2 != null && i < temp2.length; i ++) {
				skSpNumArr = Tools.addToShortArr(skSpNumArr, Tools.str2short(temp2[i][0]));//特效编号
				skSpNameArr = Tools.addToStrArr(skSpNameArr, temp2[i][1]);//特效名
				skSpNoteArr = Tools.addToStrArr(skSpNoteArr, temp2[i][2]);//特效注释
				skSpAvArr = Tools.addToStrArr(skSpAvArr, temp2[i][3]);//声音
				
				skSpRateArr = Tools.addToShortArr2(skSpRateArr, Tools.splitStrToShortArr(temp2[i][4], ","));//特效的概率
				skSpDamageArr = Tools.addToShortArr2(skSpDamageArr, Tools.splitStrToShortArr(temp2[i][5], ","));//特效的攻击力
				
			}
			
			
			
		}
	}

	/**
	 * 获得技能对应的index
	 * @param number
	 * @return
	 */
	public static short getSkNumberIndex(int number) {
		// A linear scan that returns -1 for number <= 0, an unknown number or an empty table;
		// callers must check for -1 before indexing any table.
		readSkillData();
		short skIndex = -1;
		for(byte i = 0; number > 0 && skNumArr != null && i < skNumArr.length; i ++) {
			if(skNumArr[i] == number) {
				skIndex = i;
				break;
			}
		}
		return skIndex;
	}
	
	/**
	 * 获得技能对应的effect
	 * @param number
	 * @return
	 */
	public static short getEffectIndex(int number) {
		// Same search over the effect table; the effect numbers come from skSpArr.
		readSkillData();
		short skEffectIndex = -1;
		for(byte i = 0; number > 0 && skSpNumArr != null && i < skSpNumArr.length; i ++) {
			if(skSpNumArr[i] == number) {
				skEffectIndex = i;
				break;
			}
		}
		return skEffectIndex;
	}
	
	/**
	 * 获得技能信息
	 * @param mySpr
	 * @param isLvUp 是否同时显示下一级
	 */
	public String getSkInfo(MySprite mySpr, boolean isLvUp) {
		// Builds comma-joined text; with isLvUp the loop runs twice, the second pass using level+1
		// after ",下一级 ", and MP cost and start speed appear only then, for attack and assist
		// skills.
		StringBuffer bf = new StringBuffer();
		short skIndex = getSkNumberIndex(number);
		String str = getName(number) + level + "级";
		bf.append(str);
		if(isReachLevelMax()) {//到达上限
			bf.append(",已达顶级,");
		}
		if(sRange == 1) {
			bf.append(",单体");
		} else if(sRange == 2) {
			bf.append(",全体");
		}
		
		if(skIndex >= 0) {
			byte tempType = getSkillType(number)[0];
			byte maxLv = 1;
			if(isLvUp) {
				maxLv = 2;
			}
			for(byte j = 0 ; j < maxLv; j++) { //升级时同时显示下一级
				if(j == 1) {
					bf.append(",下一级 ");
				}
				byte tempLv = (byte)(level + j);
				if(tempType == 1) {
					bf.append(", " + MySprite.PR_NAME[2] + getTotalAttack(mySpr, number, tempLv, (byte)1));
				} else if(tempType == 2) {
					byte tempType2 = getSkillType(number)[1];
					bf.append(",战斗中使用后加 " + MySprite.PR_NAME[tempType2] + getTotalAssistant(mySpr, number, tempLv));
					byte goAround = getGoAround(mySpr, number, tempLv);
					if(goAround > 0) {
						bf.append(",持续" + goAround + "回合");
					}
				} else if(tempType == 3) {
					byte tempType2 = getSkillType(number)[1];
					bf.append(",加 " + MySprite.PR_NAME[tempType2] + getPrOfPassiveSk(number, tempLv));
				}
				byte effectNum = skSpArr[skIndex];
				if(effectNum > 0) {
					short eIndex = getEffectIndex(effectNum);
					if(eIndex >= 0) {
						bf.append(",特效： " + skSpNameArr[eIndex]);
					}
				}
				if(isLvUp && (tempType == 1 || tempType == 2)) {
					bf.append(",消耗 " + MySprite.PR_NAME[1] + getMpOfUse(mySpr, number, tempLv, (byte)1));
					bf.append(",行动 " + getSkStartSpeed(number, tempLv));
				}
			}
			
			
		}
		return bf.toString();
	}
	
	/**
	 * 获得技能消耗
	 * @param sp
	 * @param skNumber
	 * @param skLv
	 * @param type 	1己方2对方
	 * @return
	 */
	public static int getMpOfUse(MySprite sp, short skNumber, byte skLv, byte type) {
		short skIndex = getSkNumberIndex(skNumber);
		int mp = 0;
		// Needs at least four entries, [M, N, X, Y]: cost = M + N*lv + (X + Y*lv)*mpMax/100. Row
		// {10,2,5,1}, level 3, mpMax 200 gives 10+6+8*200/100 = 32.
		if(skIndex >= 0 && skMPArr[skIndex].length >= 4) {
			int mpMax = 0;
			// Type 1 uses the sprite's own MP cap, type 2 its enemy's enBaseData[3]; any other
			// type leaves mpMax 0, so only the flat part counts.
			if(type == 1) {
				mpMax = sp.getShowTotalMPMax();
			} else if(type == 2) {
				mpMax = sp.enemy.enBaseData[3];
			}
			
			mp += skMPArr[skIndex][0];
			mp += skMPArr[skIndex][1] * skLv;
			mp += (skMPArr[skIndex][2] + skMPArr[skIndex][3] * skLv) * mpMax / 100;
			if(type == 1) {
				// With the rate at 0 the reduction leaves mp unchanged.
				short mpDecRate = 0;
				mp -= mp * mpDecRate / 100;
			}
		}
		return mp;
	}
	
	/**
	 * 获得攻击技能的攻击力
	 * @param skNumber
	 * @param skLv
	 * @param type 1己方2对方
	 * @return
	 */
	public static int getTotalAttack(MySprite sp, short skNumber, byte skLv, byte type) {
		short skIndex = getSkNumberIndex(skNumber);
		int dmg = 0;
		// Same linear form on attack: row {20,5,100,10}, level 2, attack 150 gives
		// 20+10+120*150/100 = 210; multiplying before dividing keeps the percentage exact to
		// integer rounding.
		if(skIndex >= 0 && skDamageArr[skIndex].length >= 4) {
			int maxAtk = 0;
			if(type == 1) {
				maxAtk = sp.getBattleTotalAtk();
			} else if(type == 2) {
				maxAtk = sp.enemy.enBaseData[4];
			}
			
			dmg += skDamageArr[skIndex][0];
			dmg += skDamageArr[skIndex][1] * skLv;
			dmg += (skDamageArr[skIndex][2] + skDamageArr[skIndex][3] * skLv) * maxAtk / 100;//攻击力百分比
		}
		return dmg;
	}

	/**
	 * 获得辅助技能的加值
	 * @param myRole
	 * @param skNumber
	 * @param skLv
	 * @return
	 */
	public static int getTotalAssistant(MySprite myRole, short skNumber, byte skLv) {
		short skIndex = getSkNumberIndex(skNumber);
		int addVal = 0;
		if(skIndex >= 0 && skDamageArr[skIndex].length >= 4) {
			byte[] tpArr = getSkillType(skNumber);
			// Applies only to assist skills (type 0 = 2); entry 1 picks the stat: 0 HP cap, 1 MP
			// cap, 2 attack, 3 defence, 4 speed, 5 dodge, 6 crit; any other value leaves maxVal 0.
			if(tpArr != null && tpArr.length >= 2 && tpArr[0] == 2) {
				byte tp= tpArr[1];
				int maxVal = 0;

				if(tp == 0) {
					maxVal = myRole.getShowTotalHPMax();
				} else if(tp == 1) {
					maxVal = myRole.getShowTotalMPMax();
				} else if(tp == 2) {
					maxVal = myRole.getShowTotalAtk();
				} else if(tp == 3) {
					maxVal = myRole.getShowTotalDef();
				} else if(tp == 5) {
					maxVal = myRole.getShowTotalDodge();
				} else if(tp == 6) {
					maxVal = myRole.getShowTotalCrit();
				} else if(tp == 4) {
					maxVal = myRole.getShowTotalSpeed();
				} 

				addVal += skDamageArr[skIndex][0];
				addVal += skDamageArr[skIndex][1] * skLv;
				addVal += (skDamageArr[skIndex][2] + skDamageArr[skIndex][3] * skLv) * maxVal / 100;//属性百分比
			}
		}
		return addVal;
	}

	/**
	 * 获得持续技能的持续回合
	 * @param sp
	 * @param skNumber
	 * @param skLv
	 * @return
	 */
	public static byte getGoAround(MySprite sp, short skNumber, byte skLv) {
		short skIndex = getSkNumberIndex(skNumber);
		byte value = 0;
		if(skIndex >= 0 && skDamageArr[skIndex].length >= 6) {
			
			// Entries 4 and 5 give base rounds and a divisor with integer division: base 2,
			// divisor 3, level 7 gives 2+7/3 = 4; a zero divisor throws ArithmeticException.
			value += (byte)(skDamageArr[skIndex][4] + skLv / skDamageArr[skIndex][5]); //基本回合 + 技能等级 / 除数
		}
		return value;
	}

	/**
	 * 获取被动技能的加值
	 * @param skNumber
	 * @param skLv
	 * @return
	 */
	private static int getPrOfPassiveSk(short skNumber, byte skLv) {
		int addVal = 0;
		short skIndex = getSkNumberIndex(skNumber);
		// Passive bonuses use only the flat part M + N*level, with no stat percentage.
		if(skIndex >= 0 && skDamageArr[skIndex] != null && skDamageArr[skIndex].length >= 2) {
			addVal += skDamageArr[skIndex][0];
			addVal += skDamageArr[skIndex][1] * skLv;
		}
		return addVal;
	}
	
	
	
	/**
	 * 技能类型（攻法辅助被动）
	 * @param skNum
	 * @return
	 */
	public static byte[] getSkillType(int skNum) {
		// An unknown skill yields a fresh {0,0}; a known one returns the table row itself, so
		// writing into the result changes the table.
		byte[] type = new byte[2];
		short skNumIndex = getSkNumberIndex(skNum);
		if(skNumIndex >= 0) {
			type = skTypeArr[skNumIndex];
		}
		return type;
	}
	
	/**
	 * 获得技能升级所需物品
	 * @return
	 */
	public short getSkUpNeedBookNumber() {
		short number = 0;
		readSkillData();
		if(skLvNeedArr != null) {
			short skNumIndex = getSkNumberIndex(this.number);
			if(skNumIndex >= 0
					&& skLvNeedArr[skNumIndex] != null
					){
				for(byte i = 0; i < skLvNeedArr[skNumIndex].length; i ++) {
					if(skLvNeedArr[skNumIndex][i] != null
							&& skLvNeedArr[skNumIndex][i].length >= 2
							&& skLvNeedArr[skNumIndex][i][0] == 1) {//参数为1是物品，物品编号
						// The first entry tagged 1 gives the book: base item number plus current
						// level, so base 300 at level 2 needs item 302; 0 means no book.
						number =  (short) (skLvNeedArr[skNumIndex][i][1] + level);
						break;
					}
				}
			}
		}
		return number;
	}
	
	/**
	 * 获得技能升级所需人物等级
	 * @return
	 */
	public short getSkUpNeedRoleLv() {
		// This local shadows the field, which is why the formula reads this.level.
		short level = 0;
		readSkillData();
		if(skLvNeedArr != null) {
			short skNumIndex = getSkNumberIndex(this.number);
			if(skNumIndex >= 0
					&& skLvNeedArr[skNumIndex] != null
					){
				for(byte i = 0; i < skLvNeedArr[skNumIndex].length; i ++) {
					if(skLvNeedArr[skNumIndex][i] != null
							&& skLvNeedArr[skNumIndex][i].length >= 3
							&& skLvNeedArr[skNumIndex][i][0] == 2) {//参数为2是人物等级
						// Required role level = base + increment * current level: base 10,
						// increment 5, level 3 gives 25.
						level =  (short) (skLvNeedArr[skNumIndex][i][1] + skLvNeedArr[skNumIndex][i][2] * this.level);
						break;
					}
				}
			}
		}
		return level;
	}
	
	/**
	 * 获得技能升级所需五行(注意，可能会多个)
	 * @return 第一个元素是1~5，对应五灵,后面是个数
	 */
	public short[][] getSkUpNeedFiveElements() {
		short[][] items = null;
		readSkillData();
		if(skLvNeedArr != null) {
			short skNumIndex = getSkNumberIndex(this.number);
			if(skNumIndex >= 0
					&& skLvNeedArr[skNumIndex] != null
					){
				// Unlike the item and level lookups, every entry tagged 3 is collected; each
				// result is {element 1-5, base + increment*level}, and null means none.
				for(byte i = 0; i < skLvNeedArr[skNumIndex].length; i ++) {
					if(skLvNeedArr[skNumIndex][i] != null
							&& skLvNeedArr[skNumIndex][i].length >= 4
							&& skLvNeedArr[skNumIndex][i][0] == 3) {//参数为3是五灵
						int val =  (short) (skLvNeedArr[skNumIndex][i][2] + skLvNeedArr[skNumIndex][i][3] * level);
						short[] temp = new short[]{skLvNeedArr[skNumIndex][i][1], (short) val};
						items = Tools.addToShortArr2(items, temp);
					}
				}
			}
		}
		return items;
	}
	
	/**
	 * 技能升级 是否条件足够
	 * @return
	 */
	public boolean canLvUp(MySprite mySpr) {
		boolean canLv = false;
		short itemNum = getSkUpNeedBookNumber();
		// The book check passes when none is needed (<= 0) or at least one is owned; then the role
		// level in statusData[0] and each element total are compared, and any shortfall returns
		// false at once.
		if(itemNum <= 0 || Item.getItemCount(itemNum) > 0) {
			short needLv = getSkUpNeedRoleLv();
			if(mySpr.statusData[0] >= needLv) {
				short[][] temp = getSkUpNeedFiveElements();
				if(temp != null ) {
					for(byte i = 0; i < temp.length; i ++) {
						short type = temp[i][0];//类型(1:金,2:水,3:木,4:火,5:土)
						// Element types outside 1-5 are not checked and never block the upgrade.
						if(type == 1) {
							if(mySpr.getShowTotalPr1() < temp[i][1]) {
								return canLv;
							}
						} else if(type == 2) {
							if(mySpr.getShowTotalPr2() < temp[i][1]) {
								return canLv;
							}
						} else if(type == 3) {
							if(mySpr.getShowTotalPr3() < temp[i][1]) {
								return canLv;
							}
						} else if(type == 4) {
							if(mySpr.getShowTotalPr4() < temp[i][1]) {
								return canLv;
							}
						} else if(type == 5) {
							if(mySpr.getShowTotalPr5() < temp[i][1]) {
								return canLv;
							}
						}
					}
				}
				return true;
			}
		}
		return canLv;
	}
	
	/**
	 * 升级和施用技能 不够的条件
	 * @return ""无
	 */
	public String notEnough(MySprite mySpr) {
		StringBuffer bf = new StringBuffer();
		// A maxed skill reports nothing; otherwise each missing condition adds a segment, those
		// after the book starting with "|", so the text begins with "|" when only later conditions
		// fail.
		if(! isReachLevelMax()) {
			short itemNum = getSkUpNeedBookNumber();
			short itemIndex = Item.getItemNumberIndex(itemNum);
			if(itemIndex >= 0 && Item.getItemCount(itemNum) <= 0) {
				bf.append(Item.itemLib[itemIndex] + "（无）");
			}
			if(mySpr.statusData[0] < getSkUpNeedRoleLv()) {
				bf.append("|人物 " + getSkUpNeedRoleLv() + "级（当前" + mySpr.statusData[0] + "级）");
			}
			short[][] temp = getSkUpNeedFiveElements();
			if(temp != null ) {
				for(byte i = 0; i < temp.length; i ++) {
					short type = temp[i][0];//类型(1:金,2:水,3:木,4:火,5:土)
					if(type == 1) {
						if(mySpr.getShowTotalPr1() < temp[i][1]) {
							bf.append("|金 " + temp[i][1] + "（当前" + mySpr.getShowTotalPr1() + "）");
						}
					} else if(type == 2) {
						if(mySpr.getShowTotalPr2() < temp[i][1]) {
							bf.append("|水 " + temp[i][1] + "（当前" + mySpr.getShowTotalPr2() + "）");
						}
					} else if(type == 3) {
						if(mySpr.getShowTotalPr3() < temp[i][1]) {
							bf.append("|木 " + temp[i][1] + "（当前" + mySpr.getShowTotalPr3() + "）");
						}
					} else if(type == 4) {
						if(mySpr.getShowTotalPr4() < temp[i][1]) {
							bf.append("|火 " + temp[i][1] + "（当前" + mySpr.getShowTotalPr4() + "）");
						}
					} else if(type == 5) {
						if(mySpr.getShowTotalPr5() < temp[i][1]) {
							bf.append("|土 " + temp[i][1] + "（当前" + mySpr.getShowTotalPr5() + "）");
						}
					}
				}
			}
		}
		return bf.toString();
	}
	
	/**
	 * 获得技能系别类型
	 * @param skNum
	 * @return
	 */
	public static byte[] getSeriesType(int skNum) {
		short skNumIndex = getSkNumberIndex(skNum);
		// Returns the shared [series, element] row, or null for an unknown skill.
		return skNumIndex >= 0 ? skSeriesArr[skNumIndex] : null;
	}
	
	/**
	 * 获得技能五行类型
	 * @param skNum
	 * @return
	 */
	public static byte getFiveElementsType(int skNum) {		
		byte[] series = getSeriesType(skNum);
		// The element is entry 1; 0 when the skill is unknown or its row is shorter.
		return series != null && series.length >= 2 ? series[1] : 0;
	}
	
	public static void getSkInfo(ColorfulText textDrawer,MySprite mySpr, short skNumber){
		if(textDrawer != null) {
			// An unlearned skill is shown at level 0.
			short skNumIndex = getSkNumberIndex(skNumber);
			if(skNumIndex >= 0) {
				// The level comes from the sprite's learned copy, found through
				// GameData.haveSkill.
				short index = GameData.haveSkill(mySpr.skill, skNumber);
				byte level = 0;
				if(index >= 0) {
					level = mySpr.skill[index].level;
				}
				// Loads the number images whose fields the addValueChange calls below pass in.
				MyTools.loadNumberImg(8);
				int val1 = 0;
				int val2 = 0;
				String str = null;
				byte tempType = getSkillType(skNumber)[0];
				if(tempType == 1) {
					val1 =  getTotalAttack(mySpr, skNumber, level, (byte)1);
					// Each pair compares the current level with level+1, so the panel shows the
					// gain from one more level.
					val2 = getTotalAttack(mySpr, skNumber, (byte)(level + 1), (byte)1);
					str = "威力";
				} else if(tempType == 2) {
					byte tempType2 = getSkillType(skNumber)[1];
					val1 = getTotalAssistant(mySpr, skNumber, level);
					val2 = getTotalAssistant(mySpr, skNumber, (byte)(level + 1));
					str = MySprite.PR_NAME[tempType2];
				} else if(tempType == 3) {
					byte tempType2 = getSkillType(skNumber)[1];
					val1 = getPrOfPassiveSk(skNumber, level);
					val2 = getPrOfPassiveSk(skNumber, (byte)(level + 1));
					str = MySprite.PR_NAME[tempType2];
				}
				Task.addValueChange(textDrawer, str, val1, val2, MyTools.num8, MyTools.num8W, MyTools.num8H);
				
				if(tempType == 1 || tempType == 2) {
					val1 =  getMpOfUse(mySpr, skNumber, level, (byte)1);
					val2 = getMpOfUse(mySpr, skNumber, (byte)(level + 1), (byte)1);
					Task.addValueChange(textDrawer, "耗" + MySprite.PR_NAME[1], val1, val2, MyTools.num8, MyTools.num8W, MyTools.num8H);
					// The start-speed pair reads the learned copy, so it is shown only when the
					// sprite already has the skill.
					if(index >= 0) {
						val1 =  getSkStartSpeed(mySpr.skill[index].number, mySpr.skill[index].level);
						val2 = getSkStartSpeed(mySpr.skill[index].number, mySpr.skill[index].level + 1);
						Task.addValueChange(textDrawer, "行动 ", val1, val2, MyTools.num8, MyTools.num8W, MyTools.num8H);
					}
				}
				
				
				StringBuffer bf = new StringBuffer();
				if(tempType == 2) {
					byte tempType2 = getSkillType(skNumber)[1];
					// Rounds are shown only for assist attributes 3 and 4, defence and speed in
					// getTotalAssistant's mapping.
					if(tempType2 == 3 || tempType2 == 4) {
						byte goAround = getGoAround(mySpr, skNumber, level);
						if(goAround > 0) {
							bf.append("持续" + goAround + "回合");
						}
					}
				}
				
				byte effectNum = skSpArr[skNumIndex];
				if(effectNum > 0) {
					short eIndex = getEffectIndex(effectNum);
					if(eIndex >= 0) {
						bf.append("|特效：" + skSpNameArr[eIndex]);
					}
				}
				
				
				if(bf.length() > 0) {
					// Parts are split on "|" into separate lines drawn in colour 0x373737.
					textDrawer.addText(bf.toString(), "|", 0x373737);
				}
				
			}
		}
	}
	
	
	/**
	 * 获得被动技能的加值
	 * @param type1
	 * @param type2
	 * @return
	 */
	public short getSkAdd(int type1, int type2) {
		short val = 0;
		byte[] type = getSkillType(number);
		// Matches only passive rows of three or more entries whose entries 1 and 2 equal type1 and
		// type2; the int bonus is narrowed to short by the compound assignment.
		if(type != null && type.length >= 3 && type[0] == 3) {// 被动技能
			if(type[1] == type1 && type2 == type[2]) {
				int val1 = getPrOfPassiveSk(number, level);
				val += val1;
			}
		}
		return val;
	}
	/**获得技能的初始化行动条*/
	public static short getSkStartSpeed(short number,int level){
		short skillIndex = getSkNumberIndex(number);
		short buff = 0;
		// Start speed = base + increment*level; a row shorter than two entries gives 0.
		if(skillIndex >= 0 && skStartSpeedArr[skillIndex].length >= 2){
			buff += skStartSpeedArr[skillIndex][0] + skStartSpeedArr[skillIndex][1] * level;
		}
		return buff;
	}
	
	public void save(DataOutputStream dos) {
		try {
			// Four bytes in the order number, level, maxLevel, sRange; load reads them back in the
			// same order, and any I/O error surfaces as a RuntimeException carrying only the
			// message.
			dos.writeByte(number);
			dos.writeByte(level);
			dos.writeByte(this.maxLevel);
			dos.writeByte(sRange);
		} catch (Exception e) {
			throw new RuntimeException(e.toString());
		}
	}

	public void load(DataInputStream dis) {
		try {
			number = dis.readByte();
			// The number is read first so the table row can be found; series is rebuilt from the
			// table, while maxLevel and sRange come from the stream.
			readSkillData();
			short skIndex = getSkNumberIndex(number);
			if(skIndex >= 0) {
				series = skSeriesArr[skIndex];
			}
			level = dis.readByte();
			this.maxLevel = dis.readByte();
			this.sRange = dis.readByte();
		} catch (Exception e) {
			throw new RuntimeException(e.toString());
		}
	}

	/**
	 * 技能重置为0级
	 */
	public void skReturnToZero() {
		try {
			// Level is cleared before the lookup, so for an unknown skill the -1 index throws, the
			// exception is printed, and the skill still ends at level 0 with its old range.
			level = 0;
			short skIndex = getSkNumberIndex(number);
			this.sRange = skRangeArr[skIndex];
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

	
	/**
	 * 清空数据
	 */
	public static void clearData() {
		// Clearing skNumArr makes the next lookup reload the whole file through readSkillData.
		skSpNumArr = null;
		skNumArr = null;
		skFileArr = null;
		skSpAvArr = null;
		skSpNoteArr = null;
		skSpNameArr = null;
		skNoteArr = null;
		skNameArr = null;
		skSpArr = null;
		battleSkArr = null;
		skRangeArr = null;
		skMaxLvArr = null;
		skDirArr = null;
		skSeriesArr = null;
		skTypeArr = null;
		skSpDamageArr = null;
		skSpRateArr = null;
		skMPArr = null;
		skDamageArr = null;
		skLvNeedArr = null;
		skStartSpeedArr = null;
	}
	
	
	public static String getName(int number){
		short skillNumberIndex = getSkNumberIndex(number);
		// Unknown skills get an empty name instead of failing.
		return (skillNumberIndex >= 0 ? skNameArr[skillNumberIndex] : "");
	}

}
