/*
 * With every send answered as sent, each FIRE on the activation screen raises SaveData.level by
 * one until the third reaches 4 and shows success. Entry 0 then opens the scrolling intro (state
 * 58), and FIRE goes through the loading page to the table's play state 3.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ActivationTest {

    @Test
    public void threeSentMessagesActivateTheGame() {
        Harness.toMainMenu();
        Harness.smsAnswersSent();
        Harness.choose(0);
        CardGameScreen menu = Harness.menu();
        // Levels 2 and 3 keep state 35 for the next message; only the third send moves to result
        // screen 37.
        for (int level = 2; level <= 3; level++) {
            Harness.press(Harness.FIRE);
            assertEquals(35, menu.screenState);
            assertEquals(level, SaveData.level);
        }
        Harness.press(Harness.FIRE);
        assertEquals(37, menu.screenState);
        assertEquals("游戏激活成功。", CardGameScreen.smsResultText);
        Harness.save(() -> { });
        assertEquals(4, SaveData.level);

        Harness.press(Harness.RIGHT_SOFT);
        Harness.choose(0);
        assertEquals(58, menu.screenState);
        int scroll = menu.introScrollPos;
        Harness.frames(5);
        assertTrue(menu.introScrollPos > scroll);
        Harness.press(Harness.FIRE);
        MahjongCanvas table = Harness.table();
        Harness.waitUntil(() -> Harness.game().currentPage == table);
        assertSame(table, Harness.game().loadingPage.next);
        Harness.waitUntil(() -> table.screenState == 3);
        assertEquals(13, table.selectedIndex);
    }
}
