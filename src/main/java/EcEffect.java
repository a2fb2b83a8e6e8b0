import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 消失特效：精灵当前的画面逐渐变淡消失（战斗中死去的怪物、场景中离开的Boss）。
 * The frame is copied when the effect starts, since the sprite itself is hidden or removed by
 * then. In battle it stands at the battle position, in a scene at the map position.
 */
public class EcEffect
{
	private static final byte STEPS = 16;
	// Colour behind the copied frame, made transparent afterwards.
	private static final int KEY = 0xff00ff;
	boolean visible;
	private short x, y;
	private int w, h;
	private int[] rgb;
	private Image img;
	private byte step;

	public EcEffect(MySprite sprite, boolean inBattle)
	{
		visible = true;
		int ax = (inBattle ? sprite.bxPosition : sprite.xPosition) + sprite.xoff;
		int ay = (inBattle ? sprite.byPosition : sprite.yPosition) + sprite.yoff;
		Animate ani = inBattle ? sprite.battleani : sprite.ani;
		Image buf = null;
		if (ani != null && ani.av != null && ani.av.getMaxSize() != null)
		{
			// A fixed opponent (id 25) is drawn mirrored in battle, as MySprite.paint does.
			boolean mirror = inBattle && sprite.id == 25 || ani.hMirror;
			short[] size = ani.av.getMaxSize();
			int sx = mirror ? -(size[0] + size[2]) : size[0];
			w = size[2];
			h = size[3];
			if (w > 0 && h > 0)
			{
				buf = Image.createImage(w, h);
				Graphics g = buf.getGraphics();
				g.setColor(KEY);
				g.fillRect(0, 0, w, h);
				ani.av.paint(g, ani.getActID(), ani.getFrame(), -sx, -size[1], mirror);
			}
			x = (short) (ax + sx);
			y = (short) (ay + size[1]);
		}
		else if (sprite.type == 0 && sprite.roleImg != null)
		{
			// An image sprite stands on its bottom centre.
			w = sprite.roleImg.getWidth();
			h = sprite.roleImg.getHeight();
			buf = Image.createImage(w, h);
			Graphics g = buf.getGraphics();
			g.setColor(KEY);
			g.fillRect(0, 0, w, h);
			g.drawImage(sprite.roleImg, 0, 0, Graphics.TOP | Graphics.LEFT);
			x = (short) (ax - w / 2);
			y = (short) (ay - h);
		}
		if (buf != null)
		{
			rgb = new int[w * h];
			buf.getRGB(rgb, 0, w, 0, 0, w, h);
			for (int i = 0; i < rgb.length; i++)
			{
				if ((rgb[i] & 0xffffff) == KEY)
					rgb[i] = 0;
			}
			img = Image.createRGBImage(rgb, w, h, true);
		}
	}

	public void paint(Graphics g)
	{
		if (visible && img != null)
			g.drawImage(img, x, y, Graphics.TOP | Graphics.LEFT);
	}

	/** Every second thread step the copy fades by 1/16; after 16 steps the effect ends. */
	public void move()
	{
		if (SceneCanvas.self.threadStep % 2 == 0)
		{
			step++;
			if (step >= STEPS)
				visible = false;
			else if (rgb != null)
			{
				int[] faded = new int[rgb.length];
				for (int i = 0; i < rgb.length; i++)
				{
					int alpha = (rgb[i] >>> 24) * (STEPS - step) / STEPS;
					faded[i] = (alpha << 24) | (rgb[i] & 0xffffff);
				}
				img = Image.createRGBImage(faded, w, h, true);
			}
		}
	}
}
