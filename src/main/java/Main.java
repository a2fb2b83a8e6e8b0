/*
 * Acts as the MIDlet entry point: the constructor loads the resource package and config files,
 * builds the single SceneCanvas and picks its first state. The public methods then switch
 * SceneCanvas.state between logo, sound setup, menu and play, releasing the old screen objects and
 * clearing pools first. One shared Music player in a static field is used by every music method
 * here. The static self lets other classes reach this instance's navigation and music methods.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import org.meteoroid.core.MeteoroidActivity;

public final class Main extends MIDlet {
    static Display disp;
    /**
     * Single shared player: the three-argument playMusic replaces its sound, stopMusic closes and
     * nulls it, and the other music methods do nothing while it is null.
     */
    static Music musicMaster;
    /**
     * Loop count from the last playMusic call that started a file; -1 until one does.
     */
    static int musicloop = -1;
    static boolean pauseAppHideNotify = false;
    static String musicpath;
    static Main self;

    long endGameTime;
    byte loadIndex;
    boolean iscontinueGame;
    boolean isnewGame;

    SceneCanvas sceneCanvas;

    long startGameTime;

    public Main() {
        Main.self = this;
        Main.disp = Display.getDisplay(this);

        // The package must be set up before any config or data file below is read from it.
        Package.setUseCache(true);
        Package.init("/00");
        Config.readPhoneConfig("/data/config.txt");
        Config.allowUseFrameSkip = false;// 是否启用掉贞设置
        VKey.init();
        sceneCanvas = new SceneCanvas();
        // The canvas starts at the virtual-key full-screen size; a positive config screenSize
        // entry overrides it further down.
        sceneCanvas.width = VKey.fullScreenWidth;
        sceneCanvas.height = VKey.fullScreenHeight;

        // config.txt is read again as raw text so single properties can be pulled out with the
        // Tools property helpers.
        String s = Tools.readUTFFile("/data/config.txt");

        Config.touchScreen = Tools.getBooleanProperty(s, "useTouchScreen");
        Config.touchScreen = true;
        GameData.useThumbRgb = Tools.getBooleanProperty(s,
                "useThumbRgb");
        Config.isClearPool = Tools.getBooleanProperty(s, "isClearPool");
        GameData.battleRunTime = Tools.getIntProperty(s, "battleRunTime");

        Config.musicVolumn = 50;
        Key.readKeyConfig("/data/key.txt");
         Config.musicVolumn = (byte) (VKey.maxVolume / 2);
        Config.modelNo = "57";
        GameData.createRmsNames(Config.rmsCount);
        SmsConfig.readConfig();
         // A needCopyRight app property of "1" sets the flag, any other value clears it, and a
         // missing property keeps Config's default.
         String get=
         self.getAppProperty("needCopyRight");
         if(get != null)
         {
         if(get.equals("1"))
         Config.needCopyRight = true;
         else
         Config.needCopyRight = false;
         }
        
         // Net update SMS stays at its default unless the nus property is exactly "0".
         get = self.getAppProperty("nus");
         if (get != null && get.equals("0")) {
         Config.useNetUpdateSms = false;
         }

        // Each dimension is overridden only when positive, so {0, 320} keeps the default width and
        // sets the height to 320; the array is then dropped so it is applied only once.
        if (Config.screenSize != null) {
            if (Config.screenSize[0] > 0) {
                sceneCanvas.width = Config.screenSize[0];
            }
            if (Config.screenSize[1] > 0) {
                sceneCanvas.height = Config.screenSize[1];
            }
            Config.screenSize = null;
        }

        // showLogo only sets the first state (logo, sound setup or menu); the canvas started next
        // is what runs it.
        showLogo();


        sceneCanvas.start();

        if (Config.model != null && (Config.model.equals("K1"))) {
            Tools.FONT_ROW_SPACE += 2;
        }

        QQAndroidPayCenter.init(self, SceneCanvas.self.width, SceneCanvas.self.height, MeteoroidActivity.self);
    }

    public void showSoundSet() {

        SceneCanvas.state = SceneCanvas.STATE_SOUND;
    }

    public void showLogo() {

        // A logo list from either SmsConfig or Config puts the logo screen first; otherwise sound
        // setup is shown when music is allowed, else the menu.
        if (SmsConfig.logos != null || Config.logos != null) {

            sceneCanvas.logo = new Logo();

            SceneCanvas.state = SceneCanvas.STATE_LOGO;
        } else {

            if(Config.allowMusic)
            self.showSoundSet();
            else
            self.showMenu();
        }

    }

    public void showMenu() {
        // State stays NONE while game and logo are released and pools cleared, and becomes MENU
        // only after the new Menu has been started.
        SceneCanvas.state = SceneCanvas.STATE_NONE;
        sceneCanvas.game = null;
        sceneCanvas.logo = null;
        Pool.clearAll();
        // With moreSleep set, a GC request and a 200 ms pause come before the menu allocates its
        // objects.
        if (Config.moreSleep) {
            try {
                System.gc();
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        sceneCanvas.menu = new Menu();
        sceneCanvas.menu.start();
        SceneCanvas.state = SceneCanvas.STATE_MENU;

    }

    public void newGame() {

        sceneCanvas.menu = null;
        SceneCanvas.state = SceneCanvas.STATE_NONE;
        stopMusic();
        Pool.clearAll();
        // An existing Game is reused; only a newly created one reads the global data.
        GameData.updateRmsInfo();
        if (SceneCanvas.self.game == null) {
            SceneCanvas.self.game = new Game();
            GameData.readGlobalData();
        }
        isnewGame = true;
        sceneCanvas.game.start();
        SceneCanvas.state = SceneCanvas.STATE_PLAY;
    }

    public void continueGame() {


        SceneCanvas.state = SceneCanvas.STATE_NONE;
        stopMusic();
        sceneCanvas.menu = null;
        // Unlike newGame, this also clears SystemPan's static images, waits 200 ms before creating
        // a Game, and leaves isnewGame as it is.
        SystemPan.clearStaticImg();
        Pool.clearAll();
        if (SceneCanvas.self.game == null) {
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {

                e.printStackTrace();
            }
            SceneCanvas.self.game = new Game();
            GameData.readGlobalData();
        }
        sceneCanvas.game.start();

        SceneCanvas.state = SceneCanvas.STATE_PLAY;
    }

    @Override
    protected void startApp() throws MIDletStateChangeException {


        if (sceneCanvas != null) {
            // The canvas is made current here only: MicroEmulator answers a second setCurrent of
            // the current canvas with a late hideNotify, which would leave the game paused.
            if (disp.getCurrent() != sceneCanvas)
                disp.setCurrent(sceneCanvas);
            // Restarts the sound that pauseApp stopped; clearing pressedKey drops key input from
            // before the pause.
            playMusic();
            SceneCanvas.self.pressedKey = null;

            sceneCanvas.isPause = false;
        }

    }

    @Override
    protected void pauseApp() {


        if (sceneCanvas != null) {
            // The player is only stopped, not closed, so startApp's playMusic() can restart the
            // same sound.
            pauseMusic();

            sceneCanvas.isPause = true;

        }

    }

    @Override
    protected void destroyApp(boolean arg0) throws MIDletStateChangeException {
        notifyDestroyed();
    }


    public void playMusic(String fileName, int loop, int vol) {

        // Nothing happens when music is off or the name is null or empty. An existing player is
        // stopped, closed and reused, so only one track plays; "bg.mid" is loaded as
        // "/music/bg.mid".
        if (Config.playMusic && fileName != null && !fileName.equals("")) {
            musicpath = fileName;
            String str = "/music/" + fileName;
            if (Main.musicMaster == null) {
                Main.musicMaster = new Music();
            } else {
                musicMaster.stopSound();
                musicMaster.close();
            }
            musicMaster.setSound(str);
            musicMaster.setLoopCount(loop);
            musicMaster.setVolume(vol);
            musicMaster.playSound();
            musicloop = loop;

            Config.musicVolumn = (byte) vol;
        }
    }

    public void stopMusic() {
        if (musicMaster != null) {
            musicMaster.stopSound();
            musicMaster.close();
            musicMaster = null;


        }
    }

    /**
     * Restarts whatever sound the shared player already holds; unlike the three-argument form it
     * loads nothing.
     */
    public void playMusic() {
        if (musicMaster != null)
            musicMaster.playSound();

    }

    public void updateMusicVolume()// 更新音量
    {
        if (musicMaster != null)
            musicMaster.setVolume(Config.musicVolumn);
    }

    public void pauseMusic() {
        if (musicMaster != null)
            musicMaster.stopSound();
    }

    public void stopThread() {

        if (sceneCanvas != null) {
            // After stopping the canvas the caller is blocked for 2000 ms; without a canvas
            // nothing happens.
            sceneCanvas.stop();
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {

                e.printStackTrace();
            }
        }
    }

    public void updateMusicVolume(int i) {
        // The volume is stored as a byte before it is applied, so 200 becomes -56.
        Config.musicVolumn = (byte) i;
        if (musicMaster != null)
            musicMaster.setVolume(Config.musicVolumn);
    }

}
