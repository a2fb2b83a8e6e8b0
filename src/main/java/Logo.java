import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Shows the logos of sms.txt (with their times in ms and background colours), then those of
 * config.txt, each centred for its time; a key skips the current one. After the last it goes on
 * like Main.showLogo would without logos: the sound question when music is allowed, else the menu.
 */
public final class Logo {
	private String[] paths;
	private short[] times;
	private int[] bgColors;
	private int index;
	private Image img;
	private long startTime;

	public Logo() {
		paths = SmsConfig.logos;
		times = SmsConfig.logoTime;
		bgColors = SmsConfig.logoBgColor;
		if (Config.logos != null) {
			for (int i = 0; i < Config.logos.length; i++) {
				paths = Tools.addToStrArr(paths, Config.logos[i]);
			}
		}
	}

	public void paint(Graphics g) {
		if (paths == null || index >= paths.length) {
			end();
			return;
		}
		if (startTime == 0) {
			img = Pool.getImageFromPool(paths[index], 0);
			startTime = System.currentTimeMillis();
		}
		int w = SceneCanvas.self.getWidth();
		int h = SceneCanvas.self.getHeight();
		// Logos without their own colour or time get black and 1800 ms.
		g.setColor(bgColors != null && index < bgColors.length ? bgColors[index] : 0x000000);
		g.fillRect(0, 0, w, h);
		if (img != null) {
			g.drawImage(img, w / 2, h / 2, Graphics.HCENTER | Graphics.VCENTER);
		}
		int time = times != null && index < times.length ? times[index] : 1800;
		if (System.currentTimeMillis() - startTime > time) {
			next();
		}
	}

	public void keyPressed(int gameAction) {
		next();
	}

	private void next() {
		index++;
		img = null;
		startTime = 0;
	}

	private void end() {
		if (Config.allowMusic) {
			Main.self.showSoundSet();
		} else {
			Main.self.showMenu();
		}
	}
}
