/*
 * Settles one lost and one won round and checks the stored points and the result screen keys.
 * Tests run in name order after one entry into the game, and each sets 500 points and deals a new
 * round. The loss test has the computer claim the player's discard; the win test has the player
 * claim the computer's.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ResultTest {

    @BeforeClass
    public static void enter() {
        Harness.enterGame();
    }

    @Test
    public void aLossTakesThePointsAndAKeyDealsTheNextRound() {
        Harness.saveGold(500);
        MahjongCanvas table = Harness.newRound();
        Harness.playerDiscardsTo(new int[]{0, 1, 2, 10, 11, 12, 20, 21, 22, 28, 28, 28, 33}, 33);
        Harness.settled();
        assertEquals(1, table.winnerSeat);
        // Points are floored at 0: a scoreDelta of 800 stores 0, not -300.
        assertEquals(Math.max(0, 500 - table.scoreDelta), Harness.savedGold());
        Harness.frames(20);
        Harness.press(Harness.LEFT_SOFT);
        // State 17 stays after the left soft key, which leaves the table after a win.
        assertEquals("no leaving after a loss", 17, table.screenState);
        synchronized (Harness.game()) {
            Harness.game().keyPressed(Harness.RIGHT_SOFT);
            assertEquals(-1, table.winnerSeat);
            assertEquals(0, table.meldCount[1]);
            // The next round is dealt by seat 1, the winner.
            assertEquals("the winner deals", 1, table.seatTurn);
            assertEquals(1, table.currentSeat);
            Harness.assertFullSet(table);
        }
    }

    @Test
    public void aWinIsListedPageByPageAndPaysBeforeLeavingForTheMenu() {
        Harness.saveGold(500);
        MahjongCanvas table = Harness.newRound();
        Harness.computerDiscards(new int[]{10, 11, 11, 12, 12, 13, 13, 14, 14, 14, 15, 16, 17}, 18);
        Harness.claim(5);
        assertEquals(0, table.winnerSeat);
        assertEquals(500 + table.scoreDelta, Harness.savedGold());
        // Five score lines give maxScrollRow 1, and scrolling stops at 1 going down and at 0 going
        // up.
        assertEquals(5, table.scoreLines.size());
        assertEquals(1, table.maxScrollRow);
        Harness.press(Harness.DOWN);
        assertEquals(1, table.scrollRow);
        Harness.press(Harness.DOWN);
        assertEquals(1, table.scrollRow);
        Harness.press(Harness.UP);
        assertEquals(0, table.scrollRow);

        Harness.press(Harness.LEFT_SOFT);
        CardGameScreen menu = Harness.menu();
        Harness.waitUntil(() -> Harness.game().currentPage == menu);
        assertEquals("back through the logo page to the opening story", 100, menu.screenState);
        // The story has not gone past phase 1 when the check runs.
        assertTrue(menu.phase <= 1);
    }
}
