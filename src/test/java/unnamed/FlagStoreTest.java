/*
 * Checks FlagStore against the emulator's in-memory record stores; the class starts the emulator
 * once before its tests. Each load uses a new FlagStore, so the results come from the store and
 * not from the object that saved them.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

import game.Emu;

/** FlagStore's rules: save then load, a missing store, a short record. */
public class FlagStoreTest {

    @BeforeClass
    public static void startTheEmulator() throws Exception {
        Emu.start(-1);
    }

    @Test
    public void savedFlagsLoadBackAndOverwrite() {
        boolean[] unlocked = new boolean[20];
        boolean[] fresh = new boolean[20];
        unlocked[3] = true;
        fresh[19] = true;
        FlagStore store = new FlagStore();
        store.saveTurnNumbers(new boolean[20]);
        // The second save replaces the all-false record instead of adding to it.
        store.saveTurnNumbers(unlocked);
        store.saveNewPhotoFlags(fresh);
        assertArrayEquals(unlocked, new FlagStore().loadTurnNumbers());
        assertArrayEquals(fresh, new FlagStore().loadNewPhotoFlags());
    }

    @Test
    public void missingStoreLoadsAllFalseAndIsCreated() throws Exception {
        try {
            // Deleting fails when the store is absent; either way, the next load starts with no
            // store.
            RecordStore.deleteRecordStore("newPhoto");
        } catch (Exception e) {
        }
        assertArrayEquals(new boolean[20], new FlagStore().loadNewPhotoFlags());
        // Opening with false throws if the store is absent, so this proves the load created it,
        // with a 20-byte record 1.
        RecordStore created = RecordStore.openRecordStore("newPhoto", false);
        assertEquals(20, created.getRecord(1).length);
        created.closeRecordStore();
    }

    @Test
    public void shortRecordLeavesTheRestFalse() throws Exception {
        new FlagStore().saveTurnNumbers(new boolean[20]);
        RecordStore store = RecordStore.openRecordStore("TurnNumber_db", false);
        // Only 3 bytes: 1 becomes true and 0 false, while indices 3 to 19 stay false.
        store.setRecord(1, new byte[] {1, 0, 1}, 0, 3);
        store.closeRecordStore();
        boolean[] expected = new boolean[20];
        expected[0] = true;
        expected[2] = true;
        assertArrayEquals(expected, new FlagStore().loadTurnNumbers());
    }
}
