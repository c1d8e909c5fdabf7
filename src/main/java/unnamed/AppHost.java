package unnamed;

import java.io.InputStream;

import javax.microedition.midlet.MIDlet;

public final class AppHost {
    public static MIDlet context;
    public static String resourceDir = "";

    public static void init(MIDlet midlet) { context = midlet; }
    public static void init(int mode) { }
    public static long skip(InputStream in, long n) { return 0; }
    public static int read(InputStream in, byte[] b, int off, int len) { return -1; }
    public static Resource loadResource(InputStream in) { return null; }
    public static Resource createResource(byte[] b, int off, int len) { return null; }
    public static Resource openResource(String path) { return null; }
    public static CompactText getText(int id, CompactText dst) { return dst; }
    public static CompactText getListText(int lang, int id, CompactText dst) { return dst; }
    public static short decodeChar(short c) { return c; }
    public static short encodeChar(short c) { return c; }
    public static int parseHeader(byte[] data) { return 1; }
    public static int findLevel(int current) { return current; }
    public static void applyLevel(int level) { }
    public static void drawText(CompactText t, int x, int y, int anchor) { }
    public static void drawTextLines(CompactText t, short[] lines, int first, int count, int x, int y, int anchor) { }
    public static void drawSubstring(CompactText t, int start, int len, int x, int y, int anchor) { }
    public static short[] wrapText(CompactText t, short[] lines, int width, short brk) { return null; }
    public static int measureText(CompactText t) { return 0; }
    public static void setFont(Object font) { }
    public static int getFontHeight() { return 0; }
    public static int getLineHeight() { return 0; }
    public static Object loadFont(Resource image, byte[] metrics) { return null; }
    public static void present(Canvas2 g) { }
    public static void attachSurface(Canvas2 g) { }
    public static Canvas2 createSurface() { return new Canvas2(); }
}
