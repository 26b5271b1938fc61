import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * startApp runs again after every resume, so the controller is created and initialised only on the
 * first call; later calls only resume it.
 */
public final class GloftMIDP extends MIDlet
{

    static GameScreen controller = null;

    public final void startApp()
    {
        if (controller == null)
        {
            controller = new GameScreen(this, Display.getDisplay(this));
            controller.init();
        }
        controller.resume();
    }

    public final void pauseApp()
    {
        controller.pause();
    }

    public final void destroyApp(boolean unconditional)
    {
        if (controller != null)
            controller.stop();
    }
}
