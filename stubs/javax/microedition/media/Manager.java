/*
 * Stand-in for the phone's audio player (MMAPI), not the device's own code: MicroEmulator serves
 * no player for every content type the game uses, and these machines have no audio device.
 * createPlayer hands back a StandInPlayer that keeps a player's state and plays nothing.
 * It goes ahead of MicroEmulator's classes on the class path (README).
 */
package javax.microedition.media;

import java.io.IOException;
import java.io.InputStream;

public final class Manager {

    public static Player createPlayer(InputStream stream, String type) throws IOException, MediaException {
        if (!"audio/midi".equals(type) && !"audio/X-wav".equals(type) && !"audio/x-wav".equals(type)) {
            throw new MediaException("unsupported content type " + type);
        }
        int length = 0;
        byte[] buffer = new byte[1024];
        for (int n; (n = stream.read(buffer)) != -1; ) {
            length += n;
        }
        stream.close();
        return new StandInPlayer(type, length);
    }
}
