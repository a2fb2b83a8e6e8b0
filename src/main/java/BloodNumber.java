/*
 * Floats a damage number or a miss word over a battle sprite. The constructor picks the image and
 * motion, move advances it on every other thread step until it hides, and paint draws digits from
 * a strip image or the word image. Negative damage to a non-team target also updates the static
 * maxBloodNumber and Battle.count_batter. The static helpers grow or shrink arrays of these
 * objects.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BloodNumber
{
	static final byte BLIT_WORD = 0;
	static final byte BLIT_NUM = 1;
	static final byte BLIT_BIGNUM = 2;
	static final byte BLIT_blue = 3;
	static final byte BLMT_UP = 0;
	static final byte BLMT_RIGHTJUMP = 1;
	static final byte BLMT_LEFTJUMP = 2;
	private short totalFrame = 10;
	private short x, y;
	private byte imgType, moveType, moveV = 2, frameCount;
	/**
	 * Per-frame offsets for the jump motions. Jumps set totalFrame to their length, 7.
	 */
	private byte[] offx =
	{ 0, 3, 6, 9, 12, 15, 18 }, offy =
	{ 0, 6, 12, 18, 24, 28, 32 };
	private int bldNum;
	boolean visible;
	private Image numberImg;

	/**
	 * Any motion type other than BLMT_UP becomes a right jump for non-team targets and a left jump
	 * for team targets.
	 */
	public BloodNumber(int damage, int type, int imgType, int x, int y, boolean isTeam)
	{
		if (!isTeam && damage < 0)
		{
			if (-damage > maxBloodNumber)
				maxBloodNumber = -damage;
			Battle.count_batter++;
		}
		bldNum = damage;
		this.imgType = (byte) imgType;
		this.x = (short) x;
		this.y = (short) y;
		if (this.imgType == BLIT_WORD)
		{
			this.x -= 11;
			this.y -= 7;
		}
		frameCount = 0;
		moveType = (byte) type;
		if (moveType != BLMT_UP)
		{
			if (!isTeam)
				moveType = BLMT_RIGHTJUMP;
			else
				moveType = BLMT_LEFTJUMP;
			totalFrame = (short) offx.length;
		}
		if (this.imgType == BLIT_BIGNUM)
			numberImg = Pool.getImageFromPool("/battle/num08.png", 0);
		else if (this.imgType == BLIT_NUM)
			numberImg = Pool.getImageFromPool("/battle/num07.png", 0);
		else if (this.imgType == BLIT_WORD)
			numberImg = Pool.getImageFromPool("/battle/miss01.png", 0);
		else if (this.imgType == BLIT_blue)
			numberImg = Pool.getImageFromPool("/battle/240btnum05.png", 0);
		visible = true;
	}

	public void paint(Graphics g)
	{
		if (visible)
		{
			short imgx = x, imgy = y;
			if (moveType == BLMT_RIGHTJUMP)
			{
				imgx = (short) (x + offx[frameCount]);
				imgy = (short) (y - offy[frameCount]);
			}
			else if (moveType == BLMT_LEFTJUMP)
			{
				imgx = (short) (x - offx[frameCount]);
				imgy = (short) (y - offy[frameCount]);
			}
			if (numberImg != null)
			{
				if (imgType != BLIT_WORD)
				{
					// The strip is read as 12 equal cells. For positive values, cell 11 is drawn
					// first as a prefix, and the digits shift right by one cell. For example, a
					// width of 120 gives 10-pixel cells; if getNumberLength returns 3, w_allNum is
					// 30, the prefix sits at imgx-20 and the digits start at imgx-10.
					int w_numClip = numberImg.getWidth() / 12;
					int w_allNum = MyTools.getNumberLength(bldNum) * w_numClip;
					int x_left = imgx - w_allNum / 2;
					if (bldNum > 0)
					{
						x_left = imgx - (w_allNum + w_numClip) / 2;
						Tools.drawClipImg(g, numberImg, w_numClip, numberImg.getHeight(), 11, x_left, imgy,
								Graphics.BOTTOM | Graphics.LEFT, 0);
					}
					Tools.drawNumberImage(g, bldNum, x_left + w_numClip, imgy, numberImg, w_numClip,
							numberImg.getHeight(), Graphics.BOTTOM | Graphics.LEFT);
				}
				else
					g.drawImage(numberImg, imgx, imgy, Graphics.BOTTOM | Graphics.HCENTER);
			}
		}
	}

	public void move()
	{
		// Advancing only on even thread steps halves the speed. An upward number rises 2 pixels
		// per step and hides after 10 steps.
		if (SceneCanvas.self.threadStep % 2 == 0)
		{
			frameCount++;
			if (moveType == BLMT_UP)
				y -= moveV;
			if (frameCount >= totalFrame)
			{
				visible = false;
				frameCount = 0;
			}
		}
	}

	public static BloodNumber[] addToBloodNumberArr(BloodNumber[] bloodNumberArr, BloodNumber blood)
	{
		BloodNumber[] tmp = null;
		if (bloodNumberArr == null)
			tmp = new BloodNumber[] { blood };
		else
		{
			tmp = new BloodNumber[bloodNumberArr.length + 1];
			System.arraycopy(bloodNumberArr, 0, tmp, 0, bloodNumberArr.length);
			tmp[tmp.length - 1] = blood;
		}
		return tmp;
	}

	/**
	 * Shifts the elements after index left inside the given array and returns a copy one shorter.
	 * A null or one-element input returns null.
	 */
	public static BloodNumber[] removeOneFromBloodNumberArr(BloodNumber[] bloodNumberArr, int index)
	{
		if (bloodNumberArr != null && bloodNumberArr.length != 1)
		{
			for (int i = index; i < bloodNumberArr.length - 1; i++)
				bloodNumberArr[i] = bloodNumberArr[i + 1];
			BloodNumber[] tmp = new BloodNumber[bloodNumberArr.length - 1];
			System.arraycopy(bloodNumberArr, 0, tmp, 0, bloodNumberArr.length - 1);
			return tmp;
		}
		return null;
	}
	/**
	 * Largest damage magnitude seen on non-team targets; nothing in this class resets it.
	 */
	static int maxBloodNumber;
}
