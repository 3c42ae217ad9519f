/*
 * Shows a sound on/off question over a black screen and blocks in run until the confirm key: -3
 * selects yes, -4 selects no, and -5 stores the choice in MainCanvas.soundEffectsOn and sets
 * GameState.screenState to 2. The constructor places the buttons relative to the canvas centre and
 * then turns the origin into the background's top-left corner, so run can draw the background at
 * it directly.
 */
package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

// 音效提示对话框类，负责显示和处理声音开关
public final class SoundPrompt {
    private MainCanvas canvas;
    private Graphics graphics;
    private long delay; // 刷新延迟
    private boolean done = false; // 对话框是否完成
    private Image background; // 背景图片
    private Sprite[] buttons = new Sprite[2]; // “是/否”按钮精灵
    private short originX; // 对话框X坐标
    private short originY; // 对话框Y坐标
    /**
     * Starts as no, so confirming at once turns sound effects off.
     */
    private boolean yesSelected = false; // 当前是否选中“是”

    // 构造函数，初始化音效提示对话框
    public SoundPrompt(MainCanvas canvas, Graphics graphics) {
        this.canvas = canvas;
        this.graphics = graphics;
        canvas.setFullScreenMode(true); // 启用全屏
        // The origin starts at the canvas centre, for example 88, 110 on a 176x220 canvas.
        originX = (short)(canvas.getWidth() / 2);
        originY = (short)(canvas.getHeight() / 2);
        graphics.setClip(0, 0, canvas.getWidth(), canvas.getHeight());
        delay = 100L;
        try {
            background = Image.createImage("/image/wav_info.png");
            buttons[0] = new Sprite(Image.createImage("/image/yesno_1.png"), 20, 10);
            buttons[1] = new Sprite(Image.createImage("/image/yesno_1.png"), 20, 10);
        } catch (Exception e) {
            System.out.println(e);
            e.printStackTrace();
        }
        // Buttons are placed from the centre before it is shifted: with 20 px frames the first
        // starts 20 px and the second 40 px right of centre, a quarter of the background's height
        // above it.
        buttons[0].setPosition(originX + buttons[0].getWidth(), originY - background.getHeight() / 4);
        buttons[1].setPosition(originX + (buttons[0].getWidth() << 1), originY - background.getHeight() / 4);
        // setFrame indexes these sequences, so frame 1 means image frame 1 for the first button
        // and image frame 3 for the second.
        buttons[0].setFrameSequence(new int[] { 0, 1 });
        buttons[1].setFrameSequence(new int[] { 2, 3 });
        // drawImage anchors at TOP | LEFT, so the origin must be the top-left corner.
        originX -= background.getWidth() / 2;
        originY -= background.getHeight() / 2;
    }

    // 对话框主循环，负责界面刷新和按键处理
    public final void run() {
        while (!done) {
            this.graphics.setColor(0, 0, 0);
            this.graphics.fillRect(0, 0, this.canvas.getWidth(), this.canvas.getHeight());
            this.graphics.drawImage(this.background, this.originX, this.originY, Graphics.TOP | Graphics.LEFT);
            // The two buttons always show opposite frames, and which one is in frame 1 follows
            // yesSelected.
            if (yesSelected) {
                this.buttons[0].setFrame(1);
                this.buttons[1].setFrame(0);
            } else {
                this.buttons[0].setFrame(0);
                this.buttons[1].setFrame(1);
            }
            this.buttons[0].paint(this.graphics);
            this.buttons[1].paint(this.graphics);
            this.canvas.flushGraphics();
            // Keys are read after drawing, so a change appears on the next pass, up to 100 ms
            // later.
            switch (this.canvas.getKeyStates()) {
                case -5:
                    this.done = true;
                    // The images can be dropped here because done is checked before the next draw.
                    this.background = null;
                    this.buttons = null;
                    System.gc();
                    GameState.screenState = 2;
                    // soundEffectsOn mirrors the last choice. "No" is the default.
                    if (this.yesSelected) {
                        this.canvas.soundEffectsOn = true;
                    } else {
                        this.canvas.soundEffectsOn = false;
                    }
                    break;
                case -4:
                    this.yesSelected = false;
                    break;
                case -3:
                    this.yesSelected = true;
                    break;
            }

            try {
                Thread.sleep(this.delay);
            } catch (InterruptedException e) {
            }
        }

    }
}
