/*
 * Plays one round from the menu to a wall-out draw and the dealer's next deal, reading the table's
 * fields through Harness. A wall count and honour-only computer hand are written under the game's
 * lock, so the next discard can't be claimed and play runs to stage 100.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PlayTest {

    @Test
    public void enteringDealsAndPlayingRunsTheWallOut() {
        MahjongCanvas table = Harness.enterGame();
        GameController game = Harness.game();
        assertSame(table, game.loadingPage.next);
        assertEquals(17, game.loadingPage.total);
        assertEquals(Harness.savedGold(), SaveData.gold);

        // The cursor starts on slot 13; left gives 12, and two rights give 13 and then wrap to 0.
        assertEquals(13, table.selectedIndex);
        Harness.press(Harness.LEFT);
        assertEquals(12, table.selectedIndex);
        Harness.press(Harness.RIGHT);
        Harness.press(Harness.RIGHT);
        assertEquals("the cursor wraps", 0, table.selectedIndex);
        int tile = table.handTiles[0][0];
        Harness.press(Harness.FIRE);
        // discardPile[0][seat] counts that seat's discards, and the rows after it hold the tiles.
        assertEquals(1, table.discardPile[0][0]);
        assertEquals(tile, table.discardPile[1][0]);
        // Waits for the computer's first discard, or for any state change that would fail the next
        // assertion.
        Harness.waitUntil(() -> table.discardPile[0][1] == 1 || table.screenState != 3);
        assertEquals("the computer drew and discarded", 3, table.screenState);

        Harness.waitUntil(() -> table.currentSeat == 0 && table.hasDrawn == 1 || table.canChow || table.canPong || table.canKong || table.canHu);
        synchronized (game) {
            // The computer holds only honours, which a discarded 5 of dots can't finish or meld.
            for (int i = 0; i < 13; i++) {
                // i / 3 gives codes 30, 30, 30, 31, 31, 31 up to 34 for slot 12.
                table.handTiles[i][1] = 30 + i / 3;
            }
            table.meldCount[1] = 0;
            Harness.resetTurn(table);
            table.currentSeat = 0;
            table.hasDrawn = 1;
            table.handTiles[13][0] = 4;
            table.deck[0] = 10;
        }
        Harness.press(Harness.FIRE);
        Harness.waitUntil(() -> table.playStage == 100);
        assertEquals(-1, table.winnerSeat);
        assertTrue(table.drawExhausted);
        synchronized (game) {
            // Sent under the lock so the dealer and the full set are checked before another frame
            // runs.
            game.keyPressed(Harness.FIRE);
            assertEquals("the dealer deals again", 0, table.currentSeat);
            Harness.assertFullSet(table);
        }
        Harness.waitUntil(() -> table.screenState == 3);
        // The new round starts with the player's discard count at 0.
        assertEquals(0, table.discardPile[0][0]);
    }
}
