/*
 * Walks the menu and table screens with the shipped art, checking the loaded images, every Sprite
 * field on the table and the minimum size of the listed sprites. It also checks that
 * GfxUtil.drawTiled, turning a region a quarter, maps each source row to an output column.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/**
 * Walks the screens with the shipped art; a missing image stops the game's thread, which fails
 * the walk.
 */
public class ArtTest {

    private static Sprite sprite(String name) throws ReflectiveOperationException {
        Field field = MahjongCanvas.class.getDeclaredField(name);
        field.setAccessible(true);
        // Reads the private field off the table instance, so a null image fails with the field's
        // name.
        Sprite sprite = (Sprite) field.get(Harness.table());
        assertNotNull(name, sprite.image);
        return sprite;
    }

    private static void covers(String name, int width, int height) throws ReflectiveOperationException {
        Sprite sprite = sprite(name);
        assertTrue(name, sprite.width >= width && sprite.height >= height);
    }

    @Test
    public void everyScreenDrawsWithItsImages() throws ReflectiveOperationException {
        CardGameScreen menu = Harness.toMainMenu();
        for (int i = 0; i < 10; i++) {
            assertNotNull(menu.frameImages[i]);
        }
        assertNotNull(menu.gameImages[3]);
        assertNotNull(CardGameScreen.splashImage);
        assertNotNull(menu.menuBackground);
        // Opens menu entries 1 to 3 in turn, lets each draw three frames and backs out with the
        // right soft key.
        for (int entry = 1; entry <= 3; entry++) {
            Harness.choose(entry);
            Harness.frames(3);
            Harness.press(Harness.RIGHT_SOFT);
        }

        MahjongCanvas table = Harness.enterGame();
        Field[] fields = MahjongCanvas.class.getDeclaredFields();
        // Fields are found by type, so a new Sprite field on MahjongCanvas is checked without
        // being listed here.
        for (int i = 0; i < fields.length; i++) {
            if (fields[i].getType() == Sprite.class) {
                sprite(fields[i].getName());
            }
        }
        covers("tileImage", 108, 84);
        covers("numberSprite", 144, 92);
        covers("actionIconSprite", 317, 1);
        covers("callIconSprite", 112, 51);
        covers("scoreDigitSprite", 120, 12);
        covers("cursorSprite", 78, 22);
        covers("arrowSprite", 9, 6);
        assertNotNull(table.characterImages[1]);

        Harness.press(Harness.LEFT_SOFT);
        Harness.frames(3);
        Harness.press(Harness.FIRE);
        // The player's discard of 33 completes the computer's hand, and settled waits for the
        // result screen that draws the panel.
        Harness.playerDiscardsTo(new int[]{0, 1, 2, 10, 11, 12, 20, 21, 22, 28, 28, 28, 33}, 33);
        Harness.settled();
        Harness.frames(5);
        assertNotNull(table.panelImages[1]);
    }

    /**
     * Flags 3 and 6 turn the region a quarter: the output is height wide and width tall, and its
     * columns run through every source row.
     */
    @Test
    public void aTurnedRegionShowsEachOfItsRows() {
        Harness.game();
        int[] source = new int[4 * 5];
        for (int i = 0; i < source.length; i++) {
            // Red carries the column (i % 4 times 60) and green the row (i / 4 times 60), so every
            // source pixel differs.
            source[i] = 0xff000000 | (i % 4 * 60) << 16 | (i / 4 * 60) << 8;
        }
        Image image = Image.createRGBImage(source, 4, 5, false);
        for (int flags = 3; flags <= 6; flags += 3) {
            Image turned = Image.createImage(3, 2);
            GfxUtil.drawTiled(turned.getGraphics(), 0, 0, image, 1, 1, 2, 3, flags);
            int[] drawn = new int[3 * 2];
            turned.getRGB(drawn, 0, 3, 0, 0, 3, 2);
            for (int i = 0; i < 3; i++) {
                for (int k = 0; k < 2; k++) {
                    int column = flags == 3 ? 1 + k : 2 - k;
                    // Output pixel (i, k) must be source row 3 - i, column 1 + k for flags 3 or 2
                    // - k for flags 6; for flags 3, i = 0, k = 0 reads source[13], row 3 column 1.
                    assertEquals("flags " + flags, source[(3 - i) * 4 + column], drawn[k * 3 + i]);
                }
            }
        }
    }
}
