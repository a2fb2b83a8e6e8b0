/*
 * Screen for buying in-game money through an SMS payment. init reads reward tiers from
 * /data/gift.txt and builds paged text for the selected tier. Key presses page the text, cycle
 * tiers, or send the payment with this object as listener. chargeResult adds money and the reward
 * for the cumulative purchase count, then autosaves. While state is STATE_WAIT, painting and keys
 * go to the pay center instead.
 */
import javax.microedition.lcdui.Graphics;

public final class BuyMoney implements PayListener {
	/**
	 * Tier i holds the reward rows parsed from column 1 of line i.
	 */
	private int[][][] allMoneyAward;
	/**
	 * Number of tiers; stays 10 until init reads the file.
	 */
	private byte times=10;
	private int buymoney=8000;
	private byte type;// sms index
	private int addmoney;// 额外奖励的银两
	private byte titleY=8;
	private ColorfulText buyMoneyText;
	private String buyMoneyTitle;
	private byte curIndex;
	private short x=20,y;
	private short width,height;
	byte fromState;
	static final byte STATE_BUY_MONEY=1,STATE_WAIT=3;
	byte state;
	
	/**
	 * The left margin shrinks to 10 on screens up to 176 wide; text starts below the title row
	 * with 8 pixels above and below.
	 */
	public BuyMoney(){
		if(SceneCanvas.self.width<=176)
			x=10;
		y=(short)(titleY+Tools.FONT_ROW_SPACE+titleY);
		width=(short) (SystemPan.width-x*2);
		height=(short)(SystemPan.height-y-(MyTools.off_side+Tools.FONT_ROW_SPACE)-3);
		type=SmsPan.smsAllType[8][0];
	}
	/**
	 * The image pool is cleared before and after loading; if the section is missing, state stays 0
	 * and isbuyMoney is not set.
	 */
	public void init() {
		if (Config.isClearPool) {
			Pool.clearAll();
		}
		String [][]data=Tools.getStrLineArrEx2(Tools.readUTFFile("/data/gift.txt"), 
				"buymoney:", "end", null, "\t");
		if (data != null) {
			times=(byte)data.length;
			allMoneyAward=new int[times][][];
			for (int i = 0; i < data.length; i++) {
				allMoneyAward[i]=MyTools.splitStrToIntArr2(data[i][1], "|", ",");			
			}
			getBuyMoneyText(true);
			state=STATE_BUY_MONEY;
			SceneCanvas.self.game.isbuyMoney=true;
		}
		if (Config.isClearPool) {
			Pool.clearAll();
		}
	}
	public void setMoney(int buymoney,int moneyType){
		this.buymoney=buymoney;
		// The bonus always equals the base amount, e.g. 8000 makes getMoney add 16000.
		this.addmoney=buymoney;
	}
	public void paint(Graphics g) {	
		SystemPan.drawSysBgImg(g, true, null);
		if (state==STATE_BUY_MONEY) {
			// 标题
			g.setColor(0xff);
			g.drawString("购买银两", SystemPan.width/2, titleY, 17);
			// 内容
			buyMoneyText.drawTextByPage(g);
			// 底部装饰
			String str="已购买银两 "+SmsPan.buyMoneyTimes+" 次，拥有银两："+GameData.money;
			byte w_ox=MyTools.w_ox;
			MyTools.drawScrollText(g, str, w_ox+MyTools.off_side,
					SystemPan.height-(MyTools.off_side+Tools.FONT_ROW_SPACE), 
					SceneCanvas.self.width-(w_ox+MyTools.off_side)*2, 
					Tools.FONT_ROW_SPACE,
					8, 1,0xff0000);
		}else if(state==STATE_WAIT){
			// Shifts the origin so the pay center, drawn in full-screen coordinates, lines up with
			// the centred panel, then restores it.
			g.translate(-((SceneCanvas.self.width-SystemPan.width)/2),
					-((SceneCanvas.self.height-SystemPan.height1)/2));
			QQAndroidPayCenter.paint(g);
			g.translate((SceneCanvas.self.width-SystemPan.width)/2,
					(SceneCanvas.self.height-SystemPan.height1)/2);
		}
	}

	protected void keyPressed(int keyCode) {
		if (state==STATE_BUY_MONEY) {
			if (keyCode==Key.RIGHT_SOFT) {
				close();
			} else if (keyCode==Key.LEFT_SOFT||keyCode==8) {
				if (buyMoneyText!=null) {
					if (!buyMoneyText.isLastPage()) {
						buyMoneyText.upDownByPage(6);
					} else {
						SmsPan.send(type, "购买银两 "+buymoney+"，并获得丰富奖励", 1, this,2);
			}
				}
			} else if (keyCode==2) {
				// Keys 2 and 5 cycle tiers with wraparound; with 10 tiers, moving up from 0
				// selects 9.
				if (curIndex > 0) {
					curIndex--;
				} else
					curIndex = (byte) (times - 1);
				getBuyMoneyText(true);
			} else if (keyCode==5) {
				if (curIndex < times - 1) {
					curIndex++;
				} else
					curIndex = 0;
				getBuyMoneyText(true);
			}else{
				if(buyMoneyText!=null)
					buyMoneyText.upDownByPage(keyCode);
			}
		}else if(state==STATE_WAIT){
			if (SceneCanvas.self.game.smsservice!=null) {
				SceneCanvas.self.game.smsservice.keyPressed(keyCode);
			}
			QQAndroidPayCenter.keyPressed(keyCode);
		}
	}

	/**
	 * Grants base plus bonus and increments the purchase count. The reward tier is count-1 capped
	 * at times-1; with 10 tiers, purchase 12 uses tier 9. The reward is granted only when its note
	 * is not null.
	 */
	public void getMoney() {
		int money = buymoney + addmoney;
		GameData.money += money;
		buyMoneyText=new ColorfulText();
		buyMoneyText.setPosotion(x, y);
		buyMoneyText.setSize(width, height);
		SmsPan.buyMoneyTimes++;
		buyMoneyText.addText("已获得银两 "+money,null,0xff);
		byte awardIndex=(byte) (SmsPan.buyMoneyTimes-1);// times次
		
		if (SmsPan.buyMoneyTimes>times) {
			awardIndex=(byte) (times-1);
		}
		if (allMoneyAward!=null) {
			String []gAward=Gift.getAwardNote(allMoneyAward[awardIndex]);
			if(gAward!=null){
				Gift.getAward(allMoneyAward[awardIndex]);
				buyMoneyText.addText(
						"另外已获得“累计购买 "+SmsPan.buyMoneyTimes+" 次”的奖励如下：",null,0xff0000);
				buyMoneyText.addText(gAward,null,0xff0000);
			}
		}
		
		SmsPan.savePayData();
		// Autosave to slot 0 is skipped while the shop is open from state 2 in game state 3, or in
		// a special scene.
		if (!(SceneCanvas.self.game.gameState==3
				&&SceneCanvas.self.game.shop!=null
				&&SceneCanvas.self.game.shop.fromState==2)&&!Game.inSpecialScene) {
			GameData.save(0);
			String infoStr="购买成功，已保存到第1个记录，谢谢支持！";
			SceneCanvas.self.showMeg(infoStr, (byte)0, 0);
		}
		buyMoneyText.addText("是否继续购买？",null,0);
		// Appends tier info to the purchase result instead of starting new text.
		getBuyMoneyText(false);
		state=STATE_BUY_MONEY;
	}
	private void getBuyMoneyText(boolean isCreate){
		if (isCreate) {
			buyMoneyText=new ColorfulText();
			buyMoneyText.setPosotion(x, y);
			buyMoneyText.setSize(width, height);
		}
		buyMoneyTitle="累计购买 "+(curIndex+1)+" 次";
		buyMoneyText.addText("每次可获得银两 " + buymoney, null,0xff);
		if (addmoney>0) {
			buyMoneyText.addText(
					"另外每次额外奖励银两" + addmoney,null, 0xff0000);
			}
		if(Menu.rArrow==null){
			Menu.rArrow = Pool.getImageFromPool("/sys/240menuar01.png",
					0);
		}
		// Halves of the arrow image, frames 0 and 1, frame the tier title.
		buyMoneyText.addElementOfImageBlock(Menu.rArrow,
				Menu.rArrow.getWidth() >> 1, Menu.rArrow.getHeight(), 0);
		buyMoneyText.addElementOfSpace(8);
		buyMoneyText.addElementOfStr(buyMoneyTitle, 0xff0000);
		buyMoneyText.addElementOfSpace(8);
		buyMoneyText.addElementOfImageBlock(Menu.rArrow,
				Menu.rArrow.getWidth() >> 1, Menu.rArrow.getHeight(), 1);// 右箭头
		buyMoneyText.addOneRow();
		if (allMoneyAward!=null) {
			String []gAward=Gift.getAwardNote(allMoneyAward[curIndex]);
			if(gAward!=null){
				// The last tier stands for that count and every count above it.
				if (curIndex+1>=times) {
					buyMoneyText.addText(
							"累计购买 "+times+" 次以上（包括"+times+"次）将获得以下奖励：",null,0xff0000);
				} else{
					buyMoneyText.addText(
							"累计购买 "+(curIndex+1)+" 次将获得以下奖励：",null,0xff0000);
				}
				buyMoneyText.addText(gAward,null,0xff0000);
			}
		}
		buyMoneyText.setTextPageCount();
	}
	private void close(){
		// Dropping the game's reference ends this screen.
		SceneCanvas.self.game.buymoney=null;
		SceneCanvas.self.game.isbuyMoney=false;
		if (Config.isClearPool) {
			Pool.clearAll();
		}
	}
	public void chargeResult(int result, String msg) {
		// 0 means success and adds 2 to the paid total; otherwise the buy screen returns with an
		// alert. The SMS service is cleared in both cases.
		if (result==0) {
			SmsPan.payedTotal+=2;
			getMoney();
		} else{
			state=STATE_BUY_MONEY;
			SceneCanvas.self.showAlert("购买失败", true);
		}
		SceneCanvas.self.game.smsservice=null;
	}
	public void saveBuyInfo(String path) {}
}
