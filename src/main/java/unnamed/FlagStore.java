/*
 * Persists two arrays of boolean flags, each as a single record in its own RMS record store, one
 * byte per flag. Every save and load opens its store into the shared store field and closes it at
 * the end, so calls must not overlap. Loading always asks for 20 flags. If the store or its record
 * is missing, loading creates the store and adds a record of 20 false flags.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

public final class FlagStore {
	private RecordStore store = null;

	public final void saveTurnNumbers(boolean[] flags) {
		try {
			ByteArrayOutputStream bio = new ByteArrayOutputStream();
			DataOutputStream dio = new DataOutputStream(bio);
			for (short i = 0; i < flags.length; i++) {
				dio.writeBoolean(flags[i]);
			}
			
			// Record 1 must already exist here; if opening or setRecord fails, the store is opened
			// with create enabled and the bytes are appended as a new record.
			try {
				this.store = RecordStore.openRecordStore("TurnNumber_db", false);
				this.store.setRecord(1, bio.toByteArray(), 0, bio.toByteArray().length);
			} catch (Exception e2) {
				this.store = RecordStore.openRecordStore("TurnNumber_db", true);
				this.store.addRecord(bio.toByteArray(), 0, bio.toByteArray().length);
			}
			
			dio.close();
			bio.close();
		} catch (Exception e) {
		}
		// Runs even when the writes fail, because the outer catch swallows every exception.
		closeStore();
	}

	public final void saveNewPhotoFlags(boolean[] flags) {
		try {
			ByteArrayOutputStream bio = new ByteArrayOutputStream();
			DataOutputStream dio = new DataOutputStream(bio);
			for (short i = 0; i < flags.length; i++) {
				dio.writeBoolean(flags[i]);
			}
			try {
				this.store = RecordStore.openRecordStore("newPhoto", false);
				this.store.setRecord(1, bio.toByteArray(), 0, bio.toByteArray().length);
			} catch (Exception e2) {
				this.store = RecordStore.openRecordStore("newPhoto", true);
				this.store.addRecord(bio.toByteArray(), 0, bio.toByteArray().length);
			}
			dio.close();
			bio.close();
		} catch (Exception e) {
			
		}
		closeStore();
	}

	public final boolean[] loadTurnNumbers() {
		boolean[] flags = new boolean[20];
		try {
			this.store = RecordStore.openRecordStore("TurnNumber_db", false);
			// A record shorter than 20 bytes fills only the leading flags, since fromBytes leaves
			// the rest false.
			flags = fromBytes(this.store.getRecord(1), flags.length);
		} catch (Exception e) {
			try {
				this.store = RecordStore.openRecordStore("TurnNumber_db", true);
				for (int i = 0; i < flags.length; i++) {
					flags[i] = false;
				}
				// Seeds a fresh store with the all-false defaults, so later saves find a record to
				// overwrite.
				this.store.addRecord(toBytes(flags, flags.length), 0, toBytes(flags, flags.length).length);
			} catch (Exception e1) {
			}
		}
		closeStore();
		return flags;
	}

	public final boolean[] loadNewPhotoFlags() {
		boolean[] flags = new boolean[20];
		try {
			this.store = RecordStore.openRecordStore("newPhoto", false);
			flags = fromBytes(this.store.getRecord(1), flags.length);
		} catch (Exception e) {
			try {
				this.store = RecordStore.openRecordStore("newPhoto", true);
				for (int i = 0; i < flags.length; i++) {
					flags[i] = false;
				}
				this.store.addRecord(toBytes(flags, flags.length), 0, toBytes(flags, flags.length).length);
			} catch (Exception e1) { }
		}
		closeStore();
		return flags;
	}

	private static byte[] toBytes(boolean[] flags, int length) {
		byte[] resultSet = null;
		try {
			ByteArrayOutputStream bio = new ByteArrayOutputStream();
			DataOutputStream dio = new DataOutputStream(bio);
			for (byte i = 0; i < length; i++) {
				dio.writeBoolean(flags[i]);
			}
			resultSet = bio.toByteArray();
			dio.close();
			bio.close();
		} catch (Exception e) {}
		return resultSet;
	}

	/**
	 * Reads length booleans in order; any exception, such as running past the end of a short
	 * record, stops reading and returns the flags read so far.
	 */
	private static boolean[] fromBytes(byte[] data, int length) {
		boolean[] flags = new boolean[length];
		try {
			ByteArrayInputStream bio = new ByteArrayInputStream(data);
			DataInputStream dio = new DataInputStream(bio);
			for (byte i = 0; i < length; i++) {
				flags[i] = dio.readBoolean();
			}

			dio.close();
			bio.close();
		} catch (Exception e) {}
		return flags;
	}

	/**
	 * Closes whichever store the last open assigned to the field; any failure is ignored.
	 */
	private void closeStore() {
		try {
			this.store.closeRecordStore();
		} catch (Exception e) {}
	}
}
