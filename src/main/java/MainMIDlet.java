/*
 * Starts the game: on the first startApp, with nothing on screen, it creates a GameController,
 * shows it and starts it; later calls keep whatever screen is current. The static fields let other
 * code reach the controller and the Display.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class MainMIDlet extends MIDlet {

    public static GameController m_MainView = null;
    public static Display display = null;
    public MainMIDlet() {
    }

    public void pauseApp() {
    }

    public void startApp() {
        display = Display.getDisplay(this);
        Displayable sp = Display.getDisplay(this).getCurrent();
        if (sp == null) {
            m_MainView = new GameController(this);
            Display.getDisplay(this).setCurrent(m_MainView);
            m_MainView.start();
        } else {
            if (sp != m_MainView) {
                Display.getDisplay(this).setCurrent(sp);
            }
        }
    }

    public void destroyApp(boolean unconditional) {
        m_MainView = null;
    }

    public void release() {
    }

    public void display() {
        Display.getDisplay(this).setCurrent(m_MainView);
    }
}
