import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * startApp runs again after every resume, so the controller is created and initialised only on the
 * first call; later calls only reset it.
 */
public final class GloftMIDP extends MIDlet
{

    static GameScreen controller = null;

    public final void startApp()
    {
        if (controller == null)
        {
            controller = new GameScreen(this, Display.getDisplay(this));
            ((Resources) controller).init();
        }
        controller.onReset();
    }

    public final void pauseApp()
    {
        controller.onEnter();
    }

    public final void destroyApp(boolean flag)
    {
        if (controller != null)
            ((PokerCanvas) controller).pause();
    }
}
