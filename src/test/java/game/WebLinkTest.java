package game;

import org.junit.Test;

/** Job 13: the pause menu's web link asks the phone to open the portal, then the MIDlet ends. */
public class WebLinkTest {

    @Test
    public void job13WebLinkRequestsThePortalAndEnds() throws Exception {
        Emu.openMenu(Emu.toHandGame(true, false));
        Emu.press(Emu.UP);
        Emu.press(Emu.UP);
        Emu.press(Emu.SELECT);
        Emu.waitFor("the end", () -> Emu.ended());
        Emu.waitFor("the request", () -> Emu.printed().contains("http://www.game-portal.example"));
    }
}
