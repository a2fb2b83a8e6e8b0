import javax.microedition.lcdui.Graphics;

/**
 * 精灵层：场景中站在地上的图层（角色、箱子、机关、门、建筑……）和飞在天上的图层。
 * Positions are map pixels; paint draws map point (px, py) at (px - viewX + x, py - viewY + y).
 * The ground layers are drawn in y order between the map's back and front layers.
 */
public class SpriteLayer
{
	static SpriteLayer self;
	// Ground layers; slots may be null (dead enemies), the array null when empty.
	MyLayer[] sprites;
	// Layers in the sky (the flying leader), drawn over everything.
	MyLayer[] flySprites;
	MySprite[] teamRoles;
	// Buildings, also in sprites unless drawn over the map's front layer (frontBuildings).
	private MyLayer[] buildings, frontBuildings;
	private String datPath, avDir, imgDir;
	private int[] finishedEvent;
	private int phase;
	private int viewX, viewY;

	public SpriteLayer()
	{
		self = this;
	}

	public void setTeamRoles(MySprite[] teamRoles)
	{
		this.teamRoles = teamRoles;
	}

	/**
	 * A layer in the sky goes to the fly layer (the leader may have taken off before). A layer
	 * removed before may come back, so it is no longer deleted.
	 */
	public void addSprite(MyLayer layer)
	{
		layer.deleted = false;
		if (layer.inSky)
		{
			if (indexOf(flySprites, layer) < 0)
				flySprites = MyTools.addToMyLayerArr(flySprites, layer);
		}
		else if (indexOf(sprites, layer) < 0)
			sprites = MyTools.addToMyLayerArr(sprites, layer);
	}

	/** Marks the layer deleted; clearDeleted() then drops it. */
	public void removeSprite(MyLayer layer)
	{
		layer.deleted = true;
	}

	/** Painter's order: ascending y, equal y keep their order; null and deleted layers last. */
	public void sortSprite()
	{
		for (int i = 1; sprites != null && i < sprites.length; i++)
		{
			MyLayer l = sprites[i];
			int j = i - 1;
			while (j >= 0 && after(sprites[j], l))
			{
				sprites[j + 1] = sprites[j];
				j--;
			}
			sprites[j + 1] = l;
		}
	}

	private static boolean after(MyLayer a, MyLayer b)
	{
		if (a == null || a.deleted)
			return b != null && !b.deleted;
		return b != null && !b.deleted && a.yPosition > b.yPosition;
	}

	/** Drops null and deleted layers from both lists. */
	public void clearDeleted()
	{
		sprites = compact(sprites);
		flySprites = compact(flySprites);
	}

	private static MyLayer[] compact(MyLayer[] layers)
	{
		MyLayer[] tmp = null;
		for (int i = 0; layers != null && i < layers.length; i++)
		{
			if (layers[i] != null && !layers[i].deleted)
				tmp = MyTools.addToMyLayerArr(tmp, layers[i]);
		}
		return tmp;
	}

	public void setViewWindow(int x, int y, int w, int h)
	{
		viewX = x;
		viewY = y;
	}

	/**
	 * Sorted every frame, as layers move all the time. Every layer is painted, because boxes,
	 * doors and the like step their animation inside paint; each one checks visible itself.
	 */
	public void paint(Graphics g, int x, int y)
	{
		sortSprite();
		paintLayers(g, sprites, x, y);
	}

	/** Buildings drawn over the map's front layer. */
	public void paintFrontLayer(Graphics g, int x, int y)
	{
		paintLayers(g, frontBuildings, x, y);
	}

	public void paintFlyLayer(Graphics g, int x, int y)
	{
		paintLayers(g, flySprites, x, y);
	}

	private void paintLayers(Graphics g, MyLayer[] layers, int x, int y)
	{
		g.translate(x - viewX, y - viewY);
		for (int i = 0; layers != null && i < layers.length; i++)
		{
			if (layers[i] != null && !layers[i].deleted)
				layers[i].paint(g);
		}
		g.translate(-(x - viewX), -(y - viewY));
	}

	/** Debug outlines; g is already in map coordinates. */
	public void paintBlock(Graphics g)
	{
		for (int i = 0; sprites != null && i < sprites.length; i++)
		{
			if (sprites[i] != null)
				sprites[i].paintBlock(g);
		}
		for (int i = 0; flySprites != null && i < flySprites.length; i++)
		{
			if (flySprites[i] != null)
				flySprites[i].paintBlock(g);
		}
	}

	/** True when a box of boxes touches an area of blockType of a ground layer; see getTouchSprite. */
	public boolean checkBlock(short[] boxes, MyLayer[] exclude, int blockType)
	{
		return getTouchSprite(boxes, exclude, blockType) != null;
	}

	/**
	 * The first ground layer with an area of blockType touching a box of boxes, or null. Layers
	 * in exclude, hidden ones (team followers), deleted ones and those with checkCollison off do
	 * not count.
	 */
	public MyLayer getTouchSprite(short[] boxes, MyLayer[] exclude, int blockType)
	{
		for (int i = 0; sprites != null && i < sprites.length; i++)
		{
			MyLayer l = sprites[i];
			if (l == null || l.deleted || !l.visible || !l.checkCollison || indexOf(exclude, l) >= 0)
				continue;
			if (Tools.checkBoxInter(boxes, l.getBlock(blockType)))
				return l;
		}
		return null;
	}

	public void moveGroundToFlyLayer(MyLayer layer)
	{
		sprites = remove(sprites, layer);
		if (indexOf(flySprites, layer) < 0)
			flySprites = MyTools.addToMyLayerArr(flySprites, layer);
	}

	public void moveFlyToGroundLayer(MyLayer layer)
	{
		flySprites = remove(flySprites, layer);
		if (indexOf(sprites, layer) < 0)
			sprites = MyTools.addToMyLayerArr(sprites, layer);
	}

	private static MyLayer[] remove(MyLayer[] layers, MyLayer layer)
	{
		MyLayer[] tmp = null;
		for (int i = 0; layers != null && i < layers.length; i++)
		{
			if (layers[i] != layer)
				tmp = MyTools.addToMyLayerArr(tmp, layers[i]);
		}
		return tmp;
	}

	private static int indexOf(MyLayer[] layers, MyLayer layer)
	{
		for (int i = 0; layers != null && i < layers.length; i++)
		{
			if (layers[i] == layer)
				return i;
		}
		return -1;
	}

	public void setFinishedEvent(int[] finishedEvent)
	{
		this.finishedEvent = finishedEvent;
	}

	public void setCurrentPhase(int phase)
	{
		this.phase = phase;
	}

	/**
	 * The building file (UTF-8), one building a line, TAB between the columns:
	 *
	 * <pre>
	 * buildings:
	 * house01.av	240	320	0	0	0
	 * tree03.av	100	180	1	2,3	15,-20
	 * end
	 * </pre>
	 *
	 * The .av (in avDir, pictures in imgDir), its x and y, front (1: drawn over the map's front
	 * layer, and not blocking), the phases it stands in (0: all) and its preEvents (0: none; a
	 * positive event must be finished, a negative one must not be). A missing file gives none.
	 */
	public void getBuildingFromDatFile(String datPath, String avDir, String imgDir)
	{
		this.datPath = datPath;
		this.avDir = avDir;
		this.imgDir = imgDir;
		String[][] rows = Tools.getStrLineArrEx2(Tools.readUTFFile(datPath), "buildings:", "end", null, "\t");
		for (int i = 0; rows != null && i < rows.length; i++)
		{
			short[] phases = Tools.splitStrToShortArr(rows[i][4], ",");
			if (!(phases.length == 1 && phases[0] == 0) && !Tools.intArrContain(phases, phase))
				continue;
			int[] preEvent = Tools.splitStrToIntArr(rows[i][5], ",");
			boolean show = true;
			for (int k = 0; k < preEvent.length; k++)
			{
				if (preEvent[k] > 0 && !Tools.intArrContain(finishedEvent, preEvent[k])
						|| preEvent[k] < 0 && Tools.intArrContain(finishedEvent, -preEvent[k]))
					show = false;
			}
			if (!show)
				continue;
			Animate building = new Animate();
			building.readFile(avDir + rows[i][0], imgDir, 0);
			building.setPosition(Tools.str2short(rows[i][1]), Tools.str2short(rows[i][2]));
			building.layerType = 2;
			buildings = MyTools.addToMyLayerArr(buildings, building);
			if ("1".equals(rows[i][3]))
				frontBuildings = MyTools.addToMyLayerArr(frontBuildings, building);
			else
				sprites = MyTools.addToMyLayerArr(sprites, building);
		}
	}

	/** Reads the last building file again (after clearBuildings). */
	public void reloadBuildings()
	{
		clearBuildings();
		if (datPath != null)
			getBuildingFromDatFile(datPath, avDir, imgDir);
	}

	public void clearBuildings()
	{
		for (int i = 0; buildings != null && i < buildings.length; i++)
			sprites = remove(sprites, buildings[i]);
		buildings = null;
		frontBuildings = null;
	}

	/**
	 * Lets go of the sprites' reflection copies (made again when needed). The layers stay: after
	 * a battle the scene goes on without adding them again.
	 */
	public void clearSprites()
	{
		for (int i = 0; sprites != null && i < sprites.length; i++)
		{
			if (sprites[i] != null && sprites[i].ani != null && sprites[i].ani.av != null)
				sprites[i].ani.av.imgInWater = null;
		}
		for (int i = 0; flySprites != null && i < flySprites.length; i++)
		{
			if (flySprites[i] != null && flySprites[i].ani != null && flySprites[i].ani.av != null)
				flySprites[i].ani.av.imgInWater = null;
		}
	}

	/** Steps the buildings' animations. */
	public void playAnimate()
	{
		for (int i = 0; buildings != null && i < buildings.length; i++)
			((Animate) buildings[i]).nextFrame(true);
	}
}
