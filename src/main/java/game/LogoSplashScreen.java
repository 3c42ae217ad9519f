/*
 * Plays an animated splash. The constructor loads the images and the intro MIDI before positioning
 * the sprites, and layoutSprites relies on that order. run is a per-frame state machine driven by
 * state, fadeStep and stateTimer; it flushes the canvas and sleeps frameDelay milliseconds after
 * each frame until finished is set. States go 0, 1, 2, then nextState, which is 3. State 0 adds a
 * further 100 ms sleep per frame, so the fade-in runs slower than the rest.
 */
package game;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Splash sequence: the logo fades in, holds, then fades out. Six letters then rise one after
 * another, and a seventh sprite appears under them. When it ends, GameState.screenState is set to 3.
 */
public final class LogoSplashScreen {

    /**
     * Set only at the end of state 3; it ends the loop in run.
     */
    private boolean finished;

    private Graphics graphics;

    private MainCanvas canvas;

    private unnamed.MidiPlayer introMidi;

    /**
     * Overlay drawn repeatedly at the logo's position: fewer copies on each frame of state 0, more
     * on each frame of state 2.
     */
    private Image fadeImage;

    private Sprite[] logoSprites;

    private Sprite[] letterSprites;

    private long frameDelay;

    

    /**
     * Frame counter for the state 1 hold and for the hold after the last letter lands. It is reset
     * to 0 when state 2 ends, so the final hold counts from zero.
     */
    private short stateTimer;

    /**
     * Pixels a letter rises per frame. It is also the distance above the centre line at which a
     * letter is snapped into place.
     */
    private short moveSpeed = 10;

    private short state = 0;

    private short nextState = 0;

    /**
     * Step within the current fade. cycleIndex wraps it to 0, and that wrap is what ends states 0
     * and 2.
     */
    private short fadeStep = 0;

    /**
     * logoWidth centres the logo horizontally, and letterSpanWidth centres the row of six letters.
     */
    private short 
	logoWidth = 111,
	letterSpanWidth = 90,
	letterStopY;

    /**
     * Once a letter's flag is set, the letter is reset to its centred position every frame, which
     * cancels that frame's move.
     */
    private boolean 
	letter0Landed = false,
	letter1Landed = false,
	letter2Landed = false,
	letter3Landed = false,
	letter4Landed = false,
	letter5Landed = false;

    public LogoSplashScreen(MainCanvas canvas, Graphics g) {

        this.canvas = canvas;

        this.graphics = g;

        canvas.setFullScreenMode(true);

        this.frameDelay = 33l;

        this.loadResources();

        this.layoutSprites();

    }

    private void loadResources() {

        this.letterSprites = new Sprite[7];

        this.logoSprites = new Sprite[3];

        try {

            this.logoSprites[0] = new Sprite(Image.createImage("/image/auerlogo_1.png"));

            this.logoSprites[1] = new Sprite(Image.createImage("/image/auerlogo_2.png"));

            this.logoSprites[2] = new Sprite(Image.createImage("/image/auerlogo_3.png"));

            Image text = Image.createImage("/image/e7playlogo_1.png");

            for (int i = 0; i < 6; i++) {

                // All six letters share one strip image cut into six equal-width frames, one per
                // letter; layoutSprites picks the frame.
                this.letterSprites[i] = new Sprite(text, text.getWidth() / 6, text.getHeight());

            }

            this.letterSprites[6] = new Sprite(Image.createImage("/image/e7playlogo_2.png"));

            this.introMidi = new unnamed.MidiPlayer("/sound/logo.mid", "audio/midi");

            this.fadeImage = Image.createImage("/image/alpha_w.png");

            System.gc();

        } 
		
		catch (IOException e) {

            System.err.println("Failed loading images!");

        }

    }

    private void layoutSprites() {

        for (int i = 0; i < 6; i++) {

            this.letterSprites[i].setFrame(i);

        }

        this.logoSprites[0].setPosition(

		    (canvas.getWidth() - this.logoWidth) / 2, 
			
			(canvas.getHeight() - this.logoSprites[0].getHeight()) / 2);
        
        // Parts 1 and 2 sit at fixed offsets from part 0, which is centred using logoWidth rather
        // than its own width.
        this.logoSprites[1].setPosition(this.logoSprites[0].getX() + 44, this.logoSprites[0].getY() + 3);
        
        this.logoSprites[2].setPosition(this.logoSprites[0].getX() + 44, this.logoSprites[0].getY() + 15);
        
        // letters start just below the bottom edge of the screen
        this.letterSprites[0].setPosition((canvas.getWidth() - this.letterSpanWidth) / 2
				, canvas.getHeight());
        
        // Each letter's x is the row's left edge plus a fixed offset. On a 240 pixel wide screen
        // the left edge is (240 - 90) / 2 = 75, giving x values 75, 90, 103, 122, 133 and 148.
        this.letterSprites[1].setPosition((canvas.getWidth() - this.letterSpanWidth) / 2
				+ 15, canvas.getHeight());
        
        this.letterSprites[2].setPosition((canvas.getWidth() - this.letterSpanWidth) / 2
				+ 28, canvas.getHeight());
        
        this.letterSprites[3].setPosition((canvas.getWidth() - this.letterSpanWidth) / 2
				+ 47, canvas.getHeight());
        
        this.letterSprites[4].setPosition((canvas.getWidth() - this.letterSpanWidth) / 2
				+ 58, canvas.getHeight());
        
        this.letterSprites[5].setPosition((canvas.getWidth() - this.letterSpanWidth) / 2
				+ 73, canvas.getHeight());

        this.state = 0;

        this.introMidi.setVolume(MainCanvas.getLevel());

        // A letter starts rising only once the previous one is above this line. On a 320 pixel
        // screen it is 290; letter 0 rises 10 per frame from 320 and reaches 280 in the fourth
        // frame of state 3, when letter 1 starts.
        this.letterStopY = (short)(canvas.getHeight() - 30);

    }

    public final void run() {

        while (!this.finished) {

            Graphics g = this.graphics;

            LogoSplashScreen l = this;

            // 0: fade logo in, 1: hold logo, 2: fade logo out, 3: letters rise into place
            if (l.state == 0) {

				// State 0 clears to white every frame, so only this frame's overlay copies cover
				// the logo.
				g.setColor(255, 255, 255);

				g.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());

                l.logoSprites[0].paint(g);

                // Part 1 appears from fadeStep 6 and part 2 from fadeStep 7, the last two frames
                // of the fade-in.
                if (l.fadeStep > 5) {

                    l.logoSprites[1].paint(g);

                }

                if (l.fadeStep > 6) {

                    l.logoSprites[2].paint(g);

                }

                // fadeStep 0 draws 8 overlay copies and fadeStep 7 draws one. After step 7,
                // cycleIndex wraps to 0 and state 1 begins, so state 0 lasts 8 frames.
                for (int i = 8 - l.fadeStep; i > 0; i--) {

                    g.drawImage(l.fadeImage, l.logoSprites[0].getX(), l.logoSprites[0].getY(), Graphics.TOP | 
				    Graphics.LEFT);

                }

                l.fadeStep = l.cycleIndex(l.fadeStep, 8);

                try {

                    Thread.sleep(100l);

                } 
                
                catch (InterruptedException e) {
                }

                if (l.fadeStep == 0) {

                    l.state = 1;

                }

                
            } else if (l.state == 1) {

                
                // State 1 does not clear the screen; it only repaints the logo parts. stateTimer
                // runs from 0 to 21, so the hold lasts 22 frames before state 2.
                l.logoSprites[0].paint(g);
                l.logoSprites[1].paint(g);
                l.logoSprites[2].paint(g);

                if (l.stateTimer > 20) {

                    l.state = 2;
                    l.nextState = 3;

                }

                
                l.stateTimer++;

                
            } else if (l.state == 2) {

                
                // With no clear, overlay copies pile up across frames as well as within one.
                // fadeStep goes from 0 to 9, drawing that many copies, and the wrap to 0 after 10
                // frames switches to nextState.
                for (int i = 0; i < l.fadeStep; i++) {

                    g.drawImage(l.fadeImage, l.logoSprites[0].getX(), l.logoSprites[0].getY(), Graphics.TOP | Graphics.LEFT);

                }

                l.fadeStep = l.cycleIndex(l.fadeStep, 10);

                if (l.fadeStep == 0) {

                    l.state = l.nextState;
                    // The intro music starts as the letter animation begins.
                    l.introMidi.play(1);
                    l.stateTimer = 0;

                }

                
            }
			else if (l.state == 3) {

                
				g.setColor(255, 255, 255);

				g.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());

                
                // Each letter rises moveSpeed pixels per frame until its y is more than moveSpeed
                // above the vertical centre, then it is snapped there and flagged. For a 30 pixel
                // tall letter on a 320 pixel screen the centre is 145; starting from 320, the
                // letter first drops below 135 at y 130, on frame 19.
                l.letterSprites[0].move(0, -l.moveSpeed);
                if (l.letterSprites[0].getY() < (canvas.getHeight() - l.letterSprites[0].getHeight()) / 2 - l.moveSpeed) {

                    l.letterSprites[0].setPosition((canvas.getWidth() - l.letterSpanWidth) / 2, (canvas.getHeight()
							- l.letterSprites[0].getHeight()) / 2);
                    l.letter0Landed = true;

                }

                if (l.letter0Landed) {

                    l.letterSprites[0].setPosition((canvas.getWidth() - l.letterSpanWidth) / 2, (canvas.getHeight()
							- l.letterSprites[0].getHeight()) / 2);

                }

                
                l.letterSprites[0].paint(g);

                // Letters are chained: each later letter is moved and painted only while the
                // previous one is above letterStopY, so they start one after another.
                if (l.letterSprites[0].getY() < l.letterStopY) {

                    l.letterSprites[1].move(0, -l.moveSpeed);
                    if (l.letterSprites[1].getY() < (canvas.getHeight() - l.letterSprites[1].getHeight()) / 2 - l.moveSpeed) {

                        l.letterSprites[1].setPosition((canvas.getWidth() - l.letterSpanWidth) / 2 + 15, (canvas
								.getHeight() - l.letterSprites[1].getHeight()) / 2);
                        l.letter1Landed = true;

                    }

                    if (l.letter1Landed) {

                        l.letterSprites[1].setPosition((canvas.getWidth() - l.letterSpanWidth) / 2 + 15, (canvas
								.getHeight() - l.letterSprites[1].getHeight()) / 2);

                    }

                    l.letterSprites[1].paint(g);

                }
                if (l.letterSprites[1].getY() < l.letterStopY) {

                    l.letterSprites[2].move(0, -l.moveSpeed);
                    if (l.letterSprites[2].getY() < (canvas.getHeight() - l.letterSprites[2].getHeight()) / 2 - l.moveSpeed) {

                        l.letterSprites[2].setPosition((canvas.getWidth() - l.letterSpanWidth) / 2 + 28, (canvas
								.getHeight() - l.letterSprites[2].getHeight()) / 2);
                        l.letter2Landed = true;

                    }

                    if (l.letter2Landed) {

                        l.letterSprites[2].setPosition((canvas.getWidth() - l.letterSpanWidth) / 2 + 28, (canvas
								.getHeight() - l.letterSprites[2].getHeight()) / 2);

                    }

                    l.letterSprites[2].paint(g);

                }
                if (l.letterSprites[2].getY() < l.letterStopY) {

                    l.letterSprites[3].move(0, -l.moveSpeed);
                    if (l.letterSprites[3].getY() < (canvas.getHeight() - l.letterSprites[3].getHeight()) / 2 - l.moveSpeed) {

                        l.letterSprites[3].setPosition((canvas.getWidth() - l.letterSpanWidth) / 2 + 47, (canvas
								.getHeight() - l.letterSprites[3].getHeight()) / 2);
                        l.letter3Landed = true;

                    }

                    if (l.letter3Landed) {

                        l.letterSprites[3].setPosition((canvas.getWidth() - l.letterSpanWidth) / 2 + 47, (canvas
								.getHeight() - l.letterSprites[3].getHeight()) / 2);

                    }

                    l.letterSprites[3].paint(g);

                }
                if (l.letterSprites[3].getY() < l.letterStopY) {

                    l.letterSprites[4].move(0, -l.moveSpeed);
                    if (l.letterSprites[4].getY() < (canvas.getHeight() - l.letterSprites[4].getHeight()) / 2 - l.moveSpeed) {

                        l.letterSprites[4].setPosition((canvas.getWidth() - l.letterSpanWidth) / 2 + 58, (canvas
								.getHeight() - l.letterSprites[4].getHeight()) / 2);
                        l.letter4Landed = true;

                    }

                    if (l.letter4Landed) {

                        l.letterSprites[4].setPosition((canvas.getWidth() - l.letterSpanWidth) / 2 + 58, (canvas
								.getHeight() - l.letterSprites[4].getHeight()) / 2);

                    }

                    l.letterSprites[4].paint(g);

                }
                if (l.letterSprites[4].getY() < l.letterStopY) {

                    l.letterSprites[5].move(0, -l.moveSpeed);
                    if (l.letterSprites[5].getY() < (canvas.getHeight() - l.letterSprites[5].getHeight()) / 2 - l.moveSpeed) {

                        l.letterSprites[5].setPosition((canvas.getWidth() - l.letterSpanWidth) / 2 + 73, (canvas
								.getHeight() - l.letterSprites[5].getHeight()) / 2);
                        l.letter5Landed = true;

                    }

                    if (l.letter5Landed) {

                        l.letterSprites[5].setPosition((canvas.getWidth() - l.letterSpanWidth) / 2 + 73, (canvas
								.getHeight() - l.letterSprites[5].getHeight()) / 2);

                    }

                    l.letterSprites[5].paint(g);

                }

                // The seventh sprite sits 2 pixels below letter 0. stateTimer counts frames after
                // the last letter lands; once it passes 20, the splash finishes and the loop exits
                // after this frame's flush.
                if (l.letter5Landed) {

                    l.letterSprites[6].setPosition(l.letterSprites[0].getX(), l.letterSprites[0].getY()
							+ l.letterSprites[0].getHeight() + 2);
                    l.letterSprites[6].paint(g);

                    if (l.stateTimer > 20) {

						l.finished = true;

						// This hands control on through screenState 3. letterSprites[6] and
						// fadeImage stay referenced, because only the first six letters are
						// cleared.
						GameState.screenState = 3;

                        if (l.logoSprites != null) {

                            l.logoSprites = null;

                        }
                        if (l.introMidi != null) {

                            // The player is stopped before its reference is dropped, because after
                            // that this class can no longer reach it.
                            l.introMidi.stop();
							l.introMidi = null;

                        }
                        for (int i = 0; i < 6; i++) {

                            if (l.letterSprites[i] != null) {

                                l.letterSprites[i] = null;

                            }

                        }

                        System.gc();

                    }

                    
                    l.stateTimer++;

                }
            }

            canvas.flushGraphics();

            try {

                Thread.sleep(this.frameDelay);

            } 
            
            catch (InterruptedException e) {
            }

        }

    }

    // advances the index and wraps it back to 0 once it reaches maxVal
    private static short cycleIndex(int x, int maxVal) {
        // For example, cycleIndex(3, 8) returns 4 and cycleIndex(7, 8) returns 0. The result stays
        // below maxVal, so it fits a short for the small limits used here.
        if (++x >= maxVal) {
            x = 0;
        }
        return (short)x;
    }
}
