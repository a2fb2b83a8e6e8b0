/*
 * Provides a scrollable grid list for a J2ME canvas, where each cell shows one entry: plain text,
 * an equipment piece, goods, a skill, a Tgcc, a summon or a battle-box reward. Callers set the
 * cell size with setRowH_ColumnW, then lay out the grid with setPanArea, then fill it with the add
 * methods. Each add call grows panItems by one slot, and most add calls also set a sticky flag
 * that picks the renderer for every cell. itemAction moves selectedIndex in response to key
 * presses. paint moves the visible row window so the selection stays on screen, draws each visible
 * cell through drawItem, and adds a scroll bar when there are more rows than fit. A label wider
 * than its cell scrolls sideways; updataScroll drives this once per paint through the shared
 * scrollXOffset and scrollDelay.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Each instance holds the layout, selection and label-scroll state of one list. The rank and hole
 * icons are static, so once loaded they are shared by every instance.
 */
public final class ScrollPan {
	/**
	 * When type equals this value, the text and goods renderers add " x " and the amount to the
	 * label. In the tgcc skill-setting view they add " lv " instead. With TYPE_SINGLE the bare
	 * name is shown.
	 */
	static final byte TYPE_MULTIE = 1;
	static final byte TYPE_SINGLE = 0;
	
	byte type;			//0  极其单调的字符串 ，没有什么图片 ||  1 有图标（比如装备图标）的字符。。。
	
	private  short x;
	private  short y;
	private short	width;	
	private  short height;
	/**
	 * rowH stays as the caller set it. columnW is overwritten by setColumns so that the columns
	 * fill the width left after the scroll bar and the left margin.
	 */
	private short	rowH;
	private  short  columnW;
	/**
	 * A value of -1 means nothing is selected. In that case every getSelected method returns null
	 * (or 0 for the id) and no cell is highlighted.
	 */
	short selectedIndex=-1;
	/**
	 * columns and rows are never set below 1, so the divisions by columns in paint and the
	 * navigation methods always have a nonzero divisor. Both are stored as bytes.
	 */
	private byte columns=1;
	private byte rows=1;
	/**
	 * firstRow is the grid row drawn at the top of the pan. paint moves it whenever the selected
	 * row falls outside the window of rows visible rows.
	 */
	private  short	firstRow;
	boolean showSelect=true;
	/**
	 * The starting gap of 2 is only used to work out how many rows fit. setRows then overwrites
	 * row_Space with the leftover height divided among the rows.
	 */
	private  short row_Space=2;
	private  short column_Space=8;
	
	/**
	 * These are the inner margins from the pan's left and top edges to the first cell. They are
	 * subtracted before the column and row counts are computed.
	 */
	short distanceToLeftFrame=6;
	private short distanceToTopFrame=6;
	
	ScrollPanItem[]panItems;
	
	public static Image img_rank1;
	public static Image img_rank2;
	public static Image img_hole1;
	public static Image img_hole2;

	/**
	 * Call this before setPanArea, because setPanArea divides by columnW+column_Space and by
	 * rowH+row_Space. The first argument is the column width and the second is the row height.
	 */
	public void setRowH_ColumnW(int c,int r){
		 
		columnW=(short)c;
		rowH=(short)r;
	}
	
	/**
	 * Example with hypothetical values: width 220, scrollBarW 10, columnW 60. The usable width is
	 * 220-10-6=204, so 204/(60+8) gives 3 columns. With height 100 and rowH 20, the usable height
	 * is 94, so 94/(20+2) gives 4 rows.
	 */
	public void setPanArea(int X,int Y,int W,int H){
		
		x = (short)X;
		y = (short)Y;
		width = (short)W;
		height = (short)H;
								setColumns((width-MyTools.scrollBarW-distanceToLeftFrame)/(columnW+column_Space));
								setRows((height-distanceToTopFrame)/(rowH+row_Space));
	}

	
	/**
	 * Both colors are static, so calling either setter on one pan recolors the scroll bar of every
	 * ScrollPan.
	 */
	static int scrollBarFaceColor=0x00ffeb6c;
	static int scrollBarBackColor=0x360e0e;
	
	public void setScrollBarFaceColor(int cor){
		
		scrollBarFaceColor = cor;
	 
	}
	public void setScrollBarBackColor(int cor){
		
		scrollBarBackColor = cor;
	 
	}
	/**
	 * Continuing the example: with 3 columns, columnW becomes (204-3*8)/3=60. Wider areas stretch
	 * the cells, while the column gap stays at 8. The count is stored in a byte.
	 */
	private void setColumns(int col){
		if(col>=1)
		columns=(byte)col;
		else
		columns=1;
		
		columnW=(short)((width-MyTools.scrollBarW-distanceToLeftFrame-columns*column_Space)/columns);
	}
	
	/**
	 * Unlike columns, the row height stays fixed and the gap stretches. With 4 rows, row_Space
	 * becomes (94-4*20)/4=3, where the integer division drops the remainder of 2.
	 */
	private void setRows(int row){
		if(row>=1)
		rows=(byte)row;
		else
		rows=1;
		row_Space=(short)((height-distanceToTopFrame-rows*rowH)/rows);
	}

	/**
	 * Every getter below uses the same range check against panItems. The result is null when
	 * selectedIndex is -1, panItems is null, or the index is past the end.
	 */
	public String getSelectedItemName() {
		if (selectedIndex >= 0 && panItems != null && selectedIndex < panItems.length) {
			return panItems[selectedIndex].name;
		}
		return null;
	}
	
	/**
	 * Returns 0 rather than a sentinel when there is no valid selection, so callers cannot tell
	 * "no selection" apart from an item whose id is 0.
	 */
	public short getSelectedItemId() {
		if (selectedIndex >= 0 && panItems != null && selectedIndex < panItems.length) {
			return panItems[selectedIndex].id;
		}
		return 0;
	}
	public ScrollPanItem getSelected() {
		if (selectedIndex >= 0 && panItems != null && selectedIndex < panItems.length) {
			return panItems[selectedIndex];
		}
		return null;
	}
	
	//获得已选择的装备
	public Equip getSelectedItemEquip() {
		if (selectedIndex >= 0 && panItems != null && selectedIndex < panItems.length) {
			return panItems[selectedIndex].eq;
		}
		return null;
	}
	
	//获得已选择的其他物品
	public Item getSelectedGoods() {
		if (selectedIndex >= 0 && panItems != null && selectedIndex < panItems.length) {
			return panItems[selectedIndex].goods;
		}
		return null;
	}

	//获得已选择的神兽
	public Animal getSelectedAnimal() {
		if (selectedIndex >= 0 && panItems != null && selectedIndex < panItems.length) {
			return panItems[selectedIndex].animal;
		}
		return null;
	}
	
	//获得已选择的技能
	public Skill getSelectedSkill() {
		if (selectedIndex >= 0 && panItems != null && selectedIndex < panItems.length) {
			return panItems[selectedIndex].skill;
		}
		return null;
	}
	
	//获得已选择的技能
	public Tgcc getSelectedTgcc() {
		if (selectedIndex >= 0 && panItems != null && selectedIndex < panItems.length) {
			return panItems[selectedIndex].tgcc;
		}
		return null;
	}
	
	/**
	 * paint uses this count to center a short list vertically, so an empty or cleared pan gives an
	 * offset based on zero items.
	 */
	public int getSize() {
		if (panItems != null) {
			return panItems.length;
		}
		return 0;
	}

	/**
	 * Each call allocates a new array one slot longer and copies the old one into it, so adding n
	 * items costs n copies. No draw flag is set, so these entries go to the centered-text or
	 * marquee text renderer.
	 */
	public void addItem(String name,Image img,int cW,int cH,int index,int num,int amout,int color) {
		if (panItems == null) {
			panItems = new ScrollPanItem[1];
		} else {
			ScrollPanItem[] tmp = new ScrollPanItem[panItems.length + 1];
			System.arraycopy(panItems, 0, tmp, 0, panItems.length);
			panItems = tmp;
		}
		panItems[panItems.length - 1] = new ScrollPanItem(name,img,cW,cH,index,num,amout,color);
	}
	
	//增加装备
	public void addEquip(Equip eq) {
		// Growth works the same way as in addItem. The new entry always lands in the last slot.
		if (panItems == null) {
			panItems = new ScrollPanItem[1];
		} else {
			ScrollPanItem[] tmp = new ScrollPanItem[panItems.length + 1];
			System.arraycopy(panItems, 0, tmp, 0, panItems.length);
			panItems = tmp;
		}
		panItems[panItems.length - 1] = new ScrollPanItem(eq);
		// The draw flags are private and are only ever set to true in this class, so after one
		// equipment add the pan keeps using drawEquipItem, even after clearItem.
		isDrawEquip = true;
	}
	
	/**
	 * No draw flag is set here. drawItem only calls drawBattleBox when the package-visible
	 * isDrawBattleBox is true.
	 */
	public void addBattleBoxEquip(Equip eq,byte type_box) {
		if (panItems == null) {
			panItems = new ScrollPanItem[1];
		} else {
			ScrollPanItem[] tmp = new ScrollPanItem[panItems.length + 1];
			System.arraycopy(panItems, 0, tmp, 0, panItems.length);
			panItems = tmp;
		}
		panItems[panItems.length - 1] = new ScrollPanItem(eq);
		// type_battleBox selects which of the four vertical frames of the box image is drawn for
		// this opened entry.
		panItems[panItems.length - 1].type_battleBox = type_box;
		panItems[panItems.length - 1].isEquip = true;
	}
	
	//增加神兽
	public void addAnimal(Animal animal) {
		if (panItems == null) {
			panItems = new ScrollPanItem[1];
		} else {
			ScrollPanItem[] tmp = new ScrollPanItem[panItems.length + 1];
			System.arraycopy(panItems, 0, tmp, 0, panItems.length);
			panItems = tmp;
		}
		panItems[panItems.length - 1] = new ScrollPanItem(animal);
		isDrawAnimal = true;
	}

	//增加其他物品
	public void addGoods(Item it) {
		if (panItems == null) {
			panItems = new ScrollPanItem[1];
		} else {
			ScrollPanItem[] tmp = new ScrollPanItem[panItems.length + 1];
			System.arraycopy(panItems, 0, tmp, 0, panItems.length);
			panItems = tmp;
		}
		panItems[panItems.length - 1] = new ScrollPanItem(it);
		isDrawGoods = true;
	}
	
	//增加其他物品
	public void addBattleBoxGoods(Item it,byte type_box) {
		if (panItems == null) {
			panItems = new ScrollPanItem[1];
		} else {
			ScrollPanItem[] tmp = new ScrollPanItem[panItems.length + 1];
			System.arraycopy(panItems, 0, tmp, 0, panItems.length);
			panItems = tmp;
		}
		panItems[panItems.length - 1] = new ScrollPanItem(it);
		panItems[panItems.length - 1].type_battleBox = type_box;
		panItems[panItems.length - 1].isGoods = true;
	}
	
	public void addSkill(Skill skill) {
		if (panItems == null) {
			panItems = new ScrollPanItem[1];
		} else {
			ScrollPanItem[] tmp = new ScrollPanItem[panItems.length + 1];
			System.arraycopy(panItems, 0, tmp, 0, panItems.length);
			panItems = tmp;
		}
		panItems[panItems.length - 1] = new ScrollPanItem(skill);
		isDrawSkill = true;
	}
	
	public void addTgcc(Tgcc tgcc) {
		if (panItems == null) {
			panItems = new ScrollPanItem[1];
		} else {
			ScrollPanItem[] tmp = new ScrollPanItem[panItems.length + 1];
			System.arraycopy(panItems, 0, tmp, 0, panItems.length);
			panItems = tmp;
		}
		panItems[panItems.length - 1] = new ScrollPanItem(tgcc);
		isDrawTgcc = true;
	}
	
	public void addBattleBoxMoney(int money,byte type_box) {
		if (panItems == null) {
			panItems = new ScrollPanItem[1];
		} else {
			ScrollPanItem[] tmp = new ScrollPanItem[panItems.length + 1];
			System.arraycopy(panItems, 0, tmp, 0, panItems.length);
			panItems = tmp;
		}
		// The money entry has no equip or goods object. Its value sits in amount, which is a short
		// and so holds -32768 to 32767. drawBattleBox shows it only when it is above zero.
		panItems[panItems.length - 1] = new ScrollPanItem();
		panItems[panItems.length - 1].amount = (short)money;
		panItems[panItems.length - 1].type_battleBox = type_box;
		panItems[panItems.length - 1].isMoney = true;
	}
	
	/**
	 * The index must be in 0..length-1. Later entries shift down one slot, then the array is cut
	 * by one. selectedIndex is not changed here.
	 */
	public void delItem(int index){
		if(panItems!=null){
			for(int i=index;i<panItems.length-1;i++){
				panItems[i]=panItems[i+1];
			}
			
			// Removing the only entry sets panItems to null, so getSize returns 0 and the getters
			// return null.
			if(panItems.length>1){
				ScrollPanItem[]tmp = new ScrollPanItem[panItems.length-1];
				System.arraycopy(panItems, 0, tmp, 0,tmp.length);
				panItems=tmp;
			}else{
				panItems=null;
			}
		}
	}
	
	/**
	 * Only the items, the grid counts and the scroll position are reset. selectedIndex, columnW,
	 * row_Space and the draw flags keep their values, and the column and row counts stay at 1
	 * until setPanArea runs again.
	 */
	public void clearItem(){
		panItems=null;
		columns=1;
		rows=1;
		firstRow=0;
	}
	
	/**
	 * Returns true only when the last item is already selected and loop is false, telling the
	 * caller that focus ran off the end. From -1 it moves to index 0. It returns false when the
	 * list is empty.
	 */
	private boolean nextItem(boolean loop){
		boolean toRight = false;
		if(panItems!=null){
			if(selectedIndex<panItems.length-1){
				selectedIndex++;
			}else if(loop){
				selectedIndex=0;
			}else{
				toRight = true;
			}
		}
		return toRight;
	}
	
	/**
	 * This is the mirror of nextItem. It returns true at index 0 without loop, and with loop it
	 * wraps to the last item. From -1 without loop, -1 > 0 is false, so it also returns true.
	 */
	private boolean prevItem(boolean loop){
		if(panItems!=null){
			if(selectedIndex>0){
				selectedIndex--;
			}else if(loop){
				selectedIndex=(short)(panItems.length-1);
			}else{
				return true;
			}
		}
		return false;
	}
	
	private boolean leftItem(boolean loop) {
		return prevItem(loop);
	}
	
	private boolean rightItem(boolean loop) {
		return nextItem(loop);
	}
	
	/**
	 * With 3 columns: index 4 moves up a row to 1; index 2 is in the top row, so it steps back to
	 * 1; index 0 wraps to the last item if loop is set, otherwise it returns true.
	 */
	private boolean upItem(boolean loop){
		if(panItems!=null){
			if( selectedIndex >= columns){
				selectedIndex -=columns;
			}else if(selectedIndex > 0){
				selectedIndex --;
			}else if(loop){
				selectedIndex=(short)(panItems.length-1);
			}else{
				return true;
			}
		}
		return false;
	}
	
	/**
	 * With 7 items and 3 columns: index 3 goes to 6, because 3 < 7-3. Index 4 fails that test, so
	 * it steps to 5. Index 6 is last, so it wraps to 0 or returns true.
	 */
	private boolean downItem(boolean loop){
		boolean toRight = false;
		if(panItems!=null){
			if( selectedIndex < panItems.length-columns ){
				selectedIndex += columns;
			}else if(selectedIndex+1 <= panItems.length-1){
				selectedIndex ++;
			}else if(loop){
				selectedIndex=0;
			}else{
				toRight = true;
			}
		}
		return toRight;
	}
	
	/**
	 * These fields hold the label-scroll state of the selected cell. scrollDelay counts paints
	 * while paused, and scrollXOffset is the leftward shift in pixels, which is zero or negative.
	 */
	private short scrollDelay;
	private short maxScrollDelay;
	private short scrollXOffset;
	/**
	 * Each call resets the label scroll, so the newly selected cell starts at its left edge and
	 * pauses. Any other game action only does that reset. The result is true only when a
	 * non-looping move hits an edge in any direction.
	 */
	public boolean itemAction(int gameAction,boolean loop){
		boolean toRight = false;
		scrollDelay = 0;
		scrollXOffset = 0;
		if(gameAction==Canvas.LEFT){
			toRight = leftItem(loop);
		}else if(gameAction==Canvas.RIGHT){
			toRight = rightItem(loop);
		}else if(gameAction==Canvas.UP){
			toRight = upItem(loop);
		}else if(gameAction==Canvas.DOWN){
			toRight = downItem(loop);
		}
		return toRight;
	}




	
	/**
	 * isHCENTER centers the icon and text within each cell when no typed renderer applies.
	 * isVCENTER shifts a short list down so that it sits in the middle of the pan.
	 */
	boolean isHCENTER;
	boolean isVCENTER;
	/**
	 * drawItem checks these flags in a fixed order, and the first one that is true decides how
	 * every cell is drawn, whatever kind each entry actually holds.
	 */
	private boolean isDrawEquip;
	private boolean isDrawAnimal;
	private boolean isDrawGoods;
	private boolean isDrawSkill;
	private boolean isDrawTgcc;
	boolean isDrawBattleBox;
	/**
	 * The order of steps matters. The vertical offset and firstRow must be settled before the cell
	 * loop, because both feed the cell positions.
	 */
	public void paint(Graphics g) {

		if(Config.debug){
			g.setColor(0x0000);
			g.drawRect(x, y, width, height);
		}
		
		short offY=0;
		// Example: height 100, two items, rowH 20, row_Space 3. The offset is (94-2*23)/2=24
		// pixels. The test compares the item count, not the row count, with rows.
		if(isVCENTER && getSize()<rows){
			offY = (short)((height-distanceToTopFrame-getSize()*(rowH+row_Space))/2);
	  	}
		
		// If the selection sits above the window, its row becomes the top row. With columns 1 and
		// selectedIndex -1, -1/1 is -1, so the >= 0 guard keeps firstRow from going negative.
		if(selectedIndex>=0 && selectedIndex/columns<firstRow){
			firstRow=(short)(selectedIndex/columns);
		}

		// Example: rows 4, columns 3, selectedIndex 14. Row 14/3=4 is past the last visible row 3,
		// so firstRow becomes 4-4+1=1, putting the selection on the bottom row.
		if(selectedIndex/columns>firstRow+rows-1){	
			firstRow=(short)(selectedIndex/columns - rows+1);
		}
		// The loop visits at most rows*columns cells, starting at the first index of firstRow.
		// Cell x comes from i%columns, and cell y from the row counted relative to firstRow.
		for (int i =firstRow*columns; (panItems!=null) && (i <panItems.length) && i<firstRow*columns+rows*columns; i++) {
			
			int startX = x+distanceToLeftFrame;
			int startY = y+distanceToTopFrame+offY;
			
			if(selectedIndex==i ){
				if(showSelect){
					drawItem(g, panItems[i], startX+(columnW+column_Space)*(i%columns), startY+(i-firstRow*columns)/columns*(rowH+row_Space),true);
				}else{
					drawItem(g, panItems[i], startX+(columnW+column_Space)*(i%columns), startY+(i-firstRow*columns)/columns*(rowH+row_Space),false);
				}
			}else if(selectedIndex!=i){
				
				drawItem(g, panItems[i], startX+(columnW+column_Space)*(i%columns), startY+(i-firstRow*columns)/columns*(rowH+row_Space),false);
			}
			
		}
		
		//绘制滚动条
		if(panItems != null){
			// This is the ceiling of items over columns. For example, 10 items in 3 columns gives
			// 3 full rows plus one partial row, so 4.
			int totalRow = panItems.length/columns;
			if(panItems.length%columns!=0){
				totalRow += 1;
			}
			// The thumb size is the visible share in percent, and its position is the selected row
			// over the last row index. With rows 2, totalRow 4 and index 7: size 50, position
			// 2*100/3=66. Since totalRow > rows >= 1, totalRow-1 is never 0.
			if(totalRow > rows){
				MyTools.drawScrollBar(
						g, x+width-MyTools.scrollBarW, y, height, 
						scrollBarBackColor, scrollBarFaceColor, rows*100/totalRow, selectedIndex/columns*100/(totalRow-1), 3);
			}
		}
		
	}
	
	
	/**
	 * The frame and clip use the instance's columnW and rowH. The x and y parameters hide the
	 * pan's own fields, so inside here they are the cell's corner.
	 */
	private void drawItem(Graphics g,ScrollPanItem item,int x,int y,boolean isSelected){
		
		if(Config.debug){
			g.setColor(0xff0000);
			g.drawRect(x, y, columnW, rowH);
		}
		
		if(isDrawBattleBox){	
			drawBattleBox(g, item, x, y, isSelected);
		}else if(isDrawTgcc){
			drawBattleTgccItem(g, item, x, y, isSelected);
		}else if(isDrawSkill){
			drawBattleSkillItem(g, item, x, y, isSelected);
		}else if(isDrawEquip){
			drawEquipItem(g,item,x,y,isSelected);
		}else if(isDrawGoods){
			drawGoodsItem(g,item,x,y,isSelected);
		}else if(isDrawAnimal){
			drawBattleCallItem(g, item, x, y, isSelected);
		}else if(isHCENTER){
			
			if(isSelected){
				SystemPan.drawSelectedFrame(g, x, y, columnW, rowH);
			}
			
			int space = 2;
			
			
			String str =item.name;

			if(type==TYPE_MULTIE){
				str=(item.name+" x "+item.amount);
			}
			
			// The icon, gap and text are centered as one group. Example: columnW 100, clipW 16,
			// text width 40 gives x+(100-58)/2=x+21. clipW is counted even when img is null.
			int x_curItem=x+(columnW-(item.clipW+space+Tools.myFont.stringWidth(str)))/2;
			
			if (item.img != null) {

				Tools.drawClipImg(g, item.img, item.clipW, item.clipH,
						item.clipIndex, x_curItem, y+ (rowH - item.clipH) / 2, Graphics.LEFT|Graphics.TOP, 0);
			}
			int x_name = x_curItem+item.clipW+space;
			g.setColor(item.color); // 设置画笔颜色
			// These five fixed names are drawn with a shadow in set colors, so the item's own
			// color is ignored for them.
			if(item.name.equals("购买银两") || item.name.equals("超值服务") || item.name.equals("随身商店") || item.name.equals("礼包奖励") || item.name.equals("藏经阁")){
				Tools.drawFontWithShadow(g, str, x_name, y+(rowH-Tools.FONT_ROW_SPACE)/2, 0xff0000,0xffffff, Graphics.LEFT|Graphics.TOP);
			}else{
				g.drawString(str, x_name, y+(rowH-Tools.FONT_ROW_SPACE)/2, Graphics.LEFT|Graphics.TOP);
			}	
			
		}else{
			//根据每个ScrollPanItem的字符串长度、图片、等渲染，适合显示各种信息时使用，宽度较灵活，但会有滚屏功能
			drawStringItem(g, item, x, y, isSelected);
		}
	}
	

	/**
	 * This is the default renderer. It has no centering; it left-aligns the icon and text and
	 * scrolls the selected cell's label when it is wider than columnW.
	 */
	private void drawStringItem(Graphics g, ScrollPanItem item, int x, int y, boolean isSelected){
		int x_curItem = x;
		
		if(isSelected){
			SystemPan.drawSelectedFrame(g, x, y, columnW, rowH);
			x_curItem=x+scrollXOffset;
		}
		
		int space = 2;
		// The full label width is the gap, plus clipW+space+2 when there is an icon, plus the
		// string width. This value is what decides whether the label scrolls.
		int wMax_curItem = space;
		
		if (item.img != null) {

			wMax_curItem = item.clipW+space+2;
		}
		
		String str =item.name;

		if(type==TYPE_MULTIE){
			str=(item.name+" x "+item.amount);
			// In the tgcc skill-setting view the amount is shown as a level instead of a count,
			// replacing the " x " suffix built just above.
			if (SystemPan.viewTag == SystemPan.view_tgcc_setSkill) {
				str=(item.name+" lv "+item.amount);
			}
		}
		
		wMax_curItem += Tools.myFont.stringWidth(str);
		
		
		int wShow_curItem = columnW;
		
		//绘制超长标签效果，判断是否选中，图标和文字总宽度与标签长度的关系
		if(wMax_curItem>wShow_curItem){
			// Clipping to the cell keeps scrolled text inside it. When the label fits, the offset
			// is dropped, so the label stays still even if scrollXOffset is nonzero.
			g.setClip(x, y, wShow_curItem, rowH);
		}else {
			x_curItem = x;
		}
		int x_name = x_curItem;
		if (item.img != null) {

			int x_clipImg = x_curItem+space;
			Tools.drawClipImg(g, item.img, item.clipW, item.clipH,
					item.clipIndex, x_clipImg, y+ (rowH - item.clipH) / 2, Graphics.LEFT|Graphics.TOP, 0);
			x_name = x_clipImg + item.clipW+space;
		}
		
		g.setColor(item.color); // 设置画笔颜色
		g.drawString(str, x_name, y+(rowH-Tools.FONT_ROW_SPACE)/2, Graphics.LEFT|Graphics.TOP);
		
		if(wMax_curItem>wShow_curItem){//绘制超长标签效果
			// The clip is reset to the whole canvas, not to any clip the caller had set before
			// paint, so callers that need a narrower clip must set it again.
			g.setClip(0,0,SceneCanvas.self.width,SceneCanvas.self.height);
		}
		if(Config.debug){
			g.setColor(0x0000ff);
			g.drawRect(x, y, wShow_curItem, rowH);
		}

		if(isSelected){
			int wShow = wShow_curItem;
			
			//滚动
			updataScroll(wMax_curItem, wShow);
			
		}	
	}

	/**
	 * The name plus an optional element icon are drawn on the left. The cost and speed numbers are
	 * drawn right-aligned in two fixed columns at the cell's right edge.
	 */
	private void drawBattleSkillItem(Graphics g, ScrollPanItem item, int x, int y, boolean isSelected){

		int x_curItem = x;
		
		if(isSelected){
			SystemPan.drawSelectedFrame(g, x, y, columnW, rowH);
			x_curItem=x+scrollXOffset;
		}
		
		if(item.skill != null){
			if(img_skillFiveElements==null){
				img_skillFiveElements = Pool.getImageFromPool("/sys/240menust19.png", 0);
			}
			
			int color = 0;
			
			String name = Skill.getName(item.skill.number);
			byte fiveElementsType = Skill.getFiveElementsType(item.skill.number);
			// The element icon image is split into five equal frames side by side. One frame width
			// is added only when the skill's element type is above 0, after a 3-pixel gap.
			int wMax_curItem = Tools.myFont.stringWidth(name)+3+(fiveElementsType>0 ? 1 : 0)*(img_skillFiveElements.getWidth()/5);
			
			// Each number column reserves room for three digits plus 10 pixels. For example, with
			// both digit widths at 6, the text area is columnW-56.
			int wShow_curItem = columnW-(MyTools.num8W*3+10)-(MyTools.num7W*3+10);
			
			//判断是否可释放技能
			int totalLostMP = Skill.getMpOfUse(SceneCanvas.self.game.battle.curRole, item.skill.number, item.skill.level, (byte)1);
			// The name turns grey when the current battle role's statusData[5] is below the cost
			// from Skill.getMpOfUse, unless an event battle is running.
			if(SceneCanvas.self.game.battle.curRole.statusData[5] < totalLostMP && !SceneCanvas.self.game.eventManager.eventBattle){
				color = 0x888888;
			}
			
			//绘制超长标签效果，判断是否选中，图标和文字总宽度与标签长度的关系
			if(wMax_curItem>wShow_curItem){
				g.setClip(x, y, wShow_curItem, rowH);
			}else {
				x_curItem = x;
			}
			
			g.setColor(color); // 设置画笔颜色
			g.drawString(name, x_curItem, y+(rowH-Tools.FONT_ROW_SPACE)/2, Graphics.LEFT|Graphics.TOP);
			if(fiveElementsType>0){
				Tools.drawClipImg(g, img_skillFiveElements, img_skillFiveElements.getWidth()/5, img_skillFiveElements.getHeight(),
										fiveElementsType-1, x_curItem+Tools.myFont.stringWidth(name)+3, y+(rowH-img_skillFiveElements.getHeight())/2, Graphics.LEFT|Graphics.TOP, 0);
			}
			
			if(wMax_curItem>wShow_curItem){//绘制超长标签效果
				g.setClip(0,0,SceneCanvas.self.width,SceneCanvas.self.height);
			}
			if(Config.debug){
				g.setColor(0x0000ff);
				g.drawRect(x, y, wShow_curItem, rowH);
			}

			if(isSelected){
				int wShow = wShow_curItem;
				updataScroll(wMax_curItem, wShow);
			}
			
			// The digit images are loaded on first use, because drawNumberImage below reads them
			// directly.
			if(MyTools.num7==null){
				MyTools.loadNumberImg(7);
			}
			if(MyTools.num8==null){
				MyTools.loadNumberImg(8);
			}

			//绘制技能消耗内息
			Tools.drawNumberImage(g, totalLostMP, x+columnW-MyTools.num8W*3-10, y+(rowH-MyTools.num7H)/2, MyTools.num7, MyTools.num7W, MyTools.num7H, Graphics.RIGHT|Graphics.TOP);

			//绘制技能速度
			Tools.drawNumberImage(g, Skill.getSkStartSpeed(item.skill.number,item.skill.level), x+columnW, y+(rowH-MyTools.num8H)/2, MyTools.num8, MyTools.num8W, MyTools.num8H, Graphics.RIGHT|Graphics.TOP);
		}else{
			// A null skill entry shows a fixed black label at the cell's left edge. It has no
			// numbers and no scrolling.
			g.setColor(0x000000);
			y = y+(rowH-Tools.FONT_ROW_SPACE)/2;
			g.drawString("攻击", x, y, Graphics.LEFT|Graphics.TOP);
		}
	}
	
	/**
	 * This follows the same layout as drawBattleSkillItem, but it shows one element icon slot for
	 * each skill that the Tgcc yields for the current role.
	 */
	private void drawBattleTgccItem(Graphics g, ScrollPanItem item, int x, int y, boolean isSelected){

		int x_curItem = x;
		
		if(isSelected){
			SystemPan.drawSelectedFrame(g, x, y, columnW, rowH);
			x_curItem=x+scrollXOffset;
		}
		
		if(item.tgcc != null){
			if(img_skillFiveElements==null)
				img_skillFiveElements = Pool.getImageFromPool("/sys/240menust19.png", 0);
			
			int color = 0x000000;
			
			Skill[] sks = item.tgcc.getTgccSkills(SceneCanvas.self.game.battle.curRole);
			// When the Tgcc yields no skills, nothing but the selection frame is drawn, and the
			// label scroll is not updated for this paint.
			if(sks == null)
				return;
			
			// The width reserves one icon slot for every skill, so a skill whose element type is 0
			// or less leaves an empty gap at its slot position.
			int wMax_curItem = Tools.myFont.stringWidth(item.tgcc.name)+3+sks.length*(img_skillFiveElements.getWidth()/5);
			
			int wShow_curItem = columnW-(MyTools.num8W*3+10)-(MyTools.num7W*3+10);
			
			//判断是否可释放技能
			int totalLostMP = item.tgcc.getMpOfUse(SceneCanvas.self.game.battle.curRole);
			if(SceneCanvas.self.game.battle.curRole.statusData[5] < totalLostMP && !SceneCanvas.self.game.eventManager.eventBattle){
				color = 0x888888;
			}
			
			//绘制超长标签效果，判断是否选中，图标和文字总宽度与标签长度的关系
			if(wMax_curItem>wShow_curItem){
				g.setClip(x, y, wShow_curItem, rowH);
			}else {
				x_curItem = x;
			}
			
			g.setColor(color); // 设置画笔颜色
			g.drawString(item.tgcc.name, x_curItem, y+(rowH-Tools.FONT_ROW_SPACE)/2, Graphics.LEFT|Graphics.TOP);

			byte fiveElementsType = -1;
			// Icon i sits at name width + 3 + i slot widths. It uses frame type-1 of the
			// five-frame image.
			for(byte i=0; i<sks.length; i++){
				fiveElementsType = Skill.getFiveElementsType(sks[i].number);
				if(fiveElementsType>0){
					Tools.drawClipImg(g, img_skillFiveElements, img_skillFiveElements.getWidth()/5, img_skillFiveElements.getHeight(),
											fiveElementsType-1, x_curItem+Tools.myFont.stringWidth(item.tgcc.name)+3+img_skillFiveElements.getWidth()/5*i, y+(rowH-img_skillFiveElements.getHeight())/2, Graphics.LEFT|Graphics.TOP, 0);
				}
			}
				
			if(wMax_curItem>wShow_curItem){//绘制超长标签效果
				g.setClip(0,0,SceneCanvas.self.width,SceneCanvas.self.height);
			}
			if(Config.debug){
				g.setColor(0x0000ff);
				g.drawRect(x, y, wShow_curItem, rowH);
			}

			if(isSelected){
				int wShow = wShow_curItem;
				updataScroll(wMax_curItem, wShow);
			}
			
			if(MyTools.num7==null){
				MyTools.loadNumberImg(7);
			}
			if(MyTools.num8==null){
				MyTools.loadNumberImg(8);
			}
			
			//绘制消耗内息数字
			Tools.drawNumberImage(g, totalLostMP, x+columnW-MyTools.num8W*3-10, y+(rowH-MyTools.num7H)/2, MyTools.num7, MyTools.num7W, MyTools.num7H, Graphics.RIGHT|Graphics.TOP);

			//绘制技能速度数字
			Tools.drawNumberImage(g, item.tgcc.getStartSpeed(SceneCanvas.self.game.battle.curRole), x+columnW, y+(rowH-MyTools.num8H)/2, MyTools.num8, MyTools.num8W, MyTools.num8H, Graphics.RIGHT|Graphics.TOP);
		}
		
	}
	
	/**
	 * item.animal is read without a null check, so every entry drawn here must hold an animal.
	 * Unlike the other renderers, the width counts only the name text.
	 */
	private void drawBattleCallItem(Graphics g, ScrollPanItem item, int x, int y, boolean isSelected){

			int x_curItem = x;
			
			if(isSelected){
				SystemPan.drawSelectedFrame(g, x, y, columnW, rowH);
				x_curItem=x+scrollXOffset;
			}
			
			int color;
			color = 0;
			
			Animal a = item.animal;
			
			//判断是否可释放召唤
			if(!a.isAllowUse() || GameData.fp-GameData.fp_battleUse < a.getFpOfUse()){
				color = 0x888888;
			}
			
			int wMax_curItem = Tools.myFont.stringWidth(a.name);
			int wShow_curItem = columnW-(MyTools.num8W*3+10)-(MyTools.num7W*3+10);
			
			//绘制超长标签效果，判断是否选中，图标和文字总宽度与标签长度的关系
			if(wMax_curItem>wShow_curItem){
				g.setClip(x, y, wShow_curItem, rowH);
			}else {
				x_curItem = x;
			}
			
			g.setColor(color); // 设置画笔颜色
			g.drawString(a.name, x_curItem, y+(rowH-Tools.FONT_ROW_SPACE)/2, Graphics.LEFT|Graphics.TOP);
			
			if(wMax_curItem>wShow_curItem){//绘制超长标签效果
				g.setClip(0,0,SceneCanvas.self.width,SceneCanvas.self.height);
			}
			if(Config.debug){
				g.setColor(0x0000ff);
				g.drawRect(x, y, wShow_curItem, rowH);
			}

			if(isSelected){
				int wShow = wShow_curItem;
				updataScroll(wMax_curItem, wShow);
			}
			
			if(MyTools.num7==null){
				MyTools.loadNumberImg(7);
			}
			if(MyTools.num8==null){
				MyTools.loadNumberImg(8);
			}
			
			//绘制召唤消耗数字
			Tools.drawNumberImage(g, a.getFpOfUse(), x+columnW-MyTools.num8W*3-10, y+(rowH-MyTools.num7H)/2, MyTools.num7, MyTools.num7W, MyTools.num7H, Graphics.RIGHT|Graphics.TOP);

			//绘制出手速度数字
			Tools.drawNumberImage(g, a.getStartSpeed(), x+columnW, y+(rowH-MyTools.num8H)/2, MyTools.num8, MyTools.num8W, MyTools.num8H, Graphics.RIGHT|Graphics.TOP);
	}

	/**
	 * While the shop is buying equipment, the rank icon and holes are hidden and the name is drawn
	 * in black. Everywhere else the name uses its rank color and may be greyed out.
	 */
	private void drawEquipItem(Graphics g,ScrollPanItem item,int x,int y,boolean isSelected){
		
		int x_curItem = x;
		
		if(isSelected){
			SystemPan.drawSelectedFrame(g, x, y, columnW, rowH);
			x_curItem=x+scrollXOffset;
		}
		
		int space = 2;
		int wMax_curItem=space;
		int wShow_curItem = columnW;
			
		if(item.eq != null){
			
			// If the number is not found, only the frame is drawn and wMax stays at 2, so no
			// clipping or scrolling happens.
			short numberIndex = Equip.getEqNumberIndex(item.eq.number);
			if(numberIndex>=0){

				
				Image tempImg=null;
				
				// Only ranks 2 and 3 have icons. When one is shown, it replaces the starting gap
				// in the width with its own width plus 2.
				if((SceneCanvas.self.game==null || SceneCanvas.self.game.shop==null || SceneCanvas.self.game.shop.tradeType!=Shop.TRADE_BUYEQUIP) && item.eq.eqRank>1){
					if(item.eq.eqRank == 2){
						if(img_rank1==null)
							img_rank1 = Pool.getImageFromPool("/sys/240menust49.png", 0);
						tempImg=img_rank1;
					}else if(item.eq.eqRank == 3){
						if(img_rank2==null)
							img_rank2 = Pool.getImageFromPool("/sys/240menust48.png", 0);
						tempImg=img_rank2;
					}					

					if(tempImg!=null){
						wMax_curItem=tempImg.getWidth()+2;
					}
				}
				
				// The name and a trailing gap are added to the width. The name comes from
				// Equip.eqNameArr at the looked-up index.
				wMax_curItem+=Tools.myFont.stringWidth(Equip.eqNameArr[numberIndex])+space;

				//判断是否有孔，画小孔。
				if((SceneCanvas.self.game==null || SceneCanvas.self.game.shop==null || SceneCanvas.self.game.shop.tradeType!=Shop.TRADE_BUYEQUIP) && item.eq.addData!=null){
					if(img_hole2==null)
						img_hole2 = Pool.getImageFromPool("/sys/240menust44.png", 0);
					wMax_curItem+=img_hole2.getWidth()+space;
				}
				
				if(wMax_curItem>wShow_curItem){
					g.setClip(x, y, wShow_curItem, rowH);
				}else {
					x_curItem = x;
				}
				
				int x_name = x_curItem+space;
				// In buy mode the name starts right after the gap. Otherwise a rank icon, when
				// present, pushes the name right by its width plus the gap.
				if(SceneCanvas.self.game!=null && SceneCanvas.self.game.shop!=null && SceneCanvas.self.game.shop.tradeType==Shop.TRADE_BUYEQUIP){
					g.setColor(0x0000); // 设置画笔颜色
				}else{
					
					if (item.eq.eqRank>1 && tempImg != null) {
						
						int x_rankImg = x_curItem+space;
						g.drawImage(tempImg, x_rankImg, y+(rowH-tempImg.getHeight())/2, Graphics.LEFT|Graphics.TOP);
						x_name = tempImg.getWidth() + x_rankImg+space;
					}
					// wordsColor is indexed with eqRank-1, so eqRank must be at least 1.
					g.setColor(Equip.wordsColor[item.eq.eqRank-1]); // 设置画笔颜色
				}

				if(SceneCanvas.self.game!=null && SceneCanvas.self.game.shop!=null && SceneCanvas.self.game.shop.tradeType==Shop.TRADE_BUYEQUIP){
					g.setColor(0x0000);
					g.drawString(Equip.eqNameArr[numberIndex], x_name, y+(rowH-Tools.FONT_ROW_SPACE)/2, Graphics.LEFT|Graphics.TOP);
				}else{
					boolean isCanUse = true;
					// The name is greyed out only in these two views, when the relevant role
					// cannot use the piece. In the second view the role comes from the first entry
					// of targetRoleIndex.
					if(SystemPan.viewTag == SystemPan.view_equip_replacePan){//玩家装备 是否可用
						if(SystemPan.roles!=null && SystemPan.roles[SystemPan.roleIndex]!=null && !item.eq.isCanUse(SystemPan.roles[SystemPan.roleIndex])){
							isCanUse = false;
						}
					}else if(SystemPan.viewTag == SystemPan.view_goods_choose_role_equip){
						if(SystemPan.roles!=null && SceneCanvas.self.game.systemPan.targetRoleIndex!=null && 
								SystemPan.roles[SceneCanvas.self.game.systemPan.targetRoleIndex[0]]!=null && 
								!item.eq.isCanUse(SystemPan.roles[SceneCanvas.self.game.systemPan.targetRoleIndex[0]])){
							isCanUse = false;
						}
					}
					
					if(!isCanUse){
						g.setColor(0x888888);
						g.drawString(Equip.eqNameArr[numberIndex], x_name, y+(rowH-Tools.FONT_ROW_SPACE)/2, Graphics.LEFT|Graphics.TOP);
					}else{
						Tools.drawFontWithShadow(g,Equip.eqNameArr[numberIndex],x_name, y+(rowH-Tools.FONT_ROW_SPACE)/2, Equip.wordsColor[item.eq.eqRank-1], 0x0, Graphics.LEFT|Graphics.TOP);
					}
				}
				
				//小孔及孔数显示
				if(SceneCanvas.self.game==null || SceneCanvas.self.game.shop==null || SceneCanvas.self.game.shop.tradeType!=Shop.TRADE_BUYEQUIP){
					// The hole icon follows the name, and the hole count is centered horizontally
					// within it.
					int x_holeImg = Tools.myFont.stringWidth(Equip.eqNameArr[numberIndex])+x_name+space;
					if(item.eq.addData!=null){

						if(MyTools.num9 == null)
							MyTools.loadNumberImg(9);
						
						g.drawImage(img_hole2, x_holeImg, y+(rowH-img_hole2.getHeight())/2, Graphics.LEFT|Graphics.TOP);
						Tools.drawNumberImage(g, item.eq.addData.length, x_holeImg+(img_hole2.getWidth()-MyTools.num9W)/2, y+(rowH-MyTools.num9H)/2, MyTools.num9, MyTools.num9W, MyTools.num9H, Graphics.LEFT|Graphics.TOP);
					}
				}
			}
		}else{
			// A null eq entry shows a fixed black label. It can still scroll if columnW is
			// narrower than the label.
			wMax_curItem=Tools.myFont.stringWidth("当前装备")+space+2;
			if(wMax_curItem>wShow_curItem){
				g.setClip(x, y, wShow_curItem, rowH);
			}else {
				x_curItem = x;
			}
			int x_name =x_curItem+space;
			g.setColor(0x000000); // 设置画笔颜色
			g.drawString("当前装备", x_name, y+(rowH-Tools.FONT_ROW_SPACE)/2, Graphics.LEFT|Graphics.TOP);	
		}
		
		//绘制超长标签效果
		if(wMax_curItem>wShow_curItem){//绘制超长标签效果
			g.setClip(0,0,SceneCanvas.self.width,SceneCanvas.self.height);
		}
		if(Config.debug){
			g.setColor(0x0000ff);
			g.drawRect(x, y, wShow_curItem, rowH);
		}
		
		if(isSelected){
			//滚动
			updataScroll(wMax_curItem, wShow_curItem);
			
		}
	}
	
	/**
	 * Like drawStringItem, but the icon, name and count come from the Item tables, and the text is
	 * always black. A null entry or unknown number draws only the selection frame.
	 */
	private void drawGoodsItem(Graphics g,ScrollPanItem item,int x,int y,boolean isSelected){
		
		int x_curItem = x;
		
		if(isSelected){
			SystemPan.drawSelectedFrame(g, x, y, columnW, rowH);
			x_curItem=x+scrollXOffset;
		}
		
		int space = 2;
		int wMax_curItem = space;
		
		Image icon = null;//返回图标
		byte clipW = 0;//返回图标的宽
		byte clipH = 0;//返回图标的高
		byte clipIndex = 0;//返回显示图标帧
		
		if(item.goods != null){
			
			short itemNumberIndex = Item.getItemNumberIndex(item.goods.number);

			if(itemNumberIndex>=0){
				
				if(Item.itemIcon != null){
					// Column 0 of itemIcon picks the icon set through Equip. Column 1 holds the
					// frame number counted from 1, so it is reduced by one.
					byte iconNum = Item.itemIcon[itemNumberIndex][0];
					icon = Equip.getIconImg(iconNum);
					clipW= Equip.getIconClipWH(iconNum)[0];
					clipH =Equip.getIconClipWH(iconNum)[1];
					clipIndex = (byte)(Item.itemIcon[itemNumberIndex][1]-1);
				}
				
				if (icon != null) {

					wMax_curItem = clipW+space+2;
				}

				String str =Item.itemLib[itemNumberIndex];

				if(type==TYPE_MULTIE){
					// The count shown excludes units already used in battle. For example, an
					// amount of 5 with 2 used in battle shows x 3.
					str=(Item.itemLib[itemNumberIndex]+" x "+(item.goods.amount-item.goods.amount_battleUse));
				}
				
				wMax_curItem += Tools.myFont.stringWidth(str);
				
				int wShow_curItem = columnW;
				
				//绘制超长标签效果，判断是否选中，图标和文字总宽度与标签长度的关系
				if(wMax_curItem>wShow_curItem){
					g.setClip(x, y, wShow_curItem, rowH);
				}else {
					x_curItem = x;
				}
				int x_name = x_curItem;
				
				if (icon != null) {

					int x_clipImg = x_curItem+space;
					Tools.drawClipImg(g, icon, clipW, clipH,
							clipIndex, x_clipImg, y+ (rowH - clipH) / 2, Graphics.LEFT|Graphics.TOP, 0);
					x_name = x_clipImg + clipW+space;
				}
				
				g.setColor(0x000000); // 设置画笔颜色
				g.drawString(str, x_name, y+(rowH-Tools.FONT_ROW_SPACE)/2, Graphics.LEFT|Graphics.TOP);
				
				if(wMax_curItem>wShow_curItem){//绘制超长标签效果
					g.setClip(0,0,SceneCanvas.self.width,SceneCanvas.self.height);
				}
				if(Config.debug){
					g.setColor(0x0000ff);
					g.drawRect(x, y, wShow_curItem, rowH);
				}

				if(isSelected){
					int wShow = wShow_curItem;
					updataScroll(wMax_curItem, wShow);
				}
								
			}
					
		}
		
	}
	
	/**
	 * Example: curW 120, showW 100. The label first pauses for 8 paints, then shifts 1 pixel per
	 * paint until the offset reaches -20 and resets the delay. It then waits 8 more paints, jumps
	 * back to 0, and the cycle repeats.
	 */
	private void updataScroll(int curW, int showW){
		maxScrollDelay = 8;
		if(scrollXOffset+curW>showW){//判断已覆盖长度是否超出宽度
			if(scrollDelay<maxScrollDelay){
				scrollDelay++;
			}else {//超出时，开始滚动
				scrollXOffset--;
				if(scrollXOffset+curW<=showW){
				scrollDelay =0;
				}
			}
		}else{//没有超出
			if(scrollDelay<maxScrollDelay){
				scrollDelay++;
			}else if(scrollXOffset<0){
				scrollXOffset = 0;			
				scrollDelay =0;
			}
		}
	}
	
	/**
	 * Unlike the rank and hole icons, these two images are loaded per instance on first use.
	 */
	private Image img_battleBox;
	private Image img_skillFiveElements;

	/**
	 * Each reward shows a box icon, then its content. Unopened entries show a placeholder. Every
	 * opened entry also plays the star animation along the cell's bottom edge.
	 */
	private void drawBattleBox(Graphics g,ScrollPanItem item,int x,int y,boolean isSelected){
		
		if(img_battleBox==null){
			img_battleBox = Pool.getImageFromPool("/battle/240btbx01.png", 0);
		}
		
		int x_curItem = x;
		
		if(isSelected){
			SystemPan.drawSelectedFrame(g, x, y, columnW, rowH);
			x_curItem=x+scrollXOffset;
		}
		
		int space = 2;
		int wMax_curItem=space;
		int wShow_curItem = columnW;
		String str;
			
		// Opened entries are checked as equipment, then goods, then money. An entry matching none
		// of these draws no content, only the star animation.
		if(item.isOpened){
			if(item.isEquip && item.eq != null){
				wMax_curItem=img_battleBox.getWidth()+2;
				
				short numberIndex = Equip.getEqNumberIndex(item.eq.number);
				if(numberIndex>=0){

					Image tempImg=null;
					
					if(item.eq.eqRank>1){
						if(item.eq.eqRank == 2){
							if(img_rank1==null)
								img_rank1 = Pool.getImageFromPool("/sys/240menust49.png", 0);
							tempImg=img_rank1;
						}else if(item.eq.eqRank == 3){
							if(img_rank2==null)
								img_rank2 = Pool.getImageFromPool("/sys/240menust48.png", 0);
							tempImg=img_rank2;
						}		
						if(tempImg!=null){
							wMax_curItem+=tempImg.getWidth();
						}
					}
					
					wMax_curItem+=Tools.myFont.stringWidth(Equip.eqNameArr[numberIndex])+space;

					//判断是否有孔，画小孔。
					if(item.eq.addData!=null){						
						if(img_hole2==null)
							img_hole2 = Pool.getImageFromPool("/sys/240menust44.png", 0);
						wMax_curItem+=img_hole2.getWidth()+space;
					}
					
					if(wMax_curItem>wShow_curItem){
						g.setClip(x, y, wShow_curItem, rowH);
					}else {
						x_curItem = x;
					}
					
					int x_box = x_curItem+space;
					// The box image holds four frames stacked vertically, and type_battleBox picks
					// the frame for opened entries.
					Tools.drawClipImg(g, img_battleBox, img_battleBox.getWidth(), img_battleBox.getHeight()/4, item.type_battleBox, x_box, y+ (rowH - img_battleBox.getHeight()/4) / 2, Graphics.LEFT|Graphics.TOP, 0);
					
					int x_name = img_battleBox.getWidth()+x_box+space;
					if (item.eq.eqRank>1 && tempImg != null) {
						
						int x_rankImg = img_battleBox.getWidth()+x_box+space;
						g.drawImage(tempImg, x_rankImg, y+(rowH-tempImg.getHeight())/2, Graphics.LEFT|Graphics.TOP);
						x_name = tempImg.getWidth() + x_rankImg+space;
					}
					
					g.setColor(Equip.wordsColor[item.eq.eqRank-1]); // 设置画笔颜色
					//绘制装备名字
					g.drawString(Equip.eqNameArr[numberIndex], x_name, y+(rowH-Tools.FONT_ROW_SPACE)/2, Graphics.LEFT|Graphics.TOP);
					//小孔及孔数显示
					int x_holeImg = Tools.myFont.stringWidth(Equip.eqNameArr[numberIndex])+x_name+space;
					if(item.eq.addData!=null){
						
						if(MyTools.num9 == null)
							MyTools.loadNumberImg(9);
						
						g.drawImage(img_hole2, x_holeImg, y+(rowH-img_hole2.getHeight())/2, Graphics.LEFT|Graphics.TOP);
						Tools.drawNumberImage(g, item.eq.addData.length, x_holeImg+(img_hole2.getWidth()-MyTools.num9W)/2, y+(rowH-MyTools.num9H)/2, MyTools.num9, MyTools.num9W, MyTools.num9H, Graphics.LEFT|Graphics.TOP);
					}
				}
				
			}else if(item.isGoods && item.goods != null){
				short itemNumberIndex = Item.getItemNumberIndex(item.goods.number);

				if(itemNumberIndex>=0){
					wMax_curItem=img_battleBox.getWidth()+2;
					
					Image icon = null;//返回图标
					byte clipW = 0;//返回图标的宽
					byte clipH = 0;//返回图标的高
					byte clipIndex = 0;//返回显示图标帧
					
					if(Item.itemIcon != null){
						byte iconNum = Item.itemIcon[itemNumberIndex][0];
						icon = Equip.getIconImg(iconNum);
						clipW= Equip.getIconClipWH(iconNum)[0];
						clipH =Equip.getIconClipWH(iconNum)[1];
						clipIndex = (byte)(Item.itemIcon[itemNumberIndex][1]-1);
					}

					if (icon != null) {
						wMax_curItem += space+clipW;
					}

					str=(Item.itemLib[itemNumberIndex]+" x "+(item.goods.amount-item.goods.amount_battleUse));
					wMax_curItem += Tools.myFont.stringWidth(str)+space;
					
					if(wMax_curItem>wShow_curItem){
						g.setClip(x, y, wShow_curItem, rowH);
					}else {
						x_curItem = x;
					}
					
					int x_box = x_curItem+space;
					Tools.drawClipImg(g, img_battleBox, img_battleBox.getWidth(), img_battleBox.getHeight()/4, item.type_battleBox, x_box, y+ (rowH - img_battleBox.getHeight()/4) / 2, Graphics.LEFT|Graphics.TOP, 0);

					int x_name = img_battleBox.getWidth()+x_box+space;
					if (icon != null) {

						int x_clipImg = img_battleBox.getWidth()+x_box+space;
						Tools.drawClipImg(g, icon, clipW, clipH,
								clipIndex, x_clipImg, y+ (rowH - clipH) / 2, Graphics.LEFT|Graphics.TOP, 0);
						x_name = x_clipImg + clipW+space;
					}
					
					g.setColor(0xffffff); // 设置画笔颜色
					g.drawString(str, x_name, y+(rowH-Tools.FONT_ROW_SPACE)/2, Graphics.LEFT|Graphics.TOP);
				}
			}else if(item.isMoney && item.amount>0){
				// Money is shown only when the amount is above zero, and it appears as a fixed
				// prefix followed by the number, in white.
				wMax_curItem=img_battleBox.getWidth()+2;

				str="银两："+item.amount;
				wMax_curItem += Tools.myFont.stringWidth(str)+space;
				
				if(wMax_curItem>wShow_curItem){
					g.setClip(x, y, wShow_curItem, rowH);
				}else {
					x_curItem = x;
				}
				
				int x_box = x_curItem+space;
				Tools.drawClipImg(g, img_battleBox, img_battleBox.getWidth(), img_battleBox.getHeight()/4, item.type_battleBox, x_box, y+ (rowH - img_battleBox.getHeight()/4) / 2, Graphics.LEFT|Graphics.TOP, 0);

				int x_name = img_battleBox.getWidth()+x_box+space;
				g.setColor(0xffffff); // 设置画笔颜色
				g.drawString(str, x_name, y+(rowH-Tools.FONT_ROW_SPACE)/2, Graphics.LEFT|Graphics.TOP);
			}
			
			// The star animation is placed 10 pixels above the cell's bottom edge.
			drawAvLvUpStar(g, x, y+rowH-10);
			
		}else{
			// Unopened boxes always use frame 3 of the box image, whatever their type_battleBox.
			wMax_curItem=img_battleBox.getWidth()+2;
			
			str="？？？？";
			wMax_curItem += Tools.myFont.stringWidth(str)+space;
			
			if(wMax_curItem>wShow_curItem){
				g.setClip(x, y, wShow_curItem, rowH);
			}else {
				x_curItem = x;
			}
			
			int x_box = x_curItem+space;
			
			Tools.drawClipImg(g, img_battleBox, img_battleBox.getWidth(), img_battleBox.getHeight()/4, 3, x_box, y+ (rowH - img_battleBox.getHeight()/4) / 2, Graphics.LEFT|Graphics.TOP, 0);
			
			int x_name = img_battleBox.getWidth()+x_box+space;
			g.setColor(0xffffff); // 设置画笔颜色
			g.drawString(str, x_name, y+(rowH-Tools.FONT_ROW_SPACE)/2, Graphics.LEFT|Graphics.TOP);
		}
		
		//绘制超长标签效果
		if(wMax_curItem>wShow_curItem){//绘制超长标签效果
			g.setClip(0,0,SceneCanvas.self.width,SceneCanvas.self.height);
		}
		if(Config.debug){
			g.setColor(0x0000ff);
			g.drawRect(x, y, wShow_curItem, rowH);
		}
		
		if(isSelected){
			int wShow = wShow_curItem;
			updataScroll(wMax_curItem, wShow);
		}
	}

	/**
	 * The five star animations are created once per pan and shared by every opened cell. Each
	 * opened cell drawn in a paint advances the same objects.
	 */
	private Animate[] avArr_lvUpStar;
	/**
	 * Each of the five stars is drawn 40 pixels to the right of the previous one.
	 */
	private void drawAvLvUpStar(Graphics g, int x, int y){
		
		byte i;
		if(avArr_lvUpStar==null){
			avArr_lvUpStar = new Animate[5];
			for(i=0; i<avArr_lvUpStar.length; i++){
				avArr_lvUpStar[i] = new Animate();
				avArr_lvUpStar[i].readFile("/sys/levelup01.av", "/sys/pics",0);
			}
		}

		boolean isDraw;
		for(i=0; avArr_lvUpStar!=null && i<avArr_lvUpStar.length; i++){
			isDraw = true;
			// Star i stays hidden and frozen at frame 0 until star i-1 is at least 3 frames ahead,
			// so the stars start one after another. Star 0 is never held back.
			if(i-1>=0 && avArr_lvUpStar[i].getFrame()==0 && avArr_lvUpStar[i-1].getFrame()-avArr_lvUpStar[i].getFrame()<3){
				isDraw = false;
			}
			if(isDraw){
				avArr_lvUpStar[i].paint(g, i*40+x, y);
				// When a star reaches its last frame it is flagged invisible. Frames only advance
				// on paints where threadStep is a multiple of 3.
				if(avArr_lvUpStar[i].getFrame()==avArr_lvUpStar[i].getFrameLength(avArr_lvUpStar[i].getActID())-1){
					avArr_lvUpStar[i].visible = false;
				}
				if(SceneCanvas.self.threadStep%3==0){
					avArr_lvUpStar[i].nextFrame(false);
				}
			}
		}
	}
}
