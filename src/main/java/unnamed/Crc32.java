/*
 * Computes the reflected CRC-32 over a byte range, building its 256-entry lookup table on the
 * first call and reusing it afterwards.
 */
package unnamed;

final class Crc32 {

	private static int[] crc_table;

	static int crc32(byte[] data, int start, int length) {

		int c, crc_result = 0xFFFFFFFF;

		if (crc_table == null) {
			crc_table = new int[256];
			for (int n = 0; n < 256; n++) {
				c = n;
				for (int k = 0; k < 8; k++) {
					if (1 == (c & 1)) {
						c = 0xedb88320 ^ (c >>> 1);
					} else {
						c >>>= 1;
					}
				}
				crc_table[n] = c;
			}
		}
		for (int n = start; n < start + length; n++) {
			crc_result = crc_table[(crc_result ^ data[n]) & 0xff] ^ (crc_result >>> 8);
		}
		return crc_result ^ 0xffffffff;
	}
}
