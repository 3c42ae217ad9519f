/*
 * Checks MainCanvas's key mapping and level rules by calling keyPressed and getKeyStates straight
 * from the test thread. The class starts the game on the title and then moves screenState off it,
 * so that no game screen takes the keys first. map sets keyMode by reflection before each press.
 * Each row of the table gives a mode, then pairs of raw code and expected result.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules of MainCanvas: getKeyStates' mapping per keyMode, and setLevel/getLevel. */
public class KeysTest {
    static MainCanvas canvas;

    /** Starts on the title, then moves screenState away from 3: the title keeps drawing and reads no keys. */
    @BeforeClass
    public static void parkTheGame() throws Exception {
        canvas = Emu.start(3);
        Emu.waitFor("the title", () -> Emu.running("game.OptionStore.runLoop"));
        // The 600 ms sleep gives the title's loop time to see the new state before any test
        // presses a key.
        GameState.screenState = 2;
        Thread.sleep(600);
    }

    static int map(int keyMode, int raw) throws Exception {
        Emu.set(canvas, "keyMode", Integer.valueOf(keyMode));
        canvas.keyPressed(raw);
        return canvas.getKeyStates();
    }

    @Test
    public void firstCallHandsOutTheRawCodeThenEachPressOnce() throws Exception {
        Emu.set(canvas, "idleTicks", Integer.valueOf(0));
        // With idleTicks at 0, the first call hands out -20 unmapped. The next press of -20 maps
        // to -5 under mode 1, and with nothing pressed the result is 0.
        assertEquals(-20, map(1, -20));
        assertEquals(-5, map(1, -20));
        assertEquals(0, canvas.getKeyStates());
    }

    @Test
    public void eachKeyModeMapsItsCodesAndPassesDigitsThrough() throws Exception {
        // A throwaway call, so the first-call rule cannot change the first mapped result,
        // whichever test runs first.
        canvas.getKeyStates();
        // For example, mode 3 swaps -7 and -6, and mode 1 maps -20 to -5 and -6 to -2.
        int[][] modes = {
            {0, -7, -7, -6, -6, -5, -5, -4, -4, -3, -3, -2, -2, -1, -1},
            {1, -22, -7, -21, -6, -20, -5, -6, -2, -5, -4, -2, -3, -1, -1, -3, -3},
            {2, -22, -7, -21, -6, -5, -5, -4, -4, -3, -3, -2, -2, -1, -1},
            {3, -7, -6, -6, -7, -5, -5, -4, -4, -3, -3, -2, -2, -1, -1},
            {4, -11, -7, -10, -6, -5, -5, -4, -4, -3, -3, -2, -2, -1, -1},
        };
        for (int[] mode : modes) {
            for (int i = 1; i < mode.length; i += 2) {
                assertEquals("mode " + mode[0] + " key " + mode[i], mode[i + 1], map(mode[0], mode[i]));
            }
            // In every mode the digits 48 to 57, 35 and 42 come back unchanged.
            for (int key = 48; key <= 57; key++) {
                assertEquals(key, map(mode[0], key));
            }
            assertEquals(35, map(mode[0], 35));
            assertEquals(42, map(mode[0], 42));
        }
    }

    @Test
    public void levelRoundsDownToStepsOfTwentyWithinZeroToHundred() {
        // 57 rounds down to 40. 101 and -1 are rejected and leave 40 in place, and 100 is accepted
        // as is.
        assertTrue(MainCanvas.setLevel(57));
        assertEquals(40, MainCanvas.getLevel());
        assertFalse(MainCanvas.setLevel(101));
        assertFalse(MainCanvas.setLevel(-1));
        assertEquals(40, MainCanvas.getLevel());
        assertTrue(MainCanvas.setLevel(100));
        assertEquals(100, MainCanvas.getLevel());
    }
}
