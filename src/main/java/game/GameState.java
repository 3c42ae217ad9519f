/*
 * Runs the game's screen sequence on its own thread. The loop reads the shared static screenState,
 * builds the screen object for that value with the canvas and graphics given to the constructor,
 * and runs that screen's blocking loop. It then collects garbage and reads screenState again. Each
 * screen sets screenState to the next value before its loop ends, so the screens drive the
 * sequence: the sound toggle screen sets 1 and the option screen sets 4. Nothing runs until
 * startThread is called.
 */
package game;

import javax.microedition.lcdui.Graphics;

public final class GameState implements Runnable {
	private MainCanvas canvas;
	private Graphics graphics;
	
	
	private static boolean started = false;
	public static byte screenState;
	private GameScreen3 currentScreen;
	static {
		// Value 0 makes the first pass of run show the sound toggle screen.
		screenState = 0;
	}
	public GameState(MainCanvas c, Graphics g) {
		canvas = c;
		graphics = g;
	}
	
	public final void startThread() {
		Thread auxThread = new Thread(this);
		auxThread.start();
	}
	
	public void run() {
		try {
			while (true) {
                          System.out.println("isusewav:"+canvas.soundEffectsOn);
				switch(screenState) {
				case 0: {
                                    SoundToggleScreen soundScreen = new SoundToggleScreen(canvas, graphics);
                                    soundScreen.runLoop();
                                    System.gc();
				break;
                                
				}
				case 1: {
		     	SoundPrompt prompt = new SoundPrompt(canvas, graphics);
		     	prompt.run();
                               System.gc();
				}
				break;
				case 2: {
                                LogoSplashScreen lss = new LogoSplashScreen(canvas, graphics);
                                lss.run();
                                System.gc();
				}
		  		break;
                                
                                case 3: {
                                 
                                OptionStore option = new OptionStore(canvas, graphics);
                                option.runLoop();
                                System.gc();
				}
		  		break;
                               
				case 4: {
                                    // Held in a field only while its loop runs and cleared
                                    // afterward, so the following collection can reclaim it.
                                    currentScreen =  new GameScreen3(canvas, graphics);
                                    currentScreen.runLoop();
                                    currentScreen = null;
                                    System.gc();
                                }
				
                		break;
				
				case 5: {
                                    GameScreen gameScreen = new GameScreen(canvas, graphics);
                                    gameScreen.runLoop();
                                    System.gc();
                                }
				break;
				
				
				case 6: {
				GameScreen2 gameScreen2 = new GameScreen2(canvas, graphics);
				gameScreen2.run();
				System.gc();
		  		}
		  		break;
				}
			}
		} catch (Exception ex) {
			// An exception from any screen ends the loop and the thread; its text is drawn in
			// white over a black 240 by 320 area before the stack trace is printed.
			graphics.setColor(0x000000);
			graphics.fillRect(0, 0, 240, 320);
			graphics.setColor(0xffffff);
			graphics.drawString(ex.toString(), 0, 120, Graphics.TOP | Graphics.LEFT);
			canvas.flushGraphics();
			ex.printStackTrace();
		}
	}
}
