/*
 * Plays one frame of one action from shared animation data in av, while keeping the current
 * action, frame and mirror flags per instance. The navigation methods move this cursor within the
 * action and frame counts that av reports. paint and the block queries pass the cursor and the
 * layer position on to av. The readFile overloads fill av from Pool, or build an unpooled Av when
 * find and to arrays are given. hMirror is passed to the loader, so it has to be set before
 * readFile.
 */
import javax.microedition.lcdui.Graphics;

public class Animate extends MyLayer//动画
{
	//Av是公共数据，一个Av可以多次实例化为多个Animate，而不影响播放帧数等，所以Av中不能含当前播放帧数等私有数据
	//Animate含私有数据，不公用，多个Animate仅含指向同一个Av的引用，所以可多次实例化
	public Av av;//读取动画数据
	/**
	 * Both are indexes into av. nextAct resets frame to 0, while prevAct keeps it.
	 */
	private short frame, actID;
	/**
	 * Cached by getFirstFrameBlock and not cleared when av changes.
	 */
	short[] firstFrameBlock;//首帧碰撞区域
	/**
	 * afterLast is set when nextFrame without cycling passes the last frame. setAct, setAv and
	 * setFrame clear it.
	 */
	boolean hMirror, vMirror, afterLast;

	public int getActID()
	{
		return actID;
	}

	public int getActLength()
	{
		return av != null ? av.getActLength() : 0;
	}

	@Override
	public short[] getBlock(int blockType)
	{
		// Boxes come back already offset to the layer's current xPosition and yPosition.
		return av != null ? av.getRectBox(actID, frame, xPosition, yPosition, blockType, hMirror) : null;
	}

	public short[] getBlockByActFrame(int actID, int frame, int blockType)
	{
		return av != null ? av.getRectBox(actID, frame, xPosition, yPosition, blockType, hMirror) : null;
	}

	public short[] getBlockByFrame(int frame, int blockType)
	{
		return av != null ? av.getRectBox(frame, xPosition, yPosition, blockType, hMirror) : null;
	}

	public short[] getBlockByFrameEx(int frame, int blockType, int x, int y)
	{
		return av != null ? av.getRectBox(frame, x, y, blockType, hMirror) : null;
	}

	public short[] getCurrentSize()
	{
		return av != null ? av.getCurrentSize(actID, frame) : null;
	}

	public short[] getCurrentSize(int act, int frame)
	{
		return av != null ? av.getCurrentSize(act, frame) : null;
	}

	public String getFilepath()
	{
		return av != null ? av.filepath : null;
	}

	/**
	 * Computed once for frame 0 and block type 0 at origin (0,0), so the boxes are relative to the
	 * sprite rather than placed on screen.
	 */
	public short[] getFirstFrameBlock()
	{
		if (firstFrameBlock == null)
			firstFrameBlock = getBlockByFrameEx(0, 0, 0, 0);
		return firstFrameBlock;
	}

	public int getFrame()
	{
		return frame;
	}

	public int getFrameLength()
	{
		return actID < 0 || av == null ? 0 : av.getFrameLength(actID);
	}

	public int getFrameLength(int act)
	{
		return actID < 0 || av == null ? 0 : av.getFrameLength(act);
	}

	public short[] getLocalRectBox(int blockType)
	{
		return av != null ? av.getRectBox(actID, frame, 0, 0, blockType, hMirror) : null;
	}

	/**
	 * When mirrored, the box is flipped around x = 0: {x,y,w,h} becomes {-(x+w),y,w,h}. For
	 * example, {-10,-40,30,40} becomes {-20,-40,30,40}.
	 */
	@Override
	public short[] getMaxSize()
	{
		short[] maxSize;
		if (!hMirror)
			maxSize = av.getMaxSize();
		else
		{
			short[] size = av.getMaxSize();
			maxSize = new short[] { (short) -(size[0] + size[2]), size[1], size[2], size[3] };
		}
		return maxSize;
	}

	/**
	 * At the last action this wraps to action 0 only when cycle is set; otherwise it stays where
	 * it is.
	 */
	public void nextAct(boolean cycle)
	{
		if (this.actID < getActLength() - 1)
		{
			this.actID++;
			this.frame = 0;
		}
		else if (cycle)
		{
			this.actID = 0;
			this.frame = 0;
		}
	}

	/**
	 * At the last frame it either wraps to 0 or sets afterLast and leaves frame unchanged. With 5
	 * frames, frame 4 and cycle set gives 0.
	 */
	public void nextFrame(boolean cycle)
	{
		if (this.frame < getFrameLength(actID) - 1)
			this.frame++;
		else
		{
			if (cycle)
				this.frame = 0;
			else
				this.afterLast = true;
		}
	}

	@Override
	public void paint(Graphics g)
	{
		if (visible && av != null)
			av.paint(g, actID, frame, xPosition, yPosition, hMirror);
	}

	public void paint(Graphics g, boolean hMirror)
	{
		this.paint(g, hMirror, false);
	}

	public void paint(Graphics g, boolean hMirror, boolean vMirror)
	{
		if (visible && av != null)
			av.paint(g, actID, frame, xPosition, yPosition, hMirror, vMirror);
	}

	/**
	 * Draws at the given coordinates instead of the layer position.
	 */
	public void paint(Graphics g, int xOff, int yOff)
	{
		if (visible && av != null)
			av.paint(g, actID, frame, (short) xOff, (short) yOff, hMirror);
	}

	/**
	 * Debug drawing of block types 1, 2 and 3 in red, blue and magenta. Each block array holds
	 * groups of four values: x, y, w, h.
	 */
	@Override
	public void paintBlock(Graphics g)
	{
		short[] block = getBlockByActFrame(getActID(), getFrame(), 1);
		g.setColor(0xff0000);
		for (int i = 0; block != null && i < block.length; i += 4)
			g.drawRect(block[i], block[i + 1], block[i + 2], block[i + 3]);

		block = getBlockByActFrame(getActID(), getFrame(), 2);
		g.setColor(0x0000ff);
		for (int i = 0; block != null && i < block.length; i += 4)
			g.drawRect(block[i], block[i + 1], block[i + 2], block[i + 3]);

		block = getBlockByActFrame(getActID(), getFrame(), 3);
		g.setColor(0xff00ff);
		for (int i = 0; block != null && i < block.length; i += 4)
			g.drawRect(block[i], block[i + 1], block[i + 2], block[i + 3]);
	}

	/**
	 * Moves by dir once per call while frame differs from nowFrame, wrapping at either end; a dir
	 * of 0 does nothing. With 6 frames, frame 5 and dir 1 gives 0, and frame 0 and dir -1 gives 5.
	 */
	public void playTo(int nowFrame, byte dir)
	{
		if (this.frame != nowFrame)
		{
			if (dir > 0)//正向
			{
				if (this.frame < getFrameLength(getActID()) - 1)
					this.frame += dir;
				else
					this.frame = 0;
			}
			else if (dir < 0)//反向
			{
				if (this.frame > 0)
					this.frame += dir;
				else
					this.frame = (short) (getFrameLength(getActID()) - 1);
			}
		}
	}

	public void prevAct(boolean cycle)
	{
		if (this.actID > 0)
			this.actID--;
		else
		{
			if (cycle)
				this.actID = (short) (getActLength() - 1);
		}
	}

	public void prevFrame(boolean cycle)
	{
		if (this.frame > 0)
			this.frame--;
		else
		{
			if (cycle)
				this.frame = (short) (getFrameLength(actID) - 1);
		}
	}

	public boolean readFile(String filepath)
	{
		av = Pool.getAvFromPool(filepath, hMirror);
		return av != null;
	}

	public boolean readFile(String filepath, int poolGroup)
	{
		av = Pool.getAvFromPool(filepath, hMirror, poolGroup);
		return av != null;
	}

	public boolean readFile(String filepath, String imgPath)
	{
		av = Pool.getAvFromPool(filepath, imgPath, hMirror);
		return av != null;
	}

	public boolean readFile(String filepath, String imgPath, int poolGroup)
	{
		av = Pool.getAvFromPool(filepath, imgPath, hMirror, poolGroup);
		return av != null;
	}

	public boolean readFile(String filepath, String imgPath, String[] actOrd, String[] needNone, int poolGroup)
	{
		return readFile(filepath, imgPath, actOrd, needNone, null, null, poolGroup);
	}

	/**
	 * When both find and to are null, a shared Av comes from the pool. Otherwise a new Av is read
	 * each time and its images are loaded with find and to, so that Av is not the pooled one.
	 */
	public boolean readFile(String filepath, String imgPath, String[] actOrd, String[] needNone, int[] find, int[] to,
			int poolGroup)
	{
		boolean success;
		if (find == null && to == null)
		{
			av = Pool.getAvFromPool(filepath, imgPath, actOrd, needNone, null, null, -1, false, false, poolGroup);
			success = av != null;
		}
		else
		{
			av = new Av();
			if (av.readFile(filepath))
			{
				av.loadImages(imgPath, actOrd, needNone, find, to, hMirror, poolGroup);
				success = true;
			}
			else
				success = false;
		}
		return success;
	}

	/**
	 * Uses the directory part, with its trailing slash, as the image path: "/a/b.av" gives "/a/".
	 * With no slash, or only a leading one, imgPath stays null.
	 */
	public boolean readFile(String filepath, String[] actOrd, String[] needNone, int poolGroup)//以文件所在目录作为图片路径
	{
		int index = filepath.lastIndexOf('/');
		String imgPath = null;
		if (index != -1 && index > 0)
			imgPath = filepath.substring(0, index + 1);
		return readFile(filepath, imgPath, actOrd, needNone, null, null, poolGroup);
	}

	/**
	 * An act beyond the last one leaves actID unchanged. The frame is then clamped to the selected
	 * action's last frame; for example, frame 7 with a 4-frame action becomes 3.
	 */
	public void setAct(int act)
	{
		afterLast = false;
		if (act >= 0)
		{
			if (act <= getActLength() - 1)
				this.actID = (short) act;
			if (this.frame > getFrameLength(actID) - 1 && getFrameLength(actID) - 1 >= 0)
				this.frame = (short) (getFrameLength(this.actID) - 1);
		}
	}

	public void setAv(Av av)
	{
		afterLast = false;
		this.av = av;
	}

	/**
	 * Out-of-range frames are ignored, but afterLast is still cleared.
	 */
	public void setFrame(int frame)
	{
		afterLast = false;
		if (frame >= 0 && frame <= getFrameLength(actID) - 1)
			this.frame = (short) frame;
	}
}
