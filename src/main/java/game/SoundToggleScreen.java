/*
 * Lets the player turn music on or off before the game starts. runLoop polls keys every 33 ms. Up
 * and down, or 2 and 8, move the selection between the two choices and wrap around. Centre or 5
 * stores the volume level, sets screenState to 1 and ends the loop. Each frame clears to white and
 * redraws the background with the toggle frame that matches the selection.
 */
package game;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class SoundToggleScreen  {

	private Sprite background;
	private Sprite toggle;
	private short selection;
	private Graphics graphics;
	private MainCanvas canvas;
	private static final short MUSIC_ON = 0;
	private static final short MUSIC_OFF = 1;
	private short chosenVolume;
	private boolean done;
	private long frameDelay;

	public SoundToggleScreen (MainCanvas canvas, Graphics g) {
		this.canvas = canvas;
                
		this.graphics = g;
                canvas.setFullScreenMode(true);
		frameDelay = 33;
		try {
			Image auxImage;
			auxImage = Image.createImage("/image/musicbg.png");
			background = new Sprite(auxImage);
                      
			auxImage = Image.createImage("/image/onoff.png");
			// onoff.png holds two frames stacked vertically, frame 0 for on and frame 1 for off,
			// matching MUSIC_ON and MUSIC_OFF.
			toggle = new Sprite(auxImage, auxImage.getWidth(), auxImage.getHeight()/2);
                      System.gc();
		} catch (IOException ex) {
			System.err.println("Failed loading images!");
		}
		
		//centering the prompt;
		background.setPosition(
			(canvas.getWidth() - background.getWidth()) / 2,
			(canvas.getHeight() - background.getHeight()) / 2
		);
		
		toggle.setFrame(MUSIC_ON);
		toggle.setPosition(background.getX() + 22, background.getY() + 50);
		
                selection=0;
	}

	
	
	public final void runLoop() {

		while(!done) {
        		switch( canvas.getKeyStates() ) {
        		case -2: //down
        		case 56: //8
        			// selection only takes 0 or 1, and stepping past either end wraps, so pressing
        			// down on OFF (1) goes back to ON (0).
        			selection++;
                                
        			if(selection > MUSIC_OFF) { 
        				selection = MUSIC_ON;
        			}
        			break;
        		case -1: //up
        		case 50: //2
        			selection--;
        			if(selection < MUSIC_ON) {
        	
        				selection = MUSIC_OFF;
        			}
        			break;
        		case -5: //center 
			    case 53: //5
                                if(selection == MUSIC_ON){
        				// On stores 40 (2 times 20) on MainCanvas's volume scale; off stores 0.
        				chosenVolume=2;
        				 MainCanvas.setLevel(chosenVolume*20);
        			} 
        			else if(selection == MUSIC_OFF){
        				chosenVolume = 0;
        				MainCanvas.setLevel(chosenVolume*20);
        			}
				done=true;
				GameState.screenState=1;
				System.gc();
				break;
        		}
        		
        		//render routine
        		
        		if(selection == MUSIC_ON) {
        			toggle.setFrame(MUSIC_ON);
        			toggle.setPosition(background.getX() + 22, background.getY() + 50);
        		} else if(selection == MUSIC_OFF) {
        			toggle.setFrame(MUSIC_OFF);
        			// The off frame is drawn 14 pixels lower than the on frame.
        			toggle.setPosition(background.getX() + 22, background.getY() + 50 + 14);
        		}
        		 
        		Graphics g = graphics;
				g.setColor(0xffffff);
                                
				g.fillRect(0, 0, canvas.getWidth(),canvas.getHeight());
				background.paint(g);
				toggle.paint(g);
				                                  
				                  canvas.flushGraphics();
				                  
				                  try {
				                        Thread.sleep(frameDelay);
				                  } catch(InterruptedException ex) {}
        	}
	}

}
