import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DealTest {

    @BeforeClass
    public static void enter() {
        Harness.enterGame();
    }

    private static int[] playerHand(MahjongCanvas table) {
        int[] hand = new int[13];
        for (int i = 0; i < 13; i++) {
            hand[i] = table.handTiles[i][0];
        }
        Arrays.sort(hand);
        return hand;
    }

    private static int[] presetHand() {
        int[] hand = new int[13];
        for (int i = 0; i < 13; i++) {
            hand[i] = Harness.game().presetHand[i];
        }
        Arrays.sort(hand);
        return hand;
    }

    @Test
    public void firstDealGivesAPresetHandTakenOutOfTheWall() {
        MahjongCanvas table = Harness.table();
        synchronized (Harness.game()) {
            assertEquals(1, SaveData.playTime);
            assertArrayEquals(presetHand(), playerHand(table));
            int[] counts = new int[37];
            for (int i = 1; i <= table.deck[0]; i++) {
                counts[table.deck[i]]++;
            }
            for (int seat = 0; seat < 2; seat++) {
                for (int i = 0; i < (table.currentSeat == seat ? 14 : 13); i++) {
                    counts[table.handTiles[i][seat]]++;
                }
            }
            int total = 0;
            for (int code = 0; code < 37; code++) {
                assertTrue("code " + code, counts[code] == (code % 10 == 9 ? 0 : 4));
                total += counts[code];
            }
            assertEquals(136, total);
        }
    }

    @Test
    public void fromTheFourthGameTheDealIsRandom() {
        for (int game = 2; game <= 3; game++) {
            MahjongCanvas table = Harness.newRound();
            assertEquals(game, SaveData.playTime);
            assertArrayEquals(presetHand(), playerHand(table));
        }
        MahjongCanvas table = Harness.newRound();
        assertEquals(3, SaveData.playTime);
        assertFalse(Arrays.equals(presetHand(), playerHand(table)));
    }

    @Test
    public void thePictureRecordOneRoundWritesIsTheOneTheNextReads() {
        Harness.saveGold(500);
        MahjongCanvas table = Harness.newRound();
        int revealed = table.picRecord[0];
        Harness.computerDiscards(new int[]{0, 1, 2, 4, 4, 13, 14, 15, 21, 22, 26, 26, 26}, 23);
        Harness.claim(5);
        byte[] written = table.picRecord.clone();
        assertEquals(Math.min(72, revealed + table.totalFan), written[0]);

        Harness.press(Harness.RIGHT_SOFT);
        Harness.waitUntil(() -> table.screenState == 3);
        assertNotSame(written, table.picRecord);
        assertArrayEquals(written, table.picRecord);
    }
}
