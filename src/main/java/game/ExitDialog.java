/*
 * Loads the images for an exit confirmation, one prompt sprite and two button sprites, and holds
 * the dialog's state; MenuController reads and writes done and selection, positions the sprites
 * and paints them.
 */
package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

// 退出对话框类，负责显示和处理退出确认
public final class ExitDialog {
    // 各种绘图和状态对象
    MainCanvas canvas;
    Graphics graphics;
    boolean done = false; // 对话框是否完成
    Sprite leaveSprite; // 退出提示精灵
    Sprite yesSprite;   // “是”按钮精灵
    Sprite noSprite;    // “否”按钮精灵
    /**
     * MenuController clamps this to 0..1 and exits the MIDlet when 1 is confirmed.
     */
    byte selection = 1; // 当前选项，1为退出，0为取消
    
    // 构造函数，初始化退出对话框
    public ExitDialog(MainCanvas canvas, Graphics graphics) {
        this.canvas = canvas;
        this.graphics = graphics;
        canvas.setFullScreenMode(true); // 启用全屏
        
        String ext = ".png"; // 图片扩展名
        String path = "/image/"; // 资源路径
        
        try {
            // 加载退出提示图片
            Image i = Image.createImage(path + "leave" + ext);
            leaveSprite = new Sprite(i, i.getWidth(), i.getHeight());
            // 加载“是/否”按钮图片
            i = Image.createImage(path + "yesno_2" + ext);
            // Both buttons cut one image into frames of half its width and height, giving frames 0
            // to 3 on a 2x2 sheet.
            yesSprite = new Sprite(i, i.getWidth() / 2, i.getHeight() / 2);
            noSprite = new Sprite(i, i.getWidth() / 2, i.getHeight() / 2);
        } catch (Exception e) {
            System.out.println("Loading Fail"); // 加载失败
            return;
        }
    }
}
