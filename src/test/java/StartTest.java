import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class StartTest {

    @Test
    public void keysBringTheStartToTheMainMenu() {
        CardGameScreen menu = Harness.toMainMenu();
        assertSame(menu, Harness.game().currentPage);
        assertEquals(121, menu.screenState);
    }
}
