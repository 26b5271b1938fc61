/*
 * Checks Buffer's text layout and frame animation against the real resource archives, with no
 * emulator window. A @BeforeClass hook installs MicroEmulator's default device first, so the fonts
 * Buffer measures with are available. entry and readInt pull one record out of an archive file,
 * font turns archive "2" into a measured font, and width reads the measurement back. The first
 * test checks line counts, wrapping and box sizes, and the second steps a SoundManager through one
 * sequence.
 */
import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/** Buffer on the sheets of src/main/resources: text wrapping and an animation played to its end. */
public class BufferTest {

    /** MicroEmulator's default device, without a MIDlet, so that Font has the handset's fonts. */
    @BeforeClass
    public static void device() throws Exception {
        // The context is built by hand rather than by a running app. The device below reads its
        // display, input, fonts and classpath resources through these getters.
        EmulatorContext context = new EmulatorContext() {
            final DisplayComponent component = new NoUiDisplayComponent();
            final InputMethod input = new J2SEInputMethod();
            // J2SEDeviceDisplay is handed the context itself, so this field has to live inside the
            // anonymous class.
            final DeviceDisplay display = new J2SEDeviceDisplay(this);
            final FontManager fonts = new J2SEFontManager();
            public DisplayComponent getDisplayComponent() { return component; }
            public InputMethod getDeviceInputMethod() { return input; }
            public DeviceDisplay getDeviceDisplay() { return display; }
            public FontManager getDeviceFontManager() { return fonts; }
            public java.io.InputStream getResourceAsStream(String name) { return getClass().getResourceAsStream(name); }
            public boolean platformRequest(String url) { return false; }
        };
        ClassLoader loader = BufferTest.class.getClassLoader();
        // DeviceDisplay and fonts must exist before any test calls Buffer, which is why this runs
        // once in @BeforeClass.
        DeviceFactory.setDevice(DeviceImpl.create(context, loader, DeviceImpl.DEFAULT_LOCATION, J2SEDevice.class));
    }

    /** Entry i of archive name, read as Resources.readEntry reads it. */
    static byte[] entry(String name, int i) throws Exception {
        byte[] f = Files.readAllBytes(new File("src/main/resources/" + name).toPath());
        // The header is a 2-byte little-endian count, then count+1 4-byte offsets, and the data
        // starts after them. With a count of 3 the data starts at byte 2 + 4·4 = 18.
        int base = 2 + (((f[0] & 255) | (f[1] & 255) << 8) + 1) * 4;
        // Entry i spans from offset i to offset i+1, both taken relative to base, so the last
        // entry ends at the extra offset.
        return Arrays.copyOfRange(f, base + readInt(f, 2 + i * 4), base + readInt(f, 6 + i * 4));
    }

    /**
     * Little-endian 32-bit read; the & 255 masks stop sign extension of each byte.
     */
    static int readInt(byte[] b, int at) {
        return (b[at] & 255) | (b[at + 1] & 255) << 8 | (b[at + 2] & 255) << 16 | (b[at + 3] & 255) << 24;
    }

    /**
     * The order is required: images are built from the loaded data before freeData drops it. Entry
     * 3+bank holds the metrics for image bank, and its first 5 bytes are skipped.
     */
    static Buffer font(int bank) throws Exception {
        Buffer b = new Buffer();
        b.load(entry("2", bank), 0);
        b.buildImages(0, 1, -1, -1);
        b.freeData();
        byte[] metrics = entry("2", 3 + bank);
        b.loadMetrics(Arrays.copyOfRange(metrics, 5, metrics.length));
        return b;
    }

    /**
     * updateStringSize writes the static Buffer.stringWidth, so the value has to be read before
     * another measurement.
     */
    static int width(Buffer b, String s) {
        b.updateStringSize(s);
        return Buffer.stringWidth;
    }

    @Test
    public void textWrapsIntoTheLinesTheDialogsCountOn() throws Exception {
        Buffer title = font(2);
        title.setLineGap(title.getSpacing() / 6);
        // drawConfirm: "2 lines of 20 pixels" make a 100-pixel box.
        assertEquals(20, title.getLineHeight() + title.getSpacing());
        // wrapText returns the line count at [0], then start and end indexes in pairs. A "\n"
        // forces a break even when the text fits.
        assertEquals(2, title.wrapText("Fold now?\nNothing to call.", 640)[0]);
        assertEquals(1, title.wrapText("Go all-in?", 640)[0]);
        // A backslash and a digit add no width, so the two strings measure the same.
        assertEquals(width(title, "ab$5"), width(title, "ab\\3$5"));

        String question = "You can check for free. Do you really want to fold these cards and leave the hand now?";
        short[] lines = title.wrapText(question, 300);
        assertTrue(lines[0] >= 2);
        StringBuilder joined = new StringBuilder();
        for (int i = 0; i < lines[0]; i++) {
            String line = question.substring(lines[1 + i * 2], lines[2 + i * 2]);
            assertTrue(line, width(title, line) <= 300);
            joined.append(i > 0 ? " " : "").append(line);
        }
        // Joining the lines with single spaces gives back the whole question, so each break drops
        // exactly one space.
        assertEquals(question, joined.toString());

        // drawPopup shows pages of 16 body lines between y 60 and the softkeys.
        Buffer body = font(1);
        Buffer hud = new Buffer();
        hud.load(entry("4", 4), 0);
        // Sixteen body lines must fit in 300 pixels less the height of frame 0 of archive "4"
        // entry 4.
        assertTrue(16 * (body.getLineHeight() + body.getSpacing()) <= 300 - hud.getFrameHeight(0));
    }

    @Test
    public void animationPlaysThroughItsFramesAndFinishes() throws Exception {
        Buffer opponent = new Buffer();
        opponent.load(entry("6", 7), 0);
        int count = opponent.getFrameCount(1);
        assertTrue(count > 1);
        SoundManager player = new SoundManager();
        player.attach(opponent);
        player.startSequence(1, 1);
        List<Integer> seen = new ArrayList<Integer>();
        seen.add(player.getFrame());
        // The 1000-tick cap stops a sequence that never finishes from hanging the test. Only
        // changes of frame are recorded, so frames must run 0, 1, … count-1 in order.
        for (int tick = 0; tick < 1000 && !player.isFinished(); tick++) {
            player.advance(1);
            if (player.getFrame() != seen.get(seen.size() - 1))
                seen.add(player.getFrame());
        }
        assertTrue(player.isFinished());
        List<Integer> expected = new ArrayList<Integer>();
        for (int i = 0; i < count; i++)
            expected.add(i);
        assertEquals(expected, seen);
        // Frame time stays at least 1 for frame index count, one past the end, and for sequence -5
        // frame 99.
        assertTrue(opponent.getFrameTime(1, count) >= 1 && opponent.getFrameTime(-5, 99) >= 1);
    }
}
