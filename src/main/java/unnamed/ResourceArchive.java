/*
 * Resolves packed resource ids to byte streams and decoded assets, either opening a standalone
 * file per id or slicing an entry out of a whole archive cached in memory per type. The top 8 bits
 * of an id select the type, whose storage mode picks the path, and the low 24 bits select the file
 * or archive entry. getStream does the lookup and leaves the entry size in shared static state,
 * which loadBytes reads straight after. decodeSheet reads a frame table from such a stream.
 * loadImage builds an image from the cached archive bytes, temporarily swapping in a replacement
 * or recoloured palette and recomputing its chunk CRC.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;

public final class ResourceArchive {
    /**
     * Archive file name per type, read whole by loadEntry when that type's storage mode is 1.
     */
    static String[] fileNames;

    /**
     * Storage mode per type: 0 opens filePaths directly, 1 reads from the cached archive, and
     * getStream returns null for any other value.
     */
    static int[] storageModes;

    /**
     * Whole archive bytes per type, filled lazily and kept until clearCache; loadImage patches
     * them briefly but writes the original palette bytes back before returning.
     */
    static byte[][] cachedData;

    static String[] filePaths;

    /**
     * Size of the entry last located by the mode-1 branch of getStream; loadBytes sizes its buffer
     * from it.
     */
    private static int lastSize;

    /**
     * Where loadImage's entry began in cachedData[lastIndex], with lastLength as its size and
     * lastPalette as the palette it applied, or null if it applied none.
     */
    public static int lastOffset;

    public static int lastLength;

    public static int lastIndex;

    public static byte[] lastPalette;

    /**
     * Drops every cached archive, so the next access reloads it from its file.
     */
    public static void clearCache() {
        for (int i = 0; i < cachedData.length; i++)
            cachedData[i] = null;

        GameScreen.collectGarbage();
    }

    /**
     * The archive file starts with a big-endian int giving the byte count that follows; a type
     * already cached is not read again.
     */
    private static void loadEntry(int index) throws java.io.IOException {
        if (cachedData[index] == null) {
            DataInputStream dis;
            int dataSize = (dis = openResource(fileNames[index])).readInt();
            cachedData[index] = new byte[dataSize];
            dis.readFully(cachedData[index]);
            dis.close();
        }
    }

    /**
     * Example: id 0x02000005 splits into type 2 and index 5.
     */
    public static DataInputStream getStream(int id) throws java.io.IOException {
        int index = id & 16777215;
        int type = id >>> 24;
        int mode = storageModes[type];
        DataInputStream dis = null;
        if (mode == 0)
            dis = openResource(filePaths[index]);
        else if (mode == 1) {
            loadEntry(type);
            dis = new DataInputStream(new ByteArrayInputStream(cachedData[type]));
            int dataSize = dis.readInt();
            int totalFiles = dis.readInt();
            // Table entries are 8 bytes each, a size then an offset, starting right after the two
            // header ints.
            dis.skipBytes(index << 3);
            lastSize = dis.readInt();
            int offset = dis.readInt();
            // A byte-array stream's mark is 0 unless set, so reset returns to the start of the
            // archive.
            dis.reset();
            // Entry data begins 8 + dataSize bytes in and offsets count from there: with dataSize
            // 16 and offset 100 the stream lands on byte 124.
            int skip = 4 + dataSize + 4 + offset;
            dis.skipBytes(skip);
        }
        return dis;
    }

    /**
     * A leading slash is added when missing, so an empty path becomes "/".
     */
    private static DataInputStream openResource(String path) {
        StringBuffer sb;
        (sb = new StringBuffer(path.length() + 1)).append(path);
        if (path.indexOf('/') != 0)
            sb.insert(0, '/');
        InputStream is = GameScreen.openResource(sb.toString());
        return new DataInputStream(is);
    }

    public static AudioDecoder loadSheet(int id) throws java.io.IOException {
        return loadSheetVariant(id, -1, (byte) 0, false, false);
    }

    public static AudioDecoder loadSheetRaw(int id, boolean rawMode) throws java.io.IOException {
        return loadSheetVariant(id, -1, (byte) 0, rawMode, false);
    }

    public static AudioDecoder loadSheetRecolored(int id, byte recolour) throws java.io.IOException {
        return loadSheetVariant(id, -1, recolour, false, false);
    }

    public static AudioDecoder loadSheetVariant(int id, int paletteId, byte recolour, boolean rawMode, boolean merge)
            throws java.io.IOException {
        return decodeSheet(id, new int[] { paletteId }, new byte[] { recolour }, rawMode, merge);
    }

    /**
     * The stream holds a tagged image id, a count-prefixed list of 8-byte frame rectangles and a
     * count-prefixed list of byte pairs; the wrapper methods pass their single palette id and
     * recolour mode as one-element arrays.
     */
    public static AudioDecoder decodeSheet(int id, int[] paletteIds, byte[] recolourModes, boolean rawMode, boolean merge)
            throws java.io.IOException {
        DataInputStream dis = getStream(id);
        int imageId = -1;
        // Width tag for the image id field; an unknown tag leaves the id at -1 and reads nothing
        // more.
        switch (dis.readUnsignedByte()) {
            case 1:
                int v;
                // The low 6 bits become the index and the top 2 bits move to bits 24-25 as the
                // type: byte 0x45 gives index 5, type 1.
                imageId = (v = dis.readUnsignedByte()) & 63 | (v & 192) << 18;
                break;
            case 2:
                int w;
                // The low 12 bits are the index and the top 4 bits move to bits 24-27: 0x2003
                // gives index 3, type 2.
                imageId = (w = dis.readUnsignedShort()) & 4095 | (w & 61440) << 12;
                break;
            case 4:
                imageId = dis.readInt();
                break;
        }
        int count;
        // At most 255 frame rectangles and 255 (frame index, transform) pairs, since both counts
        // are single unsigned bytes.
        long[] frameRects = new long[count = dis.readUnsignedByte()];
        for (int i = 0; i < count; i++)
            frameRects[i] = dis.readLong();

        byte[] frameIndices = new byte[count = dis.readUnsignedByte()];
        byte[] transformCodes = new byte[count];
        for (int i = 0; i < count; i++) {
            frameIndices[i] = (byte) dis.readUnsignedByte();
            transformCodes[i] = (byte) dis.readUnsignedByte();
        }

        dis.close();
        return AudioDecoder.create(imageId, frameRects, frameIndices, transformCodes, paletteIds, recolourModes, rawMode);
    }

    /**
     * A paletteId of -1 and a recolourMode of 0 mean the palette is left as stored.
     */
    public static Resource loadImage(int id, int paletteId, byte recolourMode)
            throws java.io.IOException {
        int type;
        // Mode-0 types ignore the palette options and are opened by path, always with a slash
        // prefixed.
        if ((storageModes[type = id >>> 24]) == 0) {
            return AppHost.openResource(
                    new StringBuffer().append("/").append(filePaths[id & 16777215]).toString());
        }
        loadEntry(type);
        DataInputStream dis = new DataInputStream(new ByteArrayInputStream(cachedData[type]));
        int dataSize = dis.readInt();
        int totalFiles = dis.readInt();
        int localIndex = id & 16777215;
        dis.skipBytes(localIndex << 3);
        int readLength = dis.readInt();
        int offset = dis.readInt();
        int dataOffset = 4 + dataSize + 4 + offset;
        dis.close();
        // The original palette bytes are saved whenever the palette will change, so the shared
        // cache can be restored once the image is built.
        byte[] originalChunk = null;
        byte[] modifiedPalette = null;
        if ((paletteId != -1) || (recolourMode != 0))
            originalChunk = extractChunk(cachedData[type], dataOffset, readLength);
        if (paletteId != -1)
            modifiedPalette = loadBytes(paletteId);
        // With no replacement palette loaded, a copy of the original is recoloured, keeping
        // originalChunk intact for the restore.
        if (recolourMode != 0) {
            if (modifiedPalette == null) {
                modifiedPalette = new byte[originalChunk.length];
                System.arraycopy(originalChunk, 0, modifiedPalette, 0, originalChunk.length);
            }
            recolor(modifiedPalette, recolourMode);
        }
        if (modifiedPalette != null)
            patchChunk(cachedData[type], dataOffset, readLength, modifiedPalette);
        // The image is built while the patched palette sits in the cache; restoring right after
        // keeps later loads of the same entry unaffected.
        Resource image = AppHost.createResource(cachedData[type], dataOffset, readLength);
        if (originalChunk != null)
            patchChunk(cachedData[type], dataOffset, readLength, originalChunk);
        lastOffset = dataOffset;
        lastLength = readLength;
        lastIndex = type;
        lastPalette = modifiedPalette;
        return image;
    }

    // Overwrites the palette data in place and recomputes the PLTE chunk's CRC.
    private static void patchChunk(byte[] data, int offset, int length, byte[] patchData) {
        // The overwritten span runs from the first byte of PLTE data to where findChunk stops, cut
        // to the patch length when that is shorter.
        int paletteStart = findPalette(data, offset, length);
        int iend = findChunk(data, paletteStart);
        int chunkSize = iend - paletteStart;
        if (patchData.length < chunkSize)
            chunkSize = patchData.length;
        for (int i = 0; i < chunkSize; i++)
            data[i + paletteStart] = patchData[i];

        // The big-endian chunk length sits 8 bytes before the data, ahead of the 4-byte type.
        int paletteLength = (data[paletteStart - 8] & 255) << 24 | (data[paletteStart - 7] & 255) << 16 |
                (data[paletteStart - 6] & 255) << 8 | data[paletteStart - 5] & 255;
        // CRC-32 table with the reflected polynomial 0xEDB88320, rebuilt on every call.
        long[] crcTable = new long[256];
        for (int i = 0; i < 256; i++) {
            long c = i;
            for (int k = 0; k < 8; k++)
                c = (c & 1) != 0 ? 0xedb88320L ^ c >> 1 : c >> 1;
            crcTable[i] = c;
        }
        long crcValue;
        long c = 4294967295L;
        // PNG chunk CRCs cover the type and the data, hence the start 4 bytes back and length + 4
        // bytes.
        for (int i = 0; i < paletteLength + 4; i++)
            c = crcTable[(int) (c ^ data[paletteStart - 4 + i] & 255L) & 255] ^ c >> 8;
        crcValue = c ^ 4294967295L;
        // The CRC is stored big-endian immediately after the palette data.
        data[paletteStart + paletteLength] = ((byte) (crcValue >> 24 & 255L));
        data[paletteStart + paletteLength + 1] = ((byte) (crcValue >> 16 & 255L));
        data[paletteStart + paletteLength + 2] = ((byte) (crcValue >> 8 & 255L));
        data[paletteStart + paletteLength + 3] = ((byte) (crcValue & 255L));
    }

    /**
     * Copies the same span that patchChunk overwrites, from the first byte of PLTE data up to the
     * index findChunk returns, two bytes before the next chunk's type.
     */
    public static byte[] extractChunk(byte[] data, int offset, int length) {
        int paletteStart = findPalette(data, offset, length);
        int iend = findChunk(data, paletteStart);
        byte[] result = new byte[iend - paletteStart];
        for (int k = 0; k < result.length; k++)
            result[k] = data[paletteStart + k];

        return result;
    }

    /**
     * Mode 1 halves each channel (200 becomes 100), mode 2 scales by 1.6 and caps at 255 (100
     * becomes 160, 200 becomes 255), and mode 3 sets green to 70% and red to 40% of the old red,
     * leaving blue; other modes write the bytes back unchanged.
     */
    public static void recolor(byte[] palette, byte mode) {
        // The loop needs more than three bytes left, so a triple ending exactly at the array's end
        // is not touched: with length 6 only bytes 0-2 change.
        for (int i = 0; i < palette.length - 3; i += 3) {
            int r = palette[i] & 255;
            int g = palette[i + 1] & 255;
            int b = palette[i + 2] & 255;
            switch (mode) {
                case 1:
                    r = r * 5 / 10;
                    g = g * 5 / 10;
                    b = b * 5 / 10;
                    break;
                case 2:
                    r = Math.min(255, (r << 4) / 10);
                    g = Math.min(255, (g << 4) / 10);
                    b = Math.min(255, (b << 4) / 10);
                    break;
                case 3:
                    // Green is computed from red before red is rescaled; swapping the lines would
                    // base green on the new red.
                    g = r * 7 / 10;
                    r = (r << 2) / 10;
                    break;
            }
            palette[i] = ((byte) r);
            palette[(i + 1)] = ((byte) g);
            palette[(i + 2)] = ((byte) b);
        }
    }

    /**
     * Reads one entry's bytes whole; exceptions are swallowed, so a getStream failure yields null.
     */
    public static byte[] loadBytes(int id) {
        byte[] result = null;
        try {
            DataInputStream dis = getStream(id);
            result = new byte[lastSize];
            dis.readFully(result);
            dis.close();
        } catch (Exception e) {
        }
        return result;
    }

    // Scans forward until a "tRNS" or "IDAT" chunk type is found two bytes ahead.
    private static int findChunk(byte[] data, int start) {
        int i = start;
        while ((data[(i + 2)] != 116) || (data[(i + 3)] != 82) || (data[(i + 4)] != 78) ||
                (data[(i + 5)] != 83)) {
            if ((data[(i + 2)] == 73) && (data[(i + 3)] == 68) && (data[(i + 4)] == 65) &&
                    (data[(i + 5)] == 84))
                break;
            i++;
        }
        return i;
    }

    // Returns the position right after the "PLTE" chunk type, or 0 if there is none.
    private static int findPalette(byte[] data, int offset, int length) {
        // Only this entry's bytes are scanned, so a PLTE in a neighbouring entry of the same
        // archive is not matched.
        for (int i = offset; i < offset + length - 4; i++)
            if ((data[i] == 80) && (data[(i + 1)] == 76) && (data[(i + 2)] == 84) &&
                    (data[(i + 3)] == 69)) {
                return i + 4;
            }
        return 0;
    }
}
