import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.Before;
import org.junit.Test;

/** The item table read from /data/item.txt and the bag's stacks (GameData.itemsInBag). */
public class ItemTest {

	@Before
	public void setUp() {
		Emu.device();
		Package.init("/00");
		Item.clearData();
		GameData.itemsInBag = null;
		SmsPan.addSellPrice = false;
	}

	@Test
	public void tableRowsAndUnknownNumbers() {
		short index = Item.getItemNumberIndex(1);
		assertEquals("金创药", Item.itemLib[index]);
		assertArrayEquals(new int[] { 1, 100, 0 }, Item.getUseType(1));
		assertEquals(2, Item.getRange(3));
		assertEquals(6, Item.itemType[Item.getItemNumberIndex(8)]);
		// Unknown numbers and 0 have no row; getUseType still gives three values.
		assertEquals(-1, Item.getItemNumberIndex(0));
		assertEquals(-1, Item.getItemNumberIndex(9999));
		assertArrayEquals(new int[3], Item.getUseType(9999));
		assertEquals(0, Item.getRange(9999));
		// The sell price rises by half once addSellPrice is bought.
		assertEquals(10, new Item(1).getPrice_Sell());
		SmsPan.addSellPrice = true;
		assertEquals(15, new Item(1).getPrice_Sell());
		// clearData empties the table; the next look-up reads it again.
		Item.clearData();
		assertNull(Item.itemLib);
		assertEquals(index, Item.getItemNumberIndex(1));
	}

	@Test
	public void stacksTakeOneSlotPerNumber() {
		Item.addItemToBag(1, 3);
		Item.addItemToBag(2, 1);
		Item.addItemToBag(1, 2);
		Item.addItemToBag(new Item(2, 4));
		assertEquals(2, Item.getItemSum());
		assertEquals(5, Item.getItemCount(1));
		assertEquals(5, Item.getItemCount(2));
		assertEquals(0, Item.getItemCount(3));
	}

	@Test
	public void removalEmptiesAndDropsStacks() {
		Item.addItemToBag(1, 3);
		Item.addItemToBag(2, 2);
		Item.addItemToBag(4, 1);
		Item.removeItem(1, 2);
		assertEquals(1, Item.getItemCount(1));
		assertEquals(3, Item.getItemSum());
		// The stack object leaves the bag when empty but stays usable for its holder.
		Item stack = GameData.itemsInBag[1];
		Item.removeItem(stack, 2);
		assertEquals(2, Item.getItemSum());
		assertEquals(0, stack.amount);
		assertEquals(4, GameData.itemsInBag[1].number);
		// The whole stack goes, whatever its count; absent numbers change nothing.
		Item.removeItem(1);
		Item.removeItem(7, 1);
		Item.removeItem(7);
		assertEquals(1, Item.getItemSum());
		Item.removeItem(4, 1);
		assertNull(GameData.itemsInBag);
		assertEquals(0, Item.getItemSum());
	}

	@Test
	public void saveAndLoadInGameDataLayout() throws Exception {
		Item.addItemToBag(1, 3);
		Item.addItemToBag(8, 2);
		GameData.itemsInBag[0].amount_battleUse = 1;
		// As GameData.getBytesFromData writes the bag and getDataFromBytes reads it.
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bos);
		dos.writeShort(GameData.itemsInBag.length);
		for (int i = 0; i < GameData.itemsInBag.length; i++) {
			GameData.itemsInBag[i].save(dos);
		}
		dos.writeInt(12345);
		DataInputStream dis = new DataInputStream(new ByteArrayInputStream(bos.toByteArray()));
		Item[] bag = new Item[dis.readShort()];
		for (int i = 0; i < bag.length; i++) {
			bag[i] = new Item(dis.readShort());
			bag[i].load(dis);
		}
		// The next field of the save follows right after the bag.
		assertEquals(12345, dis.readInt());
		assertEquals(2, bag.length);
		assertEquals(1, bag[0].number);
		assertEquals(3, bag[0].amount);
		assertEquals(0, bag[0].amount_battleUse);
		assertEquals(8, bag[1].number);
		assertEquals(2, bag[1].amount);
	}
}
