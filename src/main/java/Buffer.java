import java.util.Hashtable;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * A sprite sheet: modules (image cells), frames that place modules, animations that time frames,
 * and palettes with one image per module. A sheet of textBanks is also a font: it draws text with
 * the handset's font in the colour of its palette.
 */
final class Buffer
{

    /** The width of the widest line of the text updateStringSize measured last. */
    static int stringWidth;

    /** Text colours by palette: white, yellow, light blue, gold. */
    private static final int[] COLOURS = {0xFFFFFF, 0xFFE040, 0x90D0FF, 0xE8B030};
    /** Plain images by size and colour: the placeholders for the missing art, shared by all sheets. */
    private static final Hashtable blanks = new Hashtable();

    int paletteCount = 1;
    int moduleCount;
    /** paletteMaps[map][module]: the module drawn in place of module while map is selected. */
    int[][] paletteMaps;

    private int[] moduleW = new int[0];
    private int[] moduleH = new int[0];
    /** Per frame 4 ints a part: module, x, y, flags (bit 0 mirrors the module). */
    private int[][] frames = new int[0][];
    /** Per animation 2 ints a step: frame, time. */
    private int[][] anims = new int[0][];
    private byte[][] paletteData;
    private Image[][] images = new Image[0][];
    private int palette;
    /** The ARGB colour of this sheet's placeholders; 0 leaves them transparent. */
    private int colour;
    private int variant = -1;
    private int at;

    private int lineHeight = 15;
    private int gap = 3;
    private int base = 12;
    private int top = 16;
    private int fontSize = Font.SIZE_MEDIUM;
    private int fontStyle = Font.STYLE_PLAIN;
    private int fontFace = Font.FACE_SYSTEM;
    private Font font;

    /**
     * Reads a sheet from offset, little-endian: u16 module count M and M times (u16 w, u16 h);
     * u16 frame count, each frame a u8 part count and parts of (u16 module, s16 x, s16 y, u8
     * flags); u16 animation count, each a u8 step count and steps of (u16 frame, u16 time); u8
     * palette count; u8 map count and per map M u16 modules; optionally the u32 ARGB colour of the
     * placeholders. Null or short data gives one 1 x 1 module in one frame and one animation.
     */
    void load(byte[] src, int offset)
    {
        int[] w;
        int[] h;
        int[][] f;
        int[][] a;
        int pals;
        int[][] maps;
        try
        {
            at = offset;
            int m = u16(src);
            w = new int[m];
            h = new int[m];
            for (int i = 0; i < m; i++)
            {
                w[i] = u16(src);
                h[i] = u16(src);
            }
            f = new int[u16(src)][];
            for (int i = 0; i < f.length; i++)
            {
                f[i] = new int[u8(src) * 4];
                for (int k = 0; k < f[i].length; k += 4)
                {
                    f[i][k] = u16(src);
                    f[i][k + 1] = (short) u16(src);
                    f[i][k + 2] = (short) u16(src);
                    f[i][k + 3] = u8(src);
                }
            }
            a = new int[u16(src)][];
            for (int i = 0; i < a.length; i++)
            {
                a[i] = new int[u8(src) * 2];
                for (int k = 0; k < a[i].length; k++)
                    a[i][k] = u16(src);
            }
            pals = u8(src);
            maps = new int[u8(src)][m];
            for (int i = 0; i < maps.length; i++)
                for (int k = 0; k < m; k++)
                    maps[i][k] = u16(src);
            colour = at + 4 <= src.length ? u16(src) | u16(src) << 16 : 0;
        }
        catch (RuntimeException e)
        {
            w = new int[] {1};
            h = new int[] {1};
            f = new int[][] {{0, 0, 0, 0}};
            a = new int[][] {{0, 1}};
            pals = 1;
            maps = new int[0][];
        }
        moduleW = w;
        moduleH = h;
        moduleCount = w.length;
        frames = f;
        anims = a;
        paletteCount = Math.max(1, pals);
        paletteMaps = maps.length > 0 ? maps : null;
        images = new Image[0][];
    }

    private int u8(byte[] src)
    {
        return src[at++] & 0xFF;
    }

    private int u16(byte[] src)
    {
        at += 2;
        return (src[at - 2] & 0xFF) | (src[at - 1] & 0xFF) << 8;
    }

    /**
     * Reads font metrics: line height, gap, baseline and top offset in pixels, then the Font size,
     * style and face that draw the glyphs. Null keeps the current metrics.
     */
    void loadMetrics(byte[] m)
    {
        if (m == null || m.length < 7)
            return;
        lineHeight = m[0] & 0xFF;
        gap = m[1] & 0xFF;
        base = m[2] & 0xFF;
        top = m[3] & 0xFF;
        fontSize = m[4] & 0xFF;
        fontStyle = m[5] & 0xFF;
        fontFace = m[6] & 0xFF;
        font = null;
    }

    /** Builds the images of modules first..last (-1 all) in palette pal; built ones are kept. */
    void buildImages(int pal, int first, int last, int unused)
    {
        if (pal < 0)
            return;
        if (pal >= paletteCount)
            paletteCount = pal + 1;
        if (last < 0 || last >= moduleCount)
            last = moduleCount - 1;
        for (int m = Math.max(0, first); m <= last; m++)
            buildCache(pal, m);
    }

    /** Drops the palette data; frames, animations, maps and built images stay. */
    void freeData()
    {
        paletteData = null;
    }

    /** Builds the image of a module in palette pal unless it exists. */
    void buildCache(int pal, int module)
    {
        if (pal < 0 || module < 0 || module >= moduleCount)
            return;
        if (pal >= images.length)
        {
            Image[][] more = new Image[pal + 1][];
            System.arraycopy(images, 0, more, 0, images.length);
            images = more;
        }
        if (images[pal] == null)
            images[pal] = new Image[moduleCount];
        if (images[pal][module] == null)
            images[pal][module] = blank(moduleW[module], moduleH[module], colour);
    }

    void releaseImage(int pal, int module)
    {
        if (getImage(module, pal) != null)
            images[pal][module] = null;
    }

    /** The image of a module in palette pal, or null when it is not built. */
    Image getImage(int module, int pal)
    {
        if (pal < 0 || pal >= images.length || images[pal] == null || module < 0 || module >= moduleCount)
            return null;
        return images[pal][module];
    }

    /** A w x h image of one colour, the art's placeholder; null when it would be empty. */
    private static Image blank(int w, int h, int argb)
    {
        if (w <= 0 || h <= 0)
            return null;
        String key = w + "x" + h + "x" + argb;
        Image img = (Image) blanks.get(key);
        if (img == null)
        {
            int[] pixels = new int[w * h];
            for (int i = 0; i < pixels.length; i++)
                pixels[i] = argb;
            img = Image.createRGBImage(pixels, w, h, true);
            blanks.put(key, img);
        }
        return img;
    }

    void setPalette(int p)
    {
        palette = p;
    }

    int getPalette()
    {
        return palette;
    }

    /** Sets the data of palette i, which may be null, adding the palette when it is new. */
    void setPaletteData(int i, byte[] data)
    {
        if (i < 0)
            return;
        if (paletteData == null || i >= paletteData.length)
        {
            byte[][] more = new byte[i + 1][];
            if (paletteData != null)
                System.arraycopy(paletteData, 0, more, 0, paletteData.length);
            paletteData = more;
        }
        paletteData[i] = data;
        if (i >= paletteCount)
            paletteCount = i + 1;
    }

    /** The selected module map, or -1 when modules are drawn as they are. */
    int paletteMapIndex()
    {
        return paletteMaps != null && variant >= 0 && variant < paletteMaps.length ? variant : -1;
    }

    /** Selects module map v; a v without a map draws modules as they are. */
    void selectVariant(int v)
    {
        variant = v;
    }

    /** The number of parts of a frame. */
    int partCount(int frame)
    {
        return frame >= 0 && frame < frames.length ? frames[frame].length >> 2 : 0;
    }

    /** The module of part i of a frame. */
    int partModule(int frame, int i)
    {
        return part(frame, i, 0);
    }

    int partX(int frame, int i)
    {
        return part(frame, i, 1);
    }

    int partY(int frame, int i)
    {
        return part(frame, i, 2);
    }

    private int part(int frame, int i, int field)
    {
        return i >= 0 && i < partCount(frame) ? frames[frame][i * 4 + field] : 0;
    }

    /** The frame at step i of an animation. */
    int stepFrame(int anim, int i)
    {
        return i >= 0 && i < getFrameCount(anim) ? anims[anim][i * 2] : 0;
    }

    /** The number of steps of an animation. */
    int getFrameCount(int anim)
    {
        return anim >= 0 && anim < anims.length ? anims[anim].length >> 1 : 0;
    }

    /** The time of step pos of an animation, at least 1. */
    int getFrameTime(int anim, int pos)
    {
        int t = pos >= 0 && pos < getFrameCount(anim) ? anims[anim][pos * 2 + 1] : 1;
        return t < 1 ? 1 : t;
    }

    /** The width of the box around the parts of a frame. */
    int getFrameWidth(int f)
    {
        return extent(f, moduleW, 1);
    }

    int getFrameHeight(int f)
    {
        return extent(f, moduleH, 2);
    }

    private int extent(int frame, int[] sizes, int field)
    {
        int n = partCount(frame);
        if (n == 0)
            return 0;
        int lo = Integer.MAX_VALUE;
        int hi = Integer.MIN_VALUE;
        for (int i = 0; i < n; i++)
        {
            int m = frames[frame][i * 4];
            int v = frames[frame][i * 4 + field];
            lo = Math.min(lo, v);
            hi = Math.max(hi, v + (m < moduleCount ? sizes[m] : 0));
        }
        return hi - lo;
    }

    /** Draws a frame with its origin at x, y; flags bit 0 mirrors it around x. */
    void paintFrame(Graphics g, int frame, int x, int y, int flags)
    {
        drawFrame(g, frame, x, y, (flags & 1) != 0);
    }

    /** Draws step pos of an animation; flags is a Sprite transform, of which TRANS_MIRROR is drawn. */
    void paintFrame(Graphics g, int anim, int pos, int x, int y, int flags, int a, int b)
    {
        if (pos >= 0 && pos < getFrameCount(anim))
            drawFrame(g, anims[anim][pos * 2], x, y, flags == Sprite.TRANS_MIRROR);
    }

    /** Draws a frame with its origin at x + dx, y + dy; the anchor is always the origin. */
    void paintFrameOffset(Graphics g, int frame, int x, int y, int dx, int dy, int anchor)
    {
        drawFrame(g, frame, x + dx, y + dy, false);
    }

    private void drawFrame(Graphics g, int frame, int x, int y, boolean mirror)
    {
        int n = partCount(frame);
        int map = paletteMapIndex();
        int pal = Math.max(0, palette);
        for (int i = 0; i < n && g != null; i++)
        {
            int m = frames[frame][i * 4];
            if (map >= 0 && m < paletteMaps[map].length)
                m = paletteMaps[map][m];
            if (m < 0 || m >= moduleCount)
                continue;
            buildCache(pal, m);
            Image img = images[pal][m];
            if (img == null)
                continue;
            int w = moduleW[m];
            int px = mirror ? x - frames[frame][i * 4 + 1] - w : x + frames[frame][i * 4 + 1];
            int py = y + frames[frame][i * 4 + 2];
            if (mirror != ((frames[frame][i * 4 + 3] & 1) != 0))
                g.drawRegion(img, 0, 0, w, moduleH[m], Sprite.TRANS_MIRROR, px, py, Graphics.TOP | Graphics.LEFT);
            else
                g.drawImage(img, px, py, Graphics.TOP | Graphics.LEFT);
        }
    }

    int getLineHeight()
    {
        return lineHeight;
    }

    /** The gap between two lines. */
    int getSpacing()
    {
        return gap;
    }

    /** Twice the y of the title band. */
    int getTopOffset()
    {
        return top;
    }

    /** The distance from the top of a line to the baseline of its glyphs. */
    int baseline()
    {
        return base;
    }

    void setLineGap(int gap)
    {
        this.gap = gap;
    }

    private Font font()
    {
        if (font == null)
        {
            try
            {
                font = Font.getFont(fontFace, fontStyle, fontSize);
            }
            catch (IllegalArgumentException e)
            {
                font = Font.getDefaultFont();
            }
        }
        return font;
    }

    /** A backslash and a digit at i, before end: a switch to that palette, zero wide. */
    private static boolean isEscape(String s, int i, int end)
    {
        return s.charAt(i) == '\\' && i + 1 < end && s.charAt(i + 1) >= '0' && s.charAt(i + 1) <= '9';
    }

    private int textWidth(String s, int start, int end)
    {
        Font f = font();
        int w = 0;
        int run = start;
        for (int i = start; i <= end; i++)
        {
            boolean esc = i < end && isEscape(s, i, end);
            if (i == end || esc)
            {
                w += f.substringWidth(s, run, i - run);
                if (esc)
                    run = ++i + 1;
            }
        }
        return w;
    }

    /** Sets stringWidth to the width of the widest line of s. */
    void updateStringSize(String s)
    {
        stringWidth = 0;
        for (int start = 0; s != null && start <= s.length();)
        {
            int end = s.indexOf('\n', start);
            if (end < 0)
                end = s.length();
            stringWidth = Math.max(stringWidth, textWidth(s, start, end));
            start = end + 1;
        }
    }

    /**
     * Draws s at x, y in the colour of the palette: '\n' starts a line, a backslash and a digit
     * switch to that palette. The anchor places the block of lines (TOP, VCENTER, BOTTOM, or
     * BASELINE for the first line) and each line (LEFT, HCENTER, RIGHT).
     */
    void drawString(Graphics g, String s, int x, int y, int anchor)
    {
        if (g == null || s == null)
            return;
        int lines = 1;
        for (int i = s.indexOf('\n'); i >= 0; i = s.indexOf('\n', i + 1))
            lines++;
        int colour = g.getColor();
        Font old = g.getFont();
        g.setFont(font());
        int pal = palette;
        y = blockTop(y, lines, anchor);
        for (int start = 0; start <= s.length(); y += lineHeight + gap)
        {
            int end = s.indexOf('\n', start);
            if (end < 0)
                end = s.length();
            pal = drawLine(g, s, start, end, x, y, anchor, pal);
            start = end + 1;
        }
        g.setColor(colour);
        g.setFont(old);
    }

    private int blockTop(int y, int lines, int anchor)
    {
        int h = lines * lineHeight + (lines - 1) * gap;
        if ((anchor & Graphics.BOTTOM) != 0)
            return y - h;
        if ((anchor & Graphics.VCENTER) != 0)
            return y - (h >> 1);
        if ((anchor & Graphics.BASELINE) != 0)
            return y - base;
        return y;
    }

    /** Draws s from start to end as one line with its top at y; returns the palette at end. */
    private int drawLine(Graphics g, String s, int start, int end, int x, int y, int anchor, int pal)
    {
        if ((anchor & Graphics.HCENTER) != 0)
            x -= textWidth(s, start, end) >> 1;
        else if ((anchor & Graphics.RIGHT) != 0)
            x -= textWidth(s, start, end);
        Font f = font();
        int run = start;
        for (int i = start; i <= end; i++)
        {
            boolean esc = i < end && isEscape(s, i, end);
            if (i == end || esc)
            {
                if (i > run)
                {
                    g.setColor(COLOURS[pal >= 0 && pal < COLOURS.length ? pal : 0]);
                    g.drawSubstring(s, run, i - run, x, y + base, Graphics.BASELINE | Graphics.LEFT);
                    x += f.substringWidth(s, run, i - run);
                }
                if (esc)
                {
                    pal = s.charAt(++i) - '0';
                    run = i + 1;
                }
            }
        }
        return pal;
    }

    /**
     * Breaks s into lines no wider than width: at '\n', at spaces, and inside a word too long for
     * a line. [0] is the line count, then a start and an end index in s per line.
     */
    short[] wrapText(String s, int width)
    {
        if (s == null)
            s = "";
        Font f = font();
        int len = s.length();
        short[] out = new short[3 + len * 2];
        int n = 0;
        int start = 0;
        int space = -1;
        int w = 0;
        for (int i = 0; i <= len;)
        {
            char c = i < len ? s.charAt(i) : '\n';
            if (c != '\n' && isEscape(s, i, len))
            {
                i += 2;
                continue;
            }
            int cw = c == '\n' ? 0 : f.charWidth(c);
            if (c != '\n' && (w + cw <= width || i == start))
            {
                if (c == ' ')
                    space = i;
                w += cw;
                i++;
                continue;
            }
            int cut = c == ' ' || c == '\n' || space <= start ? i : space;
            int end = cut;
            while (end > start && s.charAt(end - 1) == ' ')
                end--;
            out[1 + n * 2] = (short) start;
            out[2 + n * 2] = (short) end;
            n++;
            space = -1;
            if (c == '\n')
            {
                start = ++i;
                w = 0;
                continue;
            }
            for (start = cut; start < len && s.charAt(start) == ' ';)
                start++;
            i = Math.max(i, start);
            w = textWidth(s, start, i);
        }
        out[0] = (short) n;
        short[] lines = new short[1 + n * 2];
        System.arraycopy(out, 0, lines, 0, lines.length);
        return lines;
    }

    /**
     * Draws lineCount lines (-1 all) of s from line first, as wrapText broke them into lines, as one
     * block placed by anchor like drawString.
     */
    void drawPage(Graphics g, String s, short[] lines, int x, int y, int first, int lineCount, int anchor)
    {
        if (g == null || s == null)
            return;
        if (lines == null || lines.length < 1)
            lines = wrapText(s, Integer.MAX_VALUE >> 1);
        first = Math.max(0, first);
        int n = Math.min(lines[0], (lines.length - 1) >> 1) - first;
        if (lineCount >= 0 && lineCount < n)
            n = lineCount;
        if (n <= 0)
            return;
        int colour = g.getColor();
        Font old = g.getFont();
        g.setFont(font());
        int pal = palette;
        int len = s.length();
        for (int i = 0; i < lines[1 + first * 2] && i < len; i++)
            if (isEscape(s, i, len))
                pal = s.charAt(++i) - '0';
        y = blockTop(y, n, anchor);
        for (int l = first; l < first + n; l++, y += lineHeight + gap)
        {
            int end = Math.min(lines[2 + l * 2], len);
            pal = drawLine(g, s, Math.min(lines[1 + l * 2], end), end, x, y, anchor, pal);
        }
        g.setColor(colour);
        g.setFont(old);
    }
}
