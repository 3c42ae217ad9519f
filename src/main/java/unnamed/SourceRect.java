/*
 * Reads a source rectangle within a picture as four shorts: x, y, width and height; read errors
 * leave zeros.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class SourceRect {
	public short srcX, srcY, width, height;
	
	public SourceRect(DataInputStream dis) {
        
		try {
			this.srcX = dis.readShort();
			this.srcY = dis.readShort();
			this.width = dis.readShort();
			this.height = dis.readShort();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}
}
