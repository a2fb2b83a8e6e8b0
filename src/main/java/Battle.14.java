import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Battle{
	private Animate allDieEffect;
	private byte counter_allDieEffectStep;
	private short[][] step_allDieEffect;
	private short[][] step_allDieEffectAtked;
	private Image img_openBoxTitle;
	private Image img_winWord;
	private Animate av_winStar;
	
	/*战斗状态*/
	static byte bState;	
	boolean autoBattle;
	private boolean turnTimerOn;
	private boolean turnTimerOnAllDie;
	byte enemyCount;
	boolean isOpened;
	private boolean cityShock;	
	MySprite[] enemySprite;//敌人
	private BloodNumber[] bloodNumberArr; 
	
	ScrollPan skillOrItemPans;
	MySprite curRole;
	
	private void drawOpenBox(Graphics g){
		// Resources load once per opening. While the title is unset, an existing star animation is
		// reshown from frame 0.
		if(img_openBoxTitle==null){
			img_openBoxTitle=Pool.getImageFromPool("/battle/240menust57.png", 0);
			if(av_winStar==null){
				av_winStar=new Animate();
				av_winStar.readFile("/sys/levelup01.av", "/sys/pics", 0);
			}else{
				av_winStar.visible=true;
				av_winStar.setFrame(0);
			}
			if(img_winWord==null){
				img_winWord=Pool.getImageFromPool("/battle/240menust40.png", 0);
			}
		}
		drawBlackBg(g, 0, 0, SceneCanvas.self.width, SceneCanvas.self.height);
		int y_img_openBoxTitle=30;
		if(img_openBoxTitle!=null){
			g.drawImage(img_openBoxTitle, SceneCanvas.self.width/2, y_img_openBoxTitle, Graphics.TOP | Graphics.HCENTER);
			if(av_winStar!=null&&img_winWord!=null){
				// One star is drawn at each edge of the win word's width.
				av_winStar.paint(g, SceneCanvas.self.width/2-img_winWord.getWidth()/2, y_img_openBoxTitle);
				av_winStar.paint(g, SceneCanvas.self.width/2+img_winWord.getWidth()/2, y_img_openBoxTitle);
				
				// The star hides after its last frame and advances every second thread step.
				if(av_winStar.getFrame()==av_winStar.getFrameLength(av_winStar.getActID())-1){
					av_winStar.visible=false;
				}
				// 二帧一变
				if(SceneCanvas.self.threadStep%2==0){
					av_winStar.nextFrame(false);
				}
			}
		}
		
		int x_pan=100;
		// The panel spans the width minus 100 on each side, from 10 below the title down to 5
		// above the note bar. The note bar sits 45 from the bottom.
		int y_pan=y_img_openBoxTitle+img_openBoxTitle.getHeight()+10;
		int w_pan=SceneCanvas.self.width-200;
		int i=SceneCanvas.self.height-60;
		int y_noteBg=SceneCanvas.self.height-45;
		int h_pan=y_noteBg-y_pan-5;
		skillOrItemPans.setRowH_ColumnW(w_pan,37);
		skillOrItemPans.setPanArea(x_pan,y_pan,w_pan,h_pan);		
		skillOrItemPans.paint(g);
		
		SystemPan.drawMenuBg(g, 0, y_noteBg, SceneCanvas.self.width);
		
		
		String str_note="超幸运，神马都有！上下图标，确认图标选中1个神秘宝箱吧！";
		if(isOpened){
			str_note="之后战斗奖励更加丰厚，好运将属于大侠您！确认图标继续。";
		}
		int x_msg=4*2;
		int y_msg=y_noteBg+(SystemPan.img_menuBg.getHeight()-Tools.FONT_ROW_SPACE)/2;
		int w_msgArea=SceneCanvas.self.width-4*2*2;
		// Text wider than the screen minus an 8-pixel margin on each side scrolls; otherwise it is
		// centred.
		if (Tools.myFont.stringWidth(str_note)>w_msgArea) {
			MyTools.drawScrollText(g, str_note, x_msg, y_msg, w_msgArea, Tools.FONT_ROW_SPACE, 8, 1, 0xff0000);
		}else{
			g.setColor(0xff0000);
			g.drawString(str_note, w_msgArea/2+x_msg, y_msg, Graphics.TOP|Graphics.HCENTER);
		}
	}

	
	private void initBoxPan() {
		skillOrItemPans = new ScrollPan();
		skillOrItemPans.isDrawBattleBox=true;
		
		boolean isHaveBoss=false;
		String content=Tools.readUTFFile("/data/gift.txt");
		int lv_enemyMax = 30;
		// Level tier is 30, 60 or 90 from the highest enBaseData[9]. Once one enemy is above 60
		// the top tier is reached, so the scan stops.
		for(byte j=0;enemySprite!=null&&j<enemySprite.length;j++){
			if(enemySprite[j].enemy.isBoss==1){
				isHaveBoss=true;
			}
			if(enemySprite[j].enemy.enBaseData[9]>30&&enemySprite[j].enemy.enBaseData[9]<=60){
				if(lv_enemyMax<60){
					lv_enemyMax=60;
				}
			}
			else if(enemySprite[j].enemy.enBaseData[9]>60){
				lv_enemyMax = 90;
				break;
			}
		}
		
		// Box grade chances in percent: 60/30/10, or 30/40/30 when a boss is present. rate is 0 to
		// 99.
		byte[] rateOfBox={60,30,10};
		if(isHaveBoss){
			rateOfBox=new byte[]{30,40,30};
		}
			
		byte count_box=4;
		
		 
		byte type_box;
		
	
		
		// Content chances: 30 item, 40 money, 30 equipment.
		byte[] rateOfGoods={30,40,30};
		
		for(byte i=0;i<count_box;i++){
			type_box=0;
			int rate=Math.abs(SceneCanvas.ran.nextInt()%100);
			if(rate<rateOfBox[0]){
				type_box=0;
			}else if(rate< rateOfBox[0]+rateOfBox[1]){
				type_box=1;
			}else if(rate< rateOfBox[0]+rateOfBox[1]+rateOfBox[2]){
				type_box=2;
			}

			int ran_type = Math.abs(SceneCanvas.ran.nextInt()%100);{// 随机是道具、金钱还是装备
				byte index_number;
				if (ran_type < rateOfGoods[0]) {// 道具
					// The key joins tier, kind and grade+1, for example "60ItemList2" for tier 60
					// and grade 1. If the list is absent or the number is unknown, no box is
					// added, so fewer than 4 boxes can appear.
					short[] listArr=Tools.getShortArrProperty(content, lv_enemyMax+"ItemList"+(type_box+1));
					if(listArr!=null){
						index_number = (byte)Math.abs(SceneCanvas.ran.nextInt() % listArr.length);
						short itemNumberIndex=Item.getItemNumberIndex(listArr[index_number]);
						if(itemNumberIndex>=0){
							Item it=new Item(listArr[index_number], 1);
							skillOrItemPans.addBattleBoxGoods(it,type_box);
						}
					}
					
				} else if (ran_type < rateOfGoods[0]+rateOfGoods[1]) {// 金钱
					short[] listArr=Tools.getShortArrProperty(content, lv_enemyMax+"MoneyList"+(type_box+1));
					if(listArr!=null){
						index_number = (byte)Math.abs(SceneCanvas.ran.nextInt() % listArr.length);
						skillOrItemPans.addBattleBoxMoney(listArr[index_number],type_box);					
					}
				}else if (ran_type < rateOfGoods[0]+rateOfGoods[1]+rateOfGoods[2]) {// 装备
					short[] listArr=Tools.getShortArrProperty(content, lv_enemyMax+"EquipList"+(type_box+1));
					if(listArr!=null){
						index_number = (byte)Math.abs(SceneCanvas.ran.nextInt() % listArr.length);
						short equipNumberIndex=Equip.getEqNumberIndex(listArr[index_number]);
						if(equipNumberIndex>=0){
							Equip equip=new Equip(listArr[index_number], 0);
							skillOrItemPans.addBattleBoxEquip(equip, type_box);
						}
					}
				} 
			}

		}

		skillOrItemPans.selectedIndex = 0;
	}
	
	private void addFp(int value) {
		// fp is kept within 0 to 200.
		GameData.fp+=value;
		if(GameData.fp>200){
			GameData.fp=200;
		}else if(GameData.fp<0){
			GameData.fp=0;
		}	
	}
	/**
	 * 加载全灭特效资源并进入全灭转场
	 */
	public void loadAllDieEffectResource(){
		if (Config.isClearPool) {
			Pool.clearAll();
		}
		
		step_allDieEffectAtked=null;
		step_allDieEffect=null;
		allDieEffect=null;
		// Starts at -1 because turnTimerAllDie increments before the first draw, giving step 0.
		counter_allDieEffectStep=-1;
		String skillFile=Tools.readUTFFile("/skill/btsk10.txt");
		
		if(skillFile!=null){
			if (allDieEffect==null) {
				String avPath=Tools.getStrProperty(skillFile, "av");
				allDieEffect=new Animate();allDieEffect.readFile(avPath, "pics",0);
			} 
			
			step_allDieEffect=Tools.getShortLineArrEx2(skillFile, "step:", "end", "=");
			step_allDieEffectAtked=Tools.getShortLineArrEx2(skillFile, "atked:", "end", "=");
		}
		// State 11 with turnTimerOnAllDie makes the step counter advance each tick.
		bState=11;turnTimerOnAllDie=true;//全灭战斗转场
		cityShock=true;//震屏转场
	}
	
	private void drawAllDieEffect(Graphics g){
		if(allDieEffect!=null&&step_allDieEffect!=null){
			short[][] stepData=step_allDieEffect;
			int fromX=SceneCanvas.self.width/2;
			int fromY=SceneCanvas.self.height/2;
			int toX=fromX;int toY=fromY;
			drawEffect(g, allDieEffect, stepData, counter_allDieEffectStep, fromX, fromY, toX, toY);
			
			// The effect ends when the step counter reaches the frame number of the last step row.
			// All effect data and flags are reset here, so this branch runs once.
			if(counter_allDieEffectStep>=step_allDieEffect[step_allDieEffect.length-1][0]){
				counter_allDieEffectStep = -1;
				step_allDieEffectAtked=null;
				step_allDieEffect=null;
				turnTimerOnAllDie=false;
				turnTimerOn=false;
				cityShock=false;
				allDieEffect=null;
				
				if (Config.isClearPool) {
					Pool.clearAll();
				}	
			
			}
		}
		
		int totalPercentage=0;
		for(byte k=0;step_allDieEffectAtked!=null&&k<step_allDieEffectAtked.length;k++){
			totalPercentage+=step_allDieEffectAtked[k][1];
		}
		
		// Only the first row whose frame equals the current step is applied per call; the break
		// below stops the scan.
		for(byte j=0;step_allDieEffectAtked!=null&&j<step_allDieEffectAtked.length;j++){
			short[][] actionData=step_allDieEffectAtked;
			if(actionData[j][0]!=counter_allDieEffectStep){/* 如果攻击没到执行 */
				continue;
			}
			for(byte i=0;;i++){
				
				if(enemySprite==null||i>=enemySprite.length){
					break;
				}
				if(enemySprite[i].enemy.enBaseData[0]>0){
					int curPercentage=actionData[j][1];
					int totalDamage=enemySprite[i].enemy.enBaseData[1];
					// Each hit row takes its share of enBaseData[1] and also adds the share's
					// remainder. With shares 1 and 2 (sum 3) and a total of 10, the hits are 3+1=4
					// and 6+2=8.
					int frameDamage=curPercentage*totalDamage/totalPercentage;
					frameDamage+=(curPercentage*totalDamage)%totalPercentage;
					
					if (frameDamage == 0) {
						continue;
					}
					
					enemySprite[i].enemy.enBaseData[0] = changeValue(enemySprite[i].enemy.enBaseData[0], enemySprite[i].enemy.enBaseData[1], -frameDamage);
					enemySprite[i].isATKed=true;
					addAtkedAv(enemySprite[i]);
					int x_bloodNum = enemySprite[i].bxPosition;
					int y_bloodNum = enemySprite[i].byPosition
							- enemySprite[i].battleHeight;
					if(frameDamage!=0){
						bloodNumberArr = BloodNumber.addToBloodNumberArr(
								bloodNumberArr, new BloodNumber(-frameDamage, 1, 1,
										x_bloodNum, y_bloodNum, false));//伤害
					}
					
				}
				
			}
			
			
			break;
		}
	}
	private void turnTimerAllDie() {
		if (turnTimerOnAllDie) {
			counter_allDieEffectStep++;
		}
	}
	/* 精灵排序 */
	private void sortSprite(MySprite[] theSprites, int orderType) {
		// Shell sort on the draw key byPosition + yoff, halving the gap each pass: for 5 sprites
		// the gaps are 2, then 1. A null slot gets key 32767, so in ascending order nulls end up
		// at the tail.
		int dataLength;// 数据长度
		int order = 0;// 0为升序
		int gapLength = 2;// 间隔长度
		int dataCur;
		MySprite tmpSprite;
		int ypos1;
		int ypos2;
		int n = 0;
		int i;
		if (theSprites != null) {
			n = theSprites.length;
			dataLength = n / gapLength;
			while (dataLength != 0) {
				for (dataCur = dataLength; dataCur < n; dataCur++) {
					tmpSprite = null;
					// 获得待插入项
					if (theSprites[dataCur] == null) {// 空
						ypos1 = 32767;
					} else {
						tmpSprite = theSprites[dataCur];
						ypos1 = tmpSprite.byPosition + tmpSprite.yoff;
					}

					// 满足插入窗口
					i = dataCur - dataLength;
					if (theSprites[i] == null) {
						ypos2 = 32767;
					} else {
						ypos2 = theSprites[i].byPosition + theSprites[i].yoff;
					}
					if (order == 0) {// 升序
						// The bounds checks come after the key compare, so i must stay valid
						// before the loop is entered; i starts at dataCur - dataLength, which is
						// never negative.
						while (ypos1 < ypos2 && i >= 0 && i < n) {
							theSprites[i + dataLength] = theSprites[i];
							i += -dataLength;

							if (i < 0 || i >= n) {
								break;
							} else {
								if (theSprites[i] == null) {
									ypos2 = 32767;
								} else {
									ypos2 = theSprites[i].byPosition
											+ theSprites[i].yoff;
								}
							}
						}
					} else {// 降序
						while (ypos1 > ypos2 && i >= 0 && i < n) {
							theSprites[i + dataLength] = theSprites[i];
							i += -dataLength;
							if (i < 0 || i >= n) {
								break;
							} else {
								if (theSprites[i] == null) {
									ypos2 = 32767;
								} else {
									ypos2 = theSprites[i].byPosition
											+ theSprites[i].yoff;
								}
							}
						}
					}
					theSprites[i + dataLength] = tmpSprite;
				}

				dataLength = dataLength / gapLength;
			}
		}
	}

	private void addAtkedAv(MySprite sprite) {
		Animate ani=new Animate();
		ani.readFile("/battle/btsk01.av", "pics", 0);
		ani.setPosition(sprite.bxPosition+MyTools.getRandInt(-4, 4),
				sprite.byPosition-sprite.battleHeight/2+MyTools.getRandInt(-4, 4));
		sprite.av_atked=MyTools.addToAniArr(sprite.av_atked, ani);
	}
	
	private void drawAtkedAv(Graphics g, MySprite sprite){
		if(sprite.av_atked!=null){
			
			for(short i=0;i<sprite.av_atked.length;i++){
				if(sprite.av_atked[i]!=null){
					sprite.av_atked[i].paint(g);
					// A finished hit animation leaves a null slot in the array rather than being
					// removed.
					if(sprite.av_atked[i].getFrame()>=sprite.av_atked[i].getFrameLength()-1){
						sprite.av_atked[i]=null;
					}else if (SceneCanvas.self.threadStep % 2 == 0) {// 动画每两帧跳一次
						sprite.av_atked[i].nextFrame(false);
					}
				}
			}
		}
	}
	
	/**
	 * 自动战斗
	 */
	public void autoBattle(){
		if(curRole.type_preAct==1){
			curRole.playerNextAct=0;//普攻	
			curRole.state_battleCount=1;
			curRole.totalTime_battleAction=getTime(curRole.statusData[33]);
			curRole.curTime_battleAction=curRole.curTime_battleAction1=0;
		}else if(curRole.type_preAct==2){
			if(curRole.choosedSkillOfBattle!=null){
				int mp_need=Skill.getMpOfUse(curRole,curRole.choosedSkillOfBattle.number,curRole.choosedSkillOfBattle.level,(byte)1);
				if(curRole.statusData[5]>=mp_need){
					curRole.playerNextAct=1;//法攻
					curRole.state_battleCount=1;
					curRole.totalTime_battleAction=getTime(Skill.getSkStartSpeed(curRole.choosedSkillOfBattle.number,curRole.choosedSkillOfBattle.level));
					curRole.curTime_battleAction=curRole.curTime_battleAction1=0;
				}else{
					autoBattle_ATK();
				}
			}else{
				autoBattle_ATK();
			}
		}else if(curRole.type_preAct==3){
			if(curRole.choosedTgccOfBattle!=null){
				int mp_need=curRole.choosedTgccOfBattle.getMpOfUse(curRole);
				if(curRole.statusData[5]>=mp_need){
					curRole.playerNextAct=4;//绝技
					curRole.state_battleCount=1;
					curRole.totalTime_battleAction=getTime(curRole.choosedTgccOfBattle.getStartSpeed(curRole));
					curRole.curTime_battleAction=curRole.curTime_battleAction1=0;
				}else{
					autoBattle_ATK();
				}
			}else{
				autoBattle_ATK();
			}
		}else if(curRole.type_preAct==4){
			if(curRole.choosedAnimalOfBattle!=null){
				int needFp=curRole.choosedAnimalOfBattle.getFpOfUse();
				// Pet and goods costs are only reserved through fp_battleUse and amount_battleUse,
				// so later choices in the same battle see the reduced balance.
				if(GameData.fp-GameData.fp_battleUse>=needFp){
					GameData.fp_battleUse+=needFp;
					
					curRole.playerNextAct=5;//宠物
					curRole.state_battleCount=1;
					curRole.totalTime_battleAction=getTime(curRole.choosedAnimalOfBattle.getStartSpeed());
					curRole.curTime_battleAction=curRole.curTime_battleAction1=0;
				}else{
					autoBattle_ATK();
				}
			}else{
				autoBattle_ATK();
			}
		
		}else if(curRole.type_preAct==5){
			if(curRole.choosedGoodsOfBattle!=null){
				if(curRole.choosedGoodsOfBattle.amount-curRole.choosedGoodsOfBattle.amount_battleUse>0){
					curRole.choosedGoodsOfBattle.amount_battleUse++;
					curRole.playerNextAct=2;//道具
					curRole.state_battleCount=1;
					curRole.totalTime_battleAction=SceneCanvas.self.game.battle.getTime(900);
					curRole.curTime_battleAction=curRole.curTime_battleAction1=0;
				}else{
					autoBattle_ATK();
				}
			}else{
				autoBattle_ATK();
			}
		}else{
			autoBattle_ATK();
		}
	}
	
	private void autoBattle_ATK(){
		curRole.targetIndex=new byte[1];
		curRole.targetIndex[0]=10;
		// Enemy targets are numbered from 10. This picks the first living enemy, but stops at the
		// last one (enemyCount-1) even if it is dead.
		while(enemySprite[curRole.targetIndex[0]-10].enemy.enBaseData[0]<=0&&curRole.targetIndex[0]-10<enemyCount-1){
			curRole.targetIndex[0]++;
		}
		curRole.playerNextAct=0;
		curRole.state_battleCount=1;
		curRole.totalTime_battleAction=getTime(curRole.statusData[33]);
		curRole.curTime_battleAction=curRole.curTime_battleAction1=0;
	}
	
	/**
	 * 横向平铺绘制图片，奇数块按transform变换绘制
	 */
	public static void drawMoveImage(Graphics g,int x,int y,int w,Image img,int transform,int moveType){
		if(img!=null){
			if(moveType==1){
				// Tiles alternate plain and transformed, so the pattern repeats every two widths.
				// x is wrapped into that period, shifted left by one period for type 2.
				x%=2*img.getWidth();
			}else if(moveType==2){
				x=x%(2*img.getWidth())-2*img.getWidth();
			}
			// Covers w plus two extra tiles so the wrapped offset leaves no gap: w=240 with a
			// 50-wide image gives 340/50, rounded up to 7 tiles.
			int i = w + (img.getWidth() << 1);
			int countDraw=i / img.getWidth();
			if(i % img.getWidth()!=0){
				countDraw++;
			}
			int x_item=0;
			for(short i1=0;i1<countDraw;i1++){
				x_item=x+i1*img.getWidth();
				if(i1%2==0){
					g.drawImage(img, x_item, y, Graphics.LEFT|Graphics.TOP);
				}else{
					MyTools.drawRegion(g, img, 0, 0, img.getWidth(), img.getHeight(), transform, x_item, y, Graphics.LEFT|Graphics.TOP);
				}
			}
		}
	}
}
