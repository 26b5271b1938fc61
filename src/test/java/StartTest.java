/*
 * Checks the MIDlet's start-up cycle through a Handset: a first start shows a 640x360 controller
 * canvas with a live loop thread, pause then resume keeps the same controller, loop and frame
 * objects, and a restart brings a new controller while record store data persists.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.rms.RecordStore;
import org.junit.After;
import org.junit.Test;

public class StartTest {
    private Handset h;

    @After
    public void stop() {
        // h stays null if Handset.start threw, so there is nothing to stop.
        if (h != null)
            h.stop();
    }

    @Test
    public void startAppShowsTheGameScreenAt640x360() {
        h = Handset.start();
        Canvas controller = h.get("GloftMIDP.controller");
        assertEquals("GameScreen", controller.getClass().getName());
        assertSame(controller, h.canvas());
        assertSame(controller, Display.getDisplay(h.midlet()).getCurrent());
        assertEquals(640, controller.getWidth());
        assertEquals(360, controller.getHeight());
        // The loop field is read reflectively, and a live thread shows the game loop was started.
        assertTrue(((Thread) Handset.field(controller, "loop")).isAlive());
    }

    @Test
    public void resumeNeitherCreatesNorInitsAgain() {
        h = Handset.start();
        Canvas controller = h.get("GloftMIDP.controller");
        Object loop = Handset.field(controller, "loop"), frame = Handset.field(controller, "frame");
        h.pause();
        h.resume();
        // Two frames run after resuming, so any re-creation or re-initialization would already
        // have happened before the identity checks.
        h.frames(2);
        assertSame(controller, h.get("GloftMIDP.controller"));
        assertSame(loop, Handset.field(controller, "loop"));
        assertSame(frame, Handset.field(controller, "frame"));
        assertSame(controller, Display.getDisplay(h.midlet()).getCurrent());
    }

    @Test
    public void restartStartsAFreshMIDletOnTheSameRecordStore() throws Exception {
        h = Handset.start();
        Object first = h.get("GloftMIDP.controller");
        // Record 1 is written before the restart and read back at the end with create=false, which
        // proves the store outlived the old MIDlet.
        RecordStore rs = RecordStore.openRecordStore("StartTest", true);
        rs.addRecord(new byte[] {7}, 0, 1);
        rs.closeRecordStore();
        h.restart();
        Object second = h.get("GloftMIDP.controller");
        // Different Class objects show that the second controller does not come from the first
        // run's classes.
        assertNotSame(first.getClass(), second.getClass());
        assertSame(second, Display.getDisplay(h.midlet()).getCurrent());
        assertArrayEquals(new byte[] {7}, RecordStore.openRecordStore("StartTest", false).getRecord(1));
    }
}
