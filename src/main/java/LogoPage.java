import java.util.Vector;

/**
 * 游戏logo界面画面
 */
public final class LogoPage extends BaseScreen {

    public LogoPage(GameController c) {
        controller = c;
        resourcePaths = new Vector();
    }

    public final void onEnter() {
    }

    public final void onExit() {
        if (controller != null) {
            controller.showStartup();
        }
    }

    public final void onKey(int key) {
    }

    public final void step() {
        goToMainMenu();
    }

    private void goToMainMenu() {
        // load first calls onExit on this page, which runs showStartup. It then hands over to
        // menuPage or to the loading page.
        controller.loadingPage.load(this, controller.menuPage);
        controller.menuPage.delay = 100;
        System.out.println(" ***GameLogo 进入到m_pgeGamelogo状态后马上转到GAME_MAINMENU状态***");
    }
    public final void reset() {
        index = 0;
    }
}
