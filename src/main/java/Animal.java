/*
 * Loads a tab-separated table of mount records once into parallel static arrays that share a row
 * index, and each instance binds to one row through its number. create finds that row with
 * getNumberIndex and copies the name, note, required items, ability bonuses and other per-row
 * fields. save and load persist only the number and the owned flag, then rebuild the rest through
 * create. addAnimal appends a new instance to a sprite's array unless one with the same number is
 * already there. isAllowUse both checks for activation and performs it, setting the owned flag and
 * adding score.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;

public final class Animal
{
	/**
	 * All these static arrays are parallel, so one row index from getNumberIndex selects a single
	 * record across every one of them.
	 */
	private static String[] nameArr, noteArr, fileNameArr;//名称、注释、文件名
	private static short[][] needItemArr;
	static short[] numArr;//编号
	private static short[] fpArr, startSpeedArr;//耗怒气、行动
	private static byte[] fiveElementsArr, rangeArr, targetArr;//五行属性、影响范围、攻击方式
	private static int[][] otherDataArr;
	/**
	 * Per row, a list of {type, amount} pairs. The row's slot stays null when its column holds
	 * "0".
	 */
	private static short[][][] addAbilityArr;
	static byte[] haveRoleId;//拥有角色编号
	short id;//在游戏中多个同样的物品，所以需要一个ID来区分
	short number;//编号
	String name, note, fileName;
	short[] needItems;
	short[] addAbilitys;
	byte range, fiveElements, target;
	int[] otherData;
	boolean isHave;

	/**
	 * Leaves number at 0 and the data fields unset until load reads a number and calls create.
	 */
	public Animal()
	{
		id = Equip.getMaxId();
	}

	public Animal(int num)
	{
		number = (short) num;
		id = Equip.getMaxId();
		create();
	}

	/**
	 * An unknown number gives index -1, and then every field keeps its previous value. Bonuses are
	 * added onto whatever addAbilitys already holds rather than replacing it.
	 */
	private void create()
	{
		short index = getNumberIndex(number);
		if (index >= 0)
		{
			name = nameArr[index];
			note = noteArr[index];
			needItems = needItemArr[index];
			if (addAbilitys == null)
				addAbilitys = new short[7];
			if (addAbilitys != null)
			{
				short[][] tempArr = addAbilityArr[index];
				for (byte i = 0; tempArr != null && i < tempArr.length; i++)
				{
					// The type is used as an index into the 7-slot array, so it must be 0..6. For
					// example, the pair {2,15} adds 15 to slot 2.
					short type_add = tempArr[i][0];
					addAbilitys[type_add] += tempArr[i][1];
				}
			}
			range = rangeArr[index];
			fiveElements = fiveElementsArr[index];
			fileName = fileNameArr[index];
			target = targetArr[index];
			otherData = otherDataArr[index];
		}
	}

	/**
	 * Runs only while nameArr is null. Columns are: 0 number, 1 name, 2 comma list of needed item
	 * numbers, 3 "0" or "|"-separated type,amount pairs, 4 role id, 5 rage cost, 6 speed, 7 range,
	 * 8 element, 9 file name, 10 target, 11 comma list of ints, 12 note.
	 */
	public static void readInitData()
	{
		try
		{
			if (nameArr == null)
			{
				String data = Tools.readUTFFile("/data/artifacts.txt");
				String[][] allData = Tools.getStrLineArrEx2(data, "artifacts:", "end", null, "	");//取坐骑数据
				if (allData != null)
				{
					// The addTo* helpers extend whatever array they are given, so the old arrays
					// are cleared first to start the appends from empty.
					clearData();
					// Allocated at full size up front because rows holding "0" leave their slot
					// null, which keeps the index aligned with the other arrays.
					addAbilityArr = new short[allData.length][][];
					for (byte i = 0; i < allData.length; i++)
					{
						numArr = Tools.addToShortArr(numArr, Tools.str2short(allData[i][0]));
						nameArr = Tools.addToStrArr(nameArr, allData[i][1]);
						needItemArr = Tools.addToShortArr2(needItemArr, Tools.splitStrToShortArr(allData[i][2], ","));//物品编号
						if (!allData[i][3].equals("0"))
							addAbilityArr[i] = Tools.splitStrToShortArr2(allData[i][3], "|", ",");//增加的属性
						haveRoleId = Tools.addToByteArr(haveRoleId, Tools.str2byte(allData[i][4]));//角色数字编号
						fpArr = Tools.addToShortArr(fpArr, Tools.str2short(allData[i][5]));
						startSpeedArr = Tools.addToShortArr(startSpeedArr, Tools.str2short(allData[i][6]));
						rangeArr = Tools.addToByteArr(rangeArr, Tools.str2byte(allData[i][7]));
						fiveElementsArr = Tools.addToByteArr(fiveElementsArr, Tools.str2byte(allData[i][8]));
						fileNameArr = Tools.addToStrArr(fileNameArr, allData[i][9]);
						targetArr = Tools.addToByteArr(targetArr, Tools.str2byte(allData[i][10]));
						otherDataArr = Tools.addToIntArr2(otherDataArr, Tools.splitStrToIntArr(allData[i][11], ","));//其它数据，用逗号分隔
						noteArr = Tools.addToStrArr(noteArr, allData[i][12]);
					}
				}
			}
		}
		catch (Exception e)
		{

		}
	}

	/**
	 * With a text object, it appends the note and, when isShow is set, the speed line, then
	 * returns null. Without one, it builds and returns a plain string.
	 */
	public String getInfo(ColorfulText text, boolean isShow)
	{
		String s = null;
		if (text != null)
		{
			text.addText(note, null, 0);
			if (isShow)
				text.addText("行动 " + getStartSpeed(), null, 0x373737);
		}
		else
		{
			StringBuffer bf = new StringBuffer();
			bf.append(note);
			if (isShow && addAbilitys != null)
			{
				for (byte i = 0; i < addAbilitys.length; i++)
				{
					if (addAbilitys[i] > 0)
						bf.append("，+").append(MySprite.PR_NAME[i]).append(addAbilitys[i]);
				}
			}
			if (isShow)
			{
				bf.append("耗怒气 ").append(getFpOfUse());
				bf.append("行动 ").append(getStartSpeed());
			}
			// isAllowUse may set isHave and add score, so building this text can itself activate
			// the mount.
			if (isAllowUse())
				bf.append("，已激活");
			else
			{
				bf.append("，未激活");
				if (isShow)
				{
					bf.append("，需要：");
					for (byte i = 0; needItems != null && i < needItems.length; i++)
					{
						// Needed items that are missing from the item library are skipped
						// silently.
						short itemNumberIndex = Item.getItemNumberIndex(needItems[i]);
						if (itemNumberIndex >= 0)
							bf.append(" ").append(Item.itemLib[itemNumberIndex])
									.append(Item.getItemCount(needItems[i]) > 0 ? "（有）" : "（无）");
					}
				}
			}
			s = bf.toString();
		}
		return s;
	}

	/**
	 * Writes the short number first and then the owned flag; load reads them back in the same
	 * order.
	 */
	public void save(DataOutputStream dos)
	{
		try
		{
			dos.writeShort(number);
			dos.writeBoolean(isHave);
		}
		catch (Exception e)
		{
			throw new RuntimeException(e.toString());
		}
	}

	public void load(DataInputStream dis)
	{
		try
		{
			number = dis.readShort();
			isHave = dis.readBoolean();
			create();
		}
		catch (Exception e)
		{
			throw new RuntimeException(e.toString());
		}
	}

	/**
	 * Loads the table on first use. A number of 0 or below returns -1 without searching, and
	 * otherwise the first matching row wins.
	 */
	public short getNumberIndex(int number)//根据编号读取
	{
		if (numArr == null)
			readInitData();
		short index = -1;
		for (byte i = 0; number > 0 && numArr != null && i < numArr.length; i++)
		{
			if (numArr[i] == number)
			{
				index = i;
				break;
			}
		}
		return index;
	}

	public static void clearData()
	{
		startSpeedArr = null;
		fpArr = null;
		numArr = null;
		fileNameArr = null;
		noteArr = null;
		nameArr = null;
		addAbilityArr = null;
		needItemArr = null;
		targetArr = null;
		fiveElementsArr = null;
		rangeArr = null;
		haveRoleId = null;
		otherDataArr = null;
	}

	/**
	 * Does nothing when the sprite already has a mount with this number. Otherwise it appends the
	 * new mount and refreshes the sprite's role data.
	 */
	public static void addAnimal(MySprite sprite, int addNum)
	{
		if (Animal.isHave(sprite.animal, addNum) < 0)//没添加
		{
			Animal add = new Animal(addNum);
			sprite.animal = Animal.addToAnimalArr(sprite.animal, add);
			GameData.updateRoleData(new MySprite[] { sprite });
		}
	}

	private static short isHave(Animal[] arr, int num)//判断坐骑是否已拥有，返回拥有的下标，如果未拥有，返回-1，坐骑只要判断编号是否一样就可以了
	{
		short index = -1;
		for (short i = 0; arr != null && i < arr.length; i++)
		{
			if (arr[i] != null && arr[i].number == num)
			{
				index = i;
				break;
			}
		}
		return index;
	}

	/**
	 * Returns a new array one longer than the input, with add last. A null input yields a
	 * one-element array.
	 */
	private static Animal[] addToAnimalArr(Animal[] arr, Animal add)//新坐骑放到最后
	{
		Animal[] tmp = null;
		if (arr == null)
			tmp = new Animal[] { add };
		else
		{
			tmp = new Animal[arr.length + 1];
			System.arraycopy(arr, 0, tmp, 0, arr.length);
			tmp[tmp.length - 1] = add;
		}
		return tmp;
	}

	/**
	 * Once isHave is true, this returns true without checking items. Otherwise every needed item
	 * must have a count above 0, and a null list passes at once. Activation adds score a single
	 * time because isHave is then set.
	 */
	public boolean isAllowUse()
	{
		boolean allowed = true;
		if (!isHave)
		{
			if (needItems != null)
			{
				for (byte i = 0; i < needItems.length; i++)
				{
					if (Item.getItemCount(needItems[i]) <= 0)
						return false;
				}
			}
			GameData.addScore(5, 1, 0);
			isHave = true;
		}
		return allowed;
	}

	/**
	 * Read from the static table on each call rather than stored per instance. An unknown number
	 * yields 0.
	 */
	public int getFpOfUse()
	{
		short index = getNumberIndex(number);
		return index >= 0 ? fpArr[index] : 0;
	}

	public int getStartSpeed()
	{
		short index = getNumberIndex(number);
		return index >= 0 ? startSpeedArr[index] : 0;
	}
}
