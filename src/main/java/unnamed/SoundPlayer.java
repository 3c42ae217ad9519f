/*
 * Plays one media resource at a time through a single Player and keeps that player while the same
 * source is replayed. play releases the player when the source changes, then either creates,
 * realizes and prefetches a new one or rewinds the existing one. It then sets the volume and loop
 * count and starts playback. A level of zero makes play do nothing. Each release clears the
 * current source, so the next play rebuilds the player.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class SoundPlayer {
	/**
	 * Empty when no player holds a source, so the next play of a nonempty source creates one.
	 */
	private String currentSource = "";
	private Player player;
	private VolumeControl volumeControl;
	/**
	 * Volume step; zero disables playback entirely.
	 */
	private byte level = 3;
	/**
	 * Counts player releases; the twelfth release runs System.gc and resets the count to zero.
	 */
	private byte gcCounter;

	public final boolean play(String source, String type, int loopCount, boolean someFlag) {
		if (this.level == 0) {
			return false;
		}
		if (this.player != null) {
			// The same source is only stopped and rewound below, while any
			// other source releases the player.
			if (this.player.getState() == Player.STARTED) {
				try {
					if (this.currentSource.equals(source)) {
						this.player.stop();
					} else {
						this.player.stop();
						this.volumeControl = null;
						this.player.close();
						this.player = null;
						this.currentSource = "";
						maybeCollectGarbage();
					}
				} catch (Exception e) {}
			} else {
				if (!this.currentSource.equals(source)) {
					this.volumeControl = null;
					this.player.close();
					this.player = null;
					maybeCollectGarbage();
				}
			}
		}
		if (!this.currentSource.equals(source)) {
			this.currentSource = source;
			try {
				this.player = Manager.createPlayer(getClass().getResourceAsStream(source), type);
				this.player.realize();
				this.player.prefetch();
			} catch (IOException e) {
				e.printStackTrace();
				System.out.println("Loading Media files failed !");
				this.currentSource = "";
			} catch (MediaException e) {
				e.printStackTrace();
				System.out.println("Loading Media files failed !");
				this.currentSource = "";
			}
		} else {
			try {
				this.player.setMediaTime(0L);
			} catch (Exception e) {}
		}
		// The volume is level times 20, so the initial 3 gives 60.
		setVolume(this.level * 20);
		// The loop count may only be changed on a player that is not started; -1 loops forever.
		if ((this.player != null) && (this.player.getState() != Player.STARTED)) {
			if (loopCount != -1) {
				this.player.setLoopCount(loopCount);
			} else {
				this.player.setLoopCount(-1);
			}
		}
		startPlayback();
		return false;
	}

	private void maybeCollectGarbage() {
		if (this.gcCounter <= 10) {
			this.gcCounter = (byte) (this.gcCounter + 1);
		} else {
			System.gc();
			this.gcCounter = 0;
		}
	}

	private boolean startPlayback() {
		if (this.player != null) {
			try {
				if (this.player.getState() != Player.STARTED) {
					this.player.start();
				}
			} catch (MediaException e) {
				System.out.println("Playing media files failed !");
			}
		}
		return true;
	}

	/**
	 * If stop throws, close is skipped, but the references are still cleared.
	 */
	public final boolean stopAndClose() {
		if (this.player != null) {
			if (this.player.getState() == Player.STARTED) {
				try {
					this.player.stop();
					this.player.close();
				} catch (MediaException e) {}
			} else {
				this.player.close();
			}
			// A closed player cannot start again, so the next play creates a new one.
			this.volumeControl = null;
			this.player = null;
			this.currentSource = "";
		}
		return true;
	}

	/**
	 * Fetches the VolumeControl from the player once and caches it; every release clears the
	 * cache. Returns false when there is no player or the value lies outside 0 to 100.
	 */
	public final boolean setVolume(int volume) {
		if ((this.player == null) || (volume < 0) || (volume > 100)) {
			return false;
		}
		if (this.volumeControl != null) {
			this.volumeControl.setLevel(volume);
			return true;
		}
		this.volumeControl = ((VolumeControl) this.player.getControl("javax.microedition.media.control.VolumeControl"));
		this.volumeControl.setLevel(volume);
		return true;
	}
}
