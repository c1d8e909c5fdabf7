/*
 * Loads a bitmap font from a binary stream and draws, measures and wraps text with it. load fills
 * the glyph tables once. indexOf binary-searches the sorted character table for a glyph index,
 * which measureWidth and drawString use to find each glyph's advance and line segments. wrapText
 * splits a string into lines and returns a short table of line start offsets, which drawLines
 * later walks to draw each line through drawString. Only mode 1 fonts are drawn; mode 0 data is
 * loaded and measured but drawString skips it.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Vector;

public final class BitmapFont {
    private int glyphCount;
    /**
     * Must be in ascending order because indexOf binary-searches it; a glyph's index here also
     * indexes glyphWidths and glyphSegments.
     */
    private char[] glyphChars;
    /**
     * Mode 0 stores three entries per glyph, the third being the advance measureWidth uses. Mode 1
     * stores one advance per glyph, which also serves as the row width for decoding segment
     * positions.
     */
    private short[] glyphWidths;
    private int lineHeight;
    /**
     * Advance in pixels for a space, which never needs a glyph.
     */
    private int spaceWidth = 5;
    /**
     * Character 10, a newline, by default.
     */
    private char lineBreak = 10;
    /**
     * Read from the first byte of the font data; 0 and 1 select the two layouts load understands.
     */
    private int mode;
    /**
     * Per glyph, two shorts per line segment: a position entry, then a packed length and direction
     * entry.
     */
    private short[][] glyphSegments;
    private int color;
    /**
     * Set only after a load completes without exception; drawString does nothing until then.
     */
    private boolean loaded = false;
    /**
     * -1 turns off both the outline pass in drawString and the extra 2 pixels per glyph in
     * measureWidth.
     */
    private int highlightColor = -1;

    /**
     * Any read error, such as a short stream, is printed and swallowed, leaving loaded false and
     * whatever fields were filled so far in place.
     */
    public final void load(InputStream stream) {
        try {
            DataInputStream data = new DataInputStream(stream);
            this.mode = data.readUnsignedByte();
            this.glyphCount = data.readShort();
            this.glyphChars = new char[this.glyphCount];

            int i;
            for (i = 0; i < this.glyphCount; ++i) {
                this.glyphChars[i] = data.readChar();
            }

            // This short is skipped; the line height follows it.
            data.readShort();
            this.lineHeight = data.readShort();
            if (this.mode == 0) {
                byte flags = data.readByte();
                // Flag bits 1, 2 and 4 choose whether each of the three per-glyph entries is read
                // as a short or as a signed byte.
                this.glyphWidths = new short[this.glyphCount * 3];

                for (i = 0; i < this.glyphWidths.length; i += 3) {
                    // The next read replaces this short, so this read only consumes two bytes of
                    // the stream.
                    this.glyphWidths[i] = data.readShort();
                    if ((flags & 1) != 0) {
                        this.glyphWidths[i] = data.readShort();
                    } else {
                        this.glyphWidths[i] = data.readByte();
                    }

                    if ((flags & 2) != 0) {
                        this.glyphWidths[i + 1] = data.readShort();
                    } else {
                        this.glyphWidths[i + 1] = data.readByte();
                    }

                    if ((flags & 4) != 0) {
                        this.glyphWidths[i + 2] = data.readShort();
                    } else {
                        this.glyphWidths[i + 2] = data.readByte();
                    }
                }
            } else if (this.mode == 1) {
                this.color = data.readInt();
                // Mode 1 widths are unsigned bytes, from 0 to 255.
                this.glyphWidths = new short[this.glyphCount];

                for (i = 0; i < this.glyphCount; ++i) {
                    this.glyphWidths[i] = (short) data.readUnsignedByte();
                }

                this.glyphSegments = new short[this.glyphCount][];
                // When wide is set, segment counts and positions are shorts; otherwise both are
                // unsigned bytes, allowing at most 255 segments per glyph.
                boolean wide = data.readBoolean();

                for (i = 0; i < this.glyphCount; ++i) {
                    int count = wide ? data.readShort() : data.readUnsignedByte();
                    // Two shorts per segment: the start position inside the glyph cell, and a byte
                    // holding length and direction.
                    this.glyphSegments[i] = new short[count << 1];

                    for (int k = 0; k < count; ++k) {
                        if (wide) {
                            this.glyphSegments[i][k * 2] = data.readShort();
                        } else {
                            this.glyphSegments[i][k * 2] = (short) (data.readUnsignedByte() & 255);
                        }

                        this.glyphSegments[i][k * 2 + 1] = (short) (data.readUnsignedByte() & 255);
                    }
                }
            }

            this.loaded = true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Binary search over glyphChars that returns the glyph index or -1; characters outside the
     * first-to-last range are rejected up front. high is exclusive, and the search gives up once
     * mid reaches low. Example with glyphChars A, B, D and c = C: mid 1 gives B, so low becomes 1;
     * mid 2 gives D, so high becomes 2; mid 1 then equals low, so the result is -1.
     */
    private int indexOf(char c) {
        if (c >= this.glyphChars[0] && c <= this.glyphChars[this.glyphCount - 1]) {
            int low = 0;
            int high = this.glyphCount;
            int mid;
            char v;
            while ((v = this.glyphChars[mid = low + (high - low) / 2]) != c) {
                if (low == high || mid == low || mid == high) {
                    return -1;
                }

                if (c > v) {
                    low = mid;
                } else {
                    high = mid;
                }
            }

            return mid;
        } else {
            return -1;
        }
    }

    /**
     * Draws s only in mode 1. Anchor bit 1 centers horizontally and bit 8 right-aligns, both using
     * the measured width. Bit 2 centers vertically and bit 32 bottom-aligns, both using
     * lineHeight. With none of these bits set, (x, y) is the top-left corner.
     */
    public final void drawString(Canvas2 g, String s, int x, int y, int anchor) {
        if (this.mode != 0 && this.loaded && s != null) {
            int width = this.measureWidth(s);
            if ((anchor & 1) != 0) {
                x -= width >> 1;
            } else if ((anchor & 8) != 0) {
                x -= width;
            }

            if ((anchor & 2) != 0) {
                y -= this.lineHeight >> 1;
            } else if ((anchor & 32) != 0) {
                y -= this.lineHeight;
            }

            int baseY = y;
            int penX = x;
            if (g != null && this.mode != 0 && this.loaded && s != null) {
                for (int k = 0; k < s.length(); ++k) {
                    char ch;
                    // Spaces advance the pen by spaceWidth; characters with no glyph are skipped
                    // without advancing it.
                    if ((ch = s.charAt(k)) == ' ') {
                        penX += this.spaceWidth;
                    } else {
                        int idx;
                        if ((idx = this.indexOf(ch)) != -1 && this.mode != 0 && this.mode == 1) {
                            g.setColor(this.color);
                            int length = this.glyphSegments[idx].length;
                            short glyphW = this.glyphWidths[idx];
                            int j;
                            int packed;
                            int gx;
                            int gy;
                            int segLen;
                            int vert;
                            // Outline pass: each segment is first filled in highlightColor, one
                            // pixel larger on every side and three pixels thick, so the plain
                            // segments drawn afterwards sit on top of it.
                            if (this.highlightColor != -1) {
                                for (j = 0; j < length; j += 2) {
                                    packed = this.glyphSegments[idx][j];
                                    // The first short is a row-major cell index over the glyph
                                    // width: with glyphW 6, packed 14 gives gx 2 and gy 2.
                                    gx = packed % glyphW;
                                    gy = packed / glyphW;
                                    packed = this.glyphSegments[idx][j + 1];
                                    // The low 7 bits give the segment length (0 to 127); bit 7
                                    // marks a vertical run, otherwise the run is horizontal.
                                    segLen = packed & 127;
                                    vert = packed >> 7 & 1;
                                    g.setColor(this.highlightColor);
                                    if (vert != 0) {
                                        g.fillRect(penX + gx - 1, baseY + gy - 1, 3, segLen + 2);
                                    } else {
                                        g.fillRect(penX + gx - 1, baseY + gy - 1, segLen + 2, 3);
                                    }

                                    g.setColor(this.color);
                                }
                            }

                            for (j = 0; j < length; j += 2) {
                                packed = this.glyphSegments[idx][j];
                                gx = packed % glyphW;
                                gy = packed / glyphW;
                                packed = this.glyphSegments[idx][j + 1];
                                segLen = packed & 127;
                                vert = packed >> 7 & 1;
                                if (vert != 0) {
                                    g.fillRect(penX + gx, baseY + gy, 1, segLen);
                                } else {
                                    g.fillRect(penX + gx, baseY + gy, segLen, 1);
                                }
                            }

                            penX += glyphW;
                        }
                    }
                }

            }
        }
    }

    /**
     * Sums advances without drawing; s must not be null. Unknown CR and LF add nothing, other
     * unknown characters add two space widths, and each known glyph adds its stored advance, plus
     * 2 when highlighting is on. Example with spaceWidth 5 and glyphs A and B of width 6, no
     * highlight: "A B" gives 6 + 5 + 6 = 17.
     */
    public final int measureWidth(String s) {
        int width = 0;

        for (int k = 0; k < s.length(); ++k) {
            char ch;
            if ((ch = s.charAt(k)) == ' ') {
                width += this.spaceWidth;
            } else {
                int idx;
                int extra;
                int advance;
                if ((idx = this.indexOf(ch)) == -1) {
                    if (ch == '\r' || ch == '\n') {
                        continue;
                    }

                    advance = 2 * this.spaceWidth;
                    extra = 0;
                } else {
                    // Mode 0 keeps the advance as the third entry of each glyph's triple.
                    advance = this.mode == 0 ? this.glyphWidths[idx * 3 + 2] : this.glyphWidths[idx];
                    extra = this.highlightColor == -1 ? 0 : 2;
                }

                width += advance + extra;
            }
        }

        return width;
    }

    /**
     * Splits s into lines. A line ends just after each lineBreak character, or just before the
     * character that would make it wider than maxWidth. The returned table holds the line count n
     * at entry 0, each line's start offset in s at entries 1 to n, the length of s at entry n + 1,
     * and the break character last. A null or empty s gives null. Example with lineBreak '\n':
     * "ab\ncd" gives the lines "ab\n" and "cd" and the table 2, 0, 3, 5, 10.
     */
    public final short[] wrapText(String s, int maxWidth, boolean z) {
        String[] lines;
        if (s != null && s.length() != 0) {
            Vector vector = new Vector<>();
            int start = 0;

            // end runs from 1 to length - 1; whatever remains from start is added as the last line
            // after the loop.
            for (int end = 0; ++end < s.length(); ) {
                if (s.charAt(end - 1) == this.lineBreak) {
                    // The break character stays at the end of its line; drawLines strips it again.
                    vector.addElement(s.substring(start, end));
                    start = end;
                } else {
                    String piece = s.substring(start, end);
                    // When a prefix overflows, its last character moves to the next line; a single
                    // character wider than the limit stays on a line of its own.
                    if (piece.length() > 1 && this.measureWidth(piece) > maxWidth) {
                        vector.addElement(piece.substring(0, piece.length() - 1));
                        // Stepping end back makes the next iteration test that same character
                        // again, this time as the first one of the new line.
                        --end;
                        start = end;
                    }
                }
            }

            vector.addElement(s.substring(start, s.length()));
            if (vector.size() > 0) {
                String[] arr = new String[vector.size()];
                vector.copyInto(arr);
                lines = arr;
            } else {
                lines = null;
            }
        } else {
            lines = null;
        }

        if (lines != null) {
            // Two slots beyond the line offsets: the total length, which gives the last line an
            // end offset, and the break character.
            short[] table = new short[lines.length + 3];
            table[0] = (short) lines.length;
            int offset = 0;

            for (int i = 0; i < lines.length; ++i) {
                table[i + 1] = (short) offset;
                offset += lines[i].length();
            }

            table[table.length - 2] = (short) offset;
            table[table.length - 1] = (short) this.lineBreak;
            return table;
        } else {
            return null;
        }
    }

    /**
     * Draws count lines of s using a wrapText table. start indexes the table itself, so 1 selects
     * the first line; the stored total length serves as the end offset of the last line. Vertical
     * anchors apply to the whole block of count * lineHeight, and then each line is drawn
     * top-anchored, one lineHeight below the previous one.
     */
    public final void drawLines(Canvas2 g, String s, short[] table, int start, int count, int x, int y, int anchor) {
        char savedBreak = this.lineBreak;
        // table[0] + 2 is the table's last slot, holding the break character wrapText used; the
        // font's own value is put back at the end.
        this.lineBreak = (char) table[table[0] + 2];
        int blockHeight = count * this.lineHeight;
        if ((anchor & 2) != 0) {
            y -= blockHeight >> 1;
            // Clears bit 2 and sets bit 16 so that drawString leaves the already shifted y alone.
            anchor = anchor & -3 | 16;
        } else if ((anchor & 32) != 0) {
            y -= blockHeight;
            anchor = anchor & -33 | 16;
        }

        for (int line = 0; line < count; ++line) {
            String part = s.substring(table[start + line], table[start + line + 1]);
            boolean blank = false;

            // Leading break characters are dropped. A part left with only a single break character
            // counts as a blank line, which still takes one line of height.
            while (part.charAt(0) == this.lineBreak) {
                if (part.length() == 1) {
                    blank = true;
                    break;
                }

                part = part.substring(1);
            }

            if (!blank) {
                while (true) {
                    int len = part.length();
                    // Trailing break characters are dropped before drawing.
                    if (part.charAt(len - 1) != this.lineBreak) {
                        break;
                    }

                    part = part.substring(0, len - 1);
                }

                this.drawString(g, part, x, y, anchor);
                y += this.lineHeight;
            } else {
                y += this.lineHeight;
            }
        }

        // Restored only on a normal return; an exception during drawing leaves the table's break
        // character in place.
        this.lineBreak = savedBreak;
    }

    public final int getLineHeight() {
        return this.lineHeight;
    }

    public final void setLineBreak(char c) {
        this.lineBreak = c;
    }

    public final char getLineBreak() {
        return this.lineBreak;
    }

    public final void setColor(int color) {
        this.color = color;
    }
}
