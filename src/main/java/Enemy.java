/**
 * 敌人的模版数据
 */
public final class Enemy {
	//--------------敌人数据文件结构定义------------------
	/**
	 * 每行敌人基础属性的数据长度
	 */
	static byte enDataLen=10;
	/**
	 * 敌人当前HP
	 */
	static final byte EN_HP=0;
	/**
	 * 敌人最大HP
	 */
	static final byte EN_HPMAX=1;
	/**
	 * 敌人当前MP
	 */
	static final byte EN_MP=2;
	/**
	 * 敌人最大MP
	 */
	static final byte EN_MPMAX=3;
	/**
	 * 敌人攻击力
	 */
	static final byte EN_ATK=4;
	/**
	 * 敌人防御力
	 */
	static final byte EN_DEF=5;
	/**
	 * 敌人速度
	 */
	static final byte EN_SPEED=6;
	/**
	 * 敌人死亡后掉落经验
	 */
	static final byte EN_EXP=7;
	/**
	 * 敌人死亡后掉落金钱
	 */
	static final byte EN_MONEY=8;
	/**
	 * 敌人等级
	 */
	static final byte EN_LV=9;
	//-----------------------------------------------------
	/**
	 * 怪物编号
	 */
	static short[] enNumArr;
	/**
	 * 全部怪物名字
	 */
	static String[] enNameArr;
	/**
	 * 怪物身体图片路径
	 */
	static String[] enBodyPathArr;
	/**
	 * 怪物基础数据
	 */
	static int[][] enBaseDataArr;
	/**
	 * 怪物物品掉落数组
	 */
	static short[][] enItArr;
	/**
	 * 怪物物品掉落概率数组
	 */
	static short[][] enItRndArr;
	/**
	 * 怪物装备掉落数组
	 */
	static short[][] enEqArr;
	/**
	 * 怪物装备掉落概率数组
	 */
	static short[][] enEqRndArr;
	/**
	 * 怪物技能数组
	 */
	static short[][][] enSkArr;
	/**
	 * 五行属性
	 */
	static short[][] enFiveElementsArr;
	/**
	 * 攻击脚本
	 */
	static String enAtkScript;
	/**
	 * 怪物刚出现时的攻击起始速度
	 */
	static short[] enAtkStartSpeedArr;
	/**
	 * 该怪物是否是boss，boss战需要一段独特的剧情，除了怪物死亡外，同时需要进行下一段剧情
	 */
	static byte[] enIsBoss;
	/**
	 * 战斗时的头像图片
	 */
	static String[] enSmallHeadArr;
	/**
	 * 读取怪物的全部数据
	 */
	public static void readEnemyData(){
		// Parsing happens only while enNameArr is null, so later calls cost nothing; clearData
		// resets it and lets the next call read the file again.
		if(enNameArr==null){
			String allData=Tools.readUTFFile("/data/enemy.txt");
			if(enAtkScript==null){
				enAtkScript=Tools.getSubString(allData, "attack:", "attackEnd");
			}
			// Each row between enemy: and end is split on tabs into columns: 0 number, 1 name, 2
			// body path, 3 to 12 the ten base stats, 13 and 14 item drops and chances, 15 and 16
			// equipment drops and chances, 17 skills, 18 five elements, 19 starting attack speed,
			// 20 battle head image, 21 boss flag.
			String str[][]=Tools.getStrLineArrEx2(allData, "enemy:", "end", null, "\t");
			if(str!=null){
				clearData();//清空原始数据，才可以再次读
				// All these arrays are indexed by row, the same index getEnNumberIndex returns;
				// the appended arrays stay in step because each row appends to each of them
				// exactly once.
				enBaseDataArr=new int[str.length][];
				enItArr=new short[str.length][];
				enItRndArr=new short[str.length][];
				enEqArr=new short[str.length][];
				enEqRndArr=new short[str.length][];
				enSkArr=new short[str.length][][];
				enFiveElementsArr=new short[str.length][];
				for(short i=0;i<str.length;i++){
					enNumArr=Tools.addToShortArr(enNumArr, Tools.str2short(str[i][0]));
					enNameArr=Tools.addToStrArr(enNameArr, str[i][1]);
					enBodyPathArr=Tools.addToStrArr(enBodyPathArr, str[i][2]);
					enBaseDataArr[i]=new int[enDataLen];
					for(int j=0;j<enDataLen;j++){
						// Columns 3 to 12 map onto the EN_ constants, so column 3 lands in EN_HP
						// and column 12 in EN_LV.
						enBaseDataArr[i][j]=Tools.str2int(str[i][j+3]);
					}
					// A value of -1 or 0 means no drops and leaves the row's entry null; otherwise
					// a list such as 3,7 pairs with the chances in the next column by position.
					if(!str[i][13].equals("-1")&&!str[i][13].equals("0")){
						enItArr[i]=Tools.splitStrToShortArr(str[i][13], ",");
						enItRndArr[i]=Tools.splitStrToShortArr(str[i][14], ",");
					}
					if(!str[i][15].equals("-1")&&!str[i][15].equals("0")){
						enEqArr[i]=Tools.splitStrToShortArr(str[i][15], ",");
						enEqRndArr[i]=Tools.splitStrToShortArr(str[i][16], ",");
					}
					if(str[i].length>=18&&!str[i][17].equals("-1")&&!str[i][17].equals("0")){
						// Skill groups are separated by | and the values inside a group by commas,
						// giving one short array per group.
						enSkArr[i]=MyTools.splitStrToShortArr2(str[i][17], "|", ",");
					}
					if(!str[i][18].equals("-1")&&!str[i][18].equals("0")){
						enFiveElementsArr[i]=Tools.splitStrToShortArr(str[i][18], ",");
					}
					enAtkStartSpeedArr=Tools.addToShortArr(enAtkStartSpeedArr, Tools.str2short(str[i][19]));
					enSmallHeadArr=Tools.addToStrArr(enSmallHeadArr, str[i][20]);
					// Rows without a boss column append 0, so indices always match rows.
					enIsBoss=Tools.addToByteArr(enIsBoss, str[i].length>=22 ? Tools.str2byte(str[i][21]) : (byte)0);
				}
			}
		}
	}
	/**
	 * 获取某个怪物编号在静态库中的索引
	 * @param enemyNumber 怪物编号
	 * @return 返回该编号怪物的资源库索引，找不到返回-1
	 */
	public static short getEnNumberIndex(int enemyNumber){
		// Loads the templates first if needed, then scans the numbers linearly; a number of 0 or
		// less returns -1 without scanning.
		readEnemyData();
		short index=-1;
		for(short i=0;enemyNumber>0&&enNumArr!=null&&i<enNumArr.length;i++){
			if(enNumArr[i]==enemyNumber){
				index=i;
				break;
			}
		}
		return index;
	}

	/**
	 * 清理所有的怪物模版数据，释放内存
	 */
	public static void clearData(){
		// enAtkScript is not reset here, so its value survives a reload.
		enNumArr=null;
		enEqRndArr=null;
		enEqArr=null;
		enItRndArr=null;
		enItArr=null;
		enBodyPathArr=null;
		enNameArr=null;
		enBaseDataArr=null;
		enSkArr=null;
		enIsBoss=null;
		enSmallHeadArr=null;
		enFiveElementsArr=null;
		enAtkStartSpeedArr=null;
	}
	//---------------------------------------------------
	/**
	 * 怪物身体图片路径
	 */
	String enBodyPath;
	/**
	 * 怪物基础属性数值
	 */
	int[] enBaseData;
	/**
	 * 怪物物品掉落
	 */
	short[] enIt;
	/**
	 * 怪物物品掉落概率
	 */
	short[] enItRnd;
	/**
	 * 怪物装备掉落
	 */
	short[] enEq;
	/**
	 * 怪物装备掉落概率
	 */
	short[] enEqRnd;
	/**
	 * 怪物技能信息
	 */
	short[][] enSk;
	/**
	 * 五行属性
	 */
	short[] enFiveElements;
	/**
	 * 怪物刚出现时的攻击起始速度
	 */
	short enAtkStartSpeed;
	/**
	 * 该怪物是否是boss，boss战需要一段独特的剧情，除了怪物死亡外，同时需要进行下一段剧情
	 */
	byte isBoss;
	/**
	 * 敌人的模版数据
	 * @param enemyNumber 敌人编号
	 * @param enPath 所取图片的路径
	 */
	public Enemy(int enemyNumber,String enPath){
		// An unknown number leaves every instance field null or 0.
		short index=getEnNumberIndex(enemyNumber);
		if(index>=0){
			// The body path is the caller's enPath, not the template path read from the file.
			enBodyPath=enPath;
			// These are copies of the template arrays, so changes to this enemy's stats or drops
			// leave the shared template untouched.
			enBaseData=new int[enDataLen];
			for(byte i=0;i<enDataLen;i++){
				enBaseData[i]=enBaseDataArr[index][i];
			}
			if(enItArr[index]!=null){
				int len=enItArr[index].length;
				enIt=new short[len];
				// The chance array takes the item array's length, so item i uses chance i.
				enItRnd=new short[len];
				for(byte i=0;i<len;i++){
					enIt[i]=enItArr[index][i];
					enItRnd[i]=enItRndArr[index][i];
				}
			}
			if(enEqArr[index]!=null){
				int len=enEqArr[index].length;
				enEq=new short[len];
				enEqRnd=new short[len];
				for(byte i=0;i<len;i++){
					enEq[i]=enEqArr[index][i];
					enEqRnd[i]=enEqRndArr[index][i];
				}
			}
			if(enSkArr[index]!=null){
				int len=enSkArr[index].length;
				// Skills are copied group by group, each inner array separately.
				enSk=new short[len][];
				for(byte i=0;i<len;i++){
					int leng=enSkArr[index][i].length;
					enSk[i]=new short[leng];
					for(byte j=0;j<leng;j++){
						enSk[i][j]=enSkArr[index][i][j];
					}
				}
			}
			// Only the first two values are used, and a row that gives any must give both. A row
			// without them ("-1" or "0") counts as 0,0, so its element is picked at random below.
			short[] fiveElements = enFiveElementsArr[index] != null ? enFiveElementsArr[index] : new short[2];
			enFiveElements=new short[]{fiveElements[0],fiveElements[1]};
			if(enFiveElements.length!=2){
				System.out.println("怪物5行属性数据错误");
			}
			if(enFiveElements[0]==0){//敌人5行属性随机
				enFiveElements[0]=(byte)(MyTools.getRandInt(1,5));//随机1到5
			}
			// Start speed and boss flag are taken by value from the same row index.
			enAtkStartSpeed=enAtkStartSpeedArr[index];
			isBoss=enIsBoss[index];
		}
	}
}
