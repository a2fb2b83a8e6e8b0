import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * The item table (static, one row per item number) and the bag's stacks (instances, kept in
 * GameData.itemsInBag, one stack per item number).
 */
public final class Item {
	public static String[] itemLib = null, itemNote = null;	//名称，说明
	public static byte[] itemType = null;	//1用于人物 2直接使用 3只能出售 4任务道具 5使用及出售 6镶嵌晶石 7特殊道具
	public static byte[][] itemIcon = null;	//{图标表编号, 帧(从1开始)}
	public static byte[] battleItem = null;	//1=战斗中可用
	public static byte[] itemRunOut = null;	//1=使用后消耗
	private static short[] itemNumArr = null;
	private static int[][] useTypeArr = null;	//{类型, 值1, 值2}
	private static byte[] targetArr = null, rangeArr = null;
	private static short[] buyPriceArr = null, sellPriceArr = null;

	public short number;	//物品编号
	public short amount;	//数量
	/** Units already chosen by earlier roles in this battle turn. It is not saved. */
	public short amount_battleUse;

	public Item(int number) {
		this.number = (short) number;
	}

	public Item(int number, int amount) {
		this.number = (short) number;
		this.amount = (short) amount;
	}

	/**
	 * "/data/item.txt", block "item:" .. "end", one tab-separated row per item:
	 * number, name, icon "sheet,frame" (a row of equip.txt's iconPath block and a 1-based frame;
	 * "0,0" for none), itemType, use type "type,value1,value2", target (1 own side, 2 enemies),
	 * range (1 one, 2 all), usable in battle 0/1, used up 0/1, buy price, sell price, note.
	 */
	public static void readItemData() {
		try {
			// Loads once; clearData empties the table for the next load.
			if (itemLib == null) {
				String[][] str = Tools.getStrLineArrEx2(Tools.readUTFFile("/data/item.txt"), "item:", "end", null, "\t");
				for (short i = 0; str != null && i < str.length; i++) {
					itemNumArr = Tools.addToShortArr(itemNumArr, Tools.str2short(str[i][0]));
					itemLib = Tools.addToStrArr(itemLib, str[i][1]);
					itemIcon = Tools.addToByteArr2(itemIcon, Tools.splitStrToByteArr(str[i][2], ","));
					itemType = Tools.addToByteArr(itemType, Tools.str2byte(str[i][3]));
					useTypeArr = Tools.addToIntArr2(useTypeArr, Tools.splitStrToIntArr(str[i][4], ","));
					targetArr = Tools.addToByteArr(targetArr, Tools.str2byte(str[i][5]));
					rangeArr = Tools.addToByteArr(rangeArr, Tools.str2byte(str[i][6]));
					battleItem = Tools.addToByteArr(battleItem, Tools.str2byte(str[i][7]));
					itemRunOut = Tools.addToByteArr(itemRunOut, Tools.str2byte(str[i][8]));
					buyPriceArr = Tools.addToShortArr(buyPriceArr, Tools.str2short(str[i][9]));
					sellPriceArr = Tools.addToShortArr(sellPriceArr, Tools.str2short(str[i][10]));
					itemNote = Tools.addToStrArr(itemNote, str[i][11]);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Table row of an item number, -1 when the number is 0 or less or not in the table. */
	public static short getItemNumberIndex(int number) {
		if (itemNumArr == null) {
			readItemData();
		}
		for (short i = 0; number > 0 && itemNumArr != null && i < itemNumArr.length; i++) {
			if (itemNumArr[i] == number) {
				return i;
			}
		}
		return -1;
	}

	/** How many of this item the bag holds. */
	public static short getItemCount(int number) {
		short count = 0;
		for (int i = 0; GameData.itemsInBag != null && i < GameData.itemsInBag.length; i++) {
			if (GameData.itemsInBag[i].number == number) {
				count += GameData.itemsInBag[i].amount;
			}
		}
		return count;
	}

	/** Bag slots in use: one per stack, compared with GameData.itemBoxSum. */
	public static short getItemSum() {
		return (short) (GameData.itemsInBag != null ? GameData.itemsInBag.length : 0);
	}

	/** {type, value1, value2}; {0, 0, 0} for an unknown number. */
	public static int[] getUseType(int number) {
		short index = getItemNumberIndex(number);
		if (index >= 0 && useTypeArr[index] != null) {
			return useTypeArr[index];
		}
		return new int[3];
	}

	public static byte getTarget(int number) {
		short index = getItemNumberIndex(number);
		return index >= 0 ? targetArr[index] : 0;
	}

	public static byte getRange(int number) {
		short index = getItemNumberIndex(number);
		return index >= 0 ? rangeArr[index] : 0;
	}

	public static short getPrice_Buy(int number) {
		short index = getItemNumberIndex(number);
		return index >= 0 ? buyPriceArr[index] : 0;
	}

	/** Sell price of this item. Like an equipment's, it rises by half once addSellPrice is bought. */
	public short getPrice_Sell() {
		short price = 0;
		short index = getItemNumberIndex(number);
		if (index >= 0) {
			price = sellPriceArr[index];
			if (SmsPan.addSellPrice) {
				price += price / 2;
			}
		}
		return price;
	}

	/** Adds to the stack of that number, or puts a new stack at the end of the bag. */
	public static void addItemToBag(int number, int count) {
		for (int i = 0; GameData.itemsInBag != null && i < GameData.itemsInBag.length; i++) {
			if (GameData.itemsInBag[i].number == number) {
				GameData.itemsInBag[i].amount += count;
				return;
			}
		}
		Item[] bag = new Item[GameData.itemsInBag != null ? GameData.itemsInBag.length + 1 : 1];
		for (int i = 0; i < bag.length - 1; i++) {
			bag[i] = GameData.itemsInBag[i];
		}
		bag[bag.length - 1] = new Item(number, count);
		GameData.itemsInBag = bag;
	}

	/** The item joins the bag's stack of its number like any other count. */
	public static void addItemToBag(Item item) {
		addItemToBag(item.number, item.amount);
	}

	public static void removeItem(int number, int count) {
		for (int i = 0; GameData.itemsInBag != null && i < GameData.itemsInBag.length; i++) {
			if (GameData.itemsInBag[i].number == number) {
				removeItem(GameData.itemsInBag[i], count);
				return;
			}
		}
	}

	/**
	 * Takes count from this stack and drops the stack from the bag once it is empty. The object
	 * itself stays usable (battle lowers its amount_battleUse afterwards).
	 */
	public static void removeItem(Item item, int count) {
		item.amount -= count;
		if (item.amount <= 0) {
			removeFromBag(item);
		}
	}

	/** Drops the whole stack of that number. */
	public static void removeItem(int number) {
		for (int i = 0; GameData.itemsInBag != null && i < GameData.itemsInBag.length; i++) {
			if (GameData.itemsInBag[i].number == number) {
				removeFromBag(GameData.itemsInBag[i]);
				return;
			}
		}
	}

	/** The bag shrinks by one; an empty bag is null. */
	private static void removeFromBag(Item item) {
		Item[] bag = GameData.itemsInBag;
		for (int i = 0; bag != null && i < bag.length; i++) {
			if (bag[i] == item) {
				if (bag.length == 1) {
					GameData.itemsInBag = null;
				} else {
					Item[] rest = new Item[bag.length - 1];
					for (int j = 0; j < rest.length; j++) {
						rest[j] = bag[j < i ? j : j + 1];
					}
					GameData.itemsInBag = rest;
				}
				return;
			}
		}
	}

	/** Empties the table only; the bag is GameData's. */
	public static void clearData() {
		itemNumArr = null;
		itemLib = null;
		itemNote = null;
		itemIcon = null;
		itemType = null;
		useTypeArr = null;
		targetArr = null;
		rangeArr = null;
		battleItem = null;
		itemRunOut = null;
		buyPriceArr = null;
		sellPriceArr = null;
	}

	/** A stack in the save: number, then amount, both shorts. */
	public void save(DataOutputStream dos) {
		try {
			dos.writeShort(number);
			dos.writeShort(amount);
		} catch (Exception e) {
			throw new RuntimeException(e.toString());
		}
	}

	/** GameData has read the number already; this reads the amount. */
	public void load(DataInputStream dis) {
		try {
			amount = dis.readShort();
		} catch (Exception e) {
			throw new RuntimeException(e.toString());
		}
	}
}
