/*
 * Runs an in-game purchase panel: readData parses a text resource into a menu tree of items with
 * notes, prices, counts and bonus money. keyPressed and paint step through menu, info, waiting and
 * purchase-done states. A purchase either charges in-game money directly or goes through send to
 * the pay center, which reports back through chargeResult. sendSuccess applies the bought effect
 * to shared static flags and GameData, then saves. The static purchase flags are written and read
 * in one fixed byte order by savePayData and loadPayData.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One instance is held in SceneCanvas.self.game.smsPan while the panel is open; close and the
 * failure paths clear that reference, so the panel is rebuilt on the next open.
 */
public final class SmsPan implements PayListener  {
	
	/**
	 * Panel states. STATE_WAIT (3) is also the value send writes into a BuyMoney listener's own
	 * state field.
	 */
	final static byte STATE_MENU = 0;
	final static byte STATE_BUYINFO = 1;
	final static byte STATE_WAIT = 3;
	byte state;
	
	/**
	 * buyType and needMoney come from the selected row of buyPriceArr (column 0 is buyBySms or
	 * buyByMoney, column 1 the price); paint and getBuyInfotext both refresh them.
	 */
	byte buyType;
	int needMoney;
	int giveMoney;
	private ColorfulText curBuyInfotext;
		/**
		 * fromState 6 is the value the menu path sets. It picks between staying on this panel
		 * after a result and disposing it, and it is also restored into game.gameState when a
		 * purchase ends.
		 */
		byte fromState;
		final static byte STATE_BUYOK=2;
		private ColorfulText curBuyOkInfotext;

		/**
		 * Each menu row is split on "=": column 0 is the item id, 1 its parent id, 2 the label, 3
		 * the purchase type, and 4 a shop argument used for the shop types.
		 */
		private String[][] menuArr;
		private String[][] currMenuArr;
		private ScrollPan menuPan;
		/**
		 * menuIndex is the row of the selected item in the full menuArr, not in currMenuArr. It
		 * lines up with noteArr, buyPriceArr, buyCountArr and giveMoneyArr, and only paint updates
		 * it.
		 */
		private short menuIndex;
		private short currMenuIndex;
		
		private String[] noteArr;
		private int[][] buyPriceArr;
		
		private short[] giveMoneyArr;
		private short[] buyCountArr;
		
	/**
	 * Ids of events already paid for. sendSuccess adds eventId only if it is not present yet, so
	 * the list holds no duplicates.
	 */
	static short[] payedEvent;
	static short eventId;
	   static int payedTotal;
	   /**
	    * Index 1 counts purchases and index 2 is the active multiplier, which starts at 1 and is
	    * capped at maxDbExp. Example: the first buy gives {0,1,2}, and a second buy keeps the
	    * multiplier at 2.
	    */
	   static short[] dbExp = new short[]{0, 0, 1};
	   /**
	    * Same layout as dbExp, but a purchase sets the multiplier straight to maxDbCimelia (3)
	    * instead of adding one.
	    */
	   static short[] dbCimelia = new short[]{0, 0, 1};
	   static byte lvLimit = 40;
	   static byte[] dbLatent = new byte[2];
	   static boolean dbTraining;
	   private final byte maxDbExp = 2;
	   private final byte maxDbCimelia = 3;
	   /**
	    * Weights for the random reward draw; 70 + 23 + 7 = 100 matches the 1..100 roll in
	    * sendSuccess.
	    */
	   static final byte ItemRate = 70;
	   static final byte EquipRate = 7;
	   static final byte MoneyRate = 23;
	   static short buyMoneyTimes;
	   static short buyGTimes;
		static boolean buy_save;
	   static boolean addSkillLV;
	   private final byte buyEquipRandTimes = 1;
	   private final byte buyAddPrTimes = 2;
	   static boolean addSellPrice;
	   static final byte addEquipRand = 50;
	   private final byte DB_SMS_BUY_TIMES = 1;
	   static final byte DB_percent = 2;
	   private byte SMSFT_ERNIE_GETMONEY = 0;
	   private byte SMSFT_ERNIE_GETITEM = 1;
	   private byte SMSFT_ERNIE_GETEQUIP = 2;
	   private byte[] btsErnieGetType;
	   private byte[] btsErnieGetGrade;
	   private short[] isErnieGetMoneyList;
	   private short[] isErnieGetItemList;
	   private short[] isErnieGetEquipList;
	   static boolean isNoAmerce;
	   private final byte maxPlayCount = 3;
	   /**
	    * The fly animation plays each act this many times before moving to the next act.
	    */
	   private byte playCount = maxPlayCount;
	   private Animate av;
	   private short avY;
	   private short avH;
	   static boolean isBuyedFly;
	   static byte buyFlyTimes;
	   final static byte buyFlyMaxTimes = 1;
	   static final short[] flyAddAtkDef = new short[]{200,100,30, 50,20,20,20};
	   static boolean isBuyLvLimit = true;
	   static byte add_atk_def = 1;
		static final byte buyBySms=1;
		static final byte buyByMoney=2;
		/**
		 * Rows are indexed by purchase type, and each row's column 0 equals its own index, so
		 * smsAllType[type] is that type's row. Code compares against column 0, send builds a code
		 * from column 2, and column 3 is passed to the pay center.
		 */
		static final byte smsAllType[][]=new byte[][]{
			{0,2,2,1},
			{1,3,3,0},
			{2,4,4,0},
			{3,13,13,4},
			{4,14,10,4},
			{5,21,17,4},
			{6,22,17,4},
			{7,23,17,4},
			{8,6,6,3},
			{9,24,17,4},
			{10,38,3,1},
			{11,25,17,4},
			{12,26,17,1},
			{13,39,17,1},
			{14,27,17,4},
			{15,3,3,0},
			{16,25,17,4},
			{17,36,17,4},
			{18,11,11,4},
			{19,15,15,4},
			{20,9,9,1},
			{21,28,17,1},
			{22,1,1,2},
			{23,1,1,0},
			{24,17,17,4},
			{25,10,17,4},
			{26,18,17,4},
			{27,16,17,1},
			{28,17,17,4},
		};
	byte titleY;
	private short x;
	private short y;
	private short width;
	private short height;
	/**
	 * Lays out the content area below a title band. Example: with FONT_ROW_SPACE 16, y = 8 + 16 +
	 * 8 = 32, and width is the panel width minus 20 on each side.
	 */
	public SmsPan(){
		titleY = 8;
		x = 20;
		y = (short) (titleY+Tools.FONT_ROW_SPACE+titleY);
		width = (short) (SystemPan.width - x * 2);
		height = (short) (SystemPan.height - y - (MyTools.off_side + Tools.FONT_ROW_SPACE) - 3);
	}
	
	String titel;
	String external;
	byte type;
	/**
	 * Parses each section between its header and "end", then builds the root menu. parentId starts
	 * at 0, so rows whose parent is 0 form the first level. The pool is cleared before and after
	 * parsing when Config.isClearPool is set.
	 */
	public void readData(String path){
		if(Config.isClearPool){
			Pool.clear(0);
		}
		String file = Tools.readUTFFile(path);
		menuArr = Tools.getStrLineArrEx2(file, "menu:", "end", "=");
		noteArr =  Tools.getStrLineArrEx(file, "note:", "end", "=");
		buyCountArr=Tools.getShortLineArrEx(file, "buyCount:", "end", "=");
		buyPriceArr =  Tools.getIntLineArrEx2(file, "buyPrice:", "end", "=");
		giveMoneyArr =  Tools.getShortLineArrEx(file, "giveMoney:", "end", "=");
		initSmsFtModule(file);
		updateMenu();
		if(Config.isClearPool){
			Pool.clear(0);
		}
	}
	
	/**
	 * Drops both service and panel references and returns gameState to 1, so later key and paint
	 * calls no longer reach this object.
	 */
	private void close() {
		SceneCanvas.self.game.smsservice = null;
		SceneCanvas.self.game.smsPan = null;
		SceneCanvas.self.game.gameState = 1;
		if(Config.isClearPool){
			SystemPan.clearStaticImg();
			Pool.clear(0);
		}
	}

	/**
	 * Id of the menu level being shown; updateMenu lists the rows whose column 1 equals it.
	 */
	private short parentId;
	/**
	 * If no row matches, currMenuArr is left as it was, so the previous level stays on screen.
	 */
	private void updateMenu() {
		Vector vc = new Vector(1,1);
		for(int i = 0; menuArr!=null && i<menuArr.length;i++){
			if(Tools.str2short(menuArr[i][1])==parentId){
				vc.addElement(menuArr[i]);
			}
		}
		if(vc.size()>0){
			currMenuArr = new String[vc.size()][];
			vc.copyInto(currMenuArr);
		}
		updatePan();
	}
	
	/**
	 * Rebuilds the scroll list from currMenuArr. currMenuIndex is clamped to the last row when the
	 * new level is shorter, which happens after moving up a level because that path does not reset
	 * the index.
	 */
	private void updatePan(){
		if(menuPan==null){
			menuPan = new ScrollPan();
		}else{
			menuPan.clearItem();
		}
		menuPan.type = 0;
		Image icon = null;
		byte clipw = 0, cliph=0; short clipIndex=0;
		if(currMenuArr!=null){
			for(short i = 0; i <currMenuArr.length; i++){
				int color = 0x373737;
				// Types that isBuyed reports as already owned or maxed are drawn in a different
				// colour (0xff00ff instead of 0x373737).
				if(currMenuArr[i].length >= 4&&isBuyed(Tools.str2byte(currMenuArr[i][3])) )
					color = 0xff00ff;
				menuPan.addItem(currMenuArr[i][2], icon, clipw, cliph, clipIndex, i, 1, color);
			}
		}
		if(menuPan.getSize()>0){
			menuPan.selectedIndex = 0;
			if(currMenuIndex>=menuPan.getSize()){
				currMenuIndex=(short) (menuPan.getSize()-1);
			}else{
				menuPan.selectedIndex =currMenuIndex;
			}
			menuPan.selectedIndex =currMenuIndex;
		}
	}
	
	/**
	 * Linear scan of the whole menu; an id with at least one row pointing to it as parent is a
	 * submenu, not a purchasable item.
	 */
	private boolean haveChild(int id){
		boolean have = false;
		for(short i = 0; menuArr!=null && i<menuArr.length;i++){
			if(Tools.str2short(menuArr[i][1])==id){
				have = true;
				break;
			}
		}
		return have;
	}
	
	/**
	 * Input goes to the BuyMoney screen while it is active. Otherwise it is handled by state, and
	 * in STATE_WAIT it goes to the service and pay center.
	 */
	protected void keyPressed(int gameAction) {
		if(SceneCanvas.self.game.isbuyMoney ){
			if(SceneCanvas.self.game.buymoney!=null)
				SceneCanvas.self.game.buymoney.keyPressed(gameAction);
			return;
		}
		MyTools.updataOffSet();
		if(state==STATE_MENU){
			// Action 8 and the left soft key both confirm. type stays 0 when the row has fewer
			// than four columns.
			if(gameAction==8||gameAction==Key.LEFT_SOFT){
				type=0;
				if(currMenuArr!=null&&currMenuArr[currMenuIndex]!=null && currMenuArr[currMenuIndex].length>=4){
					type = Tools.str2byte(currMenuArr[currMenuIndex][3]);
				}
				// Types 1, 2 and 15 open the carried shop with column 4 as its argument instead of
				// buying. Type 1 gets the first title, and types 2 and 15 share the second.
				if(type==smsAllType[1][0]||type==smsAllType[2][0]||type==smsAllType[15][0]){
					SceneCanvas.self.game.enterShop(type==smsAllType[1][0]? "买道具" : "买装备", Tools.str2byte(currMenuArr[currMenuIndex][4]), "随身店", (byte) 6);
				} else{
					short menuId = Tools.str2short(currMenuArr[currMenuIndex][0]);
					// Entering a submenu resets the selection to its first row. A leaf starts the
					// purchase flow with fromState 6, so results come back to this panel.
					if(haveChild(menuId)){
						parentId = menuId;
						currMenuIndex = 0;
						updateMenu();
					}else{
						fromState=6;
						type = Tools.str2byte(currMenuArr[currMenuIndex][3]);
						getBuyInfotext(type);
					}
				}
			}else if(gameAction==Key.RIGHT_SOFT){
				// Moving up looks for the row whose id is the current level's parent and shows
				// that row's parent level. At the root (parent 0 or less) the panel closes.
				short upId = Tools.str2short(currMenuArr[currMenuIndex][1]);
				if(upId>0){
					for(int i = 0; menuArr!=null && i<menuArr.length;i++){
						if(Tools.str2short(menuArr[i][0])==upId){
							parentId = Tools.str2short(menuArr[i][1]);
							updateMenu();
						}
					}
				}else{
					close();
				}
			}else if(gameAction==1 || gameAction==6){
				menuPan.itemAction(gameAction, true);
				currMenuIndex = menuPan.selectedIndex;
			}
		}else if(state==STATE_BUYINFO){
			// Cancelling is routed through chargeResult as a failure. Its second argument is the
			// same literal that chargeResult checks, so no failure alert is shown.
			if(gameAction==Key.RIGHT_SOFT){
				chargeResult(1, "返回");
			} else if(gameAction==Key.LEFT_SOFT || gameAction==8){
				if(curBuyInfotext!=null){
					// Confirm first pages through the text, and only acts on the last page.
					if(!curBuyInfotext.isLastPage()){
						curBuyInfotext.upDownByPage(6);
					} else{
						
						// Money purchases complete locally when affordable; otherwise a prompt is
						// shown. Only the fly item can reach this screen as an SMS purchase,
						// because getBuyInfotext sends the other SMS types straight away.
						if(buyType == buyByMoney){
							if(GameData.money < needMoney){
								String note = "银两不够，是否便捷购买银两？";
								SceneCanvas.self.showMeg(note, (byte) 1, 2);
							} else {
								sendSuccess();
							}
						}
						else if(type==smsAllType[17][0]){
							// Builds the payment note from the fixed description plus every
							// positive bonus in flyAddAtkDef, each named through MySprite.PR_NAME.
							StringBuffer bf = new StringBuffer();
							bf.append("上古神兽“九天金鹏”，召唤可自由翱翔（穿越碰撞，同时不遇敌）");
							if(flyAddAtkDef != null){
								bf.append("，并附赠超值属性（");
								for(byte i = 0; i < flyAddAtkDef.length; i++){
									if(flyAddAtkDef[i]>0){
										bf.append(MySprite.PR_NAME[i]+"+"+flyAddAtkDef[i]+"，");
									}
								}
							}
							bf.append("触摸飞行图标开启、关闭）");
							send(type, bf.toString(), SmsPan.STATE_MENU, SmsPan.this, needMoney);
						}
					}
				}
			}else{
				if(curBuyInfotext!=null){
					curBuyInfotext.upDownByPage(gameAction);
				}
			}
		}else if(state==STATE_BUYOK){
			// Leaving the result screen rebuilds the list so items that are now owned take the
			// owned colour.
			if(gameAction==Key.RIGHT_SOFT){
				updatePan();
				state=STATE_MENU;
				curBuyOkInfotext = null;
			}else{
				if(curBuyOkInfotext!=null) curBuyOkInfotext.upDownByPage(gameAction);
			}
		} else if(state==STATE_WAIT){
			// While a payment is pending, keys are passed both to the active service (if any) and
			// to the pay center.
			if(SceneCanvas.self.game.smsservice!=null) SceneCanvas.self.game.smsservice.keyPressed(gameAction);
			QQAndroidPayCenter.keyPressed(gameAction);
		}
	}
	
	/**
	 * The BuyMoney screen replaces this panel's drawing while it is active. Each state draws its
	 * own title and content over the system background.
	 */
	public void paint(Graphics g) {
		if(SceneCanvas.self.game.isbuyMoney ){
			if(SceneCanvas.self.game.buymoney!=null)
				SceneCanvas.self.game.buymoney.paint(g);
			return;
		}
		SystemPan.drawSysBgImg(g, true, null);
		if(state==STATE_MENU){
			Tools.drawFontWithShadow(g, titel, SystemPan.width >> 1, titleY, 0xb51707, 0xfffef0, Graphics.HCENTER | Graphics.TOP);
			if(menuPan!=null){
				menuPan.setRowH_ColumnW(width, Tools.FONT_ROW_SPACE+2);
				menuPan.setPanArea(x, y, width, height);
				menuPan.paint(g);
			}
			
			// Matches the selected item's id back to its row in menuArr to find menuIndex. Key
			// handling reads menuIndex, so it relies on a paint having run after the selection
			// changed.
			for(short i = 0; menuArr!=null && i<menuArr.length;i++){
				if(Tools.str2short(menuArr[i][0])==Tools.str2short(currMenuArr[currMenuIndex][0])){
					menuIndex = i;
					break;
				}
			}
			
			String price = "";
			// Price data is read only for leaf items. A money price is shown in the footer, while
			// SMS items show only the current money.
			if(buyPriceArr!=null && menuIndex < buyPriceArr.length){
				short menuId = Tools.str2short(currMenuArr[currMenuIndex][0]);
				if(!haveChild(menuId) && buyPriceArr[menuIndex]!=null){
					buyType = (byte) buyPriceArr[menuIndex][0];
					needMoney = buyPriceArr[menuIndex][1];
					if(buyType == buyByMoney){
						price = "需花费银两"+needMoney+"，";
					}
				}
			}
			String s = price+"当前有银两："+GameData.money;
			byte w_ox = MyTools.w_ox; 
			MyTools.drawScrollText(g, s, w_ox+MyTools.off_side,  SystemPan.height - MyTools.off_side -  Tools.FONT_ROW_SPACE, SystemPan.width - (MyTools.w_ox+MyTools.off_side)*2, Tools.FONT_ROW_SPACE, 8, 3, 0xff0000);
		} else if(state==STATE_BUYINFO){
			Tools.drawFontWithShadow(g, "说明提示" , SystemPan.width / 2, titleY, 0xff, 0xffffff,	Graphics.TOP | Graphics.HCENTER);
			int infoY=y;
			int infoH=height;
			// Plays the fly animation above the text and shifts the text down by avH. Example:
			// with maxPlayCount 3, each act runs three times, then the act goes 0, 1, 2, 3 and
			// back to 0.
			if(type==smsAllType[17][0] && av!=null){
				av.paint(g);
				if(av.getFrame()<av.getFrameLength()-1){
					av.nextFrame(false);
				} else {
					if(playCount<=1){
						if(av.getActID()<3) av.setAct(av.getActID()+1);
						else av.setAct(0);
						playCount = maxPlayCount;
					} else{
						playCount--;
						av.setFrame(0);
					}
				}
				infoY+=avH;
				infoH= (short) (infoH-avH);
				if(Config.debug) av.paintBlock(g);
			}
			curBuyInfotext.setPosotion(x, infoY);
			curBuyInfotext.drawTextByPage(g);	
			String s = "当前有银两："+GameData.money;
			byte w_ox = MyTools.w_ox; 
			MyTools.drawScrollText(g, s, w_ox+MyTools.off_side,  SystemPan.height - MyTools.off_side -  Tools.FONT_ROW_SPACE, SystemPan.width - (MyTools.w_ox+MyTools.off_side)*2, Tools.FONT_ROW_SPACE, 8, 3, 0xff0000);
		} else if(state==SmsPan.STATE_BUYOK){
			g.setColor(0xff);
			g.drawString("购买成功", SystemPan.width / 2, titleY, Graphics.TOP | Graphics.HCENTER);
			curBuyOkInfotext.drawTextByPage(g);
		}else if(state==SmsPan.STATE_WAIT){
			// The pay center is drawn in full canvas coordinates, so the origin is moved back by
			// the panel's centering offset and restored afterwards.
			g.translate(-((SceneCanvas.self.width-SystemPan.width)/2 ),
					-((SceneCanvas.self.height-SystemPan.height1)/2));
			QQAndroidPayCenter.paint(g);
			g.translate((SceneCanvas.self.width-SystemPan.width)/2,(SceneCanvas.self.height-SystemPan.height1)/2 );
			
		}
		
	}
	
	
	
	private void setFailInfo(String failInfo) {
		SceneCanvas.self.showMeg(failInfo, (byte) 0, 0);
	}

	 /**
	  * Applies a completed purchase. It deducts money only for buyByMoney, applies the type's
	  * effect, adds any bonus money, saves, and then either shows the result inside this panel
	  * (fromState 6) or disposes the panel and shows a message.
	  */
	 private void sendSuccess() {
		 if(buyType==buyByMoney){
			 GameData.money -= needMoney;
		 }
		StringBuffer bf = new StringBuffer();
		bf.append("购买成功！");
		// Type 22 marks the current event as paid and continues the event script with branch 17;
		// chargeResult uses branch 16 when payment fails.
		if (type == smsAllType[22][0]) {
			 if(!Tools.intArrContain(payedEvent, eventId)){
		    	payedEvent=Tools.addToShortArr(payedEvent, eventId);
		    }
			SceneCanvas.self.game.eventManager.nextScript(0, 17);
		} else if (type == smsAllType[24][0]) {
			buy_openBox = true;
		} else if (type == smsAllType[21][0]) {
		} else if (type == smsAllType[20][0]) {
			buy_save = true;
		}  else if (type == smsAllType[28][0]) {
			GameData.equipBoxSum = GameData.equipMaxBoxSum;
			GameData.itemBoxSum = GameData.itemMaxBoxSum;
			SceneCanvas.self.game.systemPan.initItemPan();
			SceneCanvas.self.game.systemPan.initGoodsEquipPan();
		} else if (type == smsAllType[0][0]) {
			// Type 0 sets statusData[3] and statusData[5] to each battle role's max HP and MP
			// values, and only while a battle exists.
			if(SceneCanvas.self.game.battle!=null){
				for(byte i = 0; i < SceneCanvas.self.game.battle.roles.length;i++){
					if(GameData.teamRoles[i].battleRole){
						SceneCanvas.self.game.battle.roles[i].statusData[3] = SceneCanvas.self.game.battle.roles[i].getShowTotalHPMax();
						SceneCanvas.self.game.battle.roles[i].statusData[5] = SceneCanvas.self.game.battle.roles[i].getShowTotalMPMax();
					}
				}
				Battle.bState=1;
			}
		} else if (type == smsAllType[27][0]) {
			SceneCanvas.self.game.battle.loadAllDieEffectResource();
		} else if (type == smsAllType[18][0]) {
			isBuyLvLimit = true;
		}  else if (type == smsAllType[25][0]||type == smsAllType[26][0]) {
		} else if (type ==smsAllType[3][0]) {
			// Example: from {0,0,1} the first purchase gives {0,1,2}, and the message reports the
			// multiplier 2.
			dbExp[1]++;
			if (dbExp[2] < maxDbExp) {
				dbExp[2]++;
			}
			bf.append("恭喜！您获得");
			bf.append(dbExp[2]);
			bf.append("倍战斗经验");
		} else if (type ==smsAllType[4][0]) {
			dbCimelia[1]++;
			// Any purchase jumps the multiplier straight to 3, so the message after the first buy
			// already reports 3.
			if (dbCimelia[2] < maxDbCimelia) {
				dbCimelia[2] = maxDbCimelia;
			}
			bf.append("恭喜！您获得");
			bf.append(dbCimelia[2]);
			bf.append("倍战斗掉率");
		} else if (type == smsAllType[5][0]) {
			dbTraining = true;
			bf.append("（现已开通此功能）");
		} else if (type == smsAllType[6][0]) {
			isNoAmerce = true;
			bf.append("（现已开通此功能）");
		} else if (type ==smsAllType[19][0]) {
							if(curBuyOkInfotext==null){
								curBuyOkInfotext = new ColorfulText();
								curBuyOkInfotext.setPosotion(x, y);
								curBuyOkInfotext.setSize(width, height);
							}
							// Type 19 adds the row's count to statusData[0] of every battle role
							// and recomputes statusData[2] through Battle.getNextExp. Per-role
							// update lines are written into the result text, which is created here
							// if needed.
							for(byte i = 0; GameData.teamRoles!=null && i < GameData.teamRoles.length; i++){
								if(GameData.teamRoles[i].battleRole){
									GameData.teamRoles[i].statusData[0]+=buyCountArr[menuIndex];
									GameData.addScore(1, buyCountArr[menuIndex] , 0);
									GameData.teamRoles[i].statusData[2] = Battle.getNextExp(GameData.teamRoles[i].statusData[0]);
									curBuyOkInfotext.addText(GameData.teamRoles[i].name, null, 0xff);
										Task.roleUpDate3(GameData.teamRoles[i], (byte)buyCountArr[menuIndex], curBuyOkInfotext, 0);
								}
							}
							GameData.updateRoleData(GameData.teamRoles);
		 
		 
		 } else if (type == smsAllType[17][0]) {
			buyFlyTimes++;
			isBuyedFly = true;
			if(Config.touchScreen) bf.append("已获得“九天金鹏”，触摸飞行图标开启/关闭");
			else bf.append("已获得“九天金鹏”，触摸飞行图标开启/关闭");
		} else if (type == smsAllType[11][0]) {
			addSkillLV = true;
		  // Raises every skill that is at its max level by one and scores each raise. This type
		  // also turns on dbTraining and isNoAmerce.
		  for(byte i = 0; GameData.roleDatas!=null && i < GameData.roleDatas.length; i++){
			  for(byte j = 0; GameData.roleDatas[i]!=null && GameData.roleDatas[i].skill!=null && j < GameData.roleDatas[i].skill.length; j++){
			     if(GameData.roleDatas[i].skill[j]!=null && GameData.roleDatas[i].skill[j].isReachLevelMax()&&GameData.roleDatas[i].skill[j].level==GameData.roleDatas[i].skill[j].maxLevel){
			    	 GameData.roleDatas[i].skill[j].level++;
			    	 GameData.addScore(4, 1, 0);
			     }
			  } 
		  }
		  GameData.updateTeamMemberData(GameData.roleDatas);
			dbTraining = true;
			isNoAmerce = true;
			bf.append("（现已开通此功能）");
		} else if (type == smsAllType[14][0]) {
			addSellPrice = true;
			bf.append("（现已开通此功能）");
		} else if (type == smsAllType[9][0]) {
			// Each purchase adds 50 to the reported percentage; isBuyed and getBuyInfotext refuse
			// a second purchase once the count is 1.
			buyGTimes++;
			bf.append("（已将出现“"+Equip.prefixOfRank[2]+"”装备概率提升了"+buyGTimes*50+"%）");
		} else if (type == smsAllType[8][0]) {
			GameData.money += buyCountArr[menuIndex];
			bf.append("已获得银两 ");
			bf.append(buyCountArr[menuIndex]);
		} else if (type == smsAllType[12][0]) {
				StringBuffer sb = new StringBuffer();
				int itemNumberIndex;
				// The row's count sets how many draws are made, and the type and grade of each
				// draw are kept in the two arrays.
				int aErnieNum = (byte) buyCountArr[menuIndex];
				btsErnieGetType = new byte[aErnieNum];
				btsErnieGetGrade = new byte[aErnieNum];
				sb.append("恭喜您获得");
				for (short i = 0; i < aErnieNum; i++) {
					byte aErnieGrade = 0;
					// roll 1..100: item, then money, then equip
					int aErnieType = 100 - Math.abs(SceneCanvas.ran.nextInt() % 100);
					if (aErnieType < ItemRate) {
						btsErnieGetType[i] = SMSFT_ERNIE_GETITEM;
						// The grade is 1..length, and the list is read at grade - 1. Example: with
						// 5 entries, |nextInt % 5| is 0..4, so the grade is 5..1 and the index is
						// 4..0. An item id not found in the library is skipped without a reward.
						aErnieGrade = (byte) (isErnieGetItemList.length  - Math.abs(SceneCanvas.ran.nextInt() % isErnieGetItemList.length));
						btsErnieGetGrade[i] = aErnieGrade;
						itemNumberIndex = Item.getItemNumberIndex(isErnieGetItemList[btsErnieGetGrade[i] - 1]);
						if (itemNumberIndex >= 0) {
							sb.append("道具：").append(Item.itemLib[itemNumberIndex]).append("1个,");
							Item.addItemToBag(isErnieGetItemList[btsErnieGetGrade[i] - 1], 1);
						}
					} else if (aErnieType < ItemRate+MoneyRate) {
						btsErnieGetType[i] = SMSFT_ERNIE_GETMONEY;
						aErnieGrade = (byte) (isErnieGetMoneyList.length  - Math.abs(SceneCanvas.ran.nextInt() % isErnieGetMoneyList.length) );
						btsErnieGetGrade[i] = aErnieGrade;
						sb.append("银两：").append(isErnieGetMoneyList[btsErnieGetGrade[i] - 1]).append(",");
						GameData.addMoney(isErnieGetMoneyList[btsErnieGetGrade[i] - 1]);
					} else if (aErnieType < ItemRate+MoneyRate+EquipRate) {
						btsErnieGetType[i] = SMSFT_ERNIE_GETEQUIP;
						aErnieGrade = (byte) (isErnieGetEquipList.length  - Math.abs(SceneCanvas.ran.nextInt() % isErnieGetEquipList.length) );
						btsErnieGetGrade[i] = aErnieGrade;
						short equipNumberIndex = Equip.getEqNumberIndex(isErnieGetEquipList[btsErnieGetGrade[i] - 1]);
						if (equipNumberIndex >= 0) {
							sb.append("装备：").append(Equip.eqNameArr[equipNumberIndex]).append("1件,");
							GameData.addEquipToBag(isErnieGetEquipList[btsErnieGetGrade[i] - 1], -1);
						}
					}
				}
				bf.append(sb.toString());
		} 
		// giveMoney is set by getBuyInfotext from giveMoneyArr for menu purchases and is added on
		// top of any purchase type.
		if (giveMoney > 0) {
			GameData.addMoney(giveMoney);
		}
		 // The game is saved to slot 0 unless fromState is 2 or a special scene is active.
		 // Purchase flags are saved separately on every path.
		 if(fromState != 2 && !Game.inSpecialScene){
		 bf.append("|已保存到第1个记录，谢谢支持！");
		 GameData.save(0);
		}
		 savePayData();
		 // A purchase started outside the menu disposes the panel and shows the text as a message,
		 // except for type 22 or fromState 2. A menu purchase shows a result page instead, split
		 // into lines on "|".
		 if(fromState != 6)
		 {
			 SceneCanvas.self.game.smsPan = null;
			 if(type != smsAllType[22][0]&&fromState != 2)
			 {
				 SceneCanvas.self.showMeg(bf.toString(), (byte) 0, 0);
			 }
		 }
		 else {
			 if(curBuyOkInfotext==null){
					curBuyOkInfotext = new ColorfulText();
					curBuyOkInfotext.setPosotion(x, y);
					curBuyOkInfotext.setSize(width, height);
				}
				curBuyOkInfotext.addText(bf.toString(), "|", 0xff);
				curBuyOkInfotext.setTextPageCount();
			 state=STATE_BUYOK;
		 }
		 
		 // Restores the caller's game state on both branches.
		 SceneCanvas.self.game.gameState = fromState;
	}

	/**
	 * The reward lists for the random draw are read from the same text as the menu, and Item data
	 * is loaded first.
	 */
	private void initSmsFtModule(String path) {
		Item.readItemData();
		isErnieGetMoneyList = Tools.getShortArrProperty(path, "ErnieMoneyList");
		isErnieGetItemList = Tools.getShortArrProperty(path, "ErnieGetItemList");
		isErnieGetEquipList = Tools.getShortArrProperty(path, "ErnieGetEquipList");
	}
	static boolean buy_openBox;
	/**
	 * Writes all static purchase flags in a fixed order: int total, two short arrays, booleans,
	 * counters, the length-prefixed payedEvent and Gift.totalMoneyArr arrays, then more flags.
	 * loadPayData must read back in exactly this order. A null array is written as length 0.
	 */
	public static void savePayData(){
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bos);
		try{
			dos.writeInt(payedTotal);
			byte i = 0;
			for(i = 0; i < dbExp.length; i++){
				dos.writeShort(dbExp[i]);
			}
			for(i = 0; i < dbCimelia.length; i++){
				dos.writeShort(dbCimelia[i]);
			}
			dos.writeBoolean(dbTraining);
			dos.writeBoolean(isNoAmerce);
			dos.writeShort(buyMoneyTimes);
			dos.writeShort(buyGTimes);
			
			 dos.writeBoolean(addSkillLV);
			 dos.writeBoolean(addSellPrice);
			 
			 // The count is written as a short, so loadPayData can tell how many ids follow.
			 int payedEventnum = payedEvent!=null?payedEvent.length:0;
			 dos.writeShort(payedEventnum);
			 if(payedEventnum>0){
				 for(i = 0; i < payedEventnum; i++){
					 dos.writeShort(payedEvent[i]);
				 }
			 }
			 
			 dos.writeByte(buyFlyTimes);
			 dos.writeBoolean(isBuyLvLimit);
			 dos.writeByte(add_atk_def);
			 int giftlen = Gift.totalMoneyArr!=null?Gift.totalMoneyArr.length:0;
			 dos.writeShort(giftlen);
			 if(giftlen>0){
				 for(i = 0; i < giftlen; i++){
					 dos.writeShort(Gift.totalMoneyArr[i]);
				 }
			 }
			 dos.writeBoolean(buy_save);
			 dos.writeBoolean(buy_openBox);
			 dos.writeBoolean(isBuyedFly);
			 
			byte[] gameData = bos.toByteArray();
			GameData.writeDataToRms(GameData.smssave, gameData);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Restores the statics written by savePayData. With no stored record every static keeps its
	 * current value, and after an exception the fields read so far keep their new values.
	 */
	public static void loadPayData(){
		byte[] gameData = GameData.readDataFromRms(GameData.smssave);
		if(gameData!=null){
			ByteArrayInputStream bis = new ByteArrayInputStream(gameData);
			DataInputStream dis = new DataInputStream(bis);
			try{
				payedTotal = dis.readInt();
				byte i = 0;
				for(i = 0; i < dbExp.length; i++){
					dbExp[i] = dis.readShort();
				}
				for(i = 0; i < dbCimelia.length; i++){
					dbCimelia[i] = dis.readShort();
				}
				dbTraining = dis.readBoolean();
				isNoAmerce = dis.readBoolean();
				buyMoneyTimes = dis.readShort();
				buyGTimes = dis.readShort();
							 
				 addSkillLV = dis.readBoolean();
				 addSellPrice = dis.readBoolean();
			
				 // A stored count of 0 leaves payedEvent and Gift.totalMoneyArr unchanged instead
				 // of clearing them.
				 int payedEventnum = dis.readShort();
				 if(payedEventnum>0){
					 payedEvent = new short[payedEventnum];
					 for(i = 0; i < payedEventnum; i++){
						 payedEvent[i] = dis.readShort();
					 }
				 }
	
				 buyFlyTimes = dis.readByte();
				 isBuyLvLimit = dis.readBoolean();
				 add_atk_def = dis.readByte();
				 int giftlen = dis.readShort();
				 if(giftlen>0){
					 Gift.totalMoneyArr = new short[giftlen];
					 for(i = 0; i < giftlen; i++){
						 Gift.totalMoneyArr[i] = dis.readShort();
					 }
				 }
				 buy_save = dis.readBoolean();
				 buy_openBox = dis.readBoolean();
				 isBuyedFly = dis.readBoolean();
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	/**
	 * Reports whether a one-time or capped purchase is already used up; types with no check here
	 * always return false.
	 */
	private boolean isBuyed(byte type) {
		boolean isbuyed = false;
		if (type ==smsAllType[3][0]) {
			if (dbExp[2] >= maxDbExp) {
				isbuyed = true;
			}
		} else if (type ==smsAllType[4][0]) {
			if (dbCimelia[2] >= maxDbCimelia) {
				isbuyed = true;
			}
		} else if (type == smsAllType[5][0]) {
			if (dbTraining) {
				isbuyed = true;
			}
		} else if (type == smsAllType[6][0]) {
			if (isNoAmerce) {
				isbuyed = true;
			}
		} else if (type == smsAllType[11][0]) {
			if (addSkillLV) {
				isbuyed = true;
			}
		} else if (type == smsAllType[14][0]) {
			if (addSellPrice) {
				isbuyed = true;
			}
		} else if (type == smsAllType[9][0]) {
			if (buyGTimes>=1) {
				isbuyed = true;
			}
		} else if (type == smsAllType[17][0]) {
			if (buyFlyTimes >= buyFlyMaxTimes) {
				isbuyed = true;
			}
		} else if (type == smsAllType[18][0]) {
			if (isBuyLvLimit) {
				isbuyed = true;
			}
		} else if (type ==smsAllType[20][0]) {
			if (buy_save) {
				isbuyed = true;
			}
		}
		
		return isbuyed;
	}

	
	 /**
	  * Starts a purchase for listener. go 0 means listener is a SmsPan and any other value means a
	  * BuyMoney, and each is cast on that basis. When SmsConfig.useFreeCode is set, the purchase
	  * completes at once without payment.
	  */
	 public static void send(byte type, String note, int go, PayListener listener, int purchase){
		 if(listener==null) return;
		 if(SmsConfig.useFreeCode){
			 if(go==0) ((SmsPan)listener).sendSuccess();
			 else 
				 ((BuyMoney )listener).getMoney();
		 }else{
			 String smscode=smsAllType[type][2]<10?"0"+smsAllType[type][2]:""+smsAllType[type][2];
			 if(Config.touchScreen){
				 MyTools.touchAreaOfRightSoft = null;
				 MyTools.touchAreaOfLeftSoft = null;
			 }
			 // The price is passed multiplied by 100 (a price of 2 becomes 200), together with the
			 // type row's column 3. The listener is then put into its waiting state until the
			 // result arrives.
			 QQAndroidPayCenter.pay((int) (purchase*100), note, smsAllType[type][3], listener);
			 
			 if(go==0) ((SmsPan)listener).state = SmsPan.STATE_WAIT;
			    else ((BuyMoney )listener).state=3;
		 }
	 }
	 
	/**
	 * PayListener callback: result 0 is success, which adds needMoney to payedTotal and applies
	 * the purchase. Any other value is failure.
	 */
	@Override
	public void chargeResult(int result, String back) {
		if(result==0){
			payedTotal+=needMoney;
			sendSuccess();
		}else{
			// On failure outside the menu flow the panel is disposed, and its animation reference
			// is dropped so the pool can release it. Inside the menu flow the panel returns to the
			// menu.
			if(fromState!=6){
				if(Config.isClearPool){
					SystemPan.clearStaticImg();
				}
				if(SceneCanvas.self.game.smsPan.av!=null)
			{SceneCanvas.self.game.smsPan.av = null;
				if(Config.isClearPool){
					Pool.clear(0);
			}}
				SceneCanvas.self.game.smsPan = null;
			}
			else {
				state = STATE_MENU;
			}
			SceneCanvas.self.game.gameState = fromState;
			if(type == smsAllType[22][0]) SceneCanvas.self.game.eventManager.nextScript(0, 16);
			
			// The failure alert is suppressed only for the cancel literal passed by the
			// right-soft-key path.
			if(!back.equals("返回")){
				 SceneCanvas.self.showAlert("购买失败", true);
			}
		}
		SceneCanvas.self.game.smsservice = null;
	}

	public void saveBuyInfo(String info){}
	/**
	 * Prepares a purchase for type. It builds the note, rejects repurchases of capped items with a
	 * message (leaving the state unchanged), routes type 8 to BuyMoney, and checks bag space for
	 * type 12. SMS types other than the fly item are sent directly; the rest show an info page in
	 * STATE_BUYINFO.
	 */
	public void getBuyInfotext(byte type) {
		StringBuffer bf = new StringBuffer();
		if(external!=null && !external.equals(""))
			bf.append(external);
		else if(noteArr!=null && menuIndex<noteArr.length && !"".equals(noteArr[menuIndex])){
			bf.append(noteArr[menuIndex]);
		}
		// Bonus money is read from the table only for menu purchases; on other paths giveMoney
		// keeps whatever value it already has.
		if(fromState==6&&giveMoneyArr!=null)
			giveMoney =giveMoneyArr[menuIndex];
		if(giveMoney>0)
			bf.append("（附送"+giveMoney+"银两）");
			
		if(type==smsAllType[3][0]){
			if(dbExp[2]>1){
				bf.append("\n"+"当前拥有").append(dbExp[2]).append("倍战斗经验");
			}
			 // For capped types the current multiplier is added to the note first, but once it
			 // reaches the cap the purchase stops with a message instead.
			 if(dbExp[2]>=maxDbExp){
				 setFailInfo("您当前有最高的"+(int)dbExp[2]+"倍战斗经验，不用再买了！");
				 return;
			 }
		}else
		if(type==smsAllType[4][0]){
			if(dbCimelia[2]>1){
				bf.append("\n"+"当前拥有").append(dbCimelia[2]).append("倍战斗掉率");
			}
			if(dbCimelia[2]>=maxDbCimelia){
				 setFailInfo("您当前有最高的"+(int)dbCimelia[2]+"倍战斗掉率，不用再买了！");
				 return;
			 }
		}else if (type == smsAllType[5][0]) {
			if (dbTraining) {
				 setFailInfo("您已开通此功能，不用再买了！");
				 return;
			}
		} else if (type == smsAllType[6][0]) {
			if (isNoAmerce) {
				 setFailInfo("您已开通此功能，不用再买了！");
				 return;
			}
		}
		else if (type == smsAllType[8][0]) {
			if (SceneCanvas.self.game.buymoney == null) {
				SceneCanvas.self.game.buymoney = new BuyMoney();
			}
			SceneCanvas.self.game.buymoney.init();
			return;
			
		} else if (type == smsAllType[9][0]) {
			if (buyGTimes>=1) {
				setFailInfo("您当前出现“"+Equip.prefixOfRank[2]+"”装备概率提升了"+(buyGTimes*50)
						+"%，不能再买了！");
				return;
			}
		} else if (type == smsAllType[11][0]) {
			if (addSkillLV) {
				setFailInfo("您已开通此功能。");
				return;
			}
		} else if (type == smsAllType[14][0]) {
			if (addSellPrice) {
				setFailInfo("您已开通此功能。");
				return;
			}
		} else if (type == smsAllType[17][0]) {
			if (buyFlyTimes >= buyFlyMaxTimes) {
				setFailInfo("您已拥有“九天金鹏”。");
				return;
			}else if(fromState==6){
				if(flyAddAtkDef != null){
					bf.append("（");
					for(byte i = 0; i < flyAddAtkDef.length; i++){
						if(flyAddAtkDef[i]>0){
							bf.append(MySprite.PR_NAME[i]+"+"+flyAddAtkDef[i]+"，");
						}
					}
				}
				bf.append("触摸飞行图标开启、关闭）");
			}
			// The animation is loaded only on canvases taller than 220, taking avH = 100 pixels
			// above the text. It is positioned in full-canvas coordinates by adding the centering
			// offsets.
			if(SceneCanvas.self.height>220){
				av = new Animate();	
				av.readFile("/av/rolefly01.av", "/av/pics", 0);
				avH=100;
				av.setAct(0);
				avY = (short) (y+avH);
				av.setPosition((SceneCanvas.self.width>>1) - (SceneCanvas.self.width-SystemPan.width)/2, avY + (SceneCanvas.self.height - SystemPan.height)/2 );
			}
		} else if (type == smsAllType[18][0]) {
			if (isBuyLvLimit) {
				setFailInfo("您已开通此功能。");
				return;
			}
		} else if (type ==smsAllType[20][0]) {
			if (buy_save) {
				setFailInfo("您已开通此功能。");
				return;
			}
		} else if (type == smsAllType[12][0]) {
			// Rejects the draw when the bag cannot hold one equipment per draw. Example: with 30
			// slots, 28 used and a count of 5, 33 > 30, so the message reports 2 slots left and
			// asks for 5 to be cleared.
			if(GameData.getEquipSum() + buyCountArr[menuIndex]>GameData.equipBoxSum){
				StringBuffer notebf = new StringBuffer();
				notebf.append("包裹中装备格子");
				if(GameData.equipBoxSum-GameData.getEquipSum()>0){
					notebf.append("剩").append(GameData.equipBoxSum-GameData.getEquipSum()).append("格");
				} else{
					notebf.append("已满");
				}
				notebf.append("，请清理出").append(buyCountArr[menuIndex]).append("格子再来吧");
				setFailInfo(notebf.toString());
				return;
			}
		}
		
		int infoH = height;
		// For menu purchases the price row is read again here, because buyType decides below
		// whether to send now or show the info page.
		if(fromState==6&&buyPriceArr!=null){
			buyType = (byte) buyPriceArr[menuIndex][0];
			needMoney = buyPriceArr[menuIndex][1];
		}
		// SMS purchases other than the fly item go straight to payment. For the fly item the text
		// height is reduced by avH when the animation is loaded.
		if(buyType == buyBySms) {
			
	        if(type != smsAllType[17][0]) { 
	        	send(type, bf.toString(), SmsPan.STATE_MENU, SmsPan.this, needMoney);
	        	return;
	    	}
	        if(type == smsAllType[17][0] && av!=null) infoH-=avH;
	        
		}
		// Builds the paged info text; lines split on "\n", and money purchases get an extra cost
		// line.
		curBuyInfotext = new ColorfulText();
		curBuyInfotext.setPosotion(x, y);
		curBuyInfotext.setSize(width, infoH);
		curBuyInfotext.addText(bf.toString(), "\n", 0xff);
		if(buyType==buyByMoney){
			curBuyInfotext.addText("需花费银两："+needMoney, null, 0);
			
		}
		curBuyInfotext.setTextPageCount();
		state=STATE_BUYINFO;
	}
}
