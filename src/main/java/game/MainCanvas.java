/*
 * Serves as the game's full-screen canvas: it takes the display, reads an optional "/set" resource
 * for key mode, screen size, two label lists and a gradient, then starts the GameState. Key events
 * only store the latest code, and getKeyStates hands that code out once, translated by keyMode, so
 * callers poll input rather than receive it. A static level is kept in steps of 20.
 */
package game;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

// 游戏主画布类，负责按键处理和屏幕配置
public final class MainCanvas extends GameCanvas {
    private static Display display; // 设备显示屏
    public boolean soundEffectsOn; // 音效提示中是否选中“是”
    private Graphics graphics; // 绘图对象
    /**
     * Written by keyPressed and keyRepeated and cleared by getKeyStates, so only the newest key
     * since the last poll survives: two presses between polls yield only the second.
     */
    private int pendingKey; // 当前按键
    /**
     * Holds the step, 0 to 5, not the level itself; getLevel multiplies it back.
     */
    private static int level = 0; // 等级，每20为一档
    /**
     * Set from the "/set" resource; values 0 to 4 select a translation table in getKeyStates, and
     * any other value leaves key codes untouched.
     */
    private int keyMode = 0; // 按键模式
    /**
     * Static and overwritten by loadScreenConfig; MenuController, for one, derives its baseY from
     * screenHeight when it is constructed.
     */
    public static int screenWidth = 176, screenHeight = 220; // 屏幕分辨率
    public String[] labelsA = {"DEFAULT"}; // 标签A
    public String[] labelsB = {"DEFAULT"}; // 标签B
    public int startRed = 162, startGreen = 71, startBlue = 16, endRed = 29, endGreen = 14, endBlue = 6; // 制作人员背景渐变的起止颜色
    /**
     * Counts calls to getKeyStates; the result depends only on whether it is still 0.
     */
    private int idleTicks = 0; // 空闲计数器

    // 构造函数，初始化主画布
    public MainCanvas(Display display) {
        // Passing false keeps key events enabled, so keyPressed and keyRepeated receive them.
        super(false);
        MainCanvas.display = display;
        MainCanvas.display.setCurrent(this); // 设置当前显示屏为主画布
        this.setFullScreenMode(true); // 启用全屏模式
        graphics = this.getGraphics(); // 获取绘图对象
        // The config is read before GameState is created, so the static sizes and labels already
        // hold the resource values when that object is built.
        loadScreenConfig(); // 加载屏幕配置
        new GameState(this, graphics).startThread(); // 启动游戏状态
    }

    // 加载屏幕配置，读取资源文件
    private void loadScreenConfig() {
        int i;
        InputStream inputStream;
        // With no resource every field keeps its default.
        if ((inputStream = this.getClass().getResourceAsStream("/set")) != null) {
            DataInputStream dataInputStream = new DataInputStream(inputStream);
            // Values are read strictly in file order: a boolean, keyMode, width, height, then a
            // count and that many UTF strings for labelsA, the same for labelsB, then the six colour
            // ints. Reordering either side shifts every later value.
            try {
                dataInputStream.readBoolean(); // 读取布尔值（未使用）
                keyMode = dataInputStream.readInt(); // 读取按键模式
                screenWidth = dataInputStream.readInt(); // 读取屏幕宽度
                screenHeight = dataInputStream.readInt(); // 读取屏幕高度
                i = dataInputStream.readInt(); // 读取标签A长度
                labelsA = new String[i];
                for (int j = 0; j < labelsA.length; j++) {
                    labelsA[j] = dataInputStream.readUTF(); // 读取标签A内容
                }
                i = dataInputStream.readInt(); // 读取标签B长度
                labelsB = new String[i];
                for (int j = 0; j < labelsB.length; j++) {
                    labelsB[j] = dataInputStream.readUTF(); // 读取标签B内容
                }
                // 读取渐变颜色
                startRed = dataInputStream.readInt();
                startGreen = dataInputStream.readInt();
                startBlue = dataInputStream.readInt();
                endRed = dataInputStream.readInt();
                endGreen = dataInputStream.readInt();
                endBlue = dataInputStream.readInt();
                inputStream.close();
                dataInputStream.close();
            } catch (IOException e) {
                System.err.println("read screen size error!!"); // 读取屏幕配置错误
                e.printStackTrace();
            }
        }
    }

    // 获取按键状态
    public final synchronized int getKeyStates() {
        // Reading and clearing happen in one synchronized step, so each key stored by keyPressed
        // is returned by exactly one poll.
        int key = pendingKey;
        pendingKey = 0; // 清空按键状态
        // remap is false on the first call, while idleTicks is still 0, and that call returns the
        // raw code; later calls go through the tables.
        boolean remap = idleTicks++ > 0;
        if (remap) {
            if (pendingKey != 0) {
                idleTicks = 0; // 重置空闲计数器
            }
        }
        if (remap) {
            // Each table maps incoming codes onto the codes the game handles; with keyMode 1 a raw
            // -5 comes back as -4 and -6 as -2, and with keyMode 3 the codes -6 and -7 swap. A
            // code a table does not list falls through to the next switch.
            if (keyMode == 0) {
                switch (key) {
                    case -7:
                        return -7;
                    case -6:
                        return -6;
                    case -5:
                        return -5;
                    case -4:
                        return -4;
                    case -3:
                        return -3;
                    case -2:
                        return -2;
                    case -1:
                        return -1;
                }
            } else if (keyMode == 1) {
                switch (key) {
                    case -22:
                        return -7;
                    case -21:
                        return -6;
                    case -20:
                        return -5;
                    case -6:
                        return -2;
                    case -5:
                        return -4;
                    case -2:
                        return -3;
                    case -1:
                        return -1;
                }
            } else if (keyMode == 2) {
                switch (key) {
                    case -22:
                        return -7;
                    case -21:
                        return -6;
                    case -5:
                        return -5;
                    case -4:
                        return -4;
                    case -3:
                        return -3;
                    case -2:
                        return -2;
                    case -1:
                        return -1;
                }
            } else if (keyMode == 3) {
                switch (key) {
                    case -7:
                        return -6;
                    case -6:
                        return -7;
                    case -5:
                        return -5;
                    case -4:
                        return -4;
                    case -3:
                        return -3;
                    case -2:
                        return -2;
                    case -1:
                        return -1;
                }
            } else if (keyMode == 4) {
                switch (key) {
                    case -11:
                        return -7;
                    case -10:
                        return -6;
                    case -5:
                        return -5;
                    case -4:
                        return -4;
                    case -3:
                        return -3;
                    case -2:
                        return -2;
                    case -1:
                        return -1;
                }
            }
            // KEY_NUM0 to KEY_NUM9, KEY_STAR and KEY_POUND come back unchanged, as does any other
            // code through the final return, so only the negative codes listed in the tables are
            // ever altered.
            switch (key) {
                case 35:
                    return 35;
                case 42:
                    return 42;
                case 48:
                    return 48;
                case 49:
                    return 49;
                case 50:
                    return 50;
                case 51:
                    return 51;
                case 52:
                    return 52;
                case 53:
                    return 53;
                case 54:
                    return 54;
                case 55:
                    return 55;
                case 56:
                    return 56;
                case 57:
                    return 57;
            }
        }
        return key; // 返回当前按键
    }

    // 按键按下事件
    protected final synchronized void keyPressed(int key) {
        // Overwrites any key not yet polled.
        pendingKey = key; // 保存当前按键
    }

    // 按键重复事件
    protected final synchronized void keyRepeated(int key) {
        // Repeats of a held key refill pendingKey, so polling keeps seeing the key while it is
        // held.
        pendingKey = key; // 保存当前按键
    }

    // 设置等级，取值0到100
    public static boolean setLevel(int i) {
        // Out-of-range input returns false and leaves the stored step unchanged.
        if (i > 100 || i < 0) {
            return false;
        }
        // Integer division drops the remainder: setLevel(57) stores 2, so getLevel later returns
        // 40, and setLevel(100) stores 5.
        level = i / 20;
        return true;
    }

    // 获取当前等级
    public static int getLevel() {
        return level * 20;
    }
}
