import javax.microedition.lcdui.Graphics;

/**
 * Chapter screen (Game state 4): the chapter's title and its text page by page. Confirm on the
 * last page moves play to the chapter's scene.
 */
public final class Chapter {
	private String title;
	private ColorfulText text;
	/** Scene number and its 1-based entry position. */
	private short[] scene;

	/**
	 * chapter.txt holds one block per chapter, "chapter<num>:" to "chapter<num>End", with
	 * title=<title>, scene=<scene number>,<entry position> and text=<text, "|" breaks a row>.
	 * Returns false when the file has no block for num.
	 */
	public boolean readFromFile(String path, int num) {
		String block = Tools.getSubString(Tools.readUTFFile(path), "chapter" + num + ":", "chapter" + num + "End");
		if (block == null)
			return false;
		title = Tools.getStrProperty(block, "title");
		scene = Tools.getShortArrProperty(block, "scene");
		text = new ColorfulText();
		text.setPosotion(20, 20 + Tools.FONT_ROW_SPACE * 2);
		text.setSize(SceneCanvas.self.width - 40, SceneCanvas.self.height - text.y - Tools.FONT_ROW_SPACE * 2);
		text.addText(Tools.getStrProperty(block, "text"), "|", 0xffffff);
		text.setTextPageCount();
		return true;
	}

	public void paint(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, SceneCanvas.self.width, SceneCanvas.self.height);
		Tools.drawFontWithShadow(g, title, SceneCanvas.self.width / 2, 20, 0xffe25c, 0xee7217,
				Graphics.HCENTER | Graphics.TOP);
		text.drawTextByPage(g, 2);
		Tools.drawFontWithShadow(g, "触摸确认图标继续", SceneCanvas.self.width / 2,
				SceneCanvas.self.height - 5, 0xffe25c, 0xee7217, Graphics.HCENTER | Graphics.BOTTOM);
	}

	/** Up and down turn pages; confirm turns to the next page, and on the last one leaves. */
	public void keyPressed(int keyCode) {
		if (keyCode == 8 || keyCode == Key.LEFT_SOFT) {
			if (!text.isLastPage()) {
				text.upDownByPage(6);
			} else {
				// Game.loadRes keeps the scene a chapter chose; changeScene fades out and restarts
				// the game in it.
				SceneCanvas.self.game.isChapterChangeSence = true;
				SceneCanvas.self.game.changeScene(scene[0], (byte) scene[1]);
			}
		} else {
			text.upDownByPage(keyCode);
		}
	}
}
