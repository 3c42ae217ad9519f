/*
 * Plays three rounds in one hand game with music off and the phone's hand fixed through
 * HandGameTest.fixCpu. After each round it checks the result code and StarTable.stage.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

/** The hand game's outcome table and stage counter, with music off: no voice clip plays then. */
public class OutcomeTest {

    static void waitForPhase(final GameScreen3 game, final int phase) throws Exception {
        Emu.waitFor("phase " + phase, () -> (Byte) Emu.get(game, "phase") == phase);
    }

    @Test
    public void drawKeepsTheStageLossClearsItAndMusicOffSilencesTheClips() throws Exception {
        GameScreen3 game = Emu.toHandGame(false, true);
        HandGameTest.fixCpu(game);
        // A win: result 1, stage 1.
        HandGameTest.round(game, 0, 50);
        assertEquals(1, Emu.get(game, "result"));
        waitForPhase(game, 6);
        assertEquals(1, StarTable.stage);
        Emu.press(Emu.SELECT);

        // A draw: result 0, and phase 6 arrives with the stage still at 1.
        HandGameTest.round(game, 2, 51);
        assertEquals(0, Emu.get(game, "result"));
        waitForPhase(game, 6);
        assertEquals(1, StarTable.stage);
        Emu.press(Emu.SELECT);

        // A loss: result -1, the game returns to phase 1 and the stage drops to 0.
        HandGameTest.round(game, 0, 51);
        assertEquals(-1, Emu.get(game, "result"));
        waitForPhase(game, 1);
        assertEquals(0, StarTable.stage);
        // Turning music off set the level to 0, and no X-wav clip appears among the printed player
        // events.
        assertEquals(0, MainCanvas.getLevel());
        assertFalse(Emu.printed().contains("audio/X-wav"));
    }
}
