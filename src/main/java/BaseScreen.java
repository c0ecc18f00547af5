import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A page of the game. LoadingPage.load drives the life cycle: onExit on the page being left, the
 * new page's resourcePaths loaded one per frame, then onEnter. The controller calls step every
 * frame of the current page, waits delay milliseconds, and hands each key press to onKey.
 */
public abstract class BaseScreen {
    public GameController controller;
    public Graphics screen;
    public int screenState;
    public Vector resourcePaths;
    public int index;
    public int frameTick;
    public int delay = 100;

    public abstract void onEnter();

    public abstract void onExit();

    public abstract void onKey(int keyCode);

    public abstract void step();
}
