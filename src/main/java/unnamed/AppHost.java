package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * The host: the MIDlet, the stream helpers, the image factory, the text bank and the image fonts
 * that draw text while /font.dat is not loaded (MediaRouter sends text here then).
 */
public final class AppHost {
    public static MIDlet context;
    /** Prefix of the packed set's files: "/" + resourceDir + "index" and "df<e>_<v>". */
    public static String resourceDir = "";

    /** Packed id of the text bank: u16 count | count x {u16 byte length | bytes}, big-endian. */
    private static final int TEXT_BANK = 12;
    private static byte[] textData;
    private static int[] textOffsets;
    private static short[] textLengths;
    private static byte textEncoding;

    /** An image font from loadFont: {glyph image, x of each glyph, chars, widths, height}. */
    private static Object[] font;
    private static Canvas2 surface;

    public static void init(MIDlet midlet) {
        context = midlet;
    }

    /**
     * Loads the text bank; its texts are stored in the given CompactText encoding (1 = one byte
     * per character).
     */
    public static void init(int encoding) {
        textEncoding = (byte) encoding;
        textData = PackedResourceStream.loadBytes(TEXT_BANK);
        // The count is a big-endian u16. Each entry is a u16 length followed by that many bytes.
        // For example, count 2 with a first length of 3 gives offsets 4 and 9: the first text
        // starts after the count and its own length field, and the next length field sits at 2 + 2
        // + 3 = 7.
        int count = (textData[0] & 0xFF) << 8 | textData[1] & 0xFF;
        textOffsets = new int[count];
        textLengths = new short[count];
        int pos = 2;
        for (int i = 0; i < count; i++) {
            textLengths[i] = (short) ((textData[pos] & 0xFF) << 8 | textData[pos + 1] & 0xFF);
            // The offset points past the length field, so a slice holds only the text's bytes.
            textOffsets[i] = pos + 2;
            pos += 2 + textLengths[i];
        }
    }

    /** Skips up to n bytes, as far as the stream goes; returns the count skipped. */
    public static long skip(InputStream in, long n) throws IOException {
        long done = 0;
        while (done < n) {
            // skip may return 0 before the end, so one byte is read to tell a stalled stream from
            // an ended one. Reading -1 stops the loop short of n.
            long step = in.skip(n - done);
            if (step <= 0) {
                if (in.read() == -1) {
                    break;
                }
                step = 1;
            }
            done += step;
        }
        return done;
    }

    /** Reads up to len bytes, as far as the stream goes; -1 when it is already at its end. */
    public static int read(InputStream in, byte[] b, int off, int len) throws IOException {
        int done = 0;
        while (done < len) {
            // read may return fewer bytes than asked. The loop keeps reading until len bytes
            // arrive or the stream ends. An end after some bytes returns that partial count, not
            // -1.
            int step = in.read(b, off + done, len - done);
            if (step == -1) {
                return done == 0 ? -1 : done;
            }
            done += step;
        }
        return done;
    }

    public static Resource loadResource(InputStream in) throws IOException {
        return new Resource(Image.createImage(in));
    }

    public static Resource createResource(byte[] b, int off, int len) {
        return new Resource(Image.createImage(b, off, len));
    }

    public static Resource openResource(String path) throws IOException {
        return new Resource(Image.createImage(path));
    }

    /**
     * Text id of the bank as a slice of the bank's bytes. A given dst is filled in place (callers
     * may ignore the result), otherwise a new text is made.
     */
    public static CompactText getText(int id, CompactText dst) {
        if (dst == null) {
            dst = new CompactText();
        }
        dst.data = textData;
        dst.offset = textOffsets[id];
        dst.length = textLengths[id];
        dst.encoding = textEncoding;
        return dst;
    }

    /**
     * Text id in the list's language lang. There is one text bank, so every entry of the list
     * (parseHeader gives their number) shows the bank's text.
     */
    public static CompactText getListText(int lang, int id, CompactText dst) {
        return getText(id, dst);
    }

    /** Codes 128..255 of one-byte texts are Latin-1, the same as their Unicode values. */
    public static short decodeChar(short c) {
        return c;
    }

    public static short encodeChar(short c) {
        return c;
    }

    /**
     * The number of entries of the language list (GameMenu states 10/11) from /hdr; the game
     * ships one text bank, so the list has the one entry, whatever /hdr holds (it is absent).
     */
    public static int parseHeader(byte[] data) {
        return 1;
    }

    /**
     * The option kept in GameScreen.level (vibration: 0 on, 1 off): a stored value (>= 0) is kept,
     * otherwise the default 0 comes back as -1 - 0, marking it as not yet chosen.
     */
    public static int findVibration(int current) {
        // Every negative value comes back as -1 (-1 - 0), so "not chosen" stays apart from the
        // stored values 0 and 1.
        return current >= 0 ? current : -1 - 0;
    }

    /** The vibration option needs nothing of the host; GameScreen keeps it and reads it. */
    public static void applyVibration(int level) {
    }

    private static int indexOf(char c) {
        // Linear search of the font's character list. A character the font lacks gives -1, and it
        // is then neither measured nor drawn.
        short[] chars = (short[]) font[2];
        for (int i = 0; i < chars.length; i++) {
            if (chars[i] == c) {
                return i;
            }
        }
        return -1;
    }

    private static int width(String s) {
        byte[] widths = (byte[]) font[3];
        int w = 0;
        for (int k = 0; k < s.length(); k++) {
            int idx = indexOf(s.charAt(k));
            if (idx != -1) {
                w += widths[idx];
            }
        }
        return w;
    }

    /** Anchor bits as BitmapFont: 1 centres and 8 right-aligns; 2 centres and 32 bottom-aligns. */
    private static void draw(String s, int x, int y, int anchor) {
        // Horizontal anchors shift the start by the measured width. For example, a 40 px string at
        // x 100 with bit 1 starts at 80, or at 60 with bit 8.
        if ((anchor & 1) != 0) {
            x -= width(s) >> 1;
        } else if ((anchor & 8) != 0) {
            x -= width(s);
        }
        int h = getFontHeight();
        if ((anchor & 2) != 0) {
            y -= h >> 1;
        } else if ((anchor & 32) != 0) {
            y -= h;
        }
        Resource glyphs = (Resource) font[0];
        short[] xs = (short[]) font[1];
        byte[] widths = (byte[]) font[3];
        for (int k = 0; k < s.length(); k++) {
            int idx = indexOf(s.charAt(k));
            if (idx != -1) {
                // Each glyph is cut from the strip at its own x, as wide as its width and as tall
                // as the font.
                surface.drawRegion(glyphs, xs[idx], 0, widths[idx], h, 0, x, y, 20);
                x += widths[idx];
            }
        }
    }

    public static void drawText(CompactText t, int x, int y, int anchor) {
        draw(t.toString(), x, y, anchor);
    }

    /** Draws count lines of a wrapText table from line first, without their break characters. */
    public static void drawTextLines(CompactText t, short[] lines, int first, int count, int x, int y, int anchor) {
        String s = t.toString();
        // The table is {count, starts..., end, brk}, so brk sits at index count + 2. With 2 lines
        // the table has 5 entries and brk is at index 4.
        char brk = (char) lines[lines[0] + 2];
        int h = getLineHeight();
        if ((anchor & 2) != 0) {
            // The vertical anchor is applied once to the whole block, then cleared so draw does
            // not shift each line again. 3 lines of 12 px with bit 2 move y up by 18.
            y -= count * h >> 1;
            anchor = anchor & ~2;
        } else if ((anchor & 32) != 0) {
            y -= count * h;
            anchor = anchor & ~32;
        }
        for (int line = 0; line < count; line++) {
            StringBuffer part = new StringBuffer();
            // A line runs from its start to the next entry. For the last line that entry is the
            // end of the text.
            for (int k = lines[first + line]; k < lines[first + line + 1]; k++) {
                if (s.charAt(k) != brk) {
                    part.append(s.charAt(k));
                }
            }
            draw(part.toString(), x, y, anchor);
            y += h;
        }
    }

    public static void drawSubstring(CompactText t, int start, int len, int x, int y, int anchor) {
        draw(t.toString().substring(start, start + len), x, y, anchor);
    }

    /**
     * Splits the text into lines no wider than width, and after every brk character. The table
     * is BitmapFont.wrapText's: {line count, start of each line, end, brk}; null for no text.
     */
    public static short[] wrapText(CompactText t, short[] lines, int width, short brk) {
        String s = t.toString();
        if (s.length() == 0) {
            return null;
        }
        Vector starts = new Vector();
        int start = 0;
        // After a brk character a new line starts at the next character, and the brk stays at the
        // end of the old line. A brk that is the last character starts no empty line.
        for (int end = 1; end < s.length(); end++) {
            if (s.charAt(end - 1) == brk) {
                starts.addElement(new Integer(start));
                start = end;
            } else if (end - start > 1 && width(s.substring(start, end)) > width) {
                starts.addElement(new Integer(start));
                start = end - 1;
            }
        }
        starts.addElement(new Integer(start));
        // Three extra slots hold the count, the end of the text and brk.
        short[] table = new short[starts.size() + 3];
        table[0] = (short) starts.size();
        for (int i = 0; i < starts.size(); i++) {
            table[i + 1] = (short) ((Integer) starts.elementAt(i)).intValue();
        }
        table[table.length - 2] = (short) s.length();
        table[table.length - 1] = brk;
        return table;
    }

    public static int measureText(CompactText t) {
        return width(t.toString());
    }

    /** Selects an image font made by loadFont. */
    public static void setFont(Object f) {
        font = (Object[]) f;
    }

    public static int getFontHeight() {
        // With no font selected the height is 0.
        return font == null ? 0 : ((Integer) font[4]).intValue();
    }

    public static int getLineHeight() {
        return getFontHeight();
    }

    /**
     * An image font: the glyphs stand left to right in the image, each as wide as its metrics
     * say. Metrics (big-endian): u16 N | N x u16 char | N x u8 width | u8 height.
     * Element [2] is the character list (GameScreen.palette takes it).
     */
    public static Object loadFont(Resource image, byte[] metrics) {
        // Layout for N = 2: characters at bytes 2..5, widths at 6..7, height at 8 (2 + 3N).
        int n = (metrics[0] & 0xFF) << 8 | metrics[1] & 0xFF;
        short[] chars = new short[n];
        short[] xs = new short[n];
        byte[] widths = new byte[n];
        int x = 0;
        for (int i = 0; i < n; i++) {
            chars[i] = (short) ((metrics[2 + 2 * i] & 0xFF) << 8 | metrics[3 + 2 * i] & 0xFF);
            widths[i] = metrics[2 + 2 * n + i];
            xs[i] = (short) x;
            // Glyphs are packed without gaps. Widths 5 and 7 give x positions 0 and 5.
            x += widths[i];
        }
        // The order of the elements is fixed: indexOf, width, draw and getFontHeight read them by
        // index.
        return new Object[] {image, xs, chars, widths, new Integer(metrics[2 + 3 * n] & 0xFF)};
    }

    /** The canvas the fallback text is drawn on. */
    public static void present(Canvas2 g) {
        surface = g;
    }

    public static void attachSurface(Canvas2 g) {
        surface = g;
    }

    public static Canvas2 createSurface() {
        return new Canvas2();
    }
}
