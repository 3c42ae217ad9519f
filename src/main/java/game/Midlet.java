/*
 * MIDlet entry point: the constructor stores itself in the static instance, and each startApp call
 * builds a MainCanvas on this MIDlet's Display.
 */
package game;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Midlet extends MIDlet {
   public static Midlet instance=null;
   
    public Midlet(  ) {
       instance=this;
    }

    public void startApp() {
        new MainCanvas(Display.getDisplay(this));
    }

    public void pauseApp() {
    
    }

    public void destroyApp(boolean unconditional) {
    }
}
