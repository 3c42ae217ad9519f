/*
 * Shows a credits roll in which text lines rise one pixel per frame over a gradient image built
 * once in the constructor, with the app version inserted as the third line. run loops with no exit
 * condition. On each pass, if the key state equals one of the listed codes, it repaints the game,
 * album or photo screen that GameState.screenState selects. It then draws the credits over the
 * whole screen and sleeps frameDelay milliseconds. The beneath-screens and offsets are public
 * fields the caller sets before run.
 */
package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class CreditsScreen {

    private MainCanvas canvas;

    private Graphics graphics;

    private Image backgroundImage;

    /**
     * Upward scroll in pixels, starting at half the screen height and growing by one per rendered
     * frame. A line in slot k sits at canvas height + k * font height - scrollY, so on a 320 pixel
     * screen with a 16 pixel font, slot 0 starts at y 160 and slot 1 at 176.
     */
    private short scrollY;

    private long frameDelay;

    /**
     * Passed unchanged, with offsetY and photoIndex, to the album or photo screen's paintScene.
     */
    public int offsetX = 0;

    public int photoIndex;

    
    

	public int offsetY = 0;

    // the screen that opened the menu, drawn beneath on a key
    public GameScreen3 handGameScreen;
    public GameScreen2 albumScreen;
    public GameScreen photoScreen;
    
    /**
     * Starts at 1 and is only ever decremented from 1 to 0, so the screenState 4 repaint in run
     * happens at most once per instance.
     */
    private byte drawCounter = 1;

	public CreditsScreen(MainCanvas canvas, Graphics g) {

        this.canvas = canvas;

        this.graphics = g;

        canvas.setFullScreenMode(true);

        this.frameDelay = 33;

        this.buildBackground();

        this.scrollY = (short)(canvas.getHeight() / 2);

    }

    // vertical colour gradient drawn in 10 pixel bands
    private void buildBackground() {

        this.backgroundImage = Image.createImage(canvas.getWidth(), canvas.getHeight());

        Graphics g = this.backgroundImage.getGraphics();

        for (int i = 0; i <= canvas.getHeight() / 10; i++) {

            // Each channel moves linearly from the start colour to the end colour over height / 10
            // bands. With startRed 200, endRed 100 and a 320 pixel screen, band 16 gets 200 - 16 *
            // 100 / 32 = 150, and band 32 reaches the end colour exactly.
            g.setColor(canvas.startRed - i * (canvas.startRed - canvas.endRed) / (canvas.getHeight() / 10), 
			canvas.startGreen - i * (canvas.startGreen - canvas.endGreen) / (canvas.getHeight() / 10), 
			canvas.startBlue - i * (canvas.startBlue - canvas.endBlue) / (canvas.getHeight() / 10));

            g.fillRect(0, i * 10, canvas.getWidth(), 10);

        }

    }

    public final void run() {

        

        while (true) {

            // Any other key state value skips the repaint and goes straight to the credits.
            switch (canvas.getKeyStates()) {
                case -7:
                case -6:
                case -5:
                case -4:
                case -3:
                case -2:
                case -1:
                case 35:
                case 42:
                case 48:
                case 49:
                case 50:
                case 51:
                case 52:
                case 53:
                case 54:
                case 55:
                case 56:
                case 57: {

                    if ((GameState.screenState == 4) & (drawCounter == 1)) {

						handGameScreen.paintScene(graphics);
						drawCounter--;

						System.out.println("drawTimes:" + drawCounter);
                        

                    }

                    if (GameState.screenState == 6) {

						albumScreen.paintScene(graphics, photoIndex, offsetX, offsetY);
                        

                    }

                    if (GameState.screenState == 5) {

						photoScreen.paintScene(graphics, offsetX, offsetY);
                        
						graphics.setColor(0x9e, 0x85, 0x63);
						graphics.fillRect(0, 297, 240, 23);

                    }

                    
                } 
				break;

               
            }

            this.renderCredits(graphics);

            try {

                Thread.sleep(this.frameDelay);

            } catch (InterruptedException e) {
            }
        }
    }

    private void renderCredits(Graphics g) {

        g.setColor(0, 0, 0);
        g.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
        g.drawImage(this.backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);

        g.setColor(255, 255, 255);

        for (int i = 0; i < 2; i++) {
            // A line is drawn only while its top lies between -10 and the screen height, so text
            // off either edge is skipped.
            if (canvas.getHeight() + i * g.getFont().getHeight() - this.scrollY > -10 && canvas
					.getHeight() + i * g.getFont().getHeight() - this.scrollY < canvas.getHeight()) {
                g.drawString(canvas.labelsA[i], canvas.getWidth() / 2, canvas.getHeight()
					+ i * g.getFont().getHeight() - this.scrollY, Graphics.TOP | Graphics.HCENTER);
            }
        }

        if (canvas.getHeight() + 2 * g.getFont().getHeight() - this.scrollY > -10 && canvas
				.getHeight() + 2 * g.getFont().getHeight() - this.scrollY < canvas.getHeight()) {
            g.drawString("version：" + Midlet.instance
					.getAppProperty("MIDlet-Version"), canvas.getWidth() / 2, canvas.getHeight() + 2
				* g.getFont().getHeight() - this.scrollY, Graphics.TOP | Graphics.HCENTER);
        }

        // These labels are shifted down one slot because slot 2 holds the version line.
        for (int i = 2; i < canvas.labelsA.length; i++) {
            if (canvas.getHeight() + (i + 1) * g.getFont().getHeight() - this.scrollY > -10 && canvas
					.getHeight() + (i + 1) * g.getFont().getHeight() - this.scrollY < canvas.getHeight()) {
                g.drawString(canvas.labelsA[i], canvas.getWidth() / 2, canvas.getHeight() + (i
						+ 1) * g.getFont().getHeight() - this.scrollY, Graphics.TOP | Graphics.HCENTER);
            }

        }

        for (int i = 0; i < canvas.labelsB.length; i++) {
            // labelsB starts at slot labelsA.length + 2, which leaves slot labelsA.length + 1
            // empty as a gap after the last labelsA line.
            if (canvas.getHeight() + (this.canvas.labelsA.length + i + 2)
					* g.getFont().getHeight() - this.scrollY > -10 && canvas.getHeight() + (this.canvas.labelsA.length + i + 2)
					* g.getFont().getHeight() - this.scrollY < canvas.getHeight()) {
                g.drawString(canvas.labelsB[i], canvas.getWidth() / 2, canvas.getHeight() + (i
						+ this.canvas.labelsA.length + 2) * g.getFont().getHeight() - this.scrollY, Graphics.TOP | Graphics.HCENTER);
            }
        }

        this.scrollY++;

        canvas.flushGraphics();
        
    }
}
