/*
 * Shows the title screen with a looping MIDI tune until a key is pressed. The constructor loads
 * the sprites, starts the music at the stored volume level, and places the face, start frame and
 * start word relative to one another. runLoop then redraws every 250 ms, scrolling a tiled flower
 * background and blinking the start word. Keys are checked only while screenState is 3. Any listed
 * key stops and drops the music, sets screenState to 4 and sets the static done flag, which ends
 * the loop.
 */
package game;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import unnamed.MidiPlayer;

public final class OptionStore  {
	private Sprite face, flower, logo,startWord;
	private Sprite startFrame;
	private MainCanvas canvas;
	private Graphics graphics; 
        public static boolean done=false;//indicate whether this option screen finished showing
        
        private int blinkCounter=1;
        /**
         * Start point of the background tiling; both shrink by 2 each frame, so the pattern drifts
         * 2 pixels up and to the left per frame.
         */
        private int tileOffsetX = 0, tileOffsetY = 0;
	private int spareOffset = 0;
        private MidiPlayer music=null;
        public OptionStore(MainCanvas canvas, Graphics g) {
         this.graphics=g;
         this.canvas=canvas;
         canvas.setFullScreenMode(true);
         try {
        	 String dir="/image";
             Image back;
             

             back = Image.createImage(dir+"/face.png");
             face = new Sprite(back, back.getWidth(), back.getHeight());
             back = Image.createImage(dir+"/Start_frame.png");
             startFrame = new Sprite(back, back.getWidth(), back.getHeight());
             
             back = Image.createImage(dir+"/Start_word.png");

             startWord = new Sprite(back, back.getWidth(), back.getHeight());
             back = Image.createImage(dir+"/flower2_1.png");
             flower = new Sprite(back, back.getWidth(), back.getHeight());

             back = Image.createImage(dir+"/logo.png");
             logo = new Sprite(back, back.getWidth(), back.getHeight());
           
               music= new MidiPlayer("/sound/trunMID.mid","audio/midi");

         } catch(IOException ex) {
               ex.printStackTrace();
         }
         music.setVolume(MainCanvas.getLevel());
         System.out.println("now_volume"+0);
         music.setLoop(true);
         music.play(1);
	 System.gc();
		
	        
	     // The face is centred on the screen and is the anchor for the start frame and start word
	     // placed below.
	     face.setPosition(
	      	(MainCanvas.screenWidth - face.getWidth()) / 2,
	      	(MainCanvas.screenHeight - face.getHeight()) / 2
	      );
	      
	      // Sits 2 pixels in from the face's left edge, with its bottom 2 pixels above the face's
	      // bottom edge.
	      startFrame.setPosition(
	      	face.getX()+2,
	      	face.getY() + face.getHeight()-2 - startFrame.getHeight()
	      );
	      
	      // Centred inside the start frame on both axes, with integer division rounding any odd
	      // leftover down.
	      startWord.setPosition(
	      	startFrame.getX() + (startFrame.getWidth()-startWord.getWidth())/2,
	      	startFrame.getY()+ (startFrame.getHeight()-startWord.getHeight())/2
	      );
             
	     
	}

	public final void runLoop() {

		while (!done) {
                // The key is taken in the same pass that then draws one more frame, so the loop
                // ends only after that frame and its 250 ms sleep.
                if(GameState.screenState==3) 
                {
  
                        switch (canvas.getKeyStates()) {
                           case -1: //up
                           case -2: //down
                           case -3: //left
                           case -4: //right
                           case -5: //fire
                           case -6: //left soft 
                           case -7: //right soft 
                        	   
                           case 35: //#
                           case 42: //*
                        	   
                           case 48 : //0
                           case 49 : //1
                           case 50 : //2
                           case 51 : //3
                           case 52 : //4
                           case 53 : //5
                           case 54 : //6
                           case 55 : //7
                           case 56 : //8
                           case 57 : //9
                        	   // The music is stopped and dropped before screenState moves to 4,
                        	   // so the tune does not go on playing under the next screen.
                        	   if(music!=null) {
                        	       music.stop();
                        	       music=null;
                        	   }
                               GameState.screenState=4;
                               done=true;
                               break;
                        }
                          
                      
                }
                Graphics g = graphics;
	    
		g.setColor(0x000000);
		g.fillRect(0, face.getY()-23, MainCanvas.screenWidth,50);
		
		g.setColor(0x9E8563);
		g.fillRect(0,0, MainCanvas.screenWidth, MainCanvas.screenHeight);
		 
		// tile the scrolling flower background
		for (int i = 0 + tileOffsetY; i < MainCanvas.screenHeight;i += flower.getHeight()) {
			
			// Rows and columns start at the offsets, which are 0 or negative, so partly shifted
			// tiles cover the top and left edges as the pattern scrolls.
			for (int ii = 0+ tileOffsetX; ii < MainCanvas.screenWidth; ii += flower.getWidth()) {
				flower.setPosition(ii, i);
				flower.paint(graphics);
			}

		}
		    
		// Still uses the background colour set above, covering the tiles in the band above the
		// face.
		g.fillRect(0, 0, MainCanvas.screenWidth,face.getY());
		
		face.paint(g);
		tileOffsetX-=2;
		tileOffsetY-=2;
		startFrame.paint(g);
		startWord.paint(g);
		
	      // Centred across the canvas; vertically its top lands half its own height below where a
	      // centred logo would sit. For a face at y 110 with height 100 and a logo of height 20,
	      // that gives 110 + 40 + 10 = 160.
	      logo.setPosition(
	      	(canvas.getWidth() - logo.getWidth()) / 2,
	      	face.getY()+(face.getHeight()-logo.getHeight())/2+logo.getHeight()/2
	      );
	    logo.paint(g);
	  	
	  	g.setColor(0x9E8563);
	    g.fillRect(0, face.getY()+face.getHeight(), canvas.getWidth(), 24);
	    
	      g.setColor(0x000000);
	    
		g.fillRect(0, MainCanvas.screenHeight,MainCanvas.screenWidth,100);
		    canvas.flushGraphics();
			
			
			// The counter runs 1, 2, 3, 4, then -1, 0, 1 and so on; in Java -1 % 2 is -1, so the
			// word shows on odd values and -1 and hides on even ones. This gives a steady on-off
			// blink every frame.
			if(blinkCounter % 2 == 0){
				startWord.setVisible(false);
			} else {
				startWord.setVisible(true);
			}
			
			blinkCounter++;
			if(blinkCounter == 5){
				blinkCounter = -1;
			}
	    
			try {
				Thread.sleep(250);
			} catch (InterruptedException ex) {
				ex.printStackTrace();
			}
		}
		
	}

}
