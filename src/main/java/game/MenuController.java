/*
 * Runs an in-game menu drawn over the screen that opened it. runLoop repaints that screen every 70
 * ms, overlays an effect sprite whose layer first plays an intro and then shows the highlighted
 * item, and calls handleKeys each frame. handleKeys moves a wrapping selection over five items
 * and, on confirm, runs the volume, credits or exit screens in place on this thread, switches
 * GameState.screenState and the screens' static finish flags, or opens a URL. Setting finished
 * stops runLoop, and handleKeys also returns a result code.
 */
package game;

import javax.microedition.lcdui.Graphics;

import unnamed.Sprite2;
import unnamed.SoundPlayer;

// 菜单控制器类，负责处理主菜单的逻辑和界面
public final class MenuController {
    private MainCanvas canvas; // 主画布对象
    private Graphics graphics; // 绘图对象
    /**
     * Only the field matching the parent's type is set. runLoop paints through the one for the
     * current state (4 hand game, 5 photo draw, 6 album), so that one must be non-null.
     */
    private GameScreen2 albumScreen;
    private GameScreen photoScreen;
    private GameScreen3 handGameScreen;

    /**
     * Stops runLoop once true; every confirmed item except the URL sets it, and so does the end of
     * a left soft key hold.
     */
    private boolean finished = false; // 菜单是否结束
    /**
     * True for the first 700 ms of runLoop, while frameSeqA plays.
     */
    private boolean firstRun = true; // 是否处于开场动画阶段
    /**
     * Once set it stays set and switches drawing to effectSpriteB.
     */
    private boolean holdActive = false; // 是否按下了左软键
    private boolean navigated = false; // 是否已导航到某个菜单项
    private boolean softHeld = false; // 左软键按下后是否等待结束菜单
    /**
     * pressTime marks the left soft key press; runLoop finishes 400 ms after it.
     */
    private long startTime, now, pressTime; // 计时相关变量
    public int offsetX = 0, offsetY = 0; // 传给各界面绘制的坐标参数
    private int tick = 0; // 未使用
    private int baseY = MainCanvas.screenHeight - 20; // 动画基准高度
    private int selectedIndex = 0; // 当前选中菜单项
    /**
     * Kept across calls, so handleKeys returns the previous value when no key matched.
     */
    private byte result = 0; // 菜单操作结果

    /**
     * Ends with layer 11 three times, the same layer runLoop shows for item 0 afterwards.
     */
    private int[] frameSeqA = {4, 5, 6, 7, 8, 9, 10, 11, 11, 11}; // 动画帧序列A
    private int[] frameSeqB = {18, 19, 20, 21, 22, 23, 24, 25};   // 动画帧序列B
    private int unusedCounter = 0; // 未使用的计数器

    /**
     * Values of selectedIndex, which runs 0..4. Index 0 is handled separately by starting a
     * VolumeScreen.
     */
    private int optionAlbum = 1, optionUrl = 3, optionCredits = 2, optionExit = 4; // 菜单项编号

    /**
     * Either player may be null; handleKeys chooses the volume screen variant from which ones are
     * present.
     */
    private SoundPlayer bgmPlayer;
    private SoundPlayer sfxPlayer;

    private Sprite2 effectSprite; // 主动画精灵
    /**
     * A second instance, so frameSeqB and the layer choices on one sprite leave the other's state
     * alone.
     */
    private Sprite2 effectSpriteB; // 辅助动画精灵

    // 构造函数，初始化菜单控制器
    public MenuController(MainCanvas canvas, Graphics graphics, SoundPlayer bgmPlayer, SoundPlayer sfxPlayer, Object parent) {
        if (parent instanceof GameScreen2) albumScreen = (GameScreen2) parent;
        if (parent instanceof GameScreen3) handGameScreen = (GameScreen3) parent;
        if (parent instanceof GameScreen) photoScreen = (GameScreen) parent;
        this.canvas = canvas;
        this.graphics = graphics;
        this.bgmPlayer = bgmPlayer;
        this.sfxPlayer = sfxPlayer;
        try {
            // 加载动画资源
            effectSprite = Sprite2.load("effect_001", "/newsprite/");
            effectSpriteB = Sprite2.load("effect_001", "/newsprite/");
        } catch (Exception e) {}
        // Both sprites start at x 0 and baseY - 130, which is y 70 on the default 220 px screen.
        effectSprite.setPosition(0, baseY - 130);
        effectSpriteB.setPosition(0, baseY - 130);
    }

    // 处理按键输入
    public final byte handleKeys() {
        // Keys are taken only in screen states 3 to 6; elsewhere nothing is polled and the
        // previous result comes back.
        if (GameState.screenState == 3 || GameState.screenState == 4 || GameState.screenState == 5 || GameState.screenState == 6) {
            switch (canvas.getKeyStates()) {
                case -6: // 左软键按下
                    // holdActive starts the frameSeqB animation in runLoop, and softHeld makes
                    // runLoop finish the menu 400 ms after pressTime.
                    holdActive = true;
                    pressTime = System.currentTimeMillis();
                    softHeld = true;
                    // A press after the menu has finished resets result to 0.
                    if (finished) result = 0;
                    break;
                case 53: // 数字5
                case -5: // 确认/菜单选择
                    if (selectedIndex == 0) {
                        finished = true;
                        // Both are built, but at most one is started. The two-player version starts
                        // when both players exist, the one-player version when only bgmPlayer
                        // does, and neither when bgmPlayer is null.
                        VolumeScreen twoPlayerVolume = new VolumeScreen(canvas, this.graphics, bgmPlayer, sfxPlayer);
                        VolumeScreen onePlayerVolume = new VolumeScreen(canvas, this.graphics, bgmPlayer);
                        if (bgmPlayer != null && sfxPlayer != null) twoPlayerVolume.runLoop();
                        if (bgmPlayer != null && sfxPlayer == null) onePlayerVolume.runLoop();
                        // runLoop is called directly on this thread, so result is set only after
                        // the volume screen returns.
                        result = 0;
                        break;
                    } else if (selectedIndex == optionAlbum) {
                        finished = true;
                        result = 1;
                        // Each state branch clears all but one finish flag: state 3 raises
                        // OptionStore.done, state 5 GameScreen.finished and state 4
                        // GameScreen3.finished, while GameScreen2.Finish is cleared in all three.
                        if (GameState.screenState == 3) {
                            GameScreen2.Finish = false;
                            GameScreen3.finished = false;
                            GameScreen.finished = false;
                            OptionStore.done = true;
                            result = 1;
                        }
                        if (GameState.screenState == 5) {
                            GameScreen2.Finish = false;
                            GameScreen3.finished = false;
                            GameScreen.finished = true;
                            OptionStore.done = false;
                        }
                        if (GameState.screenState == 4) {
                            GameScreen2.Finish = false;
                            GameScreen3.finished = true;
                            GameScreen.finished = false;
                            OptionStore.done = false;
                        }
                        // Whatever the state was, the menu leaves it at 6; from state 6 itself no
                        // finish flag is changed.
                        GameState.screenState = 6;
                        result = 1;
                        System.gc();
                        break;
                    } else if (selectedIndex == optionUrl) {
                        try {
                            // The platform is asked to open the URL and the MIDlet is then
                            // destroyed; an exception is printed and the method still returns 1.
                            Midlet.instance.platformRequest("http://www.game-portal.example");
                            Midlet.instance.destroyApp(true);
                            Midlet.instance.notifyDestroyed();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        result = 1;
                        break;
                    } else if (selectedIndex == optionCredits) {
                        finished = true;
                        // The credits screen gets the current offsets and whichever parent field
                        // is set, starting at photo 0; run() is called directly, so result 1 is
                        // set only after it returns.
                        CreditsScreen creditsScreen = new CreditsScreen(canvas, graphics);
                        creditsScreen.offsetY = offsetY;
                        creditsScreen.offsetX = offsetX;
                        creditsScreen.photoIndex = 0;
                        creditsScreen.handGameScreen = handGameScreen;
                        creditsScreen.albumScreen = albumScreen;
                        creditsScreen.photoScreen = photoScreen;
                        creditsScreen.run();
                        result = 1;
                        break;
                    } else if (selectedIndex == optionExit) {
                        finished = true;
                        ExitDialog dlg = new ExitDialog(canvas, this.graphics);
                        // The dialog loop runs here and polls every 150 ms; done is set only by
                        // confirming selection 0, while confirming selection 1 calls
                        // notifyDestroyed instead.
                        while (!dlg.done) {
                            switch (dlg.canvas.getKeyStates()) {
                                case -5:
                                case 53: // 确认
                                    if (dlg.selection == 1) Midlet.instance.notifyDestroyed();
                                    if (dlg.selection == 0) dlg.done = true;
                                    break;
                                case -4:
                                case 54: // 右
                                    // Selection is clamped to 0..1 rather than wrapped: 54 and -4
                                    // step toward 0, 52 and -3 toward 1.
                                    dlg.selection--;
                                    if (dlg.selection < 0) dlg.selection = 0;
                                    break;
                                case -3:
                                case 52: // 左
                                    dlg.selection++;
                                    if (dlg.selection > 1) dlg.selection = 1;
                                    break;
                            }
                            Graphics g = dlg.graphics;
                            // The prompt is centred and moved 30 px down; a 100x60 image on a
                            // 176x220 canvas lands at 38, 110.
                            dlg.leaveSprite.setPosition((dlg.canvas.getWidth() - dlg.leaveSprite.getWidth()) / 2,
                                    (dlg.canvas.getHeight() - dlg.leaveSprite.getHeight()) / 2 + 30);
                            dlg.leaveSprite.paint(g);
                            // With button frames w wide and h high, yes sits 1.5w and no 3w right
                            // of the prompt's left edge, both 2.5h above its bottom; w 20 puts
                            // them at +30 and +60.
                            dlg.yesSprite.setPosition(dlg.leaveSprite.getX() + dlg.yesSprite.getWidth() + dlg.yesSprite.getWidth() / 2,
                                    dlg.leaveSprite.getY() + dlg.leaveSprite.getHeight() - (dlg.yesSprite.getHeight() << 1) - dlg.yesSprite.getHeight() / 2);
                            dlg.noSprite.setPosition(dlg.leaveSprite.getX() + dlg.yesSprite.getWidth() * 3,
                                    dlg.leaveSprite.getY() + dlg.leaveSprite.getHeight() - (dlg.yesSprite.getHeight() << 1) - dlg.yesSprite.getHeight() / 2);
                            // Selection 0 paints yes in frame 1 and no in frame 2; selection 1
                            // paints no in frame 3 and yes in frame 0.
                            switch (dlg.selection) {
                                case 0:
                                    dlg.yesSprite.setFrame(1);
                                    dlg.yesSprite.paint(g);
                                    dlg.noSprite.setFrame(2);
                                    dlg.noSprite.paint(g);
                                    break;
                                case 1:
                                    dlg.noSprite.setFrame(3);
                                    dlg.noSprite.paint(g);
                                    dlg.yesSprite.setFrame(0);
                                    dlg.yesSprite.paint(g);
                                    break;
                            }
                            dlg.canvas.flushGraphics();
                            try {
                                Thread.sleep(150L);
                            } catch (Exception e) {}
                        }
                        System.gc();
                        // finished was set on entry, so after a cancelled exit runLoop still stops
                        // and 0 is returned.
                        result = 0;
                    }
                    break;
                case 50: // 上
                case -1:
                    navigated = true;
                    // Up from 0 wraps to 4 and down from 4 wraps to 0, keeping selectedIndex
                    // within the five items.
                    if (--selectedIndex < 0) selectedIndex = 4;
                    break;
                case 56: // 下
                case -2:
                    navigated = true;
                    if (++selectedIndex > 4) selectedIndex = 0;
                    break;
            }
        }
        return result;
    }

    // 菜单主循环，负责界面刷新和动画
    public final void runLoop() {
        startTime = System.currentTimeMillis();
        while (!finished) {
            now = System.currentTimeMillis();
            if (now - startTime > 700L) firstRun = false;
            // After a left soft key press, the next frame past 400 ms drops both sprites and ends
            // the loop.
            if (softHeld) {
                now = System.currentTimeMillis();
                if (now - pressTime > 400L) {
                    effectSprite = null;
                    effectSpriteB = null;
                    finished = true;
                    System.gc();
                }
            }
            try {
                // Keys are handled before painting, so a choice made this frame skips the
                // underlying screen's paint through the !finished checks.
                handleKeys();
                Graphics g = graphics;
                // Only the screen for the current state is painted, through the field the
                // constructor set for that parent type.
                if ((GameState.screenState == 4) & !finished) handGameScreen.paintScene(g);
                if ((GameState.screenState == 6) & !finished) albumScreen.paintScene(g, 0, offsetX, offsetY);
                if ((GameState.screenState == 5) & !finished) photoScreen.paintScene(g, offsetX, offsetY);
                if (firstRun) {
                    effectSprite.layerOrder = frameSeqA;
                    effectSprite.nextLayer();
                    effectSprite.paint(g);
                }
                // After the intro, layer 11 is shown until the first navigation; from then the
                // switch below picks layer 11 + selectedIndex, so index 3 gives 14.
                if ((now - startTime > 700L) & (!firstRun) & (!navigated)) {
                    effectSprite.currentLayer = 11; // 默认选中第一个
                    effectSprite.paint(g);
                }
                if (navigated) {
                    switch (selectedIndex) {
                        case 0: // 默认选中第一个
                            effectSprite.currentLayer = 11;
                            break;
                        case 1:
                            effectSprite.currentLayer = 12;
                            break;
                        case 2:
                            effectSprite.currentLayer = 13;
                            break;
                        case 3:
                            effectSprite.currentLayer = 14;
                            break;
                        case 4:
                            effectSprite.currentLayer = 15;
                            break;
                    }
                    effectSprite.paint(g);
                }
                // The hold animation hides the main sprite through visible and plays frameSeqB on
                // the second sprite.
                if (holdActive) {
                    effectSprite.visible = false;
                    effectSpriteB.layerOrder = frameSeqB;
                    effectSpriteB.nextLayer();
                    effectSpriteB.paint(g);
                }
                if (GameState.screenState == 4) {
                    // In state 4 a black strip at fixed coordinates, y 297, 23 high and 240 wide,
                    // is painted regardless of screenWidth and screenHeight.
                    g.setColor(0, 0, 0);
                    g.fillRect(0, 297, 240, 23);
                }
                
                canvas.flushGraphics();
                // About 14 frames a second; an exception anywhere in a frame is swallowed and the
                // loop goes on.
                Thread.sleep(70L);
            } catch (Exception e) {}
        }
    }
}
