/*
 * A full-screen canvas that owns the four pages and runs whichever one is current. The constructor
 * builds the pages and publishes itself and the midlet in static fields. start hands the logo page
 * to the loading page, then starts a thread whose loop steps the current page, flushes the drawing
 * and sleeps for that page's delay, for as long as the midlet's main view is this canvas. Key
 * presses reach the current page's onKey under the same lock as the step. Images are loaded into a
 * list in order, and nextSprite hands them back in that order until release clears the list.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * The full-screen canvas that holds the pages, runs the current one frame by frame, hands it the
 * keys, and loads and draws the images they use.
 */
public final class GameController extends GameCanvas implements Runnable {
    /**
     * Set by the constructor, so it holds the last canvas built.
     */
    public static GameController instance = null;
    public static MainMIDlet midlet = null;
    public static boolean soundEnabled = false;

    public LoadingPage loadingPage;
    public LogoPage logoPage;
    public CardGameScreen menuPage;
    public MahjongCanvas gamePage;
    public BaseScreen currentPage;

    public Graphics graphics;
    public Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public Font menuFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    public Font titleFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
    /**
     * The 14 tile codes of the preset hand last read by loadPresetHand.
     */
    public byte[] presetHand;

    private Vector loadedImages = new Vector();
    private int nextImage = 0;

    public GameController(MainMIDlet m) {
        super(false);
        setFullScreenMode(true);
        instance = this;
        midlet = m;
        // Set before the game page is built.
        MahjongCanvas.midletInstance = m;
        this.graphics = getGraphics();
        this.loadingPage = new LoadingPage(this);
        this.logoPage = new LogoPage(this);
        this.menuPage = new CardGameScreen(this);
        this.gamePage = new MahjongCanvas(this);
    }

    public void start() {
        // null: there is no page to leave at start.
        this.loadingPage.load(null, this.logoPage);
        new Thread(this).start();
    }

    public void run() {
        // The loop, and with it the thread, ends once the midlet's main view is no longer this
        // canvas.
        while (MainMIDlet.m_MainView == this) {
            BaseScreen page;
            // Uses the same monitor as keyPressed, so a key is never handled in the middle of a
            // step.
            synchronized (this) {
                // page is kept so that the sleep uses the delay of the page that stepped, even if
                // the step switched pages.
                page = this.currentPage;
                page.screen = this.graphics;
                // Reset every frame so that a clip left by the previous drawing can't hide this
                // one.
                this.graphics.setClip(0, 0, getWidth(), getHeight());
                page.step();
            }
            flushGraphics();
            try {
                // The sleep is outside the lock, so keys can still be handled while waiting.
                Thread.sleep(page.delay);
            } catch (InterruptedException e) {
            }
        }
    }

    protected synchronized void keyPressed(int keyCode) {
        this.currentPage.onKey(keyCode);
    }

    /**
     * Puts the menu page at the start of its opening story.
     */
    public void showStartup() {
        this.menuPage.screenState = 100;
        this.menuPage.phase = 0;
        this.menuPage.charIndex = 0;
        this.menuPage.slideOffset = 240;
    }

    public void loadImage(String path) {
        Image image = null;
        try {
            // On failure null is still stored, so later images keep their positions.
            image = Image.createImage(path);
        } catch (IOException e) {
            logError("loadImage " + path + ": " + e);
        }
        this.loadedImages.addElement(image);
    }

    /**
     * Hands out the loaded images in load order.
     */
    public Sprite nextSprite() {
        // Callers must ask in the order the images were loaded; after release the count starts
        // again from the first.
        return new Sprite((Image) this.loadedImages.elementAt(this.nextImage++));
    }

    public void release() {
        this.loadedImages.removeAllElements();
        this.nextImage = 0;
    }

    public void drawRegion(int x, int y, int w, int h, int sx, int sy, Sprite sprite) {
        GfxUtil.drawTiled(this.graphics, x, y, sprite.image, sx, sy, w, h, 1);
    }

    public void drawRegionTransformed(int x, int y, int w, int h, int sx, int sy, Sprite sprite, int flags) {
        GfxUtil.drawTiled(this.graphics, x, y, sprite.image, sx, sy, w, h, flags);
    }

    public void drawImageRegion(int x, int y, int w, int h, int sx, int sy, Image image) {
        GfxUtil.drawTiled(this.graphics, x, y, image, sx, sy, w, h, 1);
    }

    /**
     * Draws text in colour over a one-pixel outline in outlineColour.
     */
    public void drawText(String text, int x, int y, int colour, int outlineColour, int anchor, Font f) {
        this.graphics.setFont(f);
        this.graphics.setColor(outlineColour);
        // Four copies shifted one pixel around the text form the outline before the text itself is
        // drawn on top.
        this.graphics.drawString(text, x - 1, y, anchor);
        this.graphics.drawString(text, x + 1, y, anchor);
        this.graphics.drawString(text, x, y - 1, anchor);
        this.graphics.drawString(text, x, y + 1, anchor);
        this.graphics.setColor(colour);
        this.graphics.drawString(text, x, y, anchor);
    }

    /**
     * Returns lo..hi, both ends included.
     */
    public int randomInt(int lo, int hi) {
        // Example: lo 3 and hi 5 give nextInt(3), so 3, 4 or 5; a hi below lo makes nextInt throw.
        return lo + GfxUtil.random.nextInt(hi - lo + 1);
    }

    /**
     * Reads record n of preset bank 0 (100 hands) or 1 (72 hands), 14 tile codes each.
     */
    public byte[] loadPresetHand(int bank, int n) throws IOException {
        DataInputStream in = new DataInputStream(getClass().getResourceAsStream("/res/hands" + bank + ".dat"));
        byte[] hand = new byte[14];
        try {
            // Record n starts at byte n * 14, so n 2 skips 28 bytes; readFully throws if fewer
            // than 14 bytes remain.
            in.skipBytes(n * 14);
            in.readFully(hand);
        } finally {
            // The stream is closed whether or not the read succeeded.
            in.close();
        }
        // The hand is stored only after a full record has been read.
        this.presetHand = hand;
        return hand;
    }

    /**
     * Splits text into lines no wider than width in font; "\n" also ends a line.
     */
    public static String[] wrapText(String text, int width, Font font) {
        Vector lines = new Vector();
        StringBuffer line = new StringBuffer();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // The newline itself is dropped, and two in a row give an empty line.
            if (c == '\n') {
                lines.addElement(line.toString());
                line.setLength(0);
                continue;
            }
            // A non-empty line is closed before a character that would make it too wide; a single
            // character wider than width still goes on a line by itself.
            if (line.length() > 0 && font.stringWidth(line.toString() + c) > width) {
                lines.addElement(line.toString());
                line.setLength(0);
            }
            line.append(c);
        }
        // The last line is always added, so empty text gives one empty line.
        lines.addElement(line.toString());
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    public static void logError(String message) {
        System.out.println(message);
    }
}
