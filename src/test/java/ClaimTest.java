/*
 * Has the computer discard a tile the player can claim, steps through the action choices and takes
 * it first as a chow with two possible shapes, then in a fresh round as a pung, checking the meld
 * stored and the turn that follows.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ClaimTest {

    @Test
    public void theComputersDiscardIsClaimedByChoice() {
        Harness.enterGame();
        // With 11 to 14 held, the 12 completes 11-12-13 or 12-13-14 and the two 12s allow a pung,
        // but no win.
        MahjongCanvas table = Harness.computerDiscards(new int[]{11, 12, 12, 13, 14, 30, 30, 31, 31, 32, 32, 33, 34}, 12);
        assertTrue(table.canChow);
        assertTrue(table.canPong);
        assertFalse(table.canHu);
        Harness.press(Harness.RIGHT);
        assertEquals(2, table.selectedAction);
        Harness.press(Harness.RIGHT);
        assertEquals(3, table.selectedAction);
        Harness.press(Harness.LEFT);
        assertEquals(2, table.selectedAction);

        Harness.press(Harness.FIRE);
        assertEquals("a chow with two ways asks which", 1, table.chowChoice);
        assertEquals(11, table.chowOptions[1]);
        Harness.press(Harness.RIGHT);
        assertEquals(2, table.chowChoice);
        // Choice 2 is the run from 12, stored as the first three slots; the player keeps the turn
        // with a tile taken, ready to discard.
        Harness.press(Harness.FIRE);
        assertEquals(3, table.meldCount[0]);
        assertEquals(12, table.handTiles[0][0]);
        assertEquals(13, table.handTiles[1][0]);
        assertEquals(14, table.handTiles[2][0]);
        assertEquals(0, table.currentSeat);
        assertEquals(1, table.hasDrawn);

        Harness.newRound();
        Harness.computerDiscards(new int[]{5, 5, 12, 12, 20, 24, 28, 30, 31, 32, 33, 34, 35}, 5);
        assertTrue(table.canPong);
        // No 3, 4, 6 or 7 is held, so the 5 can only be punged.
        assertFalse(table.canChow);
        Harness.claim(3);
        assertEquals(3, table.meldCount[0]);
        assertEquals(5, table.handTiles[0][0]);
        assertEquals(5, table.handTiles[2][0]);
        assertEquals(1, table.hasDrawn);
    }
}
