/*
 * Loads an equipment table once from /data/equip.txt into parallel static arrays, one entry per
 * table row, and builds equipment instances on top of it. Each instance keeps a table number, a
 * rank and its own rolled stats. getEqNumberIndex turns that number into the row index that every
 * table lookup (stats, needs, prices, position, role) uses. The rank constructor rolls a rank if
 * none is given, then createEquip scales the row's bonuses and sizes the socket array. save writes
 * the number first, but load starts at the rank byte, so the caller must read that short before
 * calling load.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Image;

public final class Equip {  //装备实例类
	public static final byte LOW=1,MIDDLE=2,HIGH=3;	//低，中，高
	/**
	 * Per table row: an array of [stat index, value] pairs; the row stays null when its base
	 * column is "-1" or "0".
	 */
	public static short[][][] eqBaseArr;	//装备加成
	public static String[] eqNoteArr=null,eqNameArr=null,iconNameArr=null;
	public static byte[] eqPro=null;
	public static byte[][] iconWH=null;
	public static short[] eqBuyPriceArr=null,eqSellPriceArr=null;
	static short[] eqFitRoleId=null;
	/**
	 * Per table row: [need type, value] pairs, where type 1 is a character level and type 3 is
	 * reputation; null when the column is "0".
	 */
	public static int[][][] eqNeedArr=null;
	public static byte[] eqPosArr=null;	//装备位置
	static String[] equipTypeNames = {"武器","帽子","衣服","裤子","鞋子","首饰"};
	private static short[] eqNumArr=null;
	
	/**
	 * Shared id counter; getMaxId returns the current value, then increments it, cutting the
	 * result to short.
	 */
	public static int maxId=1;
	public static final int[] wordsColor=new int[]{0xffffff,0x4dd4f9,0xffe657};	//普通，高级，仙品的文字颜色
	public int id;
	public short number;		//装备编号，对应装备表中的编号
	public byte eqRank;		//装备评级
	boolean haveCondition=true;	//是否需要装备条件,如人物等级、声望
	short[] baseData;	//基础属性数据<br>
						//索引值：（0生命，1法力，2攻击，3防御，4速度，5闪避，6暴击）
	short[][] addData;  //加成数据<br>[][0]：属性索引；[][1]：加成值（0/-1为没有镶嵌数据；＞0则表示有镶嵌的数据）
	
	static final String[] prefixOfRank = {"凡品", "上品", "仙品"};
	public Equip() {
		this.id = getMaxId();
		baseData = new short[7]; //装备数值(六仙灵  5闪避 6暴击)
	}

	
	public Equip(int number) {		//指定装备编号
		readEquipData();
		this.number = (short)number;
		this.id = getMaxId();
		baseData = new short[7]; //装备数值(六仙灵  5闪避 6暴击)

		
	}

	/**
	 * A rank of 0 or less is rolled from the eqPro percentages; any other value is stored as
	 * given.
	 */
	public Equip(int number, int rank) {//指定装备编号和装备品质
		readEquipData();
		this.number = (short) number;
		this.id = getMaxId();
		baseData = new short[7]; //装备数值(六仙灵 5闪避 6暴击)
		if(rank<=0){
			// Example with eqPro {60,30,10}: a roll of 75 is above 60 but within 90, so the rank
			// is MIDDLE. Each buyGTimes adds 50 to the roll, which moves it toward the higher
			// ranks.
			int ran=MyTools.getRandInt(1, 100);
			if(SmsPan.buyGTimes>0)ran+=SmsPan.buyGTimes*50;
			if(ran<=eqPro[0])eqRank=Equip.LOW;
			else if(ran<=eqPro[0]+eqPro[1])eqRank=Equip.MIDDLE;
			else if(ran<=eqPro[0]+eqPro[1]+eqPro[2])eqRank=Equip.HIGH;
			else eqRank=Equip.HIGH;
		}else this.eqRank=(byte) rank;
		
		// createEquip reads both number and eqRank, so both must be set before this call.
		createEquip();
	}
	
	public static short getMaxId(){
		return (short)maxId++;
	}
	/**
	 * 根据编号，以及品质，生成最终的装备属性<br>
	 * 编号必须设置
	 * 品质可根据外界赋值或根据概率生成
	 */
	private void createEquip() {
		// An unknown number gives -1, which leaves baseData all zero and addData null.
		short eqNumIndex = getEqNumberIndex(number);
		if(eqNumIndex >= 0) {
			if(baseData != null) {
				short[][] tmpArr = eqBaseArr[eqNumIndex];
				for(byte k = 0; tmpArr!=null && k < tmpArr.length; k++) {
					short type = tmpArr[k][0];
					int val = tmpArr[k][1];
					int proVal = 100;
					if(eqRank == Equip.LOW)  proVal = MyTools.getRandInt(100, 100);
					else if(eqRank == Equip.MIDDLE) proVal = MyTools.getRandInt(100, 150);
					else if(eqRank == Equip.HIGH) proVal = MyTools.getRandInt(130, 200);
						
					// Example: a table value of 40 with a MIDDLE roll of 125 gives 40*125/100 =
					// 50. The division truncates, and LOW passes 100 as both bounds.
					val = val * proVal /100;
					// The stat index picks one of the seven baseData slots; repeated indices add
					// up.
					baseData[type] += val;
					
				}
			}
			
			// holeCount stays 0 when eqRank is not 1 to 3, which leaves addData null.
			int holeCount = 0;
			if(eqRank == Equip.LOW) holeCount = MyTools.getRandInt(1, 4);
			else if(eqRank == Equip.MIDDLE) holeCount = MyTools.getRandInt(1, 6);
			else if(eqRank == Equip.HIGH) holeCount = MyTools.getRandInt(1, 9);
			if(holeCount > 0) {
				addData = new short[holeCount][2];
			}
		}
	}
	
	//读取装备数据
	public static void readEquipData(){
		try{
			// Parsing runs only while eqNameArr is null. clearData empties the arrays first
			// because the add* helpers append to them.
			if(eqNameArr == null){
				String data = Tools.readUTFFile("/data/equip.txt");
				// Tab-separated columns used below: 0 number, 1 name, 2 position, 3 base bonuses,
				// 5 note, 6 buy price, 7 sell price, 8 needs, 9 fitting role; column 4 is not read
				// here.
				String[][] str=Tools.getStrLineArrEx2(data, "equip:", "end",null,"\t");
				
				// Each icon row holds a name, a width and a height; icon number n later maps to
				// row n-1.
				String[][] iconstr=Tools.getStrLineArrEx2(data, "iconPath:", "end","=");
				clearData();
				
				//读取 iconNameArr, iconWH x y 数据
				if(iconstr != null) {
					iconNameArr = null;
					iconWH = null;
					for(int i = 0; i < iconstr.length; i++) {
						iconNameArr = Tools.addToStrArr(iconNameArr, iconstr[i][0]);
						byte[] wh = {Tools.str2byte(iconstr[i][1]), Tools.str2byte(iconstr[i][2])};
						iconWH = Tools.addToByteArr2(iconWH, wh);
					}
				}
				//装备品质几率 ： 凡品，上品，仙品
				eqPro = Tools.getByteLineArrEx(data, "equippro:", "end","=");
				
				// eqBaseArr and eqNeedArr are sized to the row count, while the other arrays grow
				// by appending, so all of them stay aligned by row.
				if(str!=null){
					eqBaseArr = new short[str.length][][];
					eqNeedArr= new int[str.length][][];
					for(short i=0;i<str.length;i++){
						eqNumArr=Tools.addToShortArr(eqNumArr, Tools.str2short(str[i][0]));
						eqNameArr=Tools.addToStrArr(eqNameArr, str[i][1]);
						eqPosArr=Tools.addToByteArr(eqPosArr, Tools.str2byte(str[i][2]));
						
						// The cell is split on "|" and "," into the [stat, value] pairs that
						// createEquip and getEqInfo read.
						if(!str[i][3].equals("-1") && !str[i][3].equals("0")) eqBaseArr[i]=Tools.splitStrToShortArr2(str[i][3], "|", ",");	//读取基础数值增加
						eqNoteArr=Tools.addToStrArr(eqNoteArr, str[i][5]);//读取说明
						eqBuyPriceArr=Tools.addToShortArr(eqBuyPriceArr, Tools.str2short(str[i][6]));//读取购买价格
						eqSellPriceArr=Tools.addToShortArr(eqSellPriceArr, Tools.str2short(str[i][7]));
						
						if(!str[i][8].equals("0")) eqNeedArr[i]=Tools.splitStrToIntArr2(str[i][8], "|", ",");	//读取需求
						// Rows without a tenth column append 0 (fits everyone). getEquipFitRoleId
						// indexes this array by table row.
						eqFitRoleId=Tools.addToShortArr(eqFitRoleId, str[i].length >= 10 ? Tools.str2short(str[i][9]) : (short)0);
					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * A linear search in table order, so the first row with a duplicate number wins. A number of 0
	 * or less always gives -1.
	 */
	public static short getEqNumberIndex(int eqNumber) {
		if(eqNumArr == null) {
			readEquipData();
		}
		short index = -1;
		for(short i = 0; eqNumber>0 && eqNumArr!=null && i < eqNumArr.length; i++){
			if(eqNumArr[i]==eqNumber) {
				index = i;
				break;
			}
		}
		return index; 
		
	}
	/**
	 * 装备使用时检查条件
	 * @param role 角色
	 * @return 是否可以使用
	 */
	private boolean checkEqUse(MySprite role){
		short eqNumIndex=getEqNumberIndex(number);
		
		// An unknown number, or a row without needs, always passes.
		if(eqNumIndex >= 0 && eqNeedArr != null) {
			int[][] need = eqNeedArr[eqNumIndex];  //有装备条件
			if(need == null){
				return true;
			}
			for(int i = 0; i < need.length; i++){
				byte type = (byte) need[i][0];
				// Level is read from statusData[0]; need types other than 1 and 3 are ignored.
				if(type == 1 && role.statusData[0] < need[i][1]) return false; //等级条件
				if(type == 3 && GameData.experienceValue < need[i][1]) return false; //声望条件
			}
			return true;
		}
		return true;
	}
	
	/**
	 * Each stat getter adds its baseData slot to every socket holding the same stat index with a
	 * positive value; sockets holding 0 or -1 are skipped.
	 */
	public int getEqAddAtk(){
		int atkCount = 0;
		atkCount += baseData[2]; //基础攻击力	
		for(byte i = 0; addData!=null && i < addData.length; i++) {
			if(addData[i][0] == 2 && addData[i][1] > 0) atkCount += addData[i][1]; //镶嵌攻击力
		}
		return atkCount;
	}
	
	public int getEqAddDef(){
		int defCount = 0;
		defCount += baseData[3];  //基础防御力
		for(byte i = 0; addData!=null && i < addData.length; i++) {
			if(addData[i][0] == 3 && addData[i][1] > 0) defCount += addData[i][1]; //镶嵌防御力
		}
		return defCount;
	}
	
	public int getEqAddHp(){
		int hpCount = 0;
		hpCount += baseData[0];  //基础生命
		for(byte i = 0; addData!=null && i < addData.length; i++) {
			if(addData[i][0] == 0 && addData[i][1] > 0) hpCount += addData[i][1]; //镶嵌生命
		}
		return hpCount;
	}
	
	public int getEqAddMp(){
		int mpCount = 0;
		mpCount += baseData[1];  //基础法力
		for(byte i = 0; addData!=null && i < addData.length; i++) {
			if(addData[i][0] == 1 && addData[i][1] > 0) mpCount += addData[i][1]; //镶嵌法力
		}
		return mpCount;
	}
	
	public int getEqAddDodge() {
		int dodgeCount = 0;
		dodgeCount += baseData[5];
		for(byte i = 0; addData!=null && i < addData.length; i++) {
			if(addData[i][0] == 5 && addData[i][1] > 0) dodgeCount += addData[i][1];
		}
		return dodgeCount;
	}
	
	public int getEqAddCrit() {
		int critCount = 0;
		critCount += baseData[6];
		for(byte i = 0; addData!=null && i < addData.length; i++) {
			if(addData[i][0] == 6 && addData[i][1] > 0) critCount += addData[i][1];
		}
		return critCount;
	}
	
	public int getEqAddSpeed() {
		int spCount = 0;
		spCount += baseData[4];
		for(byte i = 0; addData!=null && i < addData.length; i++) {
			if(addData[i][0] == 4 && addData[i][1] > 0) spCount += addData[i][1];
		}
		return spCount;
	}
	
	/**
	 * 获取装备属性说明 
	 * @param td
	 */
	public String getEqInfo(ColorfulText td, int kind){
		// With kind 0 and a non-null td, each part is pushed to td and only the rank and name end
		// up in the returned string. Otherwise every part is joined into the string with
		// full-width commas.
		StringBuffer buffInfo = new StringBuffer();
		short eqNumIndex=getEqNumberIndex(number);
		// In the equipment shop (TRADE_BUYEQUIP) a piece is only viewed: it shows the table base
		// values instead of the rolled ones and leaves out the rank prefix and sockets.
		if(SceneCanvas.self.game == null || SceneCanvas.self.game.shop == null || SceneCanvas.self.game.shop.tradeType != Shop.TRADE_BUYEQUIP)  //不是查看状态
			buffInfo.append("[" + prefixOfRank[eqRank - 1] + "]");
	
		// The number must exist in the table; an index of -1 is not guarded here.
		buffInfo.append(eqNameArr[eqNumIndex]); //装备名称
		if(SceneCanvas.self.game != null && SceneCanvas.self.game.shop != null && SceneCanvas.self.game.shop.tradeType == Shop.TRADE_BUYEQUIP) {
			if (kind == 0 && td != null) {
				td.addText(buffInfo.toString(), null, 0);
			}
		} else if (kind == 0 && td != null) {
			// eqRank - 1 indexes both wordsColor and prefixOfRank, so the rank must be 1 to 3.
			td.addText(buffInfo.toString(), null, wordsColor[eqRank-1]);
		}
		
		String str;
		if(SceneCanvas.self.game != null && SceneCanvas.self.game.shop != null && SceneCanvas.self.game.shop.tradeType == Shop.TRADE_BUYEQUIP) {
			short[][] tmpArr = eqBaseArr[eqNumIndex];
			for(byte i = 0; tmpArr != null && i < tmpArr.length; i++) {
				short type = tmpArr[i][0];
				int val = tmpArr[i][1];
				// Zero values are skipped, and negative values print their own minus sign.
				if(val==0) continue;
				if(val>0) str=MySprite.PR_NAME[type]+"+"+val;
				else str= MySprite.PR_NAME[type]+val;
				
				if(kind == 0 && td != null) {
					td.addText(" " + str, null, 0);
				} else {
					buffInfo.append("\uff0c"+str); //str=>"生命+200"	
				}
			}
		} else {
			//装备基础属性（如加生命+100）
			for(byte i=0;baseData!=null && i<baseData.length;i++){
				if(baseData[i]==0)continue;
				if(baseData[i]>0)str=MySprite.PR_NAME[i]+"+"+baseData[i];
				else str=MySprite.PR_NAME[i]+baseData[i];
				
				if(kind == 0 && td != null) {
					td.addText(" " + str, null, 0);
				} else {
					buffInfo.append("\uff0c"+str); //str=>"生命+200"	
				}
			}
		}
		
		short roleId = getEquipFitRoleId();
		short index = GameData.getRoleNumberIndex(roleId);
		// A negative role index, which is what role id 0 is meant to produce, is shown as fitting
		// everyone.
		if(index >= 0) {
			str = "适用于：" + GameData.roleNames[index];
		} else {
			str = "适用于所有人";
		}
		if(kind == 0 && td != null) {
			td.addText(str, null, 0);
		} else {
			buffInfo.append("\uff0c"+str);	
		}
		
		// Needs are listed only while haveCondition is set, the same flag isCanUse checks.
		if(haveCondition && eqNumIndex >= 0 && eqNeedArr != null && eqNeedArr[eqNumIndex] != null) {
			str = "装备需求：";
			if(kind == 0 && td != null) {
				td.addText(str, null, 0);
			} else {
				buffInfo.append("\uff0c"+str);
			}
			
			int[][] need = eqNeedArr[eqNumIndex];  //有装备条件
			for(int i = 0; i < need.length; i++){
				byte type = (byte) need[i][0];
				if(type == 1) str = "人物等级" + need[i][1];
				else if(type == 3) str = "声望" + need[i][1];
				
				if(kind == 0 && td != null) {
					td.addText(" " + str, null, 0);
				} else {
					// In string mode, the first need follows the heading directly, with no comma
					// in between.
					if(i != 0) buffInfo.append("\uff0c");
					buffInfo.append(str);
				}
			}
		}
		
		if(SceneCanvas.self.game == null || SceneCanvas.self.game.shop == null || SceneCanvas.self.game.shop.tradeType != Shop.TRADE_BUYEQUIP) { //不是查看状态
			// Every socket slot is listed, and empty ones get the placeholder text, so the list
			// length shows the slot count.
			for(byte i = 0; addData != null && i < addData.length; i++) {  //镶嵌数据
				str = "未镶嵌晶石";
				if(addData[i] != null && addData[i][1] > 0) {
					str = MySprite.PR_NAME[addData[i][0]]+ "+" +addData[i][1];
				}
				if(kind == 0 && td != null) {
					td.addText(" " + str, null, 0);
				} else {
					buffInfo.append("\uff0c"+str);
				}
			}
		}
		return buffInfo.toString();	
	}
	
	/**
	 * 相乘后除以基数
	 */
	public static int multiply(int a,int b,int c){
		// a*b is computed in int before the division, so large operands can overflow.
		return a*b/c;
	}
	
	//得到装备的类型, 0=武器，1=帽子，2=衣服，3=裤子，4=鞋子，5=首饰
	public  byte getEqPos(){
		// An unknown number falls back to 0, the weapon position.
		byte type=0;
		short eqNumIndex = getEqNumberIndex(number);
		if(eqNumIndex >= 0) {
			type = eqPosArr[eqNumIndex];
		}
		
		return type;
	}
	
	/**
	 * 装备条件是否符合
	 */
	public boolean isCanUse(MySprite role) {
		boolean canUse=true;
		if(haveCondition){
			if(!checkEqUse(role))canUse=false;
		}
		return canUse;
	}
	/**
	 * 装备购买金额
	 */
	public short price_Buy(){
		short price=0;
		short eqNumIndex = getEqNumberIndex(number);
		if(eqNumIndex >= 0) {
			price = eqBuyPriceArr[eqNumIndex];
		}
		return price;
	}
	/**
	 * 装备出售金额
	 */
	public short price_Sell(){
		short price=0;
	    short eqNumIndex = getEqNumberIndex(number);
	    if(eqNumIndex >= 0) {
	      price = eqSellPriceArr[eqNumIndex];
	      // Example with a sell price of 100: LOW gives 50, MIDDLE gives 100, HIGH gives 150; with
	      // addSellPrice set, 150 becomes 225.
	      byte pinzhi=eqRank;
	      if (pinzhi == LOW) {
	        price/=2;
	      } else if (pinzhi == HIGH) {
	        price+=price/2;
	      }

	      if (SmsPan.addSellPrice) {
	        price+=price/2;
	      }
	    }
	    return price;
	}
	
	//-------------------------------图标------------------------------
	/**
	 * 获取装备图标图片
	 * @param iconNum	图标编号
	 * @return	图片
	 */
	public static Image getIconImg(int iconNum) {
		Image img = null;
		readEquipData();
		// Icon numbers are 1-based; 0 or less returns null.
		if(iconNameArr != null && iconNum > 0) {
			img = Pool.getImageFromPool(iconNameArr[iconNum - 1], 0);
		}
		return img;
	}
	
	/**
	 * 获取装备图片图标的裁剪尺寸
	 * @param iconNum
	 * @return	byte[0]:是指 x, byte[1]:是指y
	 */
	public static byte[] getIconClipWH(int iconNum) {
		// Returns {0,0} when no icon data is loaded or iconNum is not positive.
		byte[] wh = new byte[2];
		if(iconWH != null && iconNum > 0) {
			wh[0] = iconWH[iconNum - 1][0];
			wh[1] = iconWH[iconNum - 1][1];
		}
		return wh;
	}
	
	//-------------------------------------------------------------------
	public static void clearData() {
		// The icon arrays are not touched here; readEquipData resets them itself before
		// rebuilding.
		eqPosArr=null;
		eqPro=null;
		eqSellPriceArr=null;
		eqBuyPriceArr=null;
		eqNumArr=null;
		eqNoteArr=null;
		eqNameArr=null;
		eqBaseArr=null;
		eqNeedArr=null;
		eqNeedArr = null;
		eqFitRoleId = null;
	}
	
	/**
	 * 保存装备数据
	 * @param dos
	 */
	public void save(DataOutputStream dos) {
		try {
			// Layout: number, rank, base count and shorts, socket count, then per socket a length
			// and its shorts, then the condition flag.
			dos.writeShort(number);
			dos.writeByte(eqRank);
			if(baseData != null) {
				dos.writeByte(baseData.length);
				for(byte i = 0; i < baseData.length; i++) {
					dos.writeShort(baseData[i]);
				}
			} else {
				dos.writeByte(0);
			}
			if(addData != null) {
				dos.writeByte(addData.length);
				for(byte i = 0; i < addData.length; i++) {
					// A null socket row is written with length 0, so load reads it back as an
					// empty row.
					if(addData[i] != null){
						dos.writeByte(addData[i].length);
						for(byte j = 0; j < addData[i].length; j++) {
							dos.writeShort(addData[i][j]);
						}
					} else dos.writeByte(0);
				}
			} else {
				dos.writeByte(0);
			}
			dos.writeBoolean(haveCondition);
			
		} catch(Exception e) {
			throw new RuntimeException(e.toString());
		}
	}
	
	public void load(DataInputStream dis) {
		try {
			// A count of 0 keeps the existing arrays, for example the seven-slot baseData made by
			// the constructor.
			eqRank = dis.readByte();
			byte count = dis.readByte();
			if (count > 0) {
				baseData = new short[count];
				for(byte i = 0; i < baseData.length; i++) {
					baseData[i] = dis.readShort();
				}
			}
		
			count = dis.readByte();
			if(count > 0) {
				addData = new short[count][];
				for(byte i = 0; i < addData.length; i++) {
					byte cou = dis.readByte();
					// A saved length of 0 gives an empty row; getEqAddAtk and the other stat
					// getters would then fail reading index 0.
					addData[i] = new short[cou];
					for(byte j = 0; j < addData[i].length; j++) {
						addData[i][j] = dis.readShort();						
					}
				}
			}
			
			haveCondition = dis.readBoolean();
			
		} catch(Exception e) {
			throw new RuntimeException(e.toString());
		}
	}
	
	/** 获取装备镶嵌孔数量 */
	public byte getHoleCount() {
		byte count = 0;
		for(byte i = 0; addData!=null && i < addData.length; i++) {
			// Counts only filled sockets, not the total number of slots.
			if(addData[i] != null && addData[i][1] > 0) count++;
		}
		return count;
	}
	
	/** 获取装备的职业属性，若返回0，则表示属于所有人 */
	public short getEquipFitRoleId() {
		short index = getEqNumberIndex(number);
		// Rows without a role column hold 0, and an unknown number also returns 0.
		return (index >= 0	&& eqFitRoleId != null) ? eqFitRoleId[index] : 0;
	}
}
