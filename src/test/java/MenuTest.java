/*
 * Drives the main menu page through Harness: the entry carousel, the help and about pages, the
 * shop, and the sound entry. Each test reaches the menu or picks an entry by index with
 * Harness.toMainMenu or Harness.choose, and the shop test reads the points back from the store
 * through Harness.savedGold.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MenuTest {

    @Test
    public void leftAndRightCycleTheFiveEntries() {
        CardGameScreen menu = Harness.toMainMenu();
        int start = Harness.menuIndex(menu);
        // Indexes wrap modulo 5: starting at 3, five right presses give 4, 0, 1, 2, 3, and the
        // left press then gives 2, that is (3 + 4) % 5.
        for (int i = 1; i <= 5; i++) {
            Harness.press(Harness.RIGHT);
            assertEquals((start + i) % 5, Harness.menuIndex(menu));
        }
        Harness.press(Harness.LEFT);
        assertEquals((start + 4) % 5, Harness.menuIndex(menu));
        assertEquals(121, menu.screenState);
    }

    @Test
    public void helpAndAboutShowTheirTextInPages() {
        Harness.choose(2);
        CardGameScreen menu = Harness.menu();
        assertEquals(4, menu.screenState);
        assertEquals("the page fills the whole screen", 0x255AE4, Harness.pixel(235, 150));
        String[] lines = menu.helpLines;
        assertEquals("键位设定：", lines[0]);
        assertEquals("导航键上（数字键2）：光标上移", lines[1]);
        for (int i = 0; i < lines.length; i++) {
            // Each line must fit 220 pixels in the menu font.
            assertTrue(lines[i], Harness.game().menuFont.stringWidth(lines[i]) <= 220);
        }
        // Ten lines a page: 25 lines give (25 - 1) / 10 = 2, so pages 0 to 2.
        assertEquals((lines.length - 1) / 10, menu.maxPageIndex);
        assertTrue(menu.maxPageIndex >= 1);
        // On the help page fire turns to the next page, as down does.
        Harness.press(Harness.FIRE);
        assertEquals(1, menu.pageIndex);
        Harness.press(Harness.UP);
        assertEquals(0, menu.pageIndex);
        Harness.press(Harness.DOWN);
        assertEquals(1, menu.pageIndex);
        Harness.press(Harness.RIGHT_SOFT);
        assertEquals(121, menu.screenState);
        // Leaving the help page drops its lines.
        assertNull(menu.helpLines);

        Harness.choose(3);
        assertEquals(6, menu.screenState);
        assertEquals("游戏名称：", menu.aboutLines[0]);
        // The about text keeps an empty third line.
        assertEquals("", menu.aboutLines[2]);
        Harness.press(Harness.DOWN);
        assertEquals(1, menu.pageIndex);
        Harness.press(Harness.UP);
        assertEquals(0, menu.pageIndex);
        Harness.press(Harness.RIGHT_SOFT);
        assertEquals(121, menu.screenState);
    }

    @Test
    public void theShopSellsForPointsAndRefusesWhenTheyAreShort() {
        // The bought item's count passes 127 and is read back from the store.
        Harness.save(() -> {
            SaveData.gold = 500;
            SaveData.exchangeItems = 127;
        });
        Harness.choose(1);
        CardGameScreen menu = Harness.menu();
        assertEquals(16, menu.screenState);
        Harness.press(Harness.DOWN);
        assertEquals(1, CardGameScreen.shopSelection);
        Harness.press(Harness.UP);
        assertEquals(0, CardGameScreen.shopSelection);
        // Counts are taken after the save, so the increment is measured from the stored value.
        int exchanges = SaveData.exchangeItems;
        int picks = SaveData.pickItems;
        Harness.press(Harness.FIRE);
        assertEquals("购买成功", CardGameScreen.shopMessages[0]);
        // The first entry costs 300 here: 500 - 300 leaves 200.
        assertEquals(200, Harness.savedGold());
        assertEquals(exchanges + 1, SaveData.exchangeItems);

        Harness.press(Harness.DOWN);
        Harness.press(Harness.FIRE);
        // The second entry costs more than the 200 left, so the refusal changes neither points nor
        // count.
        assertEquals("积分不足", CardGameScreen.shopMessages[0]);
        assertEquals(200, Harness.savedGold());
        assertEquals(picks, SaveData.pickItems);
        Harness.press(Harness.RIGHT_SOFT);
        assertEquals(121, menu.screenState);
    }

    @Test
    public void theSoundEntryTurnsSoundOn() {
        Harness.choose(4);
        assertTrue(GameController.soundEnabled);
    }
}
