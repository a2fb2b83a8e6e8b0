import javax.microedition.lcdui.Graphics;

/**
 * 头顶表情层：场景中角色头上的表情（Emotion）。
 * Holds Emotions only, with no null slots (Game and Emotion cast every entry); null when empty.
 * Positions are map pixels, drawn at (px - viewX + x, py - viewY + y).
 */
public class MyLayerManager
{
	MyLayer[] layers;
	private int viewX, viewY;

	/** Shows an emotion (new Emotion(owner, ani)); it marks itself deleted when played. */
	public void addLayer(MyLayer layer)
	{
		layers = MyTools.addToMyLayerArr(layers, layer);
	}

	/** The map position at the screen's top-left; emotions are never culled, so no size. */
	public void setViewWindow(int x, int y, int w, int h)
	{
		viewX = x;
		viewY = y;
	}

	public void paint(Graphics g, int x, int y)
	{
		g.translate(x - viewX, y - viewY);
		for (int i = 0; layers != null && i < layers.length; i++)
			layers[i].paint(g);
		g.translate(-(x - viewX), -(y - viewY));
	}

	/** Drops the layers marked deleted. */
	public void clearDeleted()
	{
		MyLayer[] tmp = null;
		for (int i = 0; layers != null && i < layers.length; i++)
		{
			if (!layers[i].deleted)
				tmp = MyTools.addToMyLayerArr(tmp, layers[i]);
		}
		layers = tmp;
	}
}
