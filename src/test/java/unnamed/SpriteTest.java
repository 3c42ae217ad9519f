/*
 * Loads sprites and pictures from resources and checks what they draw. The painted helper fills a
 * 240 by 320 image with pure blue, places the sprite at (10, 20) and paints one layer, so any blue
 * pixel is one the sprite left undrawn. The palette test patches a PNG's palette bytes and checks
 * the rewritten CRC against java.util.zip. Crc32 is also checked against java.util.zip directly.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.zip.CRC32;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import game.Emu;

/** Job 15 and its rules: effect sprites, their layers and pictures, the palette patch and its CRC. */
public class SpriteTest {

    @BeforeClass
    public static void startTheEmulator() throws Exception {
        Emu.start(-1);
    }

    static int pixel(Image image, int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xffffff;
    }

    static Image painted(Sprite2 sprite, int layer) {
        Image screen = Image.createImage(240, 320);
        Graphics g = screen.getGraphics();
        g.setColor(0x0000ff);
        g.fillRect(0, 0, 240, 320);
        sprite.setPosition(10, 20);
        sprite.currentLayer = layer;
        sprite.paint(g);
        return screen;
    }

    @Test
    public void job15EffectSpriteLoadsItsLayersAndDrawsThem() throws Exception {
        Sprite2 menu = Sprite2.load("effect_001", "/newsprite/");
        assertEquals(26, menu.layerOrder.length);
        Image sheet = Image.createImage("/images/man/menu_fx.png");
        // Layer 3 draws the sheet's fourth 120-wide cell: the cell's top-left pixel, at x = 3 *
        // 120, lands at the sprite's position.
        assertEquals(pixel(sheet, 3 * 120, 0), pixel(painted(menu, 3), 10, 20));
        // Layer 16 draws cell 7; its last pixel, 119 across and 99 down, lands at (129, 119).
        assertEquals(pixel(sheet, 7 * 120, 0), pixel(painted(menu, 16), 10 + 119, 20 + 99));
    }

    @Test
    public void nextLayerStepsThroughTheOrderAndWraps() {
        Sprite2 sprite = Sprite2.load("effect_002", "/newsprite/");
        // After each call, the next entry in the order is current: 5, 6, then back to 4 and 5.
        sprite.layerOrder = new int[] {4, 5, 6};
        int[] seen = new int[4];
        for (int i = 0; i < seen.length; i++) {
            sprite.nextLayer();
            seen[i] = sprite.currentLayer;
        }
        assertEquals("5 6 4 5", seen[0] + " " + seen[1] + " " + seen[2] + " " + seen[3]);
    }

    @Test
    public void cachedLayerTurnsBlackTransparentAndTheRestWhite() throws Exception {
        Sprite2 sprite = Sprite2.load("effect_003", "/newsprite/");
        Image screen = painted(sprite, 5);
        // Inside the 40 by 40 cell the pixel is white; at x offset 61, past the 60-wide block, the
        // blue shows through.
        assertEquals(0xffffff, pixel(screen, 10 + 5, 20 + 5));
        assertEquals(0x0000ff, pixel(screen, 10 + 61, 20 + 5));
        // what is blitted, 60x50: the 40x40 cell white, the black around it transparent
        // (MicroEmulator's drawRGB draws the transparent pixels black, so they are read here)
        int[] blitted = (int[]) Emu.get(sprite, "pixels");
        // Row 5, column 5 is 0xFFFFFFFF (-1), opaque white; row 45, column 50 is 0, fully
        // transparent.
        assertEquals(-1, blitted[5 * 60 + 5]);
        assertEquals(0, blitted[45 * 60 + 50]);
    }

    @Test
    public void palettePatchColoursThePictureAndRewritesTheCrc() throws Exception {
        Picture picture = Picture.loadPicture(2, "/newsprite/imagecontent/");
        assertEquals(0xff8800, pixel(picture.getImage(), 20, 20));

        PngPaletteLoader loader = new PngPaletteLoader();
        // Six palette bytes are written from offset 41, so the last one, 3, lands in data[46].
        loader.loadAndPatch("/images/man/palette.png", 41, new byte[] {0, 0, 0, 1, 2, 3});
        java.lang.reflect.Field field = PngPaletteLoader.class.getDeclaredField("data");
        field.setAccessible(true);
        byte[] data = (byte[]) field.get(loader);
        assertEquals(3, data[46]);
        loader.toImage();
        CRC32 crc = new CRC32();
        // A PNG chunk's CRC covers its 4-byte type and its data. Here that is the type at 37 to 40
        // and six data bytes from 41, with the CRC stored big-endian right after them, at 47 to
        // 50.
        crc.update(data, 37, 4 + 6);
        long written = ((data[47] & 0xffL) << 24) | ((data[48] & 0xff) << 16) | ((data[49] & 0xff) << 8) | (data[50] & 0xff);
        assertEquals(crc.getValue(), written);
    }

    @Test
    public void crc32AgreesWithJavaUtilZip() {
        byte[] data = "a PLTE chunk, 123456789".getBytes();
        CRC32 crc = new CRC32();
        crc.update(data, 2, 17);
        assertEquals((int) crc.getValue(), Crc32.crc32(data, 2, 17));
        // 0xCBF43926 is the standard CRC-32 check value for "123456789".
        assertTrue(Crc32.crc32("123456789".getBytes(), 0, 9) == 0xCBF43926);
    }
}
