/*
 * A Graphics double for tests. Its overridden calls go to a 240 by 320 image of its own, so a
 * screen can be drawn without the canvas, and the text of every drawString is appended to strings.
 * Setting fail makes the next fillRect throw, to test how a screen's exception is handled.
 */
package game;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** A Graphics that draws on an image of its own and keeps the strings drawn; fail makes its next fillRect throw. */
class Recorder extends Graphics {
    final Graphics real = Image.createImage(240, 320).getGraphics();
    final StringBuffer strings = new StringBuffer();
    boolean fail;

    public void setColor(int rgb) {
        real.setColor(rgb);
    }

    public void setColor(int red, int green, int blue) {
        real.setColor(red, green, blue);
    }

    public void fillRect(int x, int y, int width, int height) {
        if (fail) {
            // Cleared before the throw, so only one fillRect fails and later drawing works.
            fail = false;
            throw new IllegalStateException("broken screen");
        }
        real.fillRect(x, y, width, height);
    }

    public void drawImage(Image image, int x, int y, int anchor) {
        real.drawImage(image, x, y, anchor);
    }

    public void drawString(String text, int x, int y, int anchor) {
        // Each string ends with a newline, so a test can match several strings in order with
        // startsWith.
        strings.append(text).append('\n');
        real.drawString(text, x, y, anchor);
    }

    public Font getFont() {
        return real.getFont();
    }
}
