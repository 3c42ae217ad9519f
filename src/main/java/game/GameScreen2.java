/*
 * Runs a photo album screen that slides through twenty photos, indices 0 to 19, showing each one's
 * stars, number and new-photo tag. The constructor loads sprites, starts looping music and fills
 * three slots: the previous photo in is[0], the current photo e in is[1] and the next in is[2],
 * each placed at the matching row of p. run then loops until Finish is set. A key sets lf or r,
 * and each frame scroll grows until the centre photo nears a side slot; then e, ni and pi rotate
 * and d reloads all three slots before drawing. paintScene draws one still frame onto a given
 * Graphics.
 */
package game;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.rms.RecordStore;

import unnamed.FlagStore;
import unnamed.MidiPlayer;

public final class GameScreen2
{
    private MainCanvas canvas;
    /**
     * Drawing target of run and of the drawStars, drawDigits and drawNewPhotoTag helpers,
     * including when those helpers are called from paintScene.
     */
    private Graphics g;
    private Sprite ds;
    /**
     * Cut into half-width, half-height frames, giving four frames numbered row by row; frames 0
     * and 1 are the idle switches beside total.
     */
    private Sprite s2;
    /**
     * Ten frames; the frame index is used as the digit value for the large photo number.
     */
    private Sprite bigDigits;
    /**
     * Looping album music; it is closed and cleared when the leave key is handled in run.
     */
    private MidiPlayer mp;

    /**
     * Read only by paintScene from index 1 upward; an entry equal to the photo index draws the
     * new-photo tag. Slot i holds photo i - 1 while that photo is new, else -1.
     */
    private int m[] = new int[21];

    // photos on the left, in the centre and on the right
    private Sprite is[] = new Sprite[3];
    // stars
    private Sprite pc[] = new Sprite[5];

    /**
     * Ten frames, one per digit, drawn by drawDigits after numLabel.
     */
    private Sprite digits;
    private Sprite numLabel;
    private Sprite newTag;
    /**
     * Frame drawn around a photo, offset left by a thirteenth of its width and up by a ninth of
     * its height; stars and the new-photo tag are placed relative to it.
     */
    private Sprite ani;
    private Sprite title;
    private Sprite total;
    private Sprite back;

    /**
     * run exits once this is true. It is public and static, so every instance shares it, and the
     * constructor does not reset it.
     */
    public static boolean Finish = false;
    /**
     * Read only by paintScene, which places the new-photo tag at H/2 - 58.
     */
    private int H = 273;
    /**
     * Background tile offset, moved one pixel up and left per frame in run.
     */
    private int y = 0;
    private int x = 0;

    private byte k = 0;
    /**
     * Frame indices for s2: 1 is the idle right-hand switch, and 2 and 3 replace the left and
     * right switch while sliding left and right.
     */
    private byte k1 = 1;
    private byte k2 = 2;
    private byte k3 = 3;

    /**
     * Fixed vertical position of the switches in paintScene.
     */
    private int y1 = 265;

    private long sleepTime;
    private long startTime;
    private long endTime;

    // photo size
    private int wi;
    private int he;

    // for gallery logic
    private int e = 0;
    /**
     * pi and ni stay one step before and after e, wrapping within 0 to 19, so e = 0 starts with pi
     * = 19 and ni = 1.
     */
    private int pi = 19;
    private int ni = 1;

    // for gallery position
    private int p[][] = new int[3][2];

    // for loading images
    private Image im = null;
    private Sprite image;
    private String path = "/pictures/";

    // for slide left or right
    private boolean lf;
    /**
     * lf and r mark a slide in progress; d asks run to reload all three slots on the current
     * frame.
     */
    private boolean d;
    private boolean r;
    /**
     * Horizontal offset added to slot positions while sliding; reset to 0 when a slide ends.
     */
    private int scroll;

    public GameScreen2(MainCanvas canvas, Graphics g) throws IOException
    {
        this.g = g;
        this.canvas = canvas;

        StarTable.stage = 0;

        this.canvas.setFullScreenMode(true);

        new FlagStore();

        // delete record store
        String recordStoreName = "newPhoto";
        try
        {
            // Any exception, including a missing store, is swallowed so the album still opens.
            RecordStore.deleteRecordStore(recordStoreName);
        } catch (Exception e)
        {
        }

        // Must run before numLabel and ani are positioned below, because it creates them.
        loadImages();

        // Reads photoNew[0] to photoNew[19], so that array needs at least 20 entries.
        for (int i = 1; i < m.length; i ++)
            m[i] = GameScreen.photoNew[i - 1] ? i - 1 : -1;

        // Slot geometry is taken from the placeholder, so every photo is laid out as if it had the
        // placeholder's size.
        im = Image.createImage(path + "00.png");
        image = new Sprite(im, im.getWidth(), im.getHeight());

        wi = image.getWidth();
        he = image.getHeight();

        // For example, a 240-wide screen and a 160-wide photo give a centre x of 40.
        p[1][0] = (canvas.screenWidth - wi) / 2;
        p[1][1] = (canvas.screenHeight - he) / 2;

        // Mirrors the centre gap to the left: with the numbers above, x = -200, so the right edge
        // sits at -40.
        p[0][0] = 0 - p[1][0] - wi;
        p[0][1] = p[1][1];

        // With the same numbers, x = 280, so the right slot starts 40 pixels past the screen edge.
        p[2][0] = canvas.screenWidth + p[1][0];
        p[2][1] = p[0][1];

        loadPiece(e, 1);
        loadPiece(ni, 2);
        loadPiece(pi, 0);

        numLabel.setPosition(
                p[1][0],
                p[1][1] -  numLabel.getHeight() - 5);

        ani.setPosition(
                p[1][0] - ani.getWidth()/13,
                p[1][1] - ani.getHeight()/9);


    }

    /**
     * Unlocked photos load from their index, for example 5 from /pictures/5.png; locked ones show
     * the placeholder. On failure the slot keeps its previous sprite.
     */
    private void loadPiece(int index, int cord)
    {
        try
        {
            if (GameScreen.photoUnlocked[index])
            {
                im = Image.createImage(path
                        + index
                        + ".png");
                is[cord] = new Sprite(im);
            } else
            {
                im = Image.createImage(path + "00.png");
                is[cord] = new Sprite(im);
            }
        } catch (Exception e)
        {
            e.printStackTrace();
            return;
        }

    }

     /**
      * Draws the 1-based number cur + 1 as two digits right after numLabel; index 0 shows
      * "01", and indices above 98 would ask for a tens frame past 9.
      */
     private void drawDigits(int cur)
    {
        cur ++;
        digits.setFrame(cur / 10);
        // The first digit overlaps the label's last 3 pixels; the second follows one digit width
        // later, so e = 19 shows frames 2 then 0.
        digits.setPosition(numLabel.getX() + numLabel.getWidth() - 3, numLabel.getY());
        digits.paint(g);
        digits.setFrame(cur % 10);
        digits.setPosition(digits.getX() + digits.getWidth(), numLabel.getY());
        digits.paint(g);
    }

    private void loadImages() throws IOException
    {
        String res = "/image/";
        String path = "/pictures/";

        Image t = Image.createImage(res + "flower.png");
        ds = new Sprite(t, t.getWidth(), t.getHeight());

        t = Image.createImage(res + "switch.png");
        // Two frames across and two down, so frames 0 and 1 are the top row and 2 and 3 the bottom
        // row.
        s2 = new Sprite(t, t.getWidth()/2, t.getHeight()/2);

        t = Image.createImage(res + "frame1.png");
        ani = new Sprite(t, t.getWidth(), t.getHeight());
        new Sprite(t, t.getWidth(), t.getHeight());
        new Sprite(t, t.getWidth(), t.getHeight());

        t = Image.createImage(res + "title.png");
        title = new Sprite(t, t.getWidth(), t.getHeight());

        t = Image.createImage(res + "20.png");
        total = new Sprite(t, t.getWidth(), t.getHeight());

        t = Image.createImage(res + "num.png");
        numLabel = new Sprite(t, t.getWidth(), t.getHeight());

        t = Image.createImage(res + "numbers.png");
        digits = new Sprite(t, t.getWidth() / 10, t.getHeight());
        new Sprite(t, t.getWidth() / 10, t.getHeight());

        t = Image.createImage(res + "numbers2.png");
        bigDigits = new Sprite(t, t.getWidth() / 10, t.getHeight());

        t = Image.createImage(path + "1.png");
        new Sprite(t, t.getWidth(), t.getHeight());

        t = Image.createImage(res + "menu.png");
        new Sprite(t, t.getWidth(), t.getHeight());

        t = Image.createImage(res + "newphoto.png");
        newTag = new Sprite(t, t.getWidth(), t.getHeight());

        t = Image.createImage(res + "backtogame.png");
        back = new Sprite(t, t.getWidth(), t.getHeight());

        // Each star reloads the same image; only pc[0] is drawn by drawStars.
        for (int i = 0; i < 5; i++)
        {
            t = Image.createImage(res + "star.png");
            pc[i] = new Sprite(t, t.getWidth(), t.getHeight());
        }
        // Closes any earlier player before a new one replaces it.
        if (mp != null)
        {
            mp.close();
        }
        mp = null;
        mp = new MidiPlayer("/sound/albumMID.mid", "audio/midi" );
        mp.setLoop(true);
        mp.setVolume(MainCanvas.getLevel());
        mp.play(1);
        System.gc();
    }

    /**
     * Steps back with wrap-around: previous(0) returns 19.
     */
    private static int previous(int a)
    {
        a--;
        if (a < 0)
            a = 19;
        return a;
    }

    /**
     * Steps forward with wrap-around: next(19) returns 0.
     */
    private static int next(int a)
    {
        a ++;
        if (a > 19)
            a = 0;
        return a;
    }

    /**
     * Unlike run, tiles a fixed 240 by 320 area and reuses sprite positions left by earlier calls,
     * except for s2 and newTag.
     */
    public final void paintScene(Graphics g1, int cur, int x, int y)
    {
        //draw background
        g1.setColor(0x9e8563);
        g1.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
        for (int y1 = y + 0; y1 < 320; y1 = y1 + ds.getHeight())
            for (int x1 = x; x1 < 240; x1 = x1 + ds.getWidth())
            {
                ds.setPosition(x1, y1);
                ds.paint(g1);
            }

        // The loop's y1 hides the field only inside the loop; these switches use the field, 265.
        s2.setFrame(0);
        s2.setPosition(65, y1);
        s2.paint(g1);
        s2.setFrame(k1);
        s2.setPosition(157, y1);
        s2.paint(g1);
        ani.paint(g1);
        back.paint(g1);
        title.paint(g1);
        is[1].paint(g1);

        // For cur from 0 to 19 at most one slot matches, since each slot holds its own index or
        // -1.
        for (int i = 1; i < m.length; i ++)
        {
            if (m[i] == cur)
            {
                newTag.setPosition(-5, H/2 - 58);
                newTag.paint(g1);
            }
        }

        drawStars(cur);
        total.paint(g1);
        numLabel.paint(g1);
    }

    /**
     * A star count of n draws n - 1 stars side by side, starting 120 pixels into the frame and 2
     * pixels above its bottom; counts of 1 or outside 2 to 5 draw none. For example, count 4 draws
     * three stars at x + 120, + w and + 2w.
     */
    private void drawStars(int cur)
    {
        switch (StarTable.starCounts[cur])
        {
            case 1:
                break;
            case 2:
                pc[0].setPosition(ani.getX() + 120, ani.getY() + ani.getHeight() - pc[0].getHeight() - 2);
                pc[0].paint(g);
                break;
            case 3:
                for (byte i = 0; i < 2; i++)
                {
                    pc[0].setPosition(ani.getX() + 120 + i * pc[0].getWidth(), ani.getY() + ani.getHeight() - pc[0].getHeight() - 2);
                    pc[0].paint(g);
                }
                break;
            case 4:
                for (byte i = 0; i < 3; i++)
                {
                    pc[0].setPosition(ani.getX() + 120 + i * pc[0].getWidth(), ani.getY() + ani.getHeight() - pc[0].getHeight() - 2);
                    pc[0].paint(g);
                }
                break;
            case 5:
                for (byte i = 0; i < 4; i++)
                {
                    pc[0].setPosition(ani.getX() + 120 + i * pc[0].getWidth(), ani.getY() + ani.getHeight() - pc[0].getHeight() - 2);
                    pc[0].paint(g);
                }
                break;
        }
    }

    /**
     * Reads photoNew directly, not the m table that paintScene uses.
     */
    private void drawNewPhotoTag(int cur)
    {
        if (GameScreen.photoNew[cur])
        {
            newTag.setPosition(ani.getX() + 12, ani.getY() + 14);
            newTag.paint(g);
        }
    }

    public final void run()
    {
        while (!Finish)
        {
            // frame cap
            startTime = System.currentTimeMillis();

            // get key
            int keyState = canvas.getKeyStates();

            // move slide
            if (GameState.screenState == 6 && !r && !lf && !d)
            {
                switch (keyState)
                {
                    case -3:
                    case Canvas.KEY_NUM4:
                        lf = true;
                        break;
                    case -4:
                    case Canvas.KEY_NUM6:
                        r = true;
                        break;
                    // Leaving returns to screen state 4, clears the other screens' done flags and
                    // ends the loop after this frame is drawn.
                    case -7:
                        // leave the album
                        if (mp != null)
                        {
                            mp.close();
                            mp = null;
                        }
                        GameState.screenState = 4;
                        OptionStore.done = false;
                        GameScreen3.finished = false;
                        GameScreen.finished = false;
                        Finish = true;
                        System.gc();
                        break;
                    default:
                        break;
                }
            }

            // move left
            if (lf)
            {
                // Eases out: each frame moves a third of the remaining distance plus 1, measured
                // from last frame's position. With centre 40 and left slot -200, steps are 81 then
                // 54 pixels.
                scroll = scroll - (((is[1].getX() - p[0][0]) / 3) + 1);
                // Within 5 pixels of the left slot the slide ends and the next photo becomes
                // current; d is handled below in this same frame, so drawing already shows the new
                // centre.
                if (is[1].getX() < p[0][0] + 5)
                {
                    e = next(e);
                    ni = next(ni);
                    pi = next(pi);
                    lf = false;
                    d = true;
                    scroll = 0;
                }
            }

            // move right
            if (r)
            {
                // Mirror of the left slide, moving toward the right slot and stepping indices
                // backwards.
                scroll = scroll + (((p[2][0] - is[1].getX()) / 3) + 1);
                if (is[1].getX() > p[2][0] - 5)
                {
                    e = previous(e);
                    ni = previous(ni);
                    pi = previous(pi);
                    r = false;
                    d = true;
                    scroll = 0;
                }
            }

            // load new pic
            if (d)
            {
                // Reloads all three slots, including the two whose photos were already loaded.
                loadPiece(e, 1);
                loadPiece(ni, 2);
                loadPiece(pi, 0);
                System.gc();
                d = false;
            }

            g.setColor(0x9e8563);
            g.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());

            // draw background
            x--;
            y--;
            if (y + ds.getHeight() < ( -300))
                y = 0;
            if (x + ds.getWidth() < ( -300))
                x = 0;

            for (int y1 = y; y1 < canvas.screenHeight; y1 = y1 + ds.getHeight())
                for (int x1 = x; x1 < canvas.screenWidth; x1 = x1 + ds.getWidth())
                {
                    ds.setPosition(x1, y1);
                    ds.paint(g);
                }

            // draw photo number
            int cur = e + 1;
            // Placed below ani, using the position ani received on the previous frame.
            bigDigits.setFrame(cur / 10);

            bigDigits.setPosition((canvas.screenWidth - bigDigits.getWidth()) / 2 - 20,
                    ani.getY() + ani.getHeight() + 10);
            bigDigits.paint(g);
            bigDigits.setFrame(cur % 10);
            bigDigits.setPosition(bigDigits.getX() + bigDigits.getWidth(), bigDigits.getY());
            bigDigits.paint(g);

            title.setPosition((canvas.getWidth() - title.getWidth()) / 2, ani.getY() -  title.getHeight());
            title.paint(g);

            // draw menu
            back.setPosition(canvas.getWidth() - back.getWidth() + 13, total.getY());
            back.paint(g);

            total.setPosition(bigDigits.getX() + 10, bigDigits.getY() + 1);
            total.paint(g);
            s2.setFrame(0);
            s2.setPosition(total.getX() - (s2.getWidth() << 1) + 8,
                    total.getY() - 10);
            s2.paint(g);
            s2.setFrame(k1);
            s2.setPosition(total.getX() + s2.getWidth(),
                    total.getY() - 10);
            s2.paint(g);

            // draw items
            if (!lf && !r)
            {
                is[1].setPosition(p[1][0], p[1][1]);
                is[1].paint(g);

                ani.setPosition(p[1][0] - ani.getWidth()/13,
                        p[2][1] - ani.getHeight()/9);
                ani.paint(g);

                numLabel.setPosition(
                        p[1][0],
                        p[1][1] -  numLabel.getHeight() - 5);
                numLabel.paint(g);
                drawStars(e);
                drawDigits(e);
                drawNewPhotoTag(e);
            }

            // move left
            if (lf)
            {
                // The pressed frame k2 is painted over the idle left switch drawn above.
                s2.setPosition(
                        total.getX() -
                                (s2.getWidth() << 1)
                        + 8,
                        total.getY() - 10);
                s2.setFrame(k2);
                s2.paint(g);

                // Centre and right photos share one scroll offset, so they stay one slot apart
                // while moving.
                is[1].setPosition(p[1][0] + scroll, p[1][1]);
                is[1].paint(g);

                is[2].setPosition(p[2][0] + scroll, p[2][1]);
                is[2].paint(g);

                ani.setPosition(is[1].getX() - ani.getWidth()/13,
                        p[1][1] - ani.getHeight()/9);
                ani.paint(g);

                drawStars(e);
                drawNewPhotoTag(e);

      
                ani.setPosition(is[2].getX() - ani.getWidth()/13,
                        p[2][1] - ani.getHeight()/9);
                ani.paint(g);
                drawStars(ni);
                drawNewPhotoTag(ni);

                numLabel.setPosition(is[1].getX(), p[1][1] - numLabel.getHeight() - 5);
                numLabel.paint(g);
                drawDigits(e); 
                numLabel.setPosition(
                        is[2].getX(),
                        p[2][1] - numLabel.getHeight() - 5);
                numLabel.paint(g);    
                drawDigits(ni);
            }

            // move right
            if (r)
            {
                // The pressed frame k3 is painted over the idle right switch drawn above.
                s2.setPosition(total.getX() + s2.getWidth(),
                        total.getY() - 10);
                s2.setFrame(k3);
                s2.paint(g);

                // Previous and centre photos share one scroll offset, moving right together.
                is[0].setPosition(p[0][0] + scroll, p[0][1]);
                is[0].paint(g);

                is[1].setPosition(p[1][0] + scroll, p[1][1]);
                is[1].paint(g);

                ani.setPosition(is[0].getX() - ani.getWidth()/13,
                        p[0][1] - ani.getHeight()/9);
                ani.paint(g);

                drawStars(pi);
                drawNewPhotoTag(pi);

                ani.setPosition(is[1].getX() - ani.getWidth()/13,
                        p[1][1] - ani.getHeight()/9);
                ani.paint(g);
                drawStars(e);
                drawNewPhotoTag(e);

                numLabel.setPosition(is[0].getX(), p[0][1] - numLabel.getHeight() - 5);
                numLabel.paint(g);
                drawDigits(pi);

                numLabel.setPosition(
                        is[1].getX(),
                        p[1][1] - numLabel.getHeight() - 5);
                numLabel.paint(g);
                drawDigits(e);
            }

            // Blacks out 100 pixels below screenHeight, covering tiles that extend past it.
            g.setColor(0, 0, 0);
            g.fillRect(0, canvas.screenHeight, canvas.screenWidth, 100);

            canvas.flushGraphics();

            System.currentTimeMillis();
            endTime = System.currentTimeMillis();

            // Targets 30 ms per frame: a 12 ms frame sleeps 18 ms, and a frame of 30 ms or more
            // still sleeps 1 ms.
            if (endTime - startTime >= 30)
                sleepTime = 1;
            else
                sleepTime = 30 - (endTime - startTime);

            try
            {
                Thread.sleep(sleepTime);
            } catch (InterruptedException e)
            {
            }
        }
    }
}
