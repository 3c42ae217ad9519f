package game;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the game in MicroEmulator, headless, in this JVM (a JVM a test class), presses keys on
 * its MainCanvas and waits on what the game reaches. What the game prints is kept for the tests.
 */
public final class Emu {
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;
    private static final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    public static MainCanvas canvas;

    static {
        final PrintStream out = System.out;
        System.setOut(new PrintStream(new OutputStream() {
            public void write(int b) {
                out.write(b);
                synchronized (printed) {
                    printed.write(b);
                }
            }
        }, true));
    }

    /** Starts the MIDlet as its JAD describes it; state, when not -1, is the screen to start on. */
    public static MainCanvas start(int state) throws Exception {
        if (state != -1) {
            GameState.screenState = (byte) state;
        }
        Headless.main(new String[] {"--appclassloader", "system", "--rms", "memory",
                "--device", "org/microemu/device/large/device.xml", "--propertiesjad", "target/game.jad", "game.Midlet"});
        waitFor("the MainCanvas", new Callable<Boolean>() {
            public Boolean call() {
                return Midlet.instance != null && Display.getDisplay(Midlet.instance).getCurrent() instanceof MainCanvas;
            }
        });
        return canvas = (MainCanvas) Display.getDisplay(Midlet.instance).getCurrent();
    }

    /** Music and sound effects as asked, through the logo to the title, then into the hand game. */
    public static GameScreen3 toHandGame(boolean music, boolean soundEffects) throws Exception {
        start(-1);
        if (!music) {
            press(DOWN);
        }
        press(SELECT);
        waitForState(1);
        press(soundEffects ? LEFT : RIGHT);
        press(SELECT);
        waitForState(3);
        press(SELECT);
        waitForState(4);
        final GameScreen3[] screen = new GameScreen3[1];
        waitFor("the hand game", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return (screen[0] = (GameScreen3) get(gameState(), "currentScreen")) != null;
            }
        });
        return screen[0];
    }

    /** Opens the pause menu over the hand game once a hand can be picked. */
    public static MenuController openMenu(final GameScreen3 game) throws Exception {
        waitFor("the pick", () -> (Boolean) get(game, "choiceEnabled"));
        press(LEFT_SOFT);
        waitFor("the menu", () -> running("game.MenuController.runLoop"));
        return (MenuController) get(game, "pauseMenu");
    }

    /** Hands the key to the canvas and waits until the game has read it. */
    public static void press(int key) throws Exception {
        canvas.keyPressed(key);
        waitFor("key " + key + " to be read", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return ((Integer) get(canvas, "pendingKey")).intValue() == 0;
            }
        });
    }

    public static void waitForState(final int state) throws Exception {
        waitFor("screen state " + state, new Callable<Boolean>() {
            public Boolean call() {
                return GameState.screenState == state;
            }
        });
    }

    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.call().booleanValue()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    /** Whether some thread is inside the given method, such as "game.CreditsScreen.run". */
    public static boolean running(String method) {
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                if (method.equals(frame.getClassName() + "." + frame.getMethodName())) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean ended() {
        return MIDletBridge.getMIDletContext() == null || MIDletBridge.getMIDletContext().isLauncher();
    }

    /** Whether the audio player printed the event ("start", "stop", "close", "level") for the sound. */
    public static boolean played(String event, String sound, String type, String rest) throws Exception {
        int length = 0;
        InputStream in = Emu.class.getResourceAsStream(sound);
        while (in.read() != -1) {
            length++;
        }
        return printed().contains(event + " " + type + ", " + length + " bytes, " + rest);
    }

    public static String printed() {
        synchronized (printed) {
            return printed.toString();
        }
    }

    /** The colour (0xRRGGBB) at x, y of what the game last drew. */
    public static int pixel(int x, int y) throws Exception {
        int[] rgb = new int[1];
        ((Image) get(canvas, "offscreenBuffer")).getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xffffff;
    }

    public static int colourOf(String image) throws Exception {
        int[] rgb = new int[1];
        Image.createImage(image).getRGB(rgb, 0, 1, 0, 0, 1, 1);
        return rgb[0] & 0xffffff;
    }

    public static Object gameState() throws Exception {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            Object target = get(thread, "target");
            if (target instanceof GameState) {
                return target;
            }
        }
        return null;
    }

    public static Object get(Object object, String name) throws Exception {
        return field(object.getClass(), name).get(object);
    }

    public static void set(Object object, String name, Object value) throws Exception {
        field(object.getClass(), name).set(object, value);
    }

    private static Field field(Class type, String name) throws Exception {
        for (; type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
            }
        }
        throw new NoSuchFieldException(name);
    }
}
