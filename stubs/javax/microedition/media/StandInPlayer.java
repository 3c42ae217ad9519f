/*
 * Stand-in for the phone's audio player (MMAPI), handed out by the stand-in Manager beside it.
 * It keeps the player's state, loop count, media time, level and mute, plays nothing, and prints
 * a line when it starts, stops or closes, and when its level changes while it plays.
 */
package javax.microedition.media;

import javax.microedition.media.control.VolumeControl;

/**
 * Keeps the MMAPI player's lifecycle states and volume without making any sound, but start leaves
 * it STARTED for good, unlike a real player, which goes back to PREFETCHED at the end of its
 * media.
 */
final class StandInPlayer implements Player, VolumeControl {
    private final String type;
    private final int length;
    private int state = UNREALIZED;
    private int loopCount = 1;
    private long mediaTime;
    private int level = 100;
    private boolean muted;

    StandInPlayer(String type, int length) {
        this.type = type;
        this.length = length;
    }

    private void print(String event) {
        System.out.println("[audio stand-in] " + event + " " + type + ", " + length + " bytes, loop " + loopCount
                + ", level " + level + (muted ? " (muted)" : ""));
    }

    private void checkOpen() {
        if (state == CLOSED) {
            throw new IllegalStateException("player closed");
        }
    }

    public void realize() {
        checkOpen();
        if (state == UNREALIZED) {
            state = REALIZED;
        }
    }

    public void prefetch() {
        realize();
        if (state == REALIZED) {
            state = PREFETCHED;
        }
    }

    public void start() {
        prefetch();
        if (state != STARTED) {
            state = STARTED;
            print("start");
        }
    }

    public void stop() {
        checkOpen();
        if (state == STARTED) {
            state = PREFETCHED;
            print("stop");
        }
    }

    public void deallocate() {
        stop();
        if (state == PREFETCHED) {
            state = REALIZED;
        }
    }

    public void close() {
        if (state != CLOSED) {
            state = CLOSED;
            print("close");
        }
    }

    public long setMediaTime(long now) {
        checkOpen();
        if (state == UNREALIZED) {
            throw new IllegalStateException("player not realized");
        }
        mediaTime = Math.max(0, now);
        return mediaTime;
    }

    /**
     * Media time never moves forward while the player is started, unlike a real player.
     */
    public long getMediaTime() {
        return state == CLOSED ? TIME_UNKNOWN : mediaTime;
    }

    public int getState() {
        return state;
    }

    public long getDuration() {
        return TIME_UNKNOWN;
    }

    public String getContentType() {
        checkOpen();
        return type;
    }

    public void setLoopCount(int count) {
        checkOpen();
        if (state == STARTED) {
            throw new IllegalStateException("player started");
        }
        if (count == 0) {
            throw new IllegalArgumentException("loop count 0");
        }
        loopCount = count;
    }

    /**
     * The listener is dropped, so no player events ever reach it, unlike MMAPI.
     */
    public void addPlayerListener(PlayerListener listener) {
        checkOpen();
    }

    public void removePlayerListener(PlayerListener listener) {
        checkOpen();
    }

    public Control[] getControls() {
        checkOpen();
        return new Control[] { this };
    }

    public Control getControl(String name) {
        checkOpen();
        if ("VolumeControl".equals(name) || "javax.microedition.media.control.VolumeControl".equals(name)) {
            return this;
        }
        return null;
    }

    public int setLevel(int level) {
        int old = this.level;
        this.level = Math.max(0, Math.min(100, level));
        if (state == STARTED && old != this.level) {
            print("level");
        }
        return this.level;
    }

    public int getLevel() {
        return level;
    }

    public void setMute(boolean mute) {
        muted = mute;
    }

    public boolean isMuted() {
        return muted;
    }
}
