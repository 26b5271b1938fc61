import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * The canvas base: the frame loop, the game keys, the drawing helpers on the current graphics, the
 * shared random numbers, the record store, the resource archives and the strings.
 */
public abstract class Resources extends Canvas implements Runnable
{

    /** The logical screen every layout is written for. */
    static final int WIDTH = 640;
    static final int HEIGHT = 360;

    /** Where the helpers draw: the frame image, or an off-screen image that PokerCanvas swaps in. */
    static Graphics graphics;
    static int currentState;
    /** Milliseconds since the previous frame. */
    static int frameDelta;

    /**
     * One entry per game key: below 0 pressed this frame, above 0 held for that many frames, 0 up.
     * 1..5 up, down, left, right, fire; 6..15 the digits 0..9; 16 star; 17 pound; 18 and 19 the
     * left and right softkeys.
     */
    static int[] keyStates = new int[20];
    static String debugText;
    static int lastDataType;

    private static boolean[] keyDown = new boolean[20];
    private static boolean[] pressQueue = new boolean[20];
    private static boolean[] releaseQueue = new boolean[20];
    private static boolean[] released = new boolean[20];
    private static int latchedKey = -1;

    private static final Random random = new Random();

    private static byte[] archive;
    private static String packName;
    private static byte[] pack;
    private static String[] strings = new String[0];

    MIDlet owner;
    Display display;
    private Image frame;
    private Thread loop;
    private boolean running;
    private boolean paused;
    private boolean started;

    Resources(Object midlet, Object display)
    {
        owner = (MIDlet) midlet;
        this.display = (Display) display;
        Application.canvas = this;
    }

    /** Updates the state in currentState for one frame. */
    abstract void updateFrame() throws Exception;

    /** Draws the state in currentState on graphics. */
    abstract void drawFrame() throws Exception;

    void init()
    {
        if (started)
            return;
        started = true;
        setFullScreenMode(true);
        frame = Image.createImage(WIDTH, HEIGHT);
        graphics = frame.getGraphics();
        try
        {
            SoundManager.initialize(24);
        }
        catch (Exception e) { }
        display.setCurrent(this);
        running = true;
        loop = new Thread(this);
        loop.start();
    }

    /** startApp: shows the canvas again and lets the loop run. */
    void resume()
    {
        display.setCurrent(this);
        clearKeys();
        paused = false;
    }

    /** pauseApp: holds the loop and the sound until resume. */
    void pause()
    {
        paused = true;
        SoundManager.stopAll();
    }

    /** destroyApp: stops the loop for good. */
    void stop()
    {
        running = false;
    }

    void quit()
    {
        running = false;
        owner.notifyDestroyed();
    }

    public void run()
    {
        long last = System.currentTimeMillis();
        while (running)
        {
            long now = System.currentTimeMillis();
            frameDelta = (int) (now - last);
            last = now;
            if (!paused)
            {
                readKeys();
                try
                {
                    updateFrame();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                if (!DeviceConfig.soundThreaded)
                    SoundManager.resumeAll();
                if (running)
                {
                    repaint();
                    serviceRepaints();
                }
            }
            try
            {
                Thread.sleep(Math.max(5, 1000 / DeviceConfig.fps - (int) (System.currentTimeMillis() - now)));
            }
            catch (InterruptedException e) { }
        }
    }

    protected void paint(Graphics g)
    {
        if (frame == null)
            return;
        graphics = frame.getGraphics();
        try
        {
            drawFrame();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        g.drawImage(frame, 0, 0, Graphics.TOP | Graphics.LEFT);
    }

    static void refreshScreen()
    {
        Application.canvas.repaint();
        Application.canvas.serviceRepaints();
    }

    /** Turns the key events since the last frame into keyStates. */
    private static synchronized void readKeys()
    {
        for (int i = 0; i < keyStates.length; i++)
        {
            if (pressQueue[i])
                keyStates[i] = -1;
            else if (keyDown[i])
                keyStates[i] = keyStates[i] <= 0 ? 1 : keyStates[i] + 1;
            else
                keyStates[i] = 0;
            pressQueue[i] = false;
            released[i] = releaseQueue[i];
            releaseQueue[i] = false;
        }
    }

    private int keyIndex(int keyCode)
    {
        if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9)
            return 6 + keyCode - KEY_NUM0;
        if (keyCode == KEY_STAR)
            return 16;
        if (keyCode == KEY_POUND)
            return 17;
        if (keyCode == -6 || keyCode == -21)
            return 18;
        if (keyCode == -7 || keyCode == -22)
            return 19;
        int action = 0;
        try
        {
            action = getGameAction(keyCode);
        }
        catch (Exception e) { }
        switch (action)
        {
        case UP:
            return 1;
        case DOWN:
            return 2;
        case LEFT:
            return 3;
        case RIGHT:
            return 4;
        case FIRE:
            return 5;
        default:
            return -1;
        }
    }

    protected void keyPressed(int keyCode)
    {
        int i = keyIndex(keyCode);
        if (i < 0)
            return;
        synchronized (Resources.class)
        {
            keyDown[i] = true;
            pressQueue[i] = true;
            latchedKey = i;
        }
    }

    protected void keyRepeated(int keyCode)
    {
        int i = keyIndex(keyCode);
        if (i >= 0)
            keyDown[i] = true;
    }

    protected void keyReleased(int keyCode)
    {
        int i = keyIndex(keyCode);
        if (i < 0)
            return;
        synchronized (Resources.class)
        {
            keyDown[i] = false;
            releaseQueue[i] = true;
        }
    }

    protected void hideNotify()
    {
        onReleased();
    }

    /** A hidden canvas gets no key releases, so every key counts as released. */
    protected void onReleased()
    {
        synchronized (Resources.class)
        {
            for (int i = 0; i < keyDown.length; i++)
                keyDown[i] = false;
        }
        clearKeys();
    }

    /** Forgets this frame's presses and holds; a key still down counts again from the next frame. */
    static void clearKeys()
    {
        for (int i = 0; i < keyStates.length; i++)
            keyStates[i] = 0;
    }

    /** The last game key pressed, until flush, or -1. */
    static int pollKey()
    {
        return latchedKey;
    }

    static void flush()
    {
        latchedKey = -1;
        System.gc();
    }

    static boolean isKeyHeld(int key)
    {
        return keyDown[key];
    }

    static boolean isKeyPressed(int key)
    {
        return keyStates[key] < 0;
    }

    static boolean isKeyReleased(int key)
    {
        return released[key];
    }

    static int screenWidth()
    {
        return WIDTH;
    }

    static int screenHeight()
    {
        return HEIGHT;
    }

    static void setColor(int rgb)
    {
        graphics.setColor(rgb & 0xFFFFFF);
    }

    static void fillRect(int x, int y, int w, int h)
    {
        graphics.fillRect(x, y, w, h);
    }

    static void drawRect(int x, int y, int w, int h)
    {
        graphics.drawRect(x, y, w, h);
    }

    static void drawLine(int x1, int y1, int x2, int y2)
    {
        graphics.drawLine(x1, y1, x2, y2);
    }

    static void setClip(int x, int y, int w, int h)
    {
        graphics.setClip(x, y, w, h);
    }

    static void drawImage(Image img, int x, int y, int anchor)
    {
        graphics.drawImage(img, x, y, anchor);
    }

    static void drawRegion(Image img, int xs, int ys, int w, int h, int transform, int xd, int yd, int anchor)
    {
        // MIDP refuses a region that leaves the image, so it is cut to the image first.
        w = Math.min(w, img.getWidth() - xs);
        h = Math.min(h, img.getHeight() - ys);
        if (w > 0 && h > 0)
            graphics.drawRegion(img, xs, ys, w, h, transform, xd, yd, anchor);
    }

    /** A number from min up to, not including, max; min itself when max is not above it. */
    static int random(int min, int max)
    {
        if (max <= min)
            return min;
        return min + random.nextInt(max - min);
    }

    static void setSeed(long seed)
    {
        random.setSeed(seed);
    }

    static int absValue(int v)
    {
        return v < 0 ? -v : v;
    }

    /** 8 fraction bits. */
    static int toFixed(int v)
    {
        return v << 8;
    }

    static int fromFixed(int v)
    {
        return v >> 8;
    }

    /** The indexes of values, ordered by value from low to high; equal values keep their order. */
    static int[] sortedOrder(int[] values)
    {
        int[] order = new int[values.length];
        for (int i = 0; i < order.length; i++)
        {
            int j = i;
            for (; j > 0 && values[order[j - 1]] > values[i]; j--)
                order[j] = order[j - 1];
            order[j] = i;
        }
        return order;
    }

    /** Ints are stored low byte first, in the record and in the data files alike. */
    static void writeInt(byte[] buf, int off, int v)
    {
        buf[off] = (byte) v;
        buf[off + 1] = (byte) (v >> 8);
        buf[off + 2] = (byte) (v >> 16);
        buf[off + 3] = (byte) (v >> 24);
    }

    static int readInt(byte[] buf, int off)
    {
        return (buf[off] & 0xFF) | (buf[off + 1] & 0xFF) << 8 | (buf[off + 2] & 0xFF) << 16 | (buf[off + 3] & 0xFF) << 24;
    }

    /** The bytes of the store's one record, or null when there is none. */
    static byte[] loadRecord(String name)
    {
        try
        {
            RecordStore rs = RecordStore.openRecordStore(name, false);
            try
            {
                return rs.getNumRecords() > 0 ? rs.getRecord(1) : null;
            }
            finally
            {
                rs.closeRecordStore();
            }
        }
        catch (Exception e)
        {
            return null;
        }
    }

    static void saveRecord(String name, byte[] data)
    {
        try
        {
            RecordStore rs = RecordStore.openRecordStore(name, true);
            if (rs.getNumRecords() == 0)
                rs.addRecord(data, 0, data.length);
            else
                rs.setRecord(1, data, 0, data.length);
            rs.closeRecordStore();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private static byte[] readResource(String name) throws Exception
    {
        InputStream in = Resources.class.getResourceAsStream(name);
        if (in == null)
            throw new Exception("no resource " + name);
        byte[] data = new byte[4096];
        int n = 0;
        for (int r; (r = in.read(data, n, data.length - n)) > 0;)
        {
            n += r;
            if (n == data.length)
            {
                byte[] bigger = new byte[n * 2];
                System.arraycopy(data, 0, bigger, 0, n);
                data = bigger;
            }
        }
        in.close();
        byte[] exact = new byte[n];
        System.arraycopy(data, 0, exact, 0, n);
        return exact;
    }

    /**
     * An archive is a little-endian file: a u16 entry count N, then N + 1 u32 offsets counted from
     * the end of that table, entry i running from offset i to offset i + 1.
     */
    private static byte[] entry(byte[] file, int i)
    {
        int count = (file[0] & 0xFF) | (file[1] & 0xFF) << 8;
        if (i < 0 || i >= count)
            return null;
        int base = 2 + (count + 1) * 4;
        int start = readInt(file, 2 + i * 4);
        int end = readInt(file, 2 + (i + 1) * 4);
        byte[] data = new byte[end - start];
        System.arraycopy(file, base + start, data, 0, data.length);
        return data;
    }

    static void openArchive(String name) throws Exception
    {
        archive = readResource(name);
    }

    static void closeArchive()
    {
        archive = null;
    }

    static byte[] readEntry(int i)
    {
        return entry(archive, i);
    }

    /**
     * An object entry starts with a type byte: 0 byte[], 1 int[], 2 byte[][], 3 int[][]. An array
     * is a u32 length and its items; a table is a u32 row count and its rows as arrays.
     */
    static Object readObject(int i)
    {
        byte[] e = readEntry(i);
        int[] at = {1};
        switch (e[0])
        {
        case 0:
            return readBytes(e, at);
        case 1:
            return readInts(e, at);
        case 2:
        {
            byte[][] rows = new byte[readInt(e, 1)][];
            at[0] = 5;
            for (int r = 0; r < rows.length; r++)
                rows[r] = readBytes(e, at);
            return rows;
        }
        default:
        {
            int[][] rows = new int[readInt(e, 1)][];
            at[0] = 5;
            for (int r = 0; r < rows.length; r++)
                rows[r] = readInts(e, at);
            return rows;
        }
        }
    }

    private static byte[] readBytes(byte[] e, int[] at)
    {
        byte[] a = new byte[readInt(e, at[0])];
        System.arraycopy(e, at[0] + 4, a, 0, a.length);
        at[0] += 4 + a.length;
        return a;
    }

    private static int[] readInts(byte[] e, int[] at)
    {
        int[] a = new int[readInt(e, at[0])];
        for (int k = 0; k < a.length; k++)
            a[k] = readInt(e, at[0] + 4 + k * 4);
        at[0] += 4 + a.length * 4;
        return a;
    }

    /** The sound pack stays open: SoundManager asks for it before every sample. */
    static void openPack(String name) throws Exception
    {
        if (!name.equals(packName))
        {
            pack = readResource(name);
            packName = name;
        }
    }

    /** A sample entry is its format byte (see getMimeType) and then the sample file. */
    static byte[] readData(int i)
    {
        byte[] e = entry(pack, i);
        lastDataType = e[0];
        byte[] data = new byte[e.length - 1];
        System.arraycopy(e, 1, data, 0, data.length);
        return data;
    }

    /** Puts music track on the channel in place of what it played; track -1 only stops it. */
    static void playTrack(int track, int channel)
    {
        SoundManager.stop(channel);
        SoundManager.play(channel, track, 0, 100, 0);
    }

    static String getMimeType(int type)
    {
        return type == 1 ? "audio/midi" : "audio/x-wav";
    }

    /**
     * Reads the strings of a language file: entry 0, which every screen shares, and each entry k
     * whose bit k is set in parts (2 the table, 4 the menus), where the same id can mean another
     * text. A string is a u16 id, a u16 byte count and its UTF-8 bytes.
     */
    static void loadStrings(String file, int parts) throws Exception
    {
        byte[] all = readResource(file);
        String[] table = new String[300];
        for (int k = 0; k < 16; k++)
        {
            byte[] e = k == 0 || (parts >> k & 1) != 0 ? entry(all, k) : null;
            for (int at = 0; e != null && at < e.length;)
            {
                int id = (e[at] & 0xFF) | (e[at + 1] & 0xFF) << 8;
                int len = (e[at + 2] & 0xFF) | (e[at + 3] & 0xFF) << 8;
                table[id] = new String(e, at + 4, len, "UTF-8");
                at += 4 + len;
            }
        }
        strings = table;
    }

    /** The text of an id, or null when the loaded strings have none. */
    static String getString(int id)
    {
        return id >= 0 && id < strings.length ? strings[id] : null;
    }
}
