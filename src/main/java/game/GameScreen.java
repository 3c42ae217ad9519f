/*
 * Runs a screen that draws a random picture. runLoop polls keys and moves a three-step state from
 * waiting, to an animated draw, to a result view, repainting every frame until the static finished
 * flag is set. A key press picks one of 20 pictures, records it in the shared static unlocked and
 * new flag arrays, saves both arrays and loads the picture image. Elapsed-time checks then freeze
 * the animation and switch to the result view, whose images are loaded the first time it shows.
 * That view draws a drifting flower tiling through scrollBackground, the picture number through
 * drawDigits and stars from StarTable. paintScene redraws the same view onto a given Graphics, so
 * it needs those result images to be loaded first.
 */
package game;

import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import unnamed.FlagStore;
import unnamed.SoundPlayer;
import unnamed.Sprite2;

public final class GameScreen {
   private MainCanvas canvas;
   private Graphics graphics;
   private MenuController pauseMenu;
   /**
    * Static loop flag: runLoop repeats while it is false. The back key in the result view sets it,
    * and because it is static it stays set for later instances until something resets it; the
    * constructor does not.
    */
   public static boolean finished = false;
   /**
    * Horizontal anchor for the result view's number label, frame and digits. The constructor sets
    * it to 29 only after placing the new-photo badge, so the badge lands at x 10.
    */
   private int photoX = 0;
   /**
    * Index 0 to 19 of the drawn picture. It selects the image file, the flag slots, the
    * StarTable.starCounts entry and the displayed number.
    */
   private int picIndex = 0;
   /**
    * Tiling offsets of the result view background, moved 4 pixels up and left per frame and handed
    * to the pause menu.
    */
   private int scrollX = 0;
   private int scrollY = 0;
   private int phase = 0;
   // 1: waiting for a key, 2: drawing a picture, 3: showing the drawn picture
   private int state = 1;
   private SoundPlayer bgmPlayer;
   private SoundPlayer photoSoundPlayer;
   private int frameDelay = 200;
   private int hint = 0;
   private int titleY = 22;
   /**
    * Layer sequence countA plays while waiting for a key.
    */
   private int[] indices = new int[]{0, 1, 2};
   /**
    * Layer sequence countB plays while drawing: layers 3 to 8 once, then layer 9 held for the
    * remaining 14 entries.
    */
   private int[] pictureFrames = new int[]{3, 4, 5, 6, 7, 8, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9};
   private long startTime = 0L;
   private long nowTime = 0L;
   private boolean hasNewPhoto = false;
   /**
    * One slot per picture, shared by all instances. A slot is set the first time that picture is
    * drawn, and both arrays are saved after every draw.
    */
   public static boolean[] photoUnlocked = new boolean[20];
   public static boolean[] photoNew = new boolean[20];
   private int blinkCount = 1;
   /**
    * Timing flags. The first is set while the draw animation runs, the last two become true after
    * one and two elapsed seconds.
    */
   private boolean waitingForNewPhoto = false;
   private boolean showNewPhoto = false;
   private boolean halfTimeoutReached = false;
   private Sprite2 countA;
   private Sprite2 countB;
   private Sprite backgroundSprite;
   private Sprite bottomBarSprite;
   private Sprite backButtonSprite;
   private Sprite pressKeySprite;
   private Sprite newPhotoSprite;
   private Sprite photoFrameSprite;
   private Sprite tipsSprite;
   private Sprite menuSprite;
   private Sprite digitTensSprite;
   private Sprite digitOnesSprite;
   private Sprite flowerSprite;
   private Sprite pictureSprite;
   private Sprite speakersSprite;
   private Sprite frameSprite;
   private Sprite numSprite;
   private Sprite[] starSprites = new Sprite[5];
   private Random random = new Random();

   /**
    * Loads the waiting-view images, starts the background MIDI at the MainCanvas.getLevel()
    * volume, and lays out the sprites relative to each other. An image load failure is swallowed,
    * which leaves that sprite and the ones after it unset.
    */
   public GameScreen(MainCanvas canvas, Graphics graphics) {
      this.canvas = canvas;
      this.graphics = graphics;
      StarTable.stage = 0;
      canvas.setFullScreenMode(true);
      // Two instances of the same animation, so the waiting and drawing sequences each keep their
      // own layer order and position.
      this.countA = Sprite2.load("effect_002", "/newsprite/");
      this.countB = Sprite2.load("effect_002", "/newsprite/");

      try {
         String imageDir = "/image/";
         Image backImage = Image.createImage(imageDir + "turnBack.png");
         this.backgroundSprite = new Sprite(backImage, backImage.getWidth(), backImage.getHeight());
         Image pressKeyImage = Image.createImage(imageDir + "1turn_pressanykey.png");
         this.pressKeySprite = new Sprite(pressKeyImage, pressKeyImage.getWidth(), pressKeyImage.getHeight());
         Image newPhotoImage = Image.createImage(imageDir + "newphoto.png");
         this.newPhotoSprite = new Sprite(newPhotoImage, newPhotoImage.getWidth(), newPhotoImage.getHeight());
         Image tipsImage = Image.createImage(imageDir + "tips.png");
         this.tipsSprite = new Sprite(tipsImage, tipsImage.getWidth(), tipsImage.getHeight());
         Image menuImage = Image.createImage(imageDir + "menu.png");
         this.menuSprite = new Sprite(menuImage, menuImage.getWidth(), menuImage.getHeight());
         Image flowerImage = Image.createImage(imageDir + "flower.png");
         this.flowerSprite = new Sprite(flowerImage, flowerImage.getWidth(), flowerImage.getHeight());
         Image speakersImage = Image.createImage(imageDir + "speakers.png");
         this.speakersSprite = new Sprite(speakersImage, speakersImage.getWidth(), speakersImage.getHeight());
         Image bottomBarImage = Image.createImage(imageDir + "interface_down.png");
         this.bottomBarSprite = new Sprite(bottomBarImage, bottomBarImage.getWidth(), bottomBarImage.getHeight());
         Image backButtonImage = Image.createImage(imageDir + "backtogame.png");
         this.backButtonSprite = new Sprite(backButtonImage, backButtonImage.getWidth(), backButtonImage.getHeight());
      } catch (Exception e) {
      }

      if(this.bgmPlayer != null) {
         this.bgmPlayer.stopAndClose();
      }

      this.bgmPlayer = null;
      this.bgmPlayer = new SoundPlayer();
      this.bgmPlayer.play("/sound/trunMID.mid", "audio/midi", -1, true);
      this.bgmPlayer.setVolume(MainCanvas.getLevel());
      System.gc();
      // Each layout step depends on the one before it: the speakers sit below the background
      // image, the bar sits a fifth of its height below the speakers' top, and the prompt is
      // centred two prompt-heights below the bar.
      this.speakersSprite.setPosition(0, this.backgroundSprite.getY() + this.backgroundSprite.getHeight() - this.speakersSprite.getHeight() / 2 + 30);
      this.bottomBarSprite.setPosition(0, this.speakersSprite.getY() + this.bottomBarSprite.getHeight() / 5);
      this.pressKeySprite.setPosition((canvas.getWidth() - this.pressKeySprite.getWidth()) / 2, this.bottomBarSprite.getY() + (this.pressKeySprite.getHeight() << 1));
      this.newPhotoSprite.setPosition(this.photoX + 10, 75);
      this.menuSprite.setPosition(-MainCanvas.screenHeight / 21, this.speakersSprite.getY() + this.speakersSprite.getHeight() - this.menuSprite.getHeight() + this.menuSprite.getHeight() / 3);
      this.tipsSprite.setPosition(35, 263);
      this.photoX = 29;
      System.gc();
   }

   // Draws the one-based picture number as two digits after the number label
   private void drawDigits(int index) {
      // Shown numbers start at 1, so picIndex 6 is drawn as 07 and picIndex 19 as 20: the tens
      // frame is index / 10 and the ones frame is index % 10.
      ++index;
      this.digitTensSprite.setFrame(index / 10);
      this.digitTensSprite.setPosition(this.numSprite.getX() + this.numSprite.getWidth() - 3, this.numSprite.getY());
      this.digitTensSprite.paint(this.graphics);
      this.digitTensSprite.setFrame(index % 10);
      // Reuses the same sprite for the ones digit, stepped one digit width to the right of the
      // tens digit.
      this.digitTensSprite.setPosition(this.digitTensSprite.getX() + this.digitTensSprite.getWidth(), this.numSprite.getY());
      this.digitTensSprite.paint(this.graphics);
   }

   /**
    * Repaints the result view onto target. The flower tiles start at the given offset and cover a
    * fixed 240 by 320 area, but they go to this screen's own Graphics rather than to target. Call
    * it only after the result view has shown once, because its sprites are loaded then.
    */
   public final void paintScene(Graphics target, int offsetX, int offsetY) {
      target.setColor(158, 133, 99);
      target.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
      int y = offsetY + 0;

      for(int startX = offsetX; y < 320; y += this.flowerSprite.getHeight()) {
         for(int x = startX; x < 240; x += this.flowerSprite.getWidth()) {
            this.flowerSprite.setPosition(x, y);
            this.flowerSprite.paint(this.graphics);
         }
      }

      this.photoFrameSprite.setPosition(5, this.titleY);
      this.photoFrameSprite.paint(target);
      this.pictureSprite.paint(target);
      this.backButtonSprite.paint(target);
      this.frameSprite.paint(target);
      this.numSprite.paint(target);
      if(this.hasNewPhoto) {
         this.newPhotoSprite.paint(target);
      }

      this.drawDigits(this.picIndex);
      // A count n from 2 to 5 paints n - 1 stars, starSprites[1] to [n - 1]; for example, 4 paints
      // three. Any other value paints none.
      switch(StarTable.starCounts[this.picIndex]) {
      case 2:
         this.starSprites[1].paint(target);
         break;
      case 3:
         this.starSprites[1].paint(target);
         this.starSprites[2].paint(target);
         break;
      case 4:
         this.starSprites[1].paint(target);
         this.starSprites[2].paint(target);
         this.starSprites[3].paint(target);
         break;
      case 5:
         this.starSprites[1].paint(target);
         this.starSprites[2].paint(target);
         this.starSprites[3].paint(target);
         this.starSprites[4].paint(target);
      }

      this.tipsSprite.paint(target);
      target.setColor(0, 0, 0);
      // Blacks out a 100-pixel strip below the logical screen height.
      target.fillRect(0, MainCanvas.screenHeight, MainCanvas.screenWidth, 100);
   }

   /**
    * Blocks the caller, one frame per pass: it handles keys for the current state, repaints,
    * flushes, then sleeps frameDelay (plus 100 ms while waiting) until finished becomes true.
    */
   public final void runLoop() {
      while(!finished) {
         int keyStates = this.canvas.getKeyStates();
         // Keys are handled only while the global screen state is 5; painting below happens
         // regardless.
         if(GameState.screenState == 5) {
            if(this.state == 1) {
               // Any listed key value starts the draw; other values leave the state at 1.
               switch(keyStates) {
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
               case 57:
                  ++this.state;
                  this.startTime = System.currentTimeMillis();
                  // nextInt() % 20 lies in -19..19, so its absolute value is an index from 0 to
                  // 19; for example, -47 % 20 is -7, giving 7.
                  this.picIndex = Math.abs(this.random.nextInt() % 20);
                  // Only a first-time picture is flagged new and gets the badge. A repeat leaves
                  // hasNewPhoto as it was.
                  if(!photoUnlocked[this.picIndex]) {
                     this.hasNewPhoto = true;
                     photoNew[this.picIndex] = true;
                     photoUnlocked[this.picIndex] = true;
                  }

                  // Both flag arrays are saved on every draw, even when no flag changed.
                  FlagStore flagStore = new FlagStore();
                  flagStore.saveTurnNumbers(photoUnlocked);
                  flagStore.saveNewPhotoFlags(photoNew);

                  try {
                     Image pictureImage = Image.createImage("/pictures/" + this.picIndex + ".png");
                     this.pictureSprite = new Sprite(pictureImage, pictureImage.getWidth(), pictureImage.getHeight());
                     // Centres the picture horizontally with its top at y 82, where the result
                     // view also draws it.
                     this.pictureSprite.setPosition((MainCanvas.screenWidth - this.pictureSprite.getWidth()) / 2, 82);
                  } catch (IOException e) {
                     e.printStackTrace();
                  }

                  System.gc();
               // The key cases fall through to here, leaving state 2 for the timer below to end.
               default:
                  break;
               }
            }

            // In the result view, -7 leaves to screen state 4 and -6 opens the pause menu.
            if(this.state == 3) {
               switch(keyStates) {
               case -7:
                  // Clears the other screens' end flags, stops both sound players and ends this
                  // loop.
                  GameState.screenState = 4;
                  GameScreen3.finished = false;
                  GameScreen2.Finish = false;
                  OptionStore.done = false;
                  this.bgmPlayer.stopAndClose();
                  if(this.photoSoundPlayer != null) {
                     this.photoSoundPlayer.stopAndClose();
                  }
                  finished = true;
                  break;
               case -6:
                  // The pause menu gets both players, this screen and the current tile offsets.
                  // After its runLoop returns, a handleKeys result of 1 stops both players.
                  this.pauseMenu = new MenuController(this.canvas, this.graphics, this.bgmPlayer, this.photoSoundPlayer, this);
                  this.pauseMenu.offsetY = this.scrollY;
                  this.pauseMenu.offsetX = this.scrollX;
                  this.pauseMenu.runLoop();
                  if(this.pauseMenu.handleKeys() == 1) {
                     this.bgmPlayer.stopAndClose();
                     if(this.photoSoundPlayer != null) {
                        this.photoSoundPlayer.stopAndClose();
                     }
                  }

                  // Drops the menu so it can be collected; a new one is built on each -6 press.
                  this.pauseMenu = null;
                  System.gc();
               }
            }
         }

         // Every frame starts from black with the background, speakers, bar and prompt, then adds
         // the layers for the current state.
         Graphics screen = this.graphics;
         this.graphics.setColor(0, 0, 0);
         screen.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
         this.backgroundSprite.setPosition(0, 30);
         this.backgroundSprite.paint(screen);
         this.speakersSprite.paint(screen);
         this.bottomBarSprite.paint(screen);
         this.pressKeySprite.paint(screen);
         if(this.state == 1) {
            this.countA.layerOrder = this.indices;
            // Both animations are centred on countB's width, with y set to the speakers' height
            // minus 25.
            this.countA.setPosition((this.backgroundSprite.getWidth() - this.countB.width) / 2 - 10, this.speakersSprite.getHeight() - 25);
            this.countA.nextLayer();
            this.countA.paint(screen);
         }

         // While drawing, the prompt and bar are hidden for good, since state 1 never returns.
         // countB steps through pictureFrames one layer per frame, and the flag set here starts
         // the elapsed-time checks below.
         if(this.state == 2) {
            this.pressKeySprite.setVisible(false);
            this.bottomBarSprite.setVisible(false);
            this.countA.visible = false;
            this.countB.layerOrder = this.pictureFrames;
            this.countB.setPosition((this.backgroundSprite.getWidth() - this.countB.width) / 2 - 10, this.speakersSprite.getHeight() - 25);
            this.countB.nextLayer();
            this.countB.paint(screen);
            this.waitingForNewPhoto = true;
         }

         // Once the first second has passed, this switches to state 3 and freezes countB on layer
         // 9 every frame; the result view later paints over it.
         if(this.halfTimeoutReached) {
            this.state = 3;
            this.countA.visible = false;
            this.countB.currentLayer = 9;
            this.countB.setPosition((this.backgroundSprite.getWidth() - this.countB.width) / 2 - 10, this.speakersSprite.getHeight() - 25);
            this.countB.paint(screen);
         }

         if(this.showNewPhoto) {
            // Result screen images are loaded on first use
            if(this.photoFrameSprite == null) {
               try {
                  String imageDir = "/image/";
                  Image titleImage = Image.createImage(imageDir + "get_new_photo2.png");
                  this.photoFrameSprite = new Sprite(titleImage, titleImage.getWidth(), titleImage.getHeight());
                  Image starImage = Image.createImage(imageDir + "star.png");
                  this.starSprites[0] = new Sprite(starImage, starImage.getWidth(), starImage.getHeight());
                  this.starSprites[1] = new Sprite(starImage, starImage.getWidth(), starImage.getHeight());
                  this.starSprites[2] = new Sprite(starImage, starImage.getWidth(), starImage.getHeight());
                  this.starSprites[3] = new Sprite(starImage, starImage.getWidth(), starImage.getHeight());
                  this.starSprites[4] = new Sprite(starImage, starImage.getWidth(), starImage.getHeight());
                  Image frameImage = Image.createImage(imageDir + "frame1.png");
                  this.frameSprite = new Sprite(frameImage, frameImage.getWidth(), frameImage.getHeight());
                  Image numImage = Image.createImage(imageDir + "num.png");
                  this.numSprite = new Sprite(numImage, numImage.getWidth(), numImage.getHeight());
                  Image digitsImage = Image.createImage(imageDir + "numbers.png");
                  // The digit image is cut into ten equal-width frames, one per digit 0 to 9.
                  this.digitTensSprite = new Sprite(digitsImage, digitsImage.getWidth() / 10, digitsImage.getHeight());
                  this.digitOnesSprite = new Sprite(digitsImage, digitsImage.getWidth() / 10, digitsImage.getHeight());
                  this.starSprites[0].setPosition(106, 247);
                  this.starSprites[1].setPosition(120, 247);
                  this.starSprites[2].setPosition(134, 247);
                  this.starSprites[3].setPosition(147, 247);
                  this.starSprites[4].setPosition(161, 247);
                  // With photoX 29, the number label sits at x 11, the frame at x 1 and the two
                  // digits at x 40 and x 50.
                  this.digitTensSprite.setPosition(this.photoX - 18 + 29, 59);
                  this.digitOnesSprite.setPosition(this.photoX - 18 + 29 + 10, 59);
                  this.frameSprite.setPosition(this.photoX - 28, 61);
                  this.numSprite.setPosition(this.photoX - 18, 59);
                  // The pickup sound plays once per screen, and only for a first-time picture when
                  // sound effects are on and the volume level is not 0. The non-short-circuit &
                  // evaluates every operand.
                  if(this.hasNewPhoto & this.photoSoundPlayer == null & this.canvas.soundEffectsOn & MainCanvas.getLevel() != 0) {
                     this.photoSoundPlayer = new SoundPlayer();
                     this.photoSoundPlayer.play("/sound/getnewphoto.mid", "audio/midi", 1, true);
                  }
               } catch (IOException e) {
                  e.printStackTrace();
               }
            }

            screen.setColor(158, 133, 99);
            screen.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
            // Drifts the tiling 4 pixels up and left per frame; scrollBackground wraps it.
            this.scrollX -= 4;
            this.scrollY -= 4;
            this.scrollBackground();
            this.photoFrameSprite.setPosition(5, this.titleY);
            this.photoFrameSprite.paint(screen);
            this.pictureSprite.paint(screen);
            // The back button sits 13 pixels past the right edge, level with the menu label.
            this.backButtonSprite.setPosition(MainCanvas.screenWidth - this.backButtonSprite.getWidth() + 13, this.menuSprite.getY());
            this.backButtonSprite.paint(screen);
            this.menuSprite.paint(screen);
            this.frameSprite.paint(screen);
            this.numSprite.paint(screen);
            if(this.hasNewPhoto) {
               this.newPhotoSprite.paint(screen);
            }

            this.drawDigits(this.picIndex);
            // Same star rule as in paintScene.
            switch(StarTable.starCounts[this.picIndex]) {
            case 2:
               this.starSprites[1].paint(screen);
               break;
            case 3:
               this.starSprites[1].paint(screen);
               this.starSprites[2].paint(screen);
               break;
            case 4:
               this.starSprites[1].paint(screen);
               this.starSprites[2].paint(screen);
               this.starSprites[3].paint(screen);
               break;
            case 5:
               this.starSprites[1].paint(screen);
               this.starSprites[2].paint(screen);
               this.starSprites[3].paint(screen);
               this.starSprites[4].paint(screen);
            }

            this.tipsSprite.paint(screen);
         }

         this.graphics.setColor(0, 0, 0);
         screen.fillRect(0, MainCanvas.screenHeight, MainCanvas.screenWidth, 100);
         // Nothing drawn this frame reaches the display until this flush.
         this.canvas.flushGraphics();
         if(this.state == 1) {
            try {
               Thread.sleep(100L);
            } catch (InterruptedException e) {
               e.printStackTrace();
            }

            // Blink the "press any key" prompt
            if(this.blinkCount % 4 == 0) {
               this.pressKeySprite.setVisible(false);
            } else {
               this.pressKeySprite.setVisible(true);
            }

            ++this.blinkCount;
            // Resetting to -1 makes a seven-frame cycle: -1 shows, 0 hides, 1 to 3 show, 4 hides,
            // 5 shows, then back to -1.
            if(this.blinkCount == 6) {
               this.blinkCount = -1;
            }
         }

         if(this.waitingForNewPhoto) {
            this.nowTime = System.currentTimeMillis();
            // The cast and integer division truncate to whole seconds, so this holds from 1000 ms;
            // at 1500 ms the quotient 1 exceeds 0.6.
            if((int)(this.nowTime - this.startTime) / 1000 > 0.6D) {
               this.halfTimeoutReached = true;
            }

            // This needs a quotient of 2, so the result view appears from 2000 ms on and the timer
            // checks stop.
            if((int)(this.nowTime - this.startTime) / 1000 > 1) {
               this.showNewPhoto = true;
               this.waitingForNewPhoto = false;
            }
         }

         try {
            // Fixed 200 ms frame pause in every state.
            Thread.sleep(this.frameDelay);
         } catch (Exception e) {
            e.printStackTrace();
         }
      }

   }

   // Tiles the flower pattern over the screen at the current scroll offset
   private void scrollBackground() {
      // Wraps an offset to 0 once a whole tile has moved past -300. With a 20-pixel tile moving 4
      // pixels per frame, scrollY first triggers it at -324.
      if(this.scrollY + this.flowerSprite.getHeight() < -300) {
         this.scrollY = 0;
      }

      if(this.scrollX + this.flowerSprite.getWidth() < -300) {
         this.scrollX = 0;
      }

      int y = 0 + this.scrollY;

      // Starting at a non-positive offset and stepping one tile at a time until past the screen
      // edge covers the whole screen.
      for(int startX = 0 + this.scrollX; y < MainCanvas.screenHeight; y += this.flowerSprite.getHeight()) {
         for(int x = startX; x < MainCanvas.screenWidth; x += this.flowerSprite.getWidth()) {
            this.flowerSprite.setPosition(x, y);
            this.flowerSprite.paint(this.graphics);
         }
      }

   }
}
