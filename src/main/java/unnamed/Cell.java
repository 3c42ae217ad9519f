/*
 * Reads a cell record from a stream: a picture index byte, a region index short and a transform
 * byte; a read failure prints a trace and leaves zeros.
 */
package unnamed;

import java.io.DataInputStream;

public final class Cell {
	public byte pictureIndex;
	public short regionIndex;
	public byte transform;//轉換像素

	public Cell(DataInputStream dis) {

		try {
			this.pictureIndex = dis.readByte();
			this.regionIndex = dis.readShort();
			this.transform = dis.readByte();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
