/*
 * Without the tests' "sent" answer, FIRE on activation screen 35 shows the failed-send result in
 * state 37, FIRE returns to 35, and the right soft key leaves for the main menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ActivationRefusedTest {

    @Test
    public void anUnsentMessageLeavesTheGameLocked() {
        Harness.choose(0);
        CardGameScreen menu = Harness.menu();
        assertEquals(35, menu.screenState);
        assertTrue(String.valueOf(TextUtil.lines), String.join("", TextUtil.lines).contains("(当前第1条)"));
        Harness.press(Harness.FIRE);
        assertEquals(37, menu.screenState);
        assertEquals("短信发送失败。", CardGameScreen.smsResultText);
        Harness.press(Harness.FIRE);
        assertEquals(35, menu.screenState);
        Harness.press(Harness.RIGHT_SOFT);
        assertEquals(121, menu.screenState);
        // An empty change reloads SaveData from the store, so level is the saved value.
        Harness.save(() -> { });
        assertEquals(1, SaveData.level);
    }
}
