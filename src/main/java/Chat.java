/*
 * Runs an in-game dialogue box that shows a list of messages with a typewriter reveal, or lets the
 * player pick from a list of options. init() parses the message at msgPoint into a ColorfulText
 * and resets the view. paint() draws the board and, every second frame, advances the reveal
 * through nextWord(). keyPressed() scrolls pages, jumps to the next message, or records a choice.
 * Both paths end by calling the game's closeChat(). The board position and the emotion animation
 * live on the shared SceneCanvas.self.game object.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Chat {
	/**
	 * Sizes in pixels; boardH and chatH are derived in setBoardRows from the line height and row
	 * count.
	 */
	private short topMargin=8, boardH, boardW, chatH, chatW;
	private byte showRows;
	private Image img_chatBg;
	String[] chatArr;
	byte msgPoint;
	static byte STATE_CHAT=0, STATE_CHOOSE=1;
	byte state;
	String[] chooseStr;
	private byte firstIndex=0, chooseIndex;
	private ColorfulText colortext;
	private boolean execNextWord;
	/**
	 * maxRow is the message's total row count, currentRow the first row on the visible page,
	 * drawRow the row being typed out; byte types cap these at 127.
	 */
	private byte maxRow, currentRow, drawRow;
	/**
	 * Pixel width already revealed on drawRow; paint clips that row to this width.
	 */
	private short showW;
	private Animate pushAni;
	private boolean drawUpArrow, drawDownArrow, drawClose;
	static Image arrow;
	/**
	 * When true the board is drawn at the top of the screen instead of the bottom.
	 */
	boolean isTopPos; 
	
	private Image faceImg;			// 头像
	private Image battleNameImg;	// 战斗中的头像名
	private String name;			// 名字
	short id;						// 角色id
	private byte wordsLineH = 18;	// 文字行高
	private short leftMargin = 8;	// 左边距

	MySprite chatSprite;
	boolean visible;
	
	public Chat(){
		int rows = 2;
		this.setBoardRows(rows);
		if (arrow == null) {
			arrow = Pool.getImageFromPool("/sys/arrow11.png", 0);
		}
		if(img_chatBg == null)
			img_chatBg = Pool.getImageFromPool("/sys/pics/240dlfr01.png", 0);
	}
	
	/**
	 * Line height follows the font row spacing plus 3 with a floor of 18; e.g. FONT_ROW_SPACE 12
	 * gives 15, raised to 18, so two rows give chatH 36 and boardH 36+16=52.
	 */
	private void setBoardRows(int rows) {
		wordsLineH =  (byte) (Tools.FONT_ROW_SPACE + 3);
		if (wordsLineH < 18)
			wordsLineH = 18;
		
		showRows = (byte) (rows);
		boardH = (short) ( wordsLineH * rows + leftMargin*2);
		boardW = SceneCanvas.self.width;
		chatW = (short) (boardW - leftMargin*2);
		chatH = (short) (wordsLineH * rows);
	}

	/**
	 * Resets to the first message and chat state, then hides and drops the shared emotion
	 * animation. The static arrow image is also dropped and reloaded by the next constructor.
	 * Finally it hands control back to the event manager and blocks keys.
	 */
	public void close(){
		this.visible = false;
		msgPoint = 0;
		chooseIndex = 0;
		
		state = STATE_CHAT;
		
		if(SceneCanvas.self.game.chatani != null){
			SceneCanvas.self.game.chatani.visible=false;
			SceneCanvas.self.game.chatani = null;
		}
		arrow = null;
		SceneCanvas.self.game.eventManager.nextScript(3, (short)24);
		EventManager.notAllowKey = true;

		if(Config.isClearPool)
			Pool.clear(0);
	}
	
	private void scrollUp(){
		currentRow -= showRows;
		if(currentRow < 0){
			currentRow = 0;
		}
	}
	
	/**
	 * While the page is still typing, the first branch reveals the whole page at once. Otherwise
	 * it moves currentRow down one page, leaving drawRow above it, so nextWord resumes typing from
	 * the new page's first row.
	 */
	private void scrollDown(){
		if( (drawRow < (currentRow + showRows-1) && (drawRow < maxRow - 1)) ||
				showW < colortext.getRowW(drawRow)){
			drawRow = (byte) (currentRow + showRows - 1);
			if(drawRow > maxRow - 1){
				drawRow = (byte) (maxRow - 1);
			}
			showW = (short)(colortext.getRowW(drawRow));
		}else{
			if(currentRow + showRows - 1 < maxRow-1){
				currentRow += showRows;
			}
			if(currentRow > maxRow - 1){
				currentRow = (byte) (maxRow - 1);
			}
		}
	}
	
	/**
	 * True only when the page reaches the last row and the row being typed is fully shown.
	 */
	private boolean isEnd(){
		if(currentRow + showRows - 1 >= maxRow-1 && showW >= colortext.getRowW(drawRow)){
			return true;
		}else{
			return false;
		}
	}
	
	public void init(){
		if(Config.isClearPool)
			Pool.clear(0);
		
		// A message of the form "id.text" has its speaker id before the first dot; without a dot
		// no face, name or emotion is set.
		String str = null;
		if (msgPoint >= 0 && chatArr != null && msgPoint < chatArr.length){
			str = chatArr[msgPoint];
		}
		name = null;
		faceImg = null;
		int i = str == null ? -1 : str.indexOf(".");
		if(i!=-1){
			id = Tools.str2short(str.substring(0, i));
			str = str.substring(i+1);
			short roleIndex = GameData.getRoleNumberIndex(id);
			String path = null;
			if(roleIndex>=0){
				path = GameData.roleFaces[roleIndex];
				// Bare face file names are looked up under /face/; paths containing a slash are
				// used as given.
				if(path!=null && path.indexOf("/")<0)
					path = "/face/"+path;
			}
			if(path != null && !path.equals(""))
				faceImg = Pool.getImageFromPool(path, 0);
			
			// Id 1 takes the name of the current lead team role instead of the role table entry.
			if(id == 1){
				name = GameData.teamRoles[GameData.firstRoleIndex].name;
			}else{
				if(roleIndex >= 0)
					name = GameData.roleNames[roleIndex];
			}

			str = "<0xff0000>"+name+"：</>"+str;
			
			MySprite currSp = SceneCanvas.self.game.getSprite(id);
			
			// This unbraced if guards only the one-time creation of the shared emotion animation;
			// positioning below still runs whenever an animation exists.
			if(GameData.emotions != null)
			if(SceneCanvas.self.game.chatani == null){
				SceneCanvas.self.game.chatani = new Animate();
				SceneCanvas.self.game.chatani.readFile("/emotion/em.av", "/emotion/pics", 0);
				SceneCanvas.self.game.chatani.visible = false;
			}

			if(currSp != null && SceneCanvas.self.game.chatani != null){
				// Places the emotion just above the speaking sprite's head, offset by its
				// chatHeight.
				short x = (short) (currSp.xPosition+6);
				short y = (short) (currSp.yPosition - currSp.chatHeight+3);
				SceneCanvas.self.game.chatani.setPosition(x, y);
				SceneCanvas.self.game.chatani.visible = true;
			}
		}
		
		// If no message was found, the previous colortext and maxRow are kept.
		if(str != null){
			colortext = new ColorfulText();
			colortext.setPosotion(leftMargin, 8);
			colortext.setSize(chatW, chatH);
			colortext.addText(str, "\r\n", 0x142867);
			maxRow = (byte)colortext.getTextTotalRows();
		}
		
		state = STATE_CHAT;
		currentRow = 0;
		drawRow = currentRow;
		showW = 0;
		execNextWord = true;
	}

	public void paint(Graphics g) {
		if(SceneCanvas.self.game.battle != null && Battle.bState == Battle.B_ACTION_TIMING)
			return;
		
		if(!visible)
			return;
		
		// Typing advances on every second frame, so the reveal speed depends on the frame rate.
		if(SceneCanvas.self.threadStep%2==0){
			this.nextWord();
		}
		// The board is anchored to the screen bottom by default.
		int topY = SceneCanvas.self.height-boardH;
		if(isTopPos){
			topY= 1;
		}
		
		SystemPan.drawSpecialBg(g, 0, topY, SceneCanvas.self.width, boardH, 3, img_chatBg);
		
		if(state == STATE_CHAT){
			if(faceImg != null)
			{
				// The face is anchored by its bottom-left corner at the board top, so it sits
				// above the board.
				g.drawImage(faceImg, 1, topY, Graphics.LEFT|Graphics.BOTTOM);
				if(id == 1){
					short roleIndex = GameData.getRoleNumberIndex(id);
					if(roleIndex>=0 && GameData.roleNames[roleIndex].equals("崇龙")){
						if (battleNameImg == null){
							battleNameImg = Pool.getImageFromPool("/battle/240head00.png", 0);
						}
						if(battleNameImg != null)
							g.drawImage(battleNameImg, 1+3, topY-3, Graphics.LEFT|Graphics.BOTTOM);
					}
				}
			}
		
			//画对话
			short y = 0;
			for(byte i=currentRow;i<(currentRow+showRows);i++){

				if(colortext != null){

					if(i < colortext.getTextTotalRows()){
						// Rows above drawRow are drawn whole; the row at drawRow is clipped to
						// showW, and the clip is restored to the full screen afterwards.
						if(i < drawRow){
							colortext.drawColorText(g, i, leftMargin, topMargin+topY+ y, 0);
						} else if (i == drawRow){
							short curRowH = colortext.getRowH(i);
							g.setClip(leftMargin, topMargin+topY+y, showW, curRowH);
							colortext.drawColorText(g, i, leftMargin, topMargin+topY+ y, 0);
							g.setClip(0, 0, SceneCanvas.self.width, SceneCanvas.self.height);
						}
						y += colortext.getRowH(i);
					}
				}
			}
			//画向上消息更多箭头
			if(currentRow > 0 ){
				drawUpArrow = true;
			}
			//画向下消息更多箭头
			if(currentRow+showRows-1 < (maxRow-1) ){
				drawDownArrow = true;
				drawClose = false;
			}


			if( currentRow == 0){
				drawUpArrow = false;
			}
			if( currentRow+showRows-1 >= (maxRow-1)){
				drawDownArrow = false;
				drawClose = true;
			}
			if(drawUpArrow){
				
				if(arrow!=null){
					int x = boardW/2;
					int y1 = 0 + topY;
					Tools.drawClipImg(g, arrow, arrow.getWidth(), arrow.getHeight()/2, 0,  x, y1, Graphics.HCENTER|Graphics.TOP, 0);
				}
			}
			if( drawDownArrow){

				if(arrow!=null){
					int x = boardW/2;
					int y1 = topY+boardH;
					Tools.drawClipImg(g, arrow, arrow.getWidth(), arrow.getHeight()/2, 1, x, y1, Graphics.HCENTER|Graphics.BOTTOM, 0);
				}
			}
			
			if(pushAni != null){
				if(colortext != null){
					if(showW >= colortext.getRowW(drawRow) &&
							(drawRow == ( currentRow+showRows-1)||
									(drawRow == maxRow-1))){
						pushAni.setPosition(SceneCanvas.self.width - 3 - 6, boardH + topY - 5);
						pushAni.paint(g);
						if(SceneCanvas.self.threadStep%3 == 0){
							pushAni.nextFrame(true);
						}
					}
				}
			}
			
		}else if(state == STATE_CHOOSE){
			// Keeps the highlighted option inside the window; e.g. with 2 rows, chooseIndex 3 sets
			// firstIndex to 2.
			if (chooseIndex < firstIndex && chooseIndex >= 0) {
				firstIndex = chooseIndex;
			}
			if (chooseIndex > firstIndex + showRows - 1) {
				firstIndex = (byte) (chooseIndex - showRows + 1);
			}
			for (byte i = firstIndex; chooseStr != null && i < chooseStr.length
					&& i < firstIndex + showRows; i++) {
				if(i == chooseIndex){
					if(chooseStr[i]!=null){
						MyTools.drawScrollText(
								g,
								chooseStr[i],
								leftMargin,
								topMargin + topY
										+ (i - firstIndex) * wordsLineH,
										SceneCanvas.self.width-20, wordsLineH+2, 8, 1, 1, 0xE77714, 0x741207);
					}
				}else{
					if(chooseStr[i]!=null){
						g.setColor(0x142867);
						g.drawString(chooseStr[i], leftMargin, topMargin + topY
								+ (i - firstIndex) * wordsLineH, Graphics.LEFT|Graphics.TOP);
					}
				}
			}
			// Thumb size is the visible share in percent, and thumb position is firstIndex over
			// the scrollable range; this guard keeps that divisor positive.
			if (chooseStr.length > showRows) {
				MyTools.drawScrollBar(
						g,
						SceneCanvas.self.getWidth() - leftMargin,
						topY + topMargin,
						chatH,
						ScrollPan.scrollBarBackColor,
						ScrollPan.scrollBarFaceColor,
						showRows * 100 / chooseStr.length,
						(firstIndex) * 100 / (chooseStr.length - showRows),
						3);
			}
		}
	}

	public void keyPressed(int gameAction) {
		if(SceneCanvas.self.game.battle != null && Battle.bState == Battle.B_ACTION_TIMING)
			return;
		
		if(SceneCanvas.self.game.systemPan != null && !SceneCanvas.self.game.systemPan.visible)
			return;

		if(!visible)
			return;
		
		if(state == STATE_CHAT){
			//下
			if(gameAction == Canvas.DOWN){
				scrollDown();
				//上
			}else if(gameAction == Canvas.UP){
				scrollUp();
			}else if(gameAction == Canvas.FIRE){
				// FIRE on a finished page closes the chat after the last message, otherwise moves
				// to the next one; mid-message it behaves like DOWN.
				if( isEnd()){
					if(msgPoint >= (chatArr.length - 1)){
						SceneCanvas.self.game.closeChat();
					}else{
						nextMsg();
					}
				}else{
					//当前消息往下显示
					scrollDown();
				}
			}
		}else if(state == STATE_CHOOSE){
			//下
			if(gameAction == Canvas.DOWN){
				// UP and DOWN wrap around the option list.
				if (chooseIndex < chooseStr.length - 1) {
					chooseIndex++;
				} else
					chooseIndex = 0;
				//上
			}else if(gameAction == Canvas.UP){
				if (chooseIndex > 0){
					chooseIndex--;
				}else {
					chooseIndex = (byte) (chooseStr.length - 1);
				}
				//确认
			}else if(gameAction == Canvas.FIRE){
				if(SceneCanvas.self.game.eventManager != null)
					SceneCanvas.self.game.eventManager.addChooseStack(chooseStr[chooseIndex]);
				SceneCanvas.self.game.closeChat();
			}else if(gameAction == Key.RIGHT_SOFT){//取消
				if(SceneCanvas.self.game.eventManager != null){
					if(SceneCanvas.self.game.eventManager.eventObj != null){
						if(SceneCanvas.self.game.eventManager.eventObj.script != null){
							SceneCanvas.self.game.closeChat();
							chooseIndex = (byte) (chooseStr.length - 1);
							SceneCanvas.self.game.eventManager.addChooseStack(chooseStr[chooseIndex]);
						}
					}
				}
			}
		}
	}

	/**
	 * Widens the current row by one font width per call. Once that row is full, it steps down
	 * within the visible page, starting at width 1. Typing stops for good when the last message
	 * row is complete.
	 */
	private void nextWord(){
		if(execNextWord){
			if((showW < colortext.getRowW(drawRow))){
				showW += Tools.FONT_W;
			}else if((drawRow < (currentRow + showRows-1) && (drawRow < maxRow-1))){
				drawRow++;
				showW = 1;
			}
			if((drawRow >= (maxRow - 1))
					&& showW >= colortext.getRowW(drawRow)){
				execNextWord = false;
			}
		}
	}
	
	/**
	 * A first press completes the visible page and stops typing; a later one advances msgPoint and
	 * re-runs init for the next message.
	 */
	private void nextMsg(){
		if( (drawRow < (currentRow + showRows-1) && (drawRow < maxRow - 1)) ||
				showW < colortext.getRowW(drawRow)){
			drawRow = (byte) (currentRow + showRows - 1);
			if(drawRow > maxRow - 1){
				drawRow = (byte) (maxRow - 1);
			}
			showW = (short)(colortext.getRowW(drawRow));
			execNextWord = false;
		}else{
			if(msgPoint < chatArr.length - 1){
				msgPoint++;
				if(msgPoint > chatArr.length - 1){
					msgPoint = (byte) (chatArr.length - 1);
				}
				currentRow = 0;
				this.init();
			}
		}
	}
	
	
}
