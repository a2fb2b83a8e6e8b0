import javax.microedition.lcdui.Graphics;

/**
 * Runs a load on its own thread while the screen shows the progress bar. Its owner (Menu, Game
 * or Battle) creates it, puts itself in its loading state and calls start(); start() finds the
 * owner by that state and the thread runs the owner's loading(). A type-1 Loading instead saves
 * the game to rmsIndex and then clears the system panel's loading, which unblocks its keys.
 */
public final class Loading implements Runnable {
	/** 0 to 100, written by the owner as it loads. */
	int loadingPercent;
	/** 0 runs the owner's loading(), 1 saves. */
	byte type;
	byte rmsIndex;

	private Battle battle;
	private Game game;
	private Menu menu;

	public void start() {
		if (type != 1) {
			SceneCanvas sc = SceneCanvas.self;
			// The owner has just set its loading state; a battle is checked first because it
			// runs inside a game that is playing.
			if (sc.game != null && sc.game.battle != null && sc.game.battle.loading == this) {
				battle = sc.game.battle;
			} else if (sc.game != null && sc.game.state == Game.STATE_LOADING) {
				game = sc.game;
			} else if (sc.menu != null && sc.menu.state == 1) { // Menu's STATE_LOADING
				menu = sc.menu;
			}
		}
		new Thread(this).start();
	}

	public void run() {
		if (type == 1) {
			GameData.save(rmsIndex);
			SceneCanvas.self.game.systemPan.loading = null;
		} else if (battle != null) {
			battle.loading();
		} else if (game != null) {
			game.loading();
		} else if (menu != null) {
			menu.loading();
		}
	}

	/** Covers the whole screen, also when the caller's Graphics is translated (Menu). */
	public void drawLoading(Graphics g) {
		int tx = g.getTranslateX();
		int ty = g.getTranslateY();
		g.translate(-tx, -ty);
		int w = SceneCanvas.self.getWidth();
		int h = SceneCanvas.self.getHeight();
		g.setColor(0x000000);
		g.fillRect(0, 0, w, h);
		int barW = w / 2;
		int barX = (w - barW) / 2;
		int barY = h / 2;
		g.setColor(0xffffff);
		g.drawString("加载中 " + loadingPercent + "%", w / 2, barY - 4,
				Graphics.HCENTER | Graphics.BOTTOM);
		g.drawRect(barX, barY, barW, 8);
		g.fillRect(barX + 2, barY + 2, (barW - 3) * loadingPercent / 100, 5);
		g.translate(tx, ty);
	}
}
