/*
 * Describes one source image and its regions, read from a resource stream, and loads the image on
 * first use. loadPicture opens the resource at path plus id and reads a UTF path, a short region
 * count with its regions, and an optional patch. getImage loads the image from /images/man/
 * directly. When a patch is present, it loads through PngPaletteLoader, which writes the patch
 * bytes at the offset before decoding. The result is cached.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public class Picture {
	private String path;
	public SourceRect[] regions;

	// optional patch: offset into the PNG file and the bytes written there
	private int patchOffset;
	private byte[] patchData;

	private Image cachedImage;
	
	private Picture(DataInputStream dis) {
		readPicture(dis);
	}

	private void readPicture(DataInputStream dis) {
		try {
			path = dis.readUTF();
			regions = new SourceRect[dis.readShort()];
			for (int i = 0; i < regions.length; i++)
				regions[i] = new SourceRect(dis);
			boolean patched = dis.readBoolean();
			if (patched) {
				patchOffset = dis.readInt();
				patchData = new byte[dis.readInt()];
				for (int i = 0; i < patchData.length; i++)
					patchData[i] = dis.readByte();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public final Image getImage() {
		try {
			if (cachedImage == null) {
				if (patchData == null) {
					cachedImage = Image.createImage("/images/man/" + path);
				} else {
					PngPaletteLoader loader = new PngPaletteLoader();
					loader.loadAndPatch("/images/man/" + path, patchOffset,
							patchData);
					cachedImage = loader.toImage();
				}
			}
		} catch (IOException e) {
			// On failure the cache stays null, so the next call tries again and callers can
			// receive null.
			System.out.println(path + " 圖片找不到");
		}
		return cachedImage;
	}

	public static Picture loadPicture(int resId, String path) {
		InputStream is = Picture.class.getResourceAsStream(path + resId);
		if (is != null) {
			DataInputStream s = new DataInputStream(is);
			Picture p = new Picture(s);
			try {
				s.close();
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			return p;
		}
		System.out.println("imagecontent error " + resId);
		return null;
	}
}
