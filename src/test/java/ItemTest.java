/*
 * Checks the exchange, pick and double items by driving the pause and item menus with Harness key
 * presses, then comparing the saved item counts and the tiles. The class enters the game once, and
 * each test deals its own round with Harness.newRound after setting counts through Harness.save.
 * useItem goes from play through the pause menu and the item menu to one row, asserting each
 * screen state on the way. tiles sorts the hand together with the remaining wall, so a swap can be
 * shown to move tiles without creating or losing any. hand keeps the slot order, so a refused use
 * can be shown to change nothing.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Tests run in name order, so the pause test runs first; it ends by calling Harness.enterGame,
 * which leaves a table for the tests after it.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ItemTest {

    @BeforeClass
    public static void enter() {
        // Runs once per class; each test then deals a fresh round on this table.
        Harness.enterGame();
    }

    /**
     * From the player's turn: the pause menu, its item entry, then the item at row.
     */
    private static MahjongCanvas useItem(int row) {
        MahjongCanvas table = Harness.table();
        Harness.press(Harness.LEFT_SOFT);
        // State 8 is asserted before the cursor moves, so the loops below only run once the pause
        // menu is open.
        assertEquals(8, table.screenState);
        // Presses down until the cursor reads 2; this never ends if the cursor can't reach that
        // value.
        while (table.pauseCursor != 2) {
            Harness.press(Harness.DOWN);
        }
        Harness.press(Harness.FIRE);
        assertEquals(57, table.screenState);
        // Rows used by the tests are 1 for exchange, 2 for pick and 3 for double.
        while (table.itemMenuCursor != row) {
            Harness.press(Harness.DOWN);
        }
        Harness.press(Harness.FIRE);
        // Choosing a row hands control back to state 3, the state the item tests then press keys
        // in.
        assertEquals(3, table.screenState);
        return table;
    }

    private static int[] tiles(MahjongCanvas table) {
        // deck[0] holds the wall count and deck[1..deck[0]] the tiles; with deck[0] = 4 the array
        // has 18 cells and the wall fills indexes 14 to 17, as 13 + i.
        int[] all = new int[14 + table.deck[0]];
        for (int i = 0; i < 14; i++) {
            all[i] = table.handTiles[i][0];
        }
        for (int i = 1; i <= table.deck[0]; i++) {
            all[13 + i] = table.deck[i];
        }
        // Sorting lets two snapshots compare equal whenever only the places of tiles changed.
        Arrays.sort(all);
        return all;
    }

    @Test
    public void aPauseContinuesOrLeavesTheGame() {
        Harness.newRound();
        MahjongCanvas table = Harness.table();
        Harness.press(Harness.LEFT_SOFT);
        assertEquals(8, table.screenState);
        Harness.press(Harness.FIRE);
        assertEquals(3, table.screenState);
        // A second pause, then down to the next entry and fire, leaves the table for the menu
        // page.
        Harness.press(Harness.LEFT_SOFT);
        Harness.press(Harness.DOWN);
        Harness.press(Harness.FIRE);
        CardGameScreen menu = Harness.menu();
        Harness.waitUntil(() -> Harness.game().currentPage == menu);
        assertEquals(100, menu.screenState);
        // Re-enters so later tests in the class find a table again.
        Harness.enterGame();
    }

    @Test
    public void exchangeSwapsMarkedTilesWithTheWallForOneItem() {
        Harness.save(() -> SaveData.exchangeItems = 1);
        MahjongCanvas table = Harness.newRound();
        int[] before = tiles(table);
        int wall = table.deck[0];
        useItem(1);
        assertTrue(MahjongCanvas.exchangeMode);
        // Down marks the tile under the cursor and left moves the cursor, so the two downs mark
        // two different tiles.
        Harness.press(Harness.DOWN);
        Harness.press(Harness.LEFT);
        Harness.press(Harness.DOWN);
        assertEquals(2, table.selectedTileCount);
        Harness.press(Harness.FIRE);
        assertFalse(MahjongCanvas.exchangeMode);
        assertEquals(0, SaveData.exchangeItems);
        // The wall count and the sorted tiles stay as they were: marked tiles trade places with
        // wall tiles one for one.
        assertEquals(wall, table.deck[0]);
        assertArrayEquals(before, tiles(table));

        Harness.newRound();
        int[] hand = hand(table);
        useItem(1);
        Harness.press(Harness.DOWN);
        Harness.press(Harness.FIRE);
        // With no item left, confirming a marked tile raises the warning and leaves the hand in
        // its slot order.
        assertTrue(MahjongCanvas.noTrickWarning);
        assertEquals(0, SaveData.exchangeItems);
        assertArrayEquals(hand, hand(table));
        // The warning clears by itself; waiting keeps it from carrying into the next step.
        Harness.waitUntil(() -> !MahjongCanvas.noTrickWarning);

        // Marked before the item is chosen, the tiles are swapped at once; the prompt that follows
        // takes fire to start marking again.
        Harness.save(() -> SaveData.exchangeItems = 1);
        Harness.newRound();
        useItem(1);
        assertTrue("the refused exchange left no tile marked", MahjongCanvas.exchangeMode);
        Harness.press(Harness.DOWN);
        // Choosing the item a second time, with a tile already marked, uses the item at once and
        // raises the prompt.
        useItem(1);
        assertEquals(0, SaveData.exchangeItems);
        assertTrue(MahjongCanvas.exchangePrompt);
        hand = hand(table);
        Harness.press(Harness.FIRE);
        assertTrue(MahjongCanvas.exchangeMode);
        assertArrayEquals("nothing was discarded", hand, hand(table));
        Harness.press(Harness.RIGHT_SOFT);
    }

    private static int[] hand(MahjongCanvas table) {
        // Column 0 of each of the 14 slots, unsorted, so slot positions can be compared.
        int[] hand = new int[14];
        for (int i = 0; i < 14; i++) {
            hand[i] = table.handTiles[i][0];
        }
        return hand;
    }

    @Test
    public void pickTakesAnyWallTileForOneItem() {
        Harness.save(() -> SaveData.pickItems = 1);
        MahjongCanvas table = Harness.newRound();
        int[] before = tiles(table);
        useItem(2);
        assertTrue(MahjongCanvas.pickMode);
        // Down fills slot 13 with a preview taken from the wall before anything is confirmed.
        Harness.press(Harness.DOWN);
        int picked = table.handTiles[13][0];
        assertTrue("an honour from the wall", picked >= 30);
        int[] previewed = hand(table);
        Harness.press(Harness.FIRE);
        assertFalse(MahjongCanvas.pickMode);
        assertEquals(0, SaveData.pickItems);
        // After fire the hand equals the preview in sorted order, so the previewed hand is sorted
        // to match.
        Arrays.sort(previewed);
        assertArrayEquals(previewed, hand(table));
        assertArrayEquals("the held tile went back into the wall", before, tiles(table));

        int[] hand = hand(table);
        useItem(2);
        Harness.press(Harness.DOWN);
        Harness.press(Harness.FIRE);
        assertTrue(MahjongCanvas.noSkillWarning);
        assertEquals(0, SaveData.pickItems);
        assertArrayEquals(hand, hand(table));
        Harness.waitUntil(() -> !MahjongCanvas.noSkillWarning);
    }

    @Test
    public void pickLeavesTheWallCountLateInTheRound() {
        Harness.save(() -> SaveData.pickItems = 1);
        MahjongCanvas table = Harness.newRound();
        synchronized (Harness.game()) {
            // Four tiles left, among them a 5 of dots, code 4.
            short[] wall = {4, 1, 30, 4, 30};
            // Copies the count and four tiles over deck[0..4], holding the game object's monitor
            // like the other writes made while the game runs.
            System.arraycopy(wall, 0, table.deck, 0, wall.length);
            MahjongCanvas.suitFilter = 3;
        }
        int[] before = tiles(table);
        useItem(2);
        // Up then right moves the preview onto the tile with code 4 for this wall.
        Harness.press(Harness.UP);
        Harness.press(Harness.RIGHT);
        assertEquals(4, table.handTiles[13][0]);
        Harness.press(Harness.FIRE);
        assertEquals(4, table.deck[0]);
        assertArrayEquals(before, tiles(table));
    }

    @Test
    public void pickThenCancelGivesBackTheHeldOneOfDots() {
        Harness.save(() -> SaveData.pickItems = 1);
        MahjongCanvas table = Harness.newRound();
        synchronized (Harness.game()) {
            // A 1 of dots, from the hand or the wall, is swapped into the selected slot 13.
            for (int i = 0; i < 13; i++) {
                if (table.handTiles[i][0] == 0) {
                    table.handTiles[i][0] = table.handTiles[13][0];
                    table.handTiles[13][0] = 0;
                }
            }
            // Runs only while slot 13 still doesn't hold 0, and stops after the first wall swap,
            // so at most one wall tile changes.
            for (int i = 1; i <= table.deck[0] && table.handTiles[13][0] != 0; i++) {
                if (table.deck[i] == 0) {
                    table.deck[i] = (short) table.handTiles[13][0];
                    table.handTiles[13][0] = 0;
                }
            }
        }
        int[] hand = hand(table);
        int[] before = tiles(table);
        useItem(2);
        Harness.press(Harness.DOWN);
        // The right soft key during the preview ends pick mode, restores hand and wall, and keeps
        // the item count at 1.
        Harness.press(Harness.RIGHT_SOFT);
        assertFalse(MahjongCanvas.pickMode);
        assertArrayEquals(hand, hand(table));
        assertArrayEquals(before, tiles(table));
        assertEquals(1, SaveData.pickItems);
    }

    @Test
    public void theDoubleItemWarnsWhenNoneIsLeft() {
        Harness.save(() -> SaveData.doubleItems = 0);
        Harness.newRound();
        useItem(3);
        // With a count of 0 only the plain warning is raised; the deny flag stays false.
        assertTrue(MahjongCanvas.noDoubleWarning);
        assertFalse(MahjongCanvas.denyNoDoubleWarning);
        assertEquals(0, SaveData.doubleItems);
        Harness.waitUntil(() -> !MahjongCanvas.noDoubleWarning);
    }
}
