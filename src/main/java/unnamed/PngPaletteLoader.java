package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * Loads a PNG, overwrites some of its bytes, and rewrites the PLTE chunk CRC so the patched
 * palette still decodes.
 */
public final class PngPaletteLoader {

	private byte[] data;
	private int paletteStart;
	private int paletteEnd;
	private int paletteCount;

	private void parsePalette(byte[] data) {
		this.data = data;
		/*
		 * The PNG file is checked for chunks until the "PLTE" chunk is
		 * encountered.
		 */

		int pos = 8;

		// Skips the 8-byte PNG signature first. Each chunk is a 4-byte length, 4-byte type, data,
		// then a 4-byte CRC. The loop assumes a PLTE chunk exists.
		while (true) {

			// Search for "PLTE" chunk

			if (data[pos + 4] == 80
					&& data[pos + 5] == 76
					&& data[pos + 6] == 84
					&& data[pos + 7] == 69) {
				break;
			}
			int chunkLength = readInt32(pos);
			pos += (4 + 4 + chunkLength + 4);
		}

		// Palette data follows the length field and the "PLTE" string;
		// the chunk's CRC follows the palette data

		int paletteLength = readInt32(pos);
		// Each palette entry is 3 bytes. Example: length 48 at pos 100 gives 16 entries, data at
		// 108, CRC at 148.
		paletteCount = paletteLength / 3;
		paletteStart = pos + 8;
		paletteEnd = pos + 8 + paletteLength;
	}

	public final void loadAndPatch(String filename, int patchOffset, byte[] patchData) {
		try {
			InputStream resource = getClass().getResourceAsStream(filename);

			if (resource == null) {
				System.out.println(filename + "no find");

			}
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			int nextValue = resource.read();
			while (nextValue != -1) {
				buffer.write(nextValue);
				nextValue = resource.read();
			}
			byte[] data = buffer.toByteArray();
			// The patch is applied before parsing, so the CRC written in toImage covers the
			// patched bytes.
			for (int i = 0; i < patchData.length; i++) {
				data[patchOffset + i] = patchData[i];
			}
			parsePalette(data);
			buffer.close();
			resource.close();

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/*
	 * Updates the CRC32 of the "PLTE" chunk and returns the image instance
	 */
	public final Image toImage() {

		// Update the CRC32 in data (covers the "PLTE" string and the palette)

		int crc = Crc32.crc32(data, paletteStart - 4, paletteCount * 3 + 4);
		data[paletteEnd + 0] = (byte) (crc >>> 24);
		data[paletteEnd + 1] = (byte) (crc >> 16);
		data[paletteEnd + 2] = (byte) (crc >> 8);
		data[paletteEnd + 3] = (byte) (crc);

		Image image = Image.createImage(data, 0, data.length);

		// Because of this, toImage can be called only once per loadAndPatch.
		data = null; // Destroy old image data

		return image;
	}

	/**
	 * PNG integers are big-endian.
	 */
	private int readInt32(int offset) {
		return ((data[offset + 0] & 0xFF) << 24) | ((data[offset + 1] & 0xFF) << 16) | ((data[offset + 2] & 0xFF) << 8) | (data[offset + 3] & 0xFF);
	}
}
