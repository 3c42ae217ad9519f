package game;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 12: the credits, opened from the pause menu; they never lead back, so they end this JVM's game. */
public class CreditsTest {

    @Test
    public void job12CreditsShowTheSettingsLinesAndTheVersion() throws Exception {
        Emu.openMenu(Emu.toHandGame(true, false));
        Emu.press(Emu.DOWN);
        Emu.press(Emu.DOWN);
        Emu.press(Emu.SELECT);
        Emu.waitFor("the credits", () -> Emu.running("game.CreditsScreen.run"));
        // the gradient runs from /set's start colour (40, 40, 120) toward its end colour (160, 120, 200)
        Emu.waitFor("the gradient", () -> Emu.pixel(0, 0) == 0x282878 && Emu.pixel(0, 315) == 0x9c75c5);

        final Recorder recorder = new Recorder();
        Thread credits = new Thread(() -> new CreditsScreen(Emu.canvas, recorder).run());
        credits.setDaemon(true);
        credits.start();
        Emu.waitFor("the version", () -> recorder.strings.indexOf("version：1.0.0") != -1);
        assertTrue(recorder.strings.toString().startsWith("Design and code\nArt and sound\nversion：1.0.0\n"));
    }
}
