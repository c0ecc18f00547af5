/*
 * Declining the first chapter with the right soft key keeps basePoints at 30, and the next
 * chapter, state 54, still shows and ignores an early fire.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StoryDeclinedTest {

    @Test
    public void aDeclinedFirstChapterStillLetsTheNextOneShow() {
        MahjongCanvas table = Harness.enterGame();
        StoryTest.winFrom(1990);
        assertEquals(52, table.screenState);
        Harness.press(Harness.RIGHT_SOFT);
        Harness.waitUntil(() -> table.screenState == 3);
        assertEquals(30, table.basePoints);

        StoryTest.winFrom(4990);
        assertEquals(54, table.screenState);
        Harness.frames(5);
        Harness.press(Harness.FIRE);
        assertEquals(54, table.screenState);
    }
}
