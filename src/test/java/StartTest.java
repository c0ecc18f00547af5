/*
 * Walks the opening story to the main menu one key at a time, then checks that a key sent before
 * the story's first frame does no harm. Tests run in name order: the first waits for the story
 * after a two-step load, and the second reloads the menu page through the logo and loading pages
 * by hand under the game's lock.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest {

    @Test
    public void keysTakeTheOpeningStoryToTheMainMenu() {
        GameController game = Harness.game();
        CardGameScreen menu = Harness.menu();
        // The story's first frame must have set phase 1 before keys are sent.
        Harness.waitUntil(() -> game.currentPage == menu && menu.screenState == 100 && menu.phase == 1);
        assertSame(menu, game.loadingPage.next);
        assertEquals(2, game.loadingPage.total);

        Harness.press(Harness.FIRE);
        assertEquals("a key skips the slide", 2, menu.phase);
        assertTrue(menu.charIndex < 100);
        Harness.press(Harness.FIRE);
        assertEquals("a key finishes the typing text", 100, menu.charIndex);
        assertEquals(2, menu.phase);
        Harness.press(Harness.FIRE);
        assertEquals("a key turns the page", 3, menu.phase);
        Harness.press(Harness.FIRE);
        synchronized (game) {
            // Sent under the lock so the slide is seen just after it starts, with slideOffset
            // still above 0.
            game.keyPressed(Harness.FIRE);
            assertEquals("the next picture slides in", 4, menu.phase);
            assertTrue(menu.slideOffset > 0);
        }

        // Fire is pressed through the rest of the story until it hands over to state 101.
        while (menu.screenState == 100) {
            Harness.press(Harness.FIRE);
        }
        synchronized (game) {
            // The fade is stepped here, so that no frame of the fade-in runs before the check.
            while (menu.screenState == 101) {
                menu.step();
            }
            assertEquals(1, menu.screenState);
            // When the fade reaches state 1, fadeHeight reads 160.
            assertEquals(160, menu.fadeHeight);
        }
        Harness.press(Harness.FIRE);
        assertEquals(121, menu.screenState);
    }

    @Test
    public void theStoryTakesAKeyBeforeItsFirstFrame() {
        GameController game = Harness.game();
        CardGameScreen menu = Harness.menu();
        Harness.waitUntil(() -> game.currentPage == menu && menu.phase >= 1);
        synchronized (game) {
            // The menu page is left, and entered again through the logo and loading pages, as
            // when the table is left; the key comes before the menu page's first frame.
            game.loadingPage.load(menu, game.logoPage);
            game.logoPage.step();
            while (game.currentPage == game.loadingPage) {
                game.loadingPage.step();
            }
            assertSame(menu, game.currentPage);
            // If this key breaks the page, toMainMenu below can't reach the menu.
            game.keyPressed(Harness.FIRE);
        }
        Harness.toMainMenu();
    }
}
