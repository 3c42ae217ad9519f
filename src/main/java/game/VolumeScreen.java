/*
 * Lets the player set the volume with left and right, or 4 and 6. The screen works on a step from
 * 0 to 5, read from the stored volume at construction and written back as step times 20. Each
 * change is also sent to the one or two SoundPlayer objects given to the constructor. Each frame
 * draws the icon and one bar per step up to the current one, then waits 50 ms. Left soft, fire or
 * 5 ends runLoop without changing screenState.
 */
package game;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import unnamed.SoundPlayer;

public final class VolumeScreen {
  
    private Sprite volumeIcon;
    private Sprite volumeBar;
    private Graphics graphics;
    private MainCanvas canvas;
    private boolean done;
    private short level;
    private SoundPlayer player;
    private SoundPlayer secondPlayer;

    public VolumeScreen( MainCanvas canvas, Graphics g, SoundPlayer player) {
        this.canvas=canvas;
        this.graphics=g;
        this.player = player;
		canvas.setFullScreenMode(true);
        try {
            loadSprites();
        } catch(IOException ex) {
            ex.printStackTrace();
        }
        initLevel();
        centerIcon();
    }
    /**
     * Same as the single-player constructor, but volume changes also go to secondPlayer.
     */
    public VolumeScreen( MainCanvas canvas, Graphics g, SoundPlayer player,SoundPlayer secondPlayer) {
        this.canvas=canvas;
        this.graphics=g;
        this.player = player;
        this.secondPlayer = secondPlayer;
		canvas.setFullScreenMode(true);
        try {
            loadSprites();
        } catch(IOException ex) {
            ex.printStackTrace();
        }
        initLevel();
        centerIcon();
    }

    private void loadSprites() throws IOException {
        String dir = "/image/";
        Image auxImage;
        auxImage = Image.createImage( dir + "volume.png");
        volumeIcon = new Sprite(auxImage, auxImage.getWidth(), auxImage.getHeight());
        auxImage = Image.createImage( dir + "volume_bar.png");
        // the bar image holds six frames side by side
        volumeBar = new Sprite(auxImage,auxImage.getWidth()/6,auxImage.getHeight());
    }

 
    private void initLevel() {
        // the stored volume runs from 0 to 100 in steps of 20
        level = (short)(MainCanvas.getLevel()/20);
        // Division truncates, so 70 gives step 3; a stored 120 would give step 6, which falls back
        // to step 2 (volume 40).
        if(level > 5 || level < 0) {
            level = 2;
        }
    }

    private void centerIcon() {
        volumeIcon.setPosition(
                (canvas.getWidth() - volumeIcon.getWidth()) / 2,
                (canvas.getHeight() - volumeIcon.getHeight()) / 2
        );
    }
    
    
   public final void runLoop() {

      while (!done) {
          System.out.println("wavplayer is null");
   	      switch( canvas.getKeyStates() ) {
          case -3: //left
          case 52: //4
            // Clamped at 0 rather than wrapped. The new value is stored first, and each player
            // then reads it back from MainCanvas.
            level--;
            if(level < 0) {
                level = 0;
            }
            MainCanvas.setLevel(level * 20);
            if(player != null) player.setVolume(MainCanvas.getLevel());
            if(secondPlayer != null) secondPlayer.setVolume(MainCanvas.getLevel());
            break;
          case -4: //right
          case 54: //6
            level++;
            if(level > 5) {
                level = 5;
            }

            MainCanvas.setLevel(level * 20);
            if(player != null) player.setVolume(MainCanvas.getLevel());
            if(secondPlayer != null) secondPlayer.setVolume(MainCanvas.getLevel());

            break;
          case -6: //left soft 
            done = true;
            break;
          case -5: //fire
          case 53: //5
            done = true;
            break;
    	   }

          //render routine
          Graphics g = graphics;
         
          // clears all six bar places, so bars above a lowered level do not stay
          g.setColor(0x000000);
          g.fillRect(volumeIcon.getX() + 40, volumeIcon.getY() + 2, 6 * volumeBar.getWidth(), volumeBar.getHeight());
          volumeIcon.paint(g);
          // Frames 0 through the current step are drawn inclusive, so step 0 still shows one bar
          // and step 5 shows all six. Bar i sits i bar-widths to the right of a point 40 pixels
          // into the icon.
          for(int i = 0 ; i <= level ; i++) {
              volumeBar.setFrame(i);
              volumeBar.setPosition( 
                      volumeIcon.getX() + 40 + i * volumeBar.getWidth(),
                      volumeIcon.getY() + 2
              );
              volumeBar.paint(g);
          }
          canvas.flushGraphics();

        try{Thread.sleep(50);}catch(Exception ex){}
      }
   }

}
