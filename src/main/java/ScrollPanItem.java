/*
 * One row of a scrolling list, holding either a single game object set by the matching
 * constructor, or a name, image clip, id, amount and colour. Row height defaults to one font row.
 */
import javax.microedition.lcdui.Image;

public final class ScrollPanItem {

	byte itemH = (byte) Tools.FONT_ROW_SPACE;
	int color = 0x373737;
	Animal animal;
	Equip eq;
	Item goods;
	Skill skill;
	short id;
	short amount;
	Tgcc tgcc;
	Image img;
	byte clipIndex;
	byte clipW, clipH;
	String name;

	byte type_battleBox;

	boolean isEquip;
	boolean isGoods;
	boolean isMoney;
	boolean isOpened;

	public ScrollPanItem() {

	}

	public ScrollPanItem(Animal animal) {
		this.animal = animal;
	}

	public ScrollPanItem(Equip eq) {
		this.eq = eq;
	}

	public ScrollPanItem(Item item) {
		this.goods = item;
	}

	public ScrollPanItem(Skill skill) {
		this.skill = skill;
	}

	public ScrollPanItem(Tgcc tgcc) {
		this.tgcc = tgcc;
	}

	/**
	 * Index and clip sizes are narrowed to bytes and id and amount to shorts, so larger values
	 * wrap.
	 */
	public ScrollPanItem(String name, Image im, int cW, int cH, int index,
			int id, int amount, int color) {
		this.name = name;
		this.id = (short) id;
		this.amount = (short) amount;
		this.img = im;
		this.clipIndex = (byte) index;
		this.clipW = (byte) cW;
		this.clipH = (byte) cH;
		this.color = color;
	}
}
