/*
 * Plays the hand game in one running emulator, with the methods run in name order because each one
 * continues where the last left off. Two won rounds reach the photo draw, the draw unlocks one
 * photo, and going back to the hand game shows the flags were read back. The static fields carry
 * the screen, the phone's next hand and the drawn flags from one test to the next. fixCpu swaps
 * the screen's Random for one that returns cpu[0], so round can choose the phone's hand before the
 * player presses a key.
 */
package game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import unnamed.FlagStore;

/** Jobs 6 to 8: two wins in the hand game, the photo draw they earn, and its flags read back. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class HandGameTest {
    static GameScreen3 game;
    /**
     * An array rather than an int, so the Random below reads whatever the latest round stored.
     */
    static final int[] cpu = {0};
    static boolean[] drawnFlags;

    /** Plays one round: the phone picks cpuHand, the player the hand of key (49..51). */
    static void round(final GameScreen3 game, int cpuHand, int key) throws Exception {
        Emu.waitFor("the pick", () -> (Boolean) Emu.get(game, "choiceEnabled"));
        cpu[0] = cpuHand;
        Emu.press(key);
        Emu.press(Emu.SELECT);
        // Phase 5 is taken as the outcome being shown; round returns there, before the player
        // confirms it.
        Emu.waitFor("the outcome", () -> (Byte) Emu.get(game, "phase") == 5);
    }

    static void fixCpu(GameScreen3 game) throws Exception {
        // Only nextInt() is overridden; the other Random methods still give random values.
        Emu.set(game, "random", new Random() {
            public int nextInt() {
                return cpu[0];
            }
        });
    }

    @Test
    public void job6TwoWinsLightTheLampsAndLeadToThePhotoDraw() throws Exception {
        game = Emu.toHandGame(true, true);
        fixCpu(game);
        final int lamp = Emu.colourOf("/image/red_light.png");
        // Phone 0 against key 50 counts as a win: the stage goes to 1 and the lamp at (219, 72)
        // lights.
        round(game, 0, 50);
        Emu.waitFor("the first banner", () -> Emu.pixel(120, 180) == Emu.colourOf("/image/onetime.png"));
        assertEquals(1, StarTable.stage);
        assertEquals(lamp, Emu.pixel(219, 72));
        // Each clip must have been started once (loop 1) as an X-wav, since sound effects are on.
        String[] clips = {"r_u_ready", "playgame", "scissor", "stone", "paper", "by2lose"};
        for (int i = 0; i < clips.length; i++) {
            assertTrue(clips[i], Emu.played("start", "/sound/" + clips[i] + ".wav", "audio/X-wav", "loop 1"));
        }
        Emu.press(Emu.SELECT);
        round(game, 2, 49);
        Emu.waitFor("the second banner", () -> Emu.pixel(120, 180) == Emu.colourOf("/image/twotimes.png"));
        assertEquals(2, StarTable.stage);
        Emu.press(Emu.SELECT);
        // The second win and SELECT move the game to screen state 5, the photo draw that job7
        // waits on.
        Emu.waitForState(5);
    }

    @Test
    public void job7PhotoDrawUnlocksAndSavesThePhoto() throws Exception {
        Emu.waitFor("the photo draw", () -> Emu.running("game.GameScreen.runLoop"));
        Emu.press(53);
        int drawn = -1;
        // Exactly one of the 20 photos may be unlocked; a second one fails the assertEquals(-1,
        // drawn) check.
        for (int i = 0; i < 20; i++) {
            if (GameScreen.photoUnlocked[i]) {
                assertEquals(-1, drawn);
                drawn = i;
            }
        }
        assertTrue(GameScreen.photoNew[drawn]);
        final int colour = Emu.colourOf("/pictures/" + drawn + ".png");
        Emu.waitFor("the drawn photo", () -> Emu.pixel(190, 255) == colour);
        assertTrue(Emu.played("start", "/sound/getnewphoto.mid", "audio/midi", "loop 1"));
        FlagStore store = new FlagStore();
        // A fresh FlagStore reads back what the game saved, for both flag arrays.
        assertArrayEquals(GameScreen.photoUnlocked, store.loadTurnNumbers());
        assertArrayEquals(GameScreen.photoNew, store.loadNewPhotoFlags());
        drawnFlags = GameScreen.photoUnlocked;
    }

    @Test
    public void job8HandGameReadsTheSavedFlagsBack() throws Exception {
        Emu.press(Emu.RIGHT_SOFT);
        Emu.waitForState(4);
        Emu.waitFor("the hand game", () -> Emu.running("game.GameScreen3.runLoop"));
        // Not the same array, yet equal contents: the hand game loaded new arrays from the store
        // instead of keeping the old one.
        assertNotSame(drawnFlags, GameScreen.photoUnlocked);
        assertArrayEquals(drawnFlags, GameScreen.photoUnlocked);
    }
}
