/*
 * Each test resets saved gold to 500, starts a round, and rigs the hands through Harness so one
 * tile completes them. It then takes the win with action 5 and checks the scoreLines text,
 * totalFan, scoreDelta and the saved gold. Codes run 0-8 dots, 10-18 bamboo, 20-28 characters and
 * 30 up honours.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Real hands brought to a win through the game's own deal, claim and win code, scored by
 * FanCalculator through calculateFan.
 */
public class FanTest {
    private static final int[] PLAIN = {0, 1, 2, 4, 4, 13, 14, 15, 21, 22, 26, 26, 26};

    @BeforeClass
    public static void enter() {
        Harness.enterGame();
    }

    /**
     * Resetting gold before each round gives every pay check the same base of 500.
     */
    private static MahjongCanvas round() {
        Harness.saveGold(500);
        return Harness.newRound();
    }

    private static boolean hasLine(MahjongCanvas table, String prefix) {
        Vector lines = table.scoreLines;
        for (int i = 0; i < lines.size(); i++) {
            if (((String) lines.elementAt(i)).startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void aPlainWinScoresItsFansAndPaysThirtyAFan() {
        round();
        Harness.computerDiscards(PLAIN, 23);
        MahjongCanvas table = Harness.claim(5);
        // 123 dots, 456 bamboo, 234 and 777 characters, a pair of 5 dots, won on a discarded 4.
        assertTrue(hasLine(table, "门前清 2番"));
        assertTrue(hasLine(table, "无字 1番"));
        // Two fan lines plus one more; 3 fans at 30 each pay 90, so 500 becomes 590.
        assertEquals(3, table.scoreLines.size());
        assertEquals(3, table.totalFan);
        assertEquals(90, table.scoreDelta);
        assertEquals(590, Harness.savedGold());
    }

    @Test
    public void specialShapesScoreTheirOwnLineOnly() {
        int[][] hands = {
                {0, 0, 11, 11, 14, 14, 22, 22, 27, 27, 31, 31, 35},
                {0, 8, 10, 18, 20, 28, 30, 31, 32, 33, 34, 35, 36},
                {0, 3, 6, 11, 14, 17, 22, 25, 30, 31, 32, 33, 34}};
        // The last tile completes each shape: the seventh pair with 35, the orphans with a paired
        // 36, the knitted hand with 28.
        int[] tiles = {35, 36, 28};
        String[] lines = {"七小对 24番", "13么 88番", "全不靠 12番"};
        int[] fans = {24, 88, 12};
        for (int i = 0; i < 3; i++) {
            round();
            Harness.computerDiscards(hands[i], tiles[i]);
            MahjongCanvas table = Harness.claim(5);
            assertEquals(lines[i], table.scoreLines.elementAt(0));
            // The special shape is the only fan line, so the list holds that line and one other.
            assertEquals(2, table.scoreLines.size());
            assertEquals(fans[i], table.totalFan);
        }
    }

    @Test
    public void aFullFlushPureStraightLeavesOutWhatItIncludes() {
        round();
        // With 18 the bamboo splits into 10-11-12, 13-14-15, 16-17-18, 11-12-13 and a pair of 14s;
        // fans the flush and straight include must not appear.
        Harness.computerDiscards(new int[]{10, 11, 11, 12, 12, 13, 13, 14, 14, 14, 15, 16, 17}, 18);
        MahjongCanvas table = Harness.claim(5);
        assertTrue(hasLine(table, "清一色 24番"));
        assertTrue(hasLine(table, "清龙 16番"));
        assertTrue(hasLine(table, "平胡 2番"));
        assertFalse(hasLine(table, "无字"));
        assertFalse(hasLine(table, "缺一门"));
        assertFalse(hasLine(table, "连六"));
        assertFalse(hasLine(table, "老少副"));
    }

    @Test
    public void aSelfDrawAddsItsPointUnlessFullyConcealedIncludesIt() {
        round();
        // The pung of 31 is an exposed meld, so the self draw scores alone and the wind pung adds
        // 幺九刻.
        Harness.playerDraws(new int[]{31, 31, 31}, new int[]{0, 1, 2, 13, 14, 15, 21, 22, 4, 4}, 23);
        MahjongCanvas table = Harness.claim(5);
        assertTrue(table.selfDrawn);
        assertTrue(hasLine(table, "自摸 1番"));
        assertTrue(hasLine(table, "幺九刻1番"));

        round();
        Harness.playerDraws(new int[0], PLAIN, 23);
        table = Harness.claim(5);
        // A fully concealed self-drawn hand scores 不求人 in place of both 自摸 and 门前清.
        assertTrue(hasLine(table, "不求人 4番"));
        assertFalse(hasLine(table, "自摸 1番"));
        assertFalse(hasLine(table, "门前清"));
    }

    @Test
    public void theDoubleItemDoublesThePay() {
        round();
        int items = SaveData.doubleItems;
        Harness.press(Harness.LEFT_SOFT);
        // Uses the double item from the left soft menu's screen 57, spending one; the win pays 3
        // fans times 30 times 2, which is 180, leaving 680.
        Harness.press(Harness.DOWN, 2);
        Harness.press(Harness.FIRE);
        MahjongCanvas table = Harness.table();
        assertEquals(57, table.screenState);
        Harness.press(Harness.DOWN, 3);
        Harness.press(Harness.FIRE);
        assertEquals(3, table.screenState);
        assertEquals(items - 1, SaveData.doubleItems);

        Harness.computerDiscards(PLAIN, 23);
        Harness.claim(5);
        assertTrue(hasLine(table, "使用翻倍道具×2"));
        assertEquals(180, table.scoreDelta);
        assertEquals(680, Harness.savedGold());
    }

    @Test
    public void pungsCountAsConcealedUnlessADiscardFinishedThem() {
        int[] hand = {1, 1, 1, 13, 13, 13, 25, 25, 25, 31, 31, 6, 6};
        round();
        // Winning on a discarded 6 exposes that pung, leaving three concealed; drawing the 6
        // instead makes four.
        Harness.computerDiscards(hand, 6);
        MahjongCanvas table = Harness.claim(5);
        assertTrue(hasLine(table, "三暗刻 16番"));
        assertTrue(hasLine(table, "碰碰和 6番"));
        assertFalse(hasLine(table, "双暗刻"));

        round();
        Harness.playerDraws(new int[0], hand, 6);
        Harness.claim(5);
        assertTrue(hasLine(table, "四暗刻 64番"));
        assertTrue(hasLine(table, "自摸 1番"));
        assertFalse(hasLine(table, "三暗刻"));
        assertFalse(hasLine(table, "碰碰和"));
        assertFalse(hasLine(table, "不求人"));
    }

    @Test
    public void honourAndKongFansLeaveOutWhatTheyInclude() {
        round();
        Harness.computerDiscards(new int[]{34, 34, 34, 35, 35, 35, 36, 36, 36, 0, 1, 2, 30}, 30);
        MahjongCanvas table = Harness.claim(5);
        assertTrue(hasLine(table, "大三元 88番"));
        assertTrue(hasLine(table, "单钓将 1番"));
        assertFalse(hasLine(table, "箭刻"));
        assertFalse(hasLine(table, "双箭刻"));
        assertFalse(hasLine(table, "幺九刻"));

        round();
        // The test expects these three-slot melds with negative entries to score one exposed and
        // one concealed kong, with no 不求人.
        Harness.playerDraws(new int[]{26, -10, 26, -1, 13, -11}, new int[]{0, 1, 2, 4, 4, 21, 22}, 23);
        Harness.claim(5);
        assertTrue(hasLine(table, "明杠 1番"));
        assertTrue(hasLine(table, "暗杠 2番"));
        assertTrue(hasLine(table, "自摸 1番"));
        assertFalse(hasLine(table, "双明杠"));
        assertFalse(hasLine(table, "不求人"));
    }

    @Test
    public void bigThreeWindsLeavesTheOtherTerminalPungItsFan() {
        round();
        // Three wind pungs score 三风刻, and the pung of 8, the nine of dots, keeps its 幺九刻; 24 fans
        // in all.
        Harness.playerDraws(new int[]{30, 30, 30, 31, 31, 31}, new int[]{32, 32, 32, 8, 8, 8, 24}, 24);
        MahjongCanvas table = Harness.claim(5);
        assertTrue(hasLine(table, "三风刻 12番"));
        assertTrue(hasLine(table, "幺九刻1番"));
        assertEquals(24, table.totalFan);
    }

    @Test
    public void aChowIsPairedOnceMoreAfterItIsCounted() {
        round();
        Harness.playerDraws(new int[0], new int[]{0, 1, 2, 13, 14, 18, 18, 20, 20, 21, 21, 22, 22}, 15);
        MahjongCanvas table = Harness.claim(5);
        // The second 20-21-22 pairs with the first for 一般高 and with 0-1-2 for 喜相逢, eight fans in
        // all.
        assertTrue(hasLine(table, "一般高1番"));
        assertTrue(hasLine(table, "喜相逢1番"));
        assertEquals(8, table.totalFan);

        round();
        // Runs of 1-2-3, 4-5-6 and 7-8-9 across three suits make 花龙, 13 fans in all.
        Harness.playerDraws(new int[0], new int[]{0, 1, 2, 13, 14, 15, 21, 22, 26, 27, 28, 33, 33}, 20);
        Harness.claim(5);
        assertTrue(hasLine(table, "花龙 8番"));
        assertEquals(13, table.totalFan);
    }

    @Test
    public void waitsAndTheLastTilesAreReadFromTheTable() {
        round();
        Harness.computerDiscards(new int[]{0, 2, 4, 4, 13, 14, 15, 21, 22, 23, 26, 26, 26}, 1);
        MahjongCanvas table = Harness.claim(5);
        // The 1 fills the gap between 0 and 2, scoring 坎张 for four fans in all.
        assertTrue(hasLine(table, "坎张 1番"));
        assertEquals(4, table.totalFan);

        round();
        // before sets discardPile[0][0] to 3 and the next three entries to 23, and cuts deck[0]
        // from 40 to 11; the win on 23 is expected to score 和绝张 and 海底捞月 without 坎张.
        Harness.computerDiscards(new int[0], PLAIN, 23, () -> {
            table.discardPile[0][0] = 3;
            for (int i = 1; i <= 3; i++) {
                table.discardPile[i][0] = 23;
            }
            table.deck[0] = 11;
        });
        Harness.claim(5);
        assertTrue(hasLine(table, "和绝张 4番"));
        assertTrue(hasLine(table, "海底捞月 8番"));
        assertFalse(hasLine(table, "坎张"));
    }

    @Test
    public void aHandWithNoOtherFanIsAChickenHand() {
        round();
        // The exposed 0-1-2, three suits and a dragon pair leave no other fan, so 无番和 is the only
        // line.
        Harness.computerDiscards(new int[]{0, 1, 2}, new int[]{4, 4, 4, 13, 14, 15, 25, 26, 34, 34}, 27, null);
        MahjongCanvas table = Harness.claim(5);
        assertEquals("无番和 8番", table.scoreLines.elementAt(0));
        assertEquals(2, table.scoreLines.size());
    }
}
