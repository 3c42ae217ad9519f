/*
 * Runs SoundPlayer and MidiPlayer on real MMAPI players in the emulator. It reads each Player by
 * reflection and checks its state and the events printed for it. SoundPlayer keeps one player:
 * playing the same resource again keeps it running, while a different resource closes it and
 * builds another. MidiPlayer loops when setLoop(true) comes before play.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

import org.junit.BeforeClass;
import org.junit.Test;

import game.Emu;

/** Job 16: music and clips through the MMAPI, with SoundPlayer and MidiPlayer. */
public class SoundTest {

    @BeforeClass
    public static void keepWhatIsPrinted() {
        // Touching Emu runs its static block, which captures System.out before any player prints.
        Emu.printed();
    }

    static int level(Player player) {
        // The MMAPI takes a short control name as being in javax.microedition.media.control.
        return ((VolumeControl) player.getControl("VolumeControl")).getLevel();
    }

    @Test
    public void job16SoundPlayerLoopsSetsVolumeRewindsAndReleases() throws Exception {
        SoundPlayer sound = new SoundPlayer();
        sound.play("/sound/gamemainMID.mid", "audio/midi", -1, true);
        Player music = (Player) Emu.get(sound, "player");
        assertEquals(Player.STARTED, music.getState());
        assertTrue(Emu.played("start", "/sound/gamemainMID.mid", "audio/midi", "loop -1, level 60"));
        assertTrue(sound.setVolume(80));
        assertEquals(80, level(music));
        // 101 is out of range, so the call returns false and the level stays at 80.
        assertFalse(sound.setVolume(101));
        assertEquals(80, level(music));

        sound.play("/sound/gamemainMID.mid", "audio/midi", -1, true);
        assertSame(music, Emu.get(sound, "player"));
        assertEquals(Player.STARTED, music.getState());

        // The old music player is closed, not just stopped.
        sound.play("/sound/stone.wav", "audio/X-wav", 1, true);
        assertEquals(Player.CLOSED, music.getState());
        Player clip = (Player) Emu.get(sound, "player");
        assertNotSame(music, clip);
        assertTrue(Emu.played("start", "/sound/stone.wav", "audio/X-wav", "loop 1, level 60"));

        sound.stopAndClose();
        assertEquals(Player.CLOSED, clip.getState());

        // After stopAndClose, a new play still starts a player.
        sound.play("/sound/stone.wav", "audio/X-wav", 1, true);
        assertEquals(Player.STARTED, ((Player) Emu.get(sound, "player")).getState());
    }

    @Test
    public void midiPlayerLoopsWhenAskedThenStopsAndCloses() throws Exception {
        MidiPlayer midi = new MidiPlayer("/sound/albumMID.mid", "audio/midi");
        midi.setLoop(true);
        midi.setVolume(40);
        // setLoop(true) overrides the count of 1, so the printed loop is -1.
        midi.play(1);
        Player player = (Player) Emu.get(midi, "player");
        assertTrue(Emu.played("start", "/sound/albumMID.mid", "audio/midi", "loop -1, level 40"));
        midi.stop();
        // An MMAPI stop on a started player leaves it prefetched, ready to start again.
        assertEquals(Player.PREFETCHED, player.getState());
        midi.close();
        assertEquals(Player.CLOSED, player.getState());

        // Without setLoop, the count of 1 is used as is.
        new MidiPlayer("/sound/logo.mid", "audio/midi").play(1);
        assertTrue(Emu.played("start", "/sound/logo.mid", "audio/midi", "loop 1"));
    }
}
