/*
 * Runs the pause menu over one hand game, with the methods in name order and each one opening the
 * menu on the screen the last one left. The layer of the menu's effect sprite shows the
 * highlighted entry as 11 plus its index. Entry 0 is the volume screen, 1 the album and 4 the exit
 * dialog. The album test stores the hand game screen that is current after it returns, since later
 * tests open the menu through that field.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.rms.RecordStore;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import unnamed.Sprite2;

/** Jobs 9, 10, 11 and 14: the pause menu over the hand game, its volume, album and exit dialog. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PauseMenuTest {
    static GameScreen3 game;

    static void waitForMenuClosed() throws Exception {
        Emu.waitFor("the menu to close", () -> !Emu.running("game.MenuController.runLoop"));
    }

    /** Whether the album's centre slot holds the photo at rest: its bottom row, left and right. */
    static boolean shows(String photo) throws Exception {
        int colour = Emu.colourOf("/pictures/" + photo + ".png");
        // colourOf reads the photo's top-left pixel, so the photo counts as shown when both ends
        // of the slot's bottom row have that colour.
        return Emu.pixel(41, 249) == colour && Emu.pixel(199, 249) == colour;
    }

    @Test
    public void job09MenuHighlightsItsFiveEntries() throws Exception {
        game = Emu.toHandGame(true, false);
        final Sprite2 effect = (Sprite2) Emu.get(Emu.openMenu(game), "effectSprite");
        // The menu opens on entry 0, layer 11; two DOWNs reach entry 2, layer 13.
        Emu.waitFor("entry 0", () -> effect.currentLayer == 11);
        Emu.press(Emu.DOWN);
        Emu.press(Emu.DOWN);
        Emu.waitFor("entry 2", () -> effect.currentLayer == 13);
        Emu.press(Emu.UP);
        Emu.press(Emu.UP);
        Emu.press(Emu.UP);
        // Three UPs from entry 2 go to 1, then 0, then wrap to 4, layer 15.
        Emu.waitFor("entry 4, wrapped", () -> effect.currentLayer == 15);
        // LEFT_SOFT closes the menu and returns to the hand game in state 4.
        Emu.press(Emu.LEFT_SOFT);
        waitForMenuClosed();
        assertEquals(4, GameState.screenState);
        assertTrue(Emu.running("game.GameScreen3.runLoop"));
    }

    @Test
    public void job10aVolumeReachesTheCanvasAndThePlayingMusic() throws Exception {
        Emu.openMenu(game);
        Emu.press(Emu.SELECT);
        Emu.waitFor("the volume screen", () -> Emu.running("game.VolumeScreen.runLoop"));
        // From the starting level of 40, one RIGHT gives 60, the level printed for the game music
        // that is playing.
        Emu.press(Emu.RIGHT);
        // the key is read before it is handled, so wait for the player to get the new level
        Emu.waitFor("the music at level 60", () -> Emu.played("level", "/sound/gamemainMID.mid", "audio/midi", "loop -1, level 60"));
        assertEquals(60, MainCanvas.getLevel());
        Emu.press(Emu.SELECT);
        waitForMenuClosed();
        assertFalse(Emu.running("game.VolumeScreen.runLoop"));
    }

    @Test
    public void job10bVolumeClampsAtBothEnds() throws Exception {
        Emu.openMenu(game);
        Emu.press(Emu.SELECT);
        // Four RIGHTs from 60 would go past 100, so the level stops there; six LEFTs stop it at 0.
        for (int i = 0; i < 4; i++) {
            Emu.press(Emu.RIGHT);
        }
        Emu.waitFor("level 100", () -> MainCanvas.getLevel() == 100);
        for (int i = 0; i < 6; i++) {
            Emu.press(Emu.LEFT);
        }
        Emu.waitFor("level 0", () -> MainCanvas.getLevel() == 0);
        Emu.press(Emu.LEFT_SOFT);
        waitForMenuClosed();
    }

    @Test
    public void job11AlbumClearsNewPhotosAndBrowsesAround() throws Exception {
        // Unlocks the last photo so the album has a photo to browse to.
        GameScreen.photoUnlocked[19] = true;
        Emu.openMenu(game);
        Emu.press(Emu.DOWN);
        Emu.press(Emu.SELECT);
        Emu.waitForState(6);
        Emu.waitFor("the album", () -> Emu.running("game.GameScreen2.run"));
        // Opening the album deletes the newPhoto store.
        assertFalse(Arrays.asList(RecordStore.listRecordStores()).contains("newPhoto"));
        Emu.waitFor("photo 0, locked", () -> shows("00"));
        // From photo 0, RIGHT goes to photo 19 and LEFT comes back; shows takes the two-digit file
        // name.
        Emu.press(Emu.RIGHT);
        Emu.waitFor("photo 19", () -> shows("19"));
        Emu.press(Emu.LEFT);
        Emu.waitFor("photo 0 again", () -> shows("00"));
        Emu.press(Emu.RIGHT_SOFT);
        Emu.waitForState(4);
        Emu.waitFor("the hand game", () -> Emu.running("game.GameScreen3.runLoop"));
        game = (GameScreen3) Emu.get(Emu.gameState(), "currentScreen");
    }

    @Test
    public void job14ExitDialogNoClosesYesEnds() throws Exception {
        Emu.openMenu(game);
        // UP from entry 0 wraps to the exit dialog at entry 4. RIGHT then picks the choice that
        // closes the dialog, and the MIDlet goes on.
        Emu.press(Emu.UP);
        Emu.press(Emu.SELECT);
        Emu.press(Emu.RIGHT);
        Emu.press(Emu.SELECT);
        waitForMenuClosed();
        assertFalse(Emu.ended());
        Emu.openMenu(game);
        Emu.press(Emu.UP);
        Emu.press(Emu.SELECT);
        // LEFT picks the other choice, which ends the MIDlet.
        Emu.press(Emu.LEFT);
        Emu.press(Emu.SELECT);
        Emu.waitFor("the end", () -> Emu.ended());
    }
}
