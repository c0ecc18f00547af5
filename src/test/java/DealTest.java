/*
 * Checks the deal. The first rounds give the player GameController's preset hand, with the wall
 * and both hands still holding four of each code. From the fourth round the deal is random. The
 * picture record a won round writes is the one the next round reads back.
 */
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

/**
 * Methods run by name, so firstDeal runs before fromTheFourth, whose loop expects playTime to go
 * on to 2 and 3.
 */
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
    public void firstDealGivesAPresetHandTakenOutOfTheWall() throws Exception {
        MahjongCanvas table = Harness.table();
        synchronized (Harness.game()) {
            assertEquals(1, SaveData.playTime);
            assertArrayEquals(presetHand(), playerHand(table));
            Harness.assertFullSet(table);
        }
        // Each preset record, 100 in bank 0 and 72 in bank 1, may hold no code more than four
        // times among its 14 tiles.
        for (int bank = 0; bank < 2; bank++) {
            for (int record = 0; record < (bank == 0 ? 100 : 72); record++) {
                int[] counts = new int[37];
                byte[] hand = Harness.game().loadPresetHand(bank, record);
                for (int i = 0; i < 14; i++) {
                    assertTrue("bank " + bank + " record " + record, ++counts[hand[i]] <= 4);
                }
            }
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
        synchronized (Harness.game()) {
            // Entries that earlier reveals have moved.
            for (int i = 1; i <= 72; i++) {
                // Writing 72 down to 1 gives a non-identity order, so the checks below show
                // whether that order survives the save.
                table.picRecord[i] = (byte) (73 - i);
            }
        }
        int revealed = table.picRecord[0];
        Harness.computerDiscards(new int[]{0, 1, 2, 4, 4, 13, 14, 15, 21, 22, 26, 26, 26}, 23);
        Harness.claim(5);
        byte[] written = table.picRecord.clone();
        // Slot 0 grows by the fans won and stops at 72; for example, 10 revealed and 3 fans gives
        // 13.
        assertEquals(Math.min(72, revealed + table.totalFan), written[0]);
        byte[] entries = Arrays.copyOfRange(written, 1, 73);
        Arrays.sort(entries);
        for (int i = 0; i < 72; i++) {
            assertEquals("each picture once", i + 1, entries[i]);
        }

        // Starting the next round rereads the record: a new array with the same bytes.
        Harness.press(Harness.RIGHT_SOFT);
        Harness.waitUntil(() -> table.screenState == 3);
        assertNotSame(written, table.picRecord);
        assertArrayEquals(written, table.picRecord);
    }
}
