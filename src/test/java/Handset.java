import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.*;
import java.util.*;
import java.util.concurrent.*;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import org.microemu.MIDletBridge;
import org.microemu.app.*;
import org.microemu.app.classloader.MIDletClassLoader;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.*;
import org.microemu.log.*;
import org.microemu.util.MemoryRecordStoreManager;

/**
 * GloftMIDP in MicroEmulator, headless, in the test JVM, on stubs/device.xml. Each start loads the
 * MIDlet classes afresh in MicroEmulator's MIDlet class loader: reach them by name.
 */
public final class Handset {
    private final AtomicInteger paints = new AtomicInteger();
    private final NoUiDisplayComponent display = new NoUiDisplayComponent() {
        public void repaintRequest(int x, int y, int w, int h) { super.repaintRequest(x, y, w, h); paints.incrementAndGet(); }
    };
    private final Common common;
    private final J2SEInputMethod input;
    private MIDlet midlet;

    private Handset() {
        Logger.removeAllAppenders();
        StdOutAppender out = new StdOutAppender();
        Logger.addAppender(e -> {
            if (e.getLevel() >= LoggingEvent.INFO && !String.valueOf(e.getMessage()).matches("(Loading MIDlet class|wait thread) .*"))
                out.append(e);
        });
        Headless headless = new Headless();
        setField(field(headless, "context"), "displayComponent", display);
        input = field(field(headless, "context"), "inputMethod");
        common = field(headless, "emulator");
        common.setRecordStoreManager(new MemoryRecordStoreManager());
        String root = new File("").getAbsoluteFile().toURI().toString(), device = "stubs/device.xml";
        common.initParams(new ArrayList<>(Arrays.asList("--classpath", root, "--device", device, "GloftMIDP", "--propertiesjad", "src/main/jad/poker.jad")),
                new DeviceEntry("handset", null, device, true, false), J2SEDevice.class);
    }

    /** Starts GloftMIDP on a new handset with an empty record store; returns after its first frame. */
    public static Handset start() { Handset h = new Handset(); h.launch(); return h; }

    private void launch() {
        common.initMIDlet(true);
        midlet = MIDletBridge.getCurrentMIDlet();
        if (midlet == null || !midlet.getClass().getName().equals("GloftMIDP"))
            throw new AssertionError("GloftMIDP did not start, see the log");
        for (String c : new String[] {"Method", "Constructor"})
            ((MIDletClassLoader) midlet.getClass().getClassLoader()).disableClassPreporcessing("jdk.internal.reflect." + c + "AccessorImpl");
        frames(1);
    }

    /** Ends the MIDlet as the emulator does on exit and starts a new one on the same record store. */
    public void restart() { end(); launch(); }

    /** Ends the MIDlet and the handset. */
    public void stop() { end(); ((Timer) field(input, "keyReleasedDelayTimer")).cancel(); }

    private void end() {
        if (midlet == null)
            return;
        Object loop = canvas() == null ? null : field(canvas(), "loop");
        ok(() -> { MIDletBridge.getMIDletAccess(midlet).destroyApp(true); return null; });
        ok(() -> { if (loop != null) ((Thread) loop).join(5000); return null; });
        MIDletBridge.destroyMIDletContext(MIDletBridge.getMIDletContext(midlet));
        midlet = null;
    }

    /** pauseApp, as when the handset interrupts the MIDlet. */
    public void pause() { MIDletBridge.getMIDletAccess(midlet).pauseApp(); sync(); }

    /** startApp again, as when the handset resumes it. */
    public void resume() { ok(() -> { MIDletBridge.getMIDletAccess(midlet).startApp(); return null; }); sync(); }

    public MIDlet midlet() { return midlet; }

    /** Application.canvas. */
    public Object canvas() { return get("Application.canvas"); }

    /** Puts a button down: UP DOWN LEFT RIGHT SELECT SOFT1 SOFT2 0-9 * #. Again while down: a repeat. */
    public void keyDown(String key) { input.buttonPressed(button(key), '\0'); sync(); }

    /** Lets a button go; returns once the canvas has had keyReleased (the emulator delays it 50 ms). */
    public void keyUp(String key) {
        input.buttonReleased(button(key), '\0');
        CountDownLatch done = new CountDownLatch(1);
        ((Timer) field(input, "keyReleasedDelayTimer")).schedule(new TimerTask() { public void run() { done.countDown(); } }, 60);
        await(done);
        sync();
    }

    /** Presses a button for a frame, lets it go and waits a frame. */
    public void press(String key) { hold(key, 1); }

    /** Holds a button for n frames, repeating, lets it go and waits a frame. */
    public void hold(String key, int n) {
        keyDown(key);
        for (int i = 1; i < n; i++) { frames(1); keyDown(key); }
        frames(1);
        keyUp(key);
        frames(1);
    }

    /** The key code the canvas gets for a button. */
    public int keyCode(String key) { return button(key).getKeyCode(); }

    private J2SEButton button(String key) {
        String name = key.equals("*") ? "ASTERISK" : key.equals("#") ? "POUND" : key;
        for (Object b : DeviceFactory.getDevice().getButtons())
            if (((J2SEButton) b).getName().equals(name))
                return (J2SEButton) b;
        throw new IllegalArgumentException("no button " + key);
    }

    /** Touch down, move and up at canvas (x, y). */
    public void pointerDown(int x, int y) { input.pointerPressed(x, y); sync(); }
    public void pointerMove(int x, int y) { input.pointerDragged(x, y); sync(); }
    public void pointerUp(int x, int y) { input.pointerReleased(x, y); sync(); }

    /** Touches (x, y) for a frame, lets go and waits a frame. */
    public void tap(int x, int y) { drag(x, y, x, y, 0); }

    /** Drags from (x1, y1) to (x2, y2) in steps of a frame each, lets go and waits a frame. */
    public void drag(int x1, int y1, int x2, int y2, int steps) {
        pointerDown(x1, y1);
        for (int i = 1; i <= steps; i++) { frames(1); pointerMove(x1 + (x2 - x1) * i / steps, y1 + (y2 - y1) * i / steps); }
        frames(1);
        pointerUp(x2, y2);
        frames(1);
    }

    /** Waits until the display events queued so far reached the MIDlet. */
    public void sync() { sync(() -> {}); }

    private void sync(Runnable r) {
        CountDownLatch done = new CountDownLatch(1);
        Display.getDisplay(midlet).callSerially(() -> { try { r.run(); } finally { done.countDown(); } });
        await(done);
    }

    private static void await(CountDownLatch latch) {
        if (!(boolean) ok(() -> latch.await(10, TimeUnit.SECONDS)))
            throw new AssertionError("the emulator did not answer in 10 s");
    }

    /** Waits until n whole frames of the game loop (keys, update, paint) have run; fails if it stalls. */
    public void frames(int n) {
        int end = paints.get() + n + 1;
        waitFor(() -> paints.get() >= end, 5000 + 200L * n);
    }

    /** Polls the condition until it holds; fails after timeoutMs. */
    public void waitFor(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean())
            ok(() -> { if (System.currentTimeMillis() > end) throw new AssertionError("timed out after " + timeoutMs + " ms"); Thread.sleep(5); return null; });
    }

    /** A copy of the emulator's display, as the user sees it. */
    public BufferedImage screen() {
        BufferedImage copy = new BufferedImage(640, 360, BufferedImage.TYPE_INT_RGB);
        sync(() -> copy.getGraphics().drawImage(((J2SEMutableImage) display.getDisplayImage()).getImage(), 0, 0, null));
        return copy;
    }

    /** A class of the running MIDlet. */
    public Class<?> type(String name) { return ok(() -> Class.forName(name, false, midlet.getClass().getClassLoader())); }

    /** A static field of a MIDlet class: get("Resources.currentState"). */
    public <T> T get(String path) { return field(owner(path), member(path)); }

    public void set(String path, Object v) { setField(owner(path), member(path), v); }

    /** Calls a static method of a MIDlet class, on the test thread: call("Resources.loadRecord", "X"). */
    public <T> T call(String path, Object... args) { return invoke(owner(path), member(path), args); }

    private Class<?> owner(String path) { return type(path.substring(0, path.lastIndexOf('.'))); }

    private static String member(String path) { return path.substring(path.lastIndexOf('.') + 1); }

    /** A field of obj (a Class for a static field), declared in its class or a superclass. */
    public static <T> T field(Object obj, String name) { return ok(() -> find(obj, name).get(obj)); }

    public static void setField(Object obj, String name, Object v) { ok(() -> { find(obj, name).set(obj, v); return null; }); }

    /** Calls a method of obj (a Class for a static method), on the test thread. */
    public static <T> T invoke(Object obj, String name, Object... args) {
        for (Class<?> c = classOf(obj); c != null; c = c.getSuperclass())
            for (Method m : c.getDeclaredMethods())
                try {
                    if (m.getName().equals(name) && m.getParameterCount() == args.length)
                        return ok(() -> open(m).invoke(obj, args));
                } catch (IllegalArgumentException e) {
                    continue;
                }
        throw new AssertionError("no method " + name + Arrays.toString(args));
    }

    private static Field find(Object obj, String name) {
        for (Class<?> c = classOf(obj); c != null; c = c.getSuperclass())
            for (Field f : c.getDeclaredFields())
                if (f.getName().equals(name))
                    return open(f);
        throw new AssertionError("no field " + name);
    }

    private static Class<?> classOf(Object obj) { return obj instanceof Class ? (Class<?>) obj : obj.getClass(); }

    private static <A extends AccessibleObject> A open(A a) { a.setAccessible(true); return a; }

    @SuppressWarnings("unchecked")
    private static <T> T ok(Callable<?> step) {
        try {
            return (T) step.call();
        } catch (RuntimeException | Error e) {
            throw e;
        } catch (InvocationTargetException e) {
            throw new AssertionError(e.getCause());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
