/*
 * Reads game resources packed into data files, through an index loaded on first use. The index
 * maps a resource id to a data file, a byte offset and a size, and each instance is an InputStream
 * limited to that byte range. close keeps the underlying file stream in a single static cache, so
 * the next resource at a later offset in the same file is reached by skipping forward instead of
 * reopening the file. The static helpers build on this to return raw bytes or Resource objects,
 * and loadObjects can swap in a variant's PNG palette chunk.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

public final class PackedResourceStream extends InputStream {
    private static String resourceRoot = null;
    /**
     * Set after the first constructor call loads the index and never cleared, so the index is read
     * once.
     */
    private static boolean indexLoaded = false;
    private static int entryCount;
    /**
     * Used as the byte width of every offset value read from the index.
     */
    private static int variantCount;
    private static int columnCount;
    /**
     * Entry ids; locateEntry's search relies on them ascending, and the entry index also forms
     * part of the data file name.
     */
    private static int[] entryIds;
    private static int[][] entryTable;
    private static int groupCount;
    private static boolean[][] groupMasks;
    /**
     * Start offset of each id's bytes within its data file, indexed directly by id.
     */
    private static int[] groupOffsets;
    private static int[][] groupItems;
    /**
     * One parked data stream, along with the entry, variant and position it was left at; a
     * constructor for the same file at or beyond that position takes it over.
     */
    private static InputStream cachedStream = null;
    private static int cachedEntry = -1;
    private static int cachedPosition = -1;
    private static int cachedVariant = -1;
    private static final byte[] SIGNATURE = {80, 76, 84, 69};
    private InputStream dataStream;
    private int position = 0;
    private int offset;
    private int size;
    private int entryId;
    private int variant;
    private String resourcePath;


    /**
     * Returns the whole resource at path. A first pass counts its length, and a second opening
     * reads it one byte per call. A missing or empty resource returns data unchanged.
     */
    public static byte[] readResource(String path, byte[] data, int maxLength) {
        try {
            InputStream stream;
            if ((stream = openResource(path)) != null) {
                int length = 0;

                while (stream.read() != -1) {
                    ++length;
                }

                if (length > 0) {
                    data = new byte[length];
                    stream.close();
                    InputStream stream1 = openResource(path);

                    int i;
                    for (i = 0; i < length; i += stream1.read(data, i, 1)) {
                        ;
                    }
                    stream1.close();
                }
            }
        } catch (IOException ignored) {
        }

        return data;
    }

    /**
     * Assembles bytes least significant first: 0x34 followed by 0x12 gives 0x1234. At end of
     * stream read returns -1, which the mask turns into 255, so a short index raises no exception.
     */
    private static int readLittleEndian(InputStream stream, int bytes) throws IOException {
        int value = 0;
        int bits = bytes << 3;

        for (int shift = 0; shift < bits; shift += 8) {
            value |= (stream.read() & 255) << shift;
        }

        return value;
    }

    /**
     * Index layout: a format byte, a 2-byte entry count, a byte giving the offset width, and a
     * column count byte. Then, per entry, a 2-byte id, columnCount + 1 offsets and one more offset
     * that is skipped. Last come a 2-byte group count and the groups.
     */
    private static void loadIndex() {
        InputStream stream = openResource(new StringBuffer().append("/").append(AppHost.resourceDir).append("index").toString());

        try {
            int format = readLittleEndian(stream, 1);
            entryCount = readLittleEndian(stream, 2);
            variantCount = readLittleEndian(stream, 1);
            columnCount = readLittleEndian(stream, 1);
            entryIds = new int[entryCount];
            entryTable = new int[entryCount][columnCount + 1];

            int i;
            for (i = 0; i < entryCount; ++i) {
                entryIds[i] = readLittleEndian(stream, 2);

                for (int j = 0; j < columnCount + 1; ++j) {
                    entryTable[i][j] = readLittleEndian(stream, variantCount);
                }

                readLittleEndian(stream, variantCount);
            }

            groupCount = readLittleEndian(stream, 2);
            // Bytes per group mask, rounded up: 10 columns take 2 bytes.
            int bytes = columnCount / 8;
            if (columnCount % 8 > 0) {
                ++bytes;
            }

            groupMasks = new boolean[groupCount][columnCount];
            groupOffsets = new int[groupCount];
            groupItems = new int[groupCount][];

            for (i = 0; i < groupCount; ++i) {
                int mask = readLittleEndian(stream, bytes);
                int count = 0;

                int c;
                for (c = 0; c < columnCount; ++c) {
                    // Bit c of the mask marks column c as present; each present column adds one
                    // item, read below in column order.
                    groupMasks[i][c] = (mask & 1 << c) != 0;
                    if (groupMasks[i][c]) {
                        ++count;
                    }
                }

                groupOffsets[i] = readLittleEndian(stream, variantCount);
                groupItems[i] = new int[count];
                int item = 0;

                for (c = 0; c < columnCount; ++c)
                    if (groupMasks[i][c]) {
                        groupItems[i][item++] = readLittleEndian(stream, variantCount);
                    }
            }
        } catch (IOException ignored) {
        }

        try {
            stream.close();
        } catch (IOException ignored) {
        }

        // Set even when reading failed, so a broken index is not read again.
        indexLoaded = true;
    }

    /**
     * Returns the entry, offset, size and variant (always 0) for id. The entry is the first i
     * above 0 with entryIds[i - 1] < id <= entryIds[i], or 0 when none matches. If id equals that
     * entry's id, the size runs to entryTable[entry][0]; otherwise it runs to the next id's
     * offset, and the last id gets size 0. Example: ids 5 and 12 with id 7 give entry 1 and size
     * groupOffsets[8] - groupOffsets[7].
     */
    private static int[] locateEntry(int id) {
        int groupOffset = groupOffsets[id];
        int entry = 0;

        for (int i = 0; i < entryCount; ++i) {
            if (entryIds[i] >= id && i > 0 && entryIds[i - 1] < id) {
                entry = i;
                break;
            }
        }

        int size = 0;
        if (id == entryIds[entry]) {
            size = entryTable[entry][0] - groupOffset;
        } else {
            ++id;
            if (id < groupCount) {
                size = groupOffsets[id] - groupOffset;
            }
        }

        int[] result = new int[]{entry, groupOffset, size, 0};
        return result;
    }

    public static void closeCachedStream() {
        if (cachedStream != null) {
            try {
                cachedStream.close();
            } catch (IOException ignored) {
            }

            cachedStream = null;
        }

    }

    public static byte[] loadBytes(int id) {
        try {
            PackedResourceStream reader = new PackedResourceStream(id);

            // One read call is made, limited to the entry's size.
            byte[] data = new byte[reader.size];
            reader.read(data);
            // close parks the stream in the cache for the next load.
            reader.close();
            return data;
        } catch (IOException e) {
            return null;
        }
    }

    public static Resource loadObjectById(int id) {
        try {
            PackedResourceStream reader = new PackedResourceStream(id);

            Resource resource = AppHost.loadResource(reader);
            reader.close();
            return resource;
        } catch (Throwable e) {
            return null;
        }
    }

    public static Resource loadVariant(int id, int variant) {
        // A failed load gives null, as loadObjectById does.
        Resource[] resources = loadObjects(id, new int[]{variant});
        return resources == null ? null : resources[0];
    }

    /**
     * Returns one Resource per element of variants. The first -1 gets the data unchanged, because
     * it is handled in its own pass before any palette is replaced; later -1 elements stay null.
     * Each other value is an id whose bytes overwrite the palette chunk before that Resource is
     * built. The buffer is changed in place and not restored between variants.
     */
    private static Resource[] loadObjects(int id, int[] variants) {
        try {
            PackedResourceStream reader = new PackedResourceStream(id);

            byte[] data = new byte[reader.size];
            reader.read(data);
            reader.close();
            Resource[] resources = new Resource[variants.length];

            int i;
            for (i = 0; i < resources.length; ++i) {
                if (variants[i] == -1) {
                    resources[i] = AppHost.createResource(data, 0, data.length);
                    break;
                }
            }

            for (i = 0; i < resources.length; ++i) {
                if (variants[i] != -1) {
                    PackedResourceStream paletteReader = new PackedResourceStream(variants[i]);
                    byte[] palette = new byte[paletteReader.size];
                    paletteReader.read(palette);
                    paletteReader.close();

                    // Find the PLTE chunk tag and overwrite the palette chunk with the variant's data
                    int pos;
                    for (pos = 0; pos < data.length - 4 && (data[pos] != SIGNATURE[0] ||
                            data[pos + 1] != SIGNATURE[1] ||
                            data[pos + 2] != SIGNATURE[2] ||
                            data[pos + 3] != SIGNATURE[3]); ++pos) {
                        ;
                    }

                    // Backs up over the 4-byte chunk length that precedes the chunk type in PNG,
                    // so the variant's bytes are written from the start of the chunk.
                    pos -= 4;
                    System.arraycopy(palette, 0, data, pos, palette.length);
                    resources[i] = AppHost.createResource(data, 0, data.length);
                }
            }

            return resources;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Locates id, then either takes over the cached stream and skips forward from where it was
     * left, or opens the file named df<entry>_<variant> and skips to the offset. Example: with the
     * cache at 100 in the same file and an offset of 250, it skips 150 bytes.
     */
    private PackedResourceStream(int id) throws IOException {
        if (!indexLoaded) {
            loadIndex();
        }

        int[] info = locateEntry(id);
        this.entryId = info[0];
        this.offset = info[1];
        this.size = info[2];
        this.variant = info[3];
        this.resourcePath = new StringBuffer().append("/").append(AppHost.resourceDir).append("df").append(this.entryId).append("_").append(this.variant).toString();
        if (cachedStream != null && this.entryId == cachedEntry && cachedVariant == this.variant && cachedPosition <= this.offset) {
            this.dataStream = cachedStream;
            cachedStream = null;
            AppHost.skip(this.dataStream, this.offset - cachedPosition);
        } else {
            this.dataStream = openResource(this.resourcePath);
            if (this.offset > 0) {
                AppHost.skip(this.dataStream, this.offset);
            }
        }

        this.position = 0;
    }

    /**
     * Keeps the underlying stream open and parks it as the cache at offset + position; a different
     * stream cached earlier is closed. Reading this instance after close reads from the parked
     * stream.
     */
    public final void close() throws IOException {
        if (cachedStream != null && cachedStream != this.dataStream) {
            cachedStream.close();
        }

        cachedStream = this.dataStream;
        cachedEntry = this.entryId;
        cachedPosition = this.offset + this.position;
        cachedVariant = this.variant;
    }

    public final int read() throws IOException {
        if (this.position >= this.size) {
            return -1;
        } else {
            // Position is counted before the read, so it never passes size.
            ++this.position;
            return this.dataStream.read();
        }
    }

    public final int read(byte[] bs) throws IOException {
        return this.read(bs, 0, bs.length);
    }

    public final int read(byte[] bs, int off, int len) throws IOException {
        if (this.position >= this.size) {
            return -1;
        } else {
            // Clamps to what is left: with size 10, position 8 and len 5, at most 2 bytes are
            // read.
            if (this.position + len > this.size) {
                len = this.size - this.position;
            }

            int read;
            if ((read = AppHost.read(this.dataStream, bs, off, len)) != -1) {
                this.position += read;
            }

            return read;
        }
    }

    public final int available() {
        return this.size - this.position;
    }

    /**
     * Position moves by the count the skip reports.
     */
    public final long skip(long n) throws IOException {
        long moved;
        if ((moved = AppHost.skip(this.dataStream, n)) > 0L) {
            this.position = (int) (this.position + moved);
        }

        return moved;
    }

    /**
     * Reopens the file and seeks back to the entry start instead of using mark/reset; the old
     * stream is closed first.
     */
    public final void reset() throws IOException {
        this.dataStream.close();
        this.dataStream = openResource(this.resourcePath);
        AppHost.skip(this.dataStream, this.offset);
        this.position = 0;
    }

    private static InputStream openResource(String name) {
        // name.getClass() is String.class, so a name starting with '/' resolves against the class
        // path root; a missing resource gives null.
        return name.getClass().getResourceAsStream(name);
    }
}
