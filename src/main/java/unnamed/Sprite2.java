/*
 * Loads a sprite from a resource and draws its current frame at a set position. The resource gives
 * the size, pictures loaded by id, then the cells and frames. paint either draws the frame
 * directly or, for frames flagged cached, draws it into an offscreen buffer and repaints that as a
 * single-color silhouette. nextLayer steps through layerOrder, which starts as the identity order,
 * to pick the frame.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Sprite2 {
	public short width = 100, height = 100;
	public Picture[] pictures;
	private Frame[] layers;
	public Cell[] cells;
	private boolean visibleFlag;
	public int currentLayer = 0;
	private int posX = -10;
	private int posY = 25;
	private int orderIndex;
	public int[] layerOrder;
	public boolean visible = true;
	private boolean cacheEnabled = true;
	private Image buffer;
	private Graphics bufferGraphics;
	private int[] pixels;
	private int fillColor = -1;
	private int reserved = 0;

	private Sprite2(DataInputStream s, String path) {
		readSprite(s, path);
		layerOrder = new int[layers.length];
		for (int i = 0; i < layerOrder.length; i++)
			layerOrder[i] = i;
	}

	private void readSprite(DataInputStream s, String path) {
		try {
			this.width = s.readShort();
			this.height = s.readShort();

			this.pictures = new Picture[s.readByte()];
			for (int i = 0; i < pictures.length; i++) {
				int resId = s.readInt();
				// Id 7 is skipped and leaves a null picture slot, so cells must not reference it.
				if (resId != 7)
					pictures[i] = Picture.loadPicture(resId, path + "imagecontent/");
			}
			int n = s.readShort();
			cells = new Cell[n];
			for (int i = 0; i < cells.length; i++)
				cells[i] = new Cell(s);

			layers = new Frame[s.readShort()];
			for (int i = 0; i < layers.length; i++)
				layers[i] = new Frame(s);

			visibleFlag = s.readBoolean();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public final void nextLayer() {
		// Wraps around the order array: with 4 entries, index 3 advances to 0.
		orderIndex = Math.abs(orderIndex + 1) % layerOrder.length;
		currentLayer = layerOrder[orderIndex];
	}

	public final void setPosition(int x, int y) {
		this.posX = x;
		this.posY = y;
	}

	public final void paint(Graphics g) {

		if (!visible)
			return;

		g.getClipX(); g.getClipY();
		g.getClipWidth(); g.getClipHeight();
		Frame f = layers[currentLayer];
		if (cacheEnabled && f.cached) {
			// The buffer, its graphics and the pixel array are created once at the sprite size and
			// reused for every cached frame.
			if (buffer == null) {
				buffer = Image.createImage(width, height);
				bufferGraphics = buffer.getGraphics();
				pixels = new int[width * height];
			}
			// Fills with the graphics' current color, black by default, so untouched pixels become
			// transparent in the pass below.
			bufferGraphics.fillRect(0, 0, buffer.getWidth(), buffer.getHeight());
		}
		if (cacheEnabled && f.cached) {
			f.draw(bufferGraphics, this, 0, 0, 0);
		} else {
			f.draw(g, this, posX, posY, 0);
		}
		if (cacheEnabled && f.cached) {
			// black pixels become transparent, everything else takes the fill color
			buffer.getRGB(pixels, 0, width, 0, 0, width, height);
			for (int i = 0; i < pixels.length; i++) {
				int color = pixels[i];
				if (color == 0xFF000000) {
					pixels[i] = 0;
				} else {
					pixels[i] = fillColor;
				}
			}
			// A fillColor of -1 is opaque white, so cached frames appear as white shapes, and the
			// alpha flag keeps cleared pixels transparent.
			g.drawRGB(pixels, 0, buffer.getWidth(), posX, posY, buffer.getWidth(), buffer.getHeight(), true);
		}
	}

	/**
	 * Passes the path on so that pictures load from its imagecontent/ subfolder; returns null when
	 * the resource is missing.
	 */
	public static Sprite2 load(String spriteName, String path) {
		InputStream is = Sprite2.class.getResourceAsStream(path + spriteName);
		if (is != null) {
			DataInputStream s = new DataInputStream(is);
			Sprite2 sp = new Sprite2(s, path);
			try {
				s.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return sp;
		}
		System.out.println("newsprite error " + spriteName);
		return null;
	}
}
