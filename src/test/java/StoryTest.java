/*
 * Wins rounds from 1990, 4990, 9990 and 19990 points with one fixed hand, claiming a discard of
 * 23, and reads the chapter each one brings. Accepting the first chapter with the left soft key
 * raises basePoints to 50. Pages run 1 to 3, 4 to 6, 7 to 9 and 10, and the last key goes back to
 * the menu. winFrom is also used by StoryDeclinedTest.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StoryTest {
    private static final int[] PLAIN = {0, 1, 2, 4, 4, 13, 14, 15, 21, 22, 26, 26, 26};

    /**
     * Wins a round from gold, then takes the result screen's next-round key.
     */
    static MahjongCanvas winFrom(int gold) {
        MahjongCanvas table = Harness.table();
        Harness.waitUntil(() -> table.screenState == 3);
        Harness.saveGold(gold);
        Harness.computerDiscards(PLAIN, 23);
        Harness.claim(5);
        Harness.press(Harness.RIGHT_SOFT);
        return table;
    }

    /**
     * Reads the chapter's typed pages up to last, one key a page.
     */
    private static void readPages(MahjongCanvas table, int state, int first, int last) {
        assertEquals(state, table.screenState);
        for (int page = first; page <= last; page++) {
            assertEquals(page, table.pageIndex);
            // Each page waits until more than three characters are typed, so the key turns the
            // page and does not just finish the typing.
            Harness.waitUntil(() -> table.typewriterPos > 3);
            Harness.press(Harness.FIRE);
        }
    }

    @Test
    public void chaptersFollowTheGoldToTheEnd() {
        MahjongCanvas table = Harness.enterGame();
        winFrom(1990);
        assertEquals(52, table.screenState);
        Harness.press(Harness.LEFT_SOFT);
        assertEquals(50, table.basePoints);
        readPages(table, 53, 1, 3);
        assertTrue(table.endingImages[7] != null);

        winFrom(4990);
        readPages(table, 54, 4, 6);
        winFrom(9990);
        readPages(table, 55, 7, 9);
        winFrom(19990);
        readPages(table, 56, 10, 10);
        // Page 10 leaves pageIndex at 11, and one more key leaves the table.
        assertEquals(11, table.pageIndex);
        Harness.press(Harness.FIRE);
        CardGameScreen menu = Harness.menu();
        Harness.waitUntil(() -> Harness.game().currentPage == menu);
        assertEquals(100, menu.screenState);
    }
}
