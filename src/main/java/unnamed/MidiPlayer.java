/*
 * Wraps one MMAPI Player made from a class resource. The constructor creates, realizes and
 * prefetches it. play sets its loop count and starts it, stop halts it, and close releases it and
 * clears the field. If creating the player fails, the field stays null: play, stop and close then
 * do nothing, and setVolume returns false. Call setLoop before play, because play reads the flag.
 */
package unnamed;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Plays one media resource, given at construction with its content type. setLoop(true) makes
 * play repeat it until stop or close.
 */
public final class MidiPlayer {
	private Player player;
	private boolean loop;

	public MidiPlayer(String source, String type) {
		try {
			this.player = Manager.createPlayer(getClass().getResourceAsStream(source), type);
			this.player.realize();
			this.player.prefetch();
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("Loading Media files failed !");
		}
	}

	public final void setLoop(boolean loop) {
		this.loop = loop;
	}

	/**
	 * Accepts levels 0 to 100 only, as SoundPlayer.setVolume does.
	 */
	public final boolean setVolume(int volume) {
		if ((this.player == null) || (volume < 0) || (volume > 100)) {
			return false;
		}
		((VolumeControl) this.player.getControl("javax.microedition.media.control.VolumeControl")).setLevel(volume);
		return true;
	}

	public final void play(int count) {
		if (this.player == null) {
			return;
		}
		try {
			// -1 is the MMAPI's repeat-until-stopped count and it overrides count, so
			// setLoop(true) with play(1) still loops; otherwise play(1) plays once.
			this.player.setLoopCount(this.loop ? -1 : count);
			this.player.start();
		} catch (Exception e) {
			System.out.println("Playing media files failed !");
		}
	}

	public final void stop() {
		try {
			if (this.player != null) {
				this.player.stop();
			}
		} catch (Exception e) {}
	}

	public final void close() {
		if (this.player != null) {
			this.player.close();
			this.player = null;
		}
	}
}
