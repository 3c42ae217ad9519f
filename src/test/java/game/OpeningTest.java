/*
 * Drives one game from launch to the title, one method per screen, run in name order because each
 * continues from the state the previous one left. Keys go in through Emu.press. Results are read
 * from statics, from the offscreen buffer and from the player events that were printed.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Jobs 1 to 5, in the order the game runs them: start, music switch, prompt, logo, title. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class OpeningTest {

    @Test
    public void job1StartReadsSettingsAndRunsTheMusicSwitch() throws Exception {
        MainCanvas canvas = Emu.start(-1);
        // 240 by 320 comes from the emulated device; the labels and the end colour come from the
        // settings read at start.
        assertEquals(240, MainCanvas.screenWidth);
        assertEquals(320, MainCanvas.screenHeight);
        assertEquals("Design and code", canvas.labelsA[0]);
        assertEquals(3, canvas.labelsA.length);
        assertEquals(200, canvas.endBlue);
        Emu.waitFor("the music switch", () -> Emu.running("game.SoundToggleScreen.runLoop"));
        assertEquals(0xffffff, Emu.pixel(0, 0));
    }

    @Test
    public void job2MusicSwitchStoresTheLevel() throws Exception {
        // DOWN then UP leaves the music choice on, which stores level 40.
        Emu.press(Emu.DOWN);
        Emu.press(Emu.UP);
        Emu.press(Emu.SELECT);
        Emu.waitForState(1);
        assertEquals(40, MainCanvas.getLevel());
    }

    @Test
    public void job3PromptSetsSoundEffects() throws Exception {
        // LEFT then RIGHT leaves the prompt on its right-hand choice, which turns sound effects
        // off.
        Emu.press(Emu.LEFT);
        Emu.press(Emu.RIGHT);
        Emu.press(Emu.SELECT);
        Emu.waitForState(2);
        assertFalse(Emu.canvas.soundEffectsOn);
    }

    @Test
    public void job4LogoPlaysItsMusicAndEndsOnTheTitle() throws Exception {
        Emu.waitForState(3);
        assertTrue(Emu.played("start", "/sound/logo.mid", "audio/midi", "loop 1, level 40"));
    }

    @Test
    public void job5TitleLoopsItsMusicUntilAKey() throws Exception {
        // Loop -1 means the title music repeats until key 48 moves the game to state 4 and stops
        // it.
        Emu.waitFor("the title music", () -> Emu.played("start", "/sound/trunMID.mid", "audio/midi", "loop -1, level 40"));
        Emu.press(48);
        Emu.waitForState(4);
        assertTrue(Emu.played("stop", "/sound/trunMID.mid", "audio/midi", "loop -1"));
    }
}
