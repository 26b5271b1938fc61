import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** SKELETON: sprite sheet and font. */
final class Buffer
{
    static int stringWidth;
    int paletteCount = 1;
    int moduleCount;
    int[][] paletteMaps;

    void load(byte[] data, int offset) {}
    void loadMetrics(byte[] data) {}
    void buildImages(int pal, int first, int last, int unused) {}
    void freeData() {}
    void buildCache(int pal, int module) {}
    void releaseImage(int pal, int module) {}
    Image getImage(int module, int pal) { return null; }
    void setPalette(int p) {}
    int getPalette() { return 0; }
    void setPaletteData(int i, byte[] data) {}
    int paletteMapIndex() { return -1; }
    void selectVariant(int v) {}
    int moduleCount(int frame) { return 0; }
    int moduleImage(int frame, int i) { return 0; }
    int moduleX(int frame, int i) { return 0; }
    int moduleY(int frame, int i) { return 0; }
    int frameModule(int anim, int i) { return 0; }
    int getFrameCount(int anim) { return 1; }
    int getFrameTime(int anim, int pos) { return 1; }
    int getFrameWidth(int f) { return 0; }
    int getFrameHeight(int f) { return 0; }
    void paintFrame(Graphics g, int frame, int x, int y, int flags) {}
    void paintFrame(Graphics g, int anim, int pos, int x, int y, int flags, int a, int b) {}
    void paintFrameOffset(Graphics g, int frame, int x, int y, int a, int b, int c) {}
    int getLineHeight() { return 16; }
    int getSpacing() { return 4; }
    int getTopOffset() { return 0; }
    int baseline() { return 12; }
    void setLineGap(int gap) {}
    void updateStringSize(String s) {}
    void drawString(Graphics g, String s, int x, int y, int anchor) {}
    short[] wrapText(String s, int w) { return new short[] {1}; }
    void drawPage(Graphics g, String s, short[] lines, int x, int y, int first, int count, int anchor) {}
}
