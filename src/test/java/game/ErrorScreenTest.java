package game;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 17: an exception in a screen is drawn as text and ends the game thread. */
public class ErrorScreenTest {

    @Test
    public void job17ExceptionIsDrawnAndEndsTheThread() throws Exception {
        MainCanvas canvas = Emu.start(-1);
        Recorder recorder = new Recorder();
        recorder.fail = true;
        new GameState(canvas, recorder).run();
        assertTrue(recorder.strings.toString(), recorder.strings.indexOf("java.lang.IllegalStateException: broken screen") == 0);
    }
}
