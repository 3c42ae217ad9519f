/*
 * Holds one animation frame read from a stream and draws it from the cells of its owning sprite.
 * The constructor reads a header, a list of four-short rectangles and a list of links. Each link
 * names a cell and an x/y offset. Drawing walks the links, resolves each cell to a picture region,
 * applies mirroring to the position and transform, and draws only regions that reach into the
 * clip.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class Frame {
	private short[][] rects;

	/**
	 * Each row holds a cell index, then the x and y offsets relative to the draw position.
	 */
	private short[][] links;

	public boolean cached;

	public Frame(DataInputStream dis) {
		readData(dis);
	}

	private void readData(DataInputStream dis) {
		try {
			// header fields that are read but not used here
			dis.readShort();
			this.cached = dis.readBoolean();
			dis.readInt();
			dis.readByte();
			dis.readByte();
			short n = dis.readShort();
			rects = new short[n][4];
			for (int i = 0; i < rects.length; i++)
				for (int j = 0; j < 4; j++)
					rects[i][j] = dis.readShort();
			n = dis.readShort();
			links = new short[n][3];
			for (int i = 0; i < links.length; i++) {
				links[i][0] = dis.readShort();
				links[i][1] = dis.readShort();
				links[i][2] = dis.readShort();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	final void draw(Graphics g, Sprite2 s, int posX, int posY, int mirror) {
		int dstX = 0, dstY = 0, fx = 0;
		// Goes from the last link to the first, so earlier links are painted later and end up on
		// top.
		for (int i = links.length - 1; i >= 0; i--) {
			Cell cell = s.cells[links[i][0]];
			int offX = links[i][1];
			int offY = links[i][2];

			Picture pic = s.pictures[cell.pictureIndex];
			SourceRect rect = pic.regions[cell.regionIndex];

			dstX = offX;
			dstY = offY;
			// Only mirror 2 moves the position: x is reflected across the sprite width, using the
			// region height for the axis-swapping transforms 4 to 7; with width 100, offset 10 and
			// region width 30, x becomes 60.
			switch (mirror) {
			case 2:
				dstX = ((cell.transform == 4) || (cell.transform == 7) || (cell.transform == 6) || (cell.transform == 5) ? (s.width
						- dstX - rect.height)
						: (s.width - dstX - rect.width));
				break;
			case 1:
			case 3:
			}
			// Transforms 4 to 7 swap the axes, so mirror bit 2 flips their bit 1 and mirror bit 1
			// their bit 2.
			if (mirror != 0)
				fx = ((cell.transform == 4) || (cell.transform == 7) || (cell.transform == 6) || (cell.transform == 5) ? (cell.transform ^ ((mirror & 1) << 1) ^ (mirror >> 1))
						: (mirror ^ 2 ^ cell.transform ^ 2));
			else
				fx = cell.transform;
			int dstwidth, dstheight;
			dstX += posX;
			dstY += posY;
			dstwidth = rect.width;
			dstheight = rect.height;

			// Keeps a region only if its width by height box at the destination overlaps the clip
			// rectangle.
			boolean inClip = ((dstX >= g.getClipX() - dstwidth)
					&& (dstX < g.getClipX() + g.getClipWidth()) && (dstY >= g
					.getClipY()
					- dstheight)
					&& (dstY < g.getClipY() + g.getClipHeight()));
			if (inClip) {
				g.drawRegion(pic.getImage(), rect.srcX, rect.srcY, rect.width,
						rect.height, fx, dstX, dstY, 0);
			}

		}

	}
}
