/*
 * Holds an animation loaded from a resource stream as a flat list of placed elements grouped into
 * timed frames, and answers bounds and drawing queries for it. load fills elements, offsets and
 * indexMap. computeFrameBounds and drawFrames walk one frame's element range through
 * transformOffset, and the width, height and left getters build on those bounds. The playback
 * position is an int cursor built by pack and moved by advanceCursor, which wraps, stops or turns
 * around according to the mode in the low bits of flags. The static scratch arrays are shared by
 * every instance, so each getter reads its result right after the call that filled it.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class FrameSet {

    /**
     * Shared by all instances: slots 0 and 1 take transformOffset output, and slots 2 to 5 take
     * one frame's bounds inside computeUnionBounds.
     */
    private static final int[] scratchBounds = new int[6];
    /**
     * Holds the last left, top, right and bottom values computed for the public getters.
     */
    private static final int[] bounds = new int[4];

    /**
     * Three shorts per element, holding the kind and then the x and y offsets, so element n starts
     * at index 3n.
     */
    private short[] elements;

    /**
     * Cumulative end time of each frame; frame n spans from offsets[n-1] (or 0 for frame 0) up to
     * offsets[n].
     */
    private short[] offsets;
    /**
     * Per frame, the index of its last element, read as unsigned; built only when the frame and
     * element counts differ.
     */
    private byte[]  indexMap;

    /**
     * Sum of all frame durations, the length of one pass through the animation.
     */
    private int totalCount;

    private static final int FLAG_TYPE_MASK = 3;

    // playback modes kept in the low bits of flags
    private static final int NONE = 0;
    private static final int UNLIMITED = 1;
    private static final int CURSOR_LIMIT = 2;

    // cursor directions
    private static final int FCURSOR_AFTER = 0;
    private static final int FCURSOR_BEFORE = 1;
    private static final int FCURSOR_END = 2;

    /**
     * The low two bits hold the playback mode, and the bits from 8 up hold the header byte read by
     * load.
     */
    private int flags;

    /**
     * Sizes the arrays from the counts in the resource header. With equal counts no index map is
     * made, and frame n then maps to element n alone.
     */
    private FrameSet(final int numFrames, final int numElems,
                     final int mode, final int header) {
        elements = new short[numElems * 3];
        if (numFrames != numElems) {
            indexMap = new byte[numFrames];
        }
        offsets = new short[numFrames];

        flags = (mode | (header << 8));
    }

    public final void setMode(final int mode) {
        // Only the two mode bits change; the header bits above them are kept.
        flags = flags & ~FLAG_TYPE_MASK | mode;
    }

    private int elementKind(final int i) {
        return elements[i];
    }

    private boolean hasIndexMap() {
        return (indexMap != null);
    }

    public final int getFrameCount() {
        return offsets.length;
    }

    public final int getTotalCount() {
        return totalCount;
    }

    /**
     * First element of a frame: one past the previous frame's last element, or the frame number
     * itself when there is no map.
     */
    private int startIndex(final int frameIndex) {
        int index = frameIndex;
        if (hasIndexMap()) {
            if (frameIndex != 0) {
                index = (indexMap[frameIndex - 1] & 0xff) + 1;
            }
        }
        return index;
    }

    /**
     * Last element of the frame, inclusive; without a map it is the frame number, the same as
     * startIndex.
     */
    private int endIndex(final int frameIndex) {
        int index = frameIndex;
        if (hasIndexMap()) {
            index = (indexMap[frameIndex] & 0xff);
        }
        return index;
    }

    /**
     * Bounding box of the whole animation as the union of every frame's box, each computed with
     * transform 0. Frame 0 seeds the extremes and is counted again in the loop, which leaves the
     * result unchanged. The result goes into array from index 0.
     */
    private void computeUnionBounds(final AudioDecoder images, final int transform,
                                    final int[] array, final int offset) {
        final int count = offsets.length;
        computeFrameBounds(0, images, 0, scratchBounds, 2);
        int left = scratchBounds[2];
        int top = scratchBounds[3];
        int right = scratchBounds[4];
        int bottom = scratchBounds[5];

        for (int frame = 0; frame < count; frame++) {
            computeFrameBounds(frame, images, 0, scratchBounds, 2);
            left = Math.min(left, scratchBounds[2]);
            top = Math.min(top, scratchBounds[3]);
            right = Math.max(right, scratchBounds[4]);
            bottom = Math.max(bottom, scratchBounds[5]);
        }

        array[0] = left;
        array[1] = top;
        array[2] = right;
        array[3] = bottom;
    }

    /**
     * Width is right minus left of the union box, so left -10 and right 30 give 40. Height below
     * works the same way with bottom and top.
     */
    public final int getWidth(final AudioDecoder images) {
        computeUnionBounds(images, 0, bounds, 0);
        return bounds[2] - bounds[0];
    }

    public final int getHeight(final AudioDecoder images) {
        computeUnionBounds(images, 0, bounds, 0);
        return bounds[3] - bounds[1];
    }

    /**
     * Width and left edge of the final frame alone, not of the union.
     */
    public final int getLastFrameWidth(final AudioDecoder images) {
        computeFrameBounds(offsets.length - 1, images, 0, bounds, 0);
        return bounds[2] - bounds[0];
    }

    public final int getLastFrameLeft(final AudioDecoder images) {
        computeFrameBounds(offsets.length - 1, images, 0, bounds, 0);
        return bounds[0];
    }

    public final int getLeft(final AudioDecoder images) {
        computeUnionBounds(images, 0, bounds, 0);
        return bounds[0];
    }

    public final int getTop(final AudioDecoder images) {
        computeUnionBounds(images, 0, bounds, 0);
        return bounds[1];
    }

    /**
     * Box of one frame: each element sits at its negated transformed offset and reaches right and
     * down by the two extents images returns for its kind and transform. left and top start at the
     * first element's position with zero size, so a single element yields exactly its own box.
     */
    public final void computeFrameBounds(final int frameIndex, final AudioDecoder images,
                                         final int transform, final int[] array, final int offset) {
        int i;
        int left, top, right, bottom;

        final int begin = startIndex(frameIndex);
        i = begin * 3;
        final int end = endIndex(frameIndex) * 3;

        transformOffset(i, images, transform, scratchBounds, 0);
        left = 0 - scratchBounds[0];
        top = 0 - scratchBounds[1];
        right = left;
        bottom = top;

        // end is the start index of the last element, so the test must be inclusive.
        while (i <= end) {
            final int elementId = elementKind(i);
            transformOffset(i, images, transform, scratchBounds, 0);
            final int x = 0 - scratchBounds[0];
            final int y = 0 - scratchBounds[1];
            final int elementRight = x + images.selectByMode(elementId, transform);
            final int elementBottom = y + images.selectByModeAlt(elementId, transform);

            left = Math.min(left, x);
            top = Math.min(top, y);
            right = Math.max(right, elementRight);
            bottom = Math.max(bottom, elementBottom);

            i += 3;
        }

        array[offset + 0] = left;
        array[offset + 1] = top;
        array[offset + 2] = right;
        array[offset + 3] = bottom;
    }

    /**
     * Turns an element's stored offset into its offset under the given transform. Transform 0 and
     * any value above 7 keep it. 5 swaps x and y. 4 and 6 mirror x or y against the getFirst or
     * getSecond value for the kind, and 2 mirrors both. 1, 3 and 7 swap and mirror together.
     */
    private void transformOffset(final int i, final AudioDecoder images,
                        final int transform, final int[] array, final int offset) {
        final int baseX = elements[i + 1];
        final int baseY = elements[i + 2];
        int x = baseX;
        int y = baseY;

        switch (transform) {
            case 1:
                x = baseY;
                y = images.getFirst(elementKind(i)) - baseX;
                break;

            case 2:
                x = images.getFirst(elementKind(i)) - baseX;
                y = images.getSecond(elementKind(i)) - baseY;
                break;

            case 3:
                x = images.getSecond(elementKind(i)) - baseY;
                y = baseX;
                break;

            case 4:
                x = images.getFirst(elementKind(i)) - baseX;
                y = baseY;
                break;

            case 5:
                x = baseY;
                y = baseX;
                break;

            case 6:
                x = baseX;
                y = images.getSecond(elementKind(i)) - baseY;
                break;

            case 7:
                x = images.getSecond(elementKind(i)) - baseY;
                y = images.getFirst(elementKind(i)) - baseX;
                break;

            default:
                break;
        }

        array[offset] = x;
        array[offset + 1] = y;
    }

    /**
     * Cursor layout: bits 0-1 hold the cursor type, bits 2-15 the frame index and bits 16-31 the
     * time offset.
     */
    private static final int CURSOR_TYPE_BITS = 2;
    private static final int CURSOR_TYPE_MASK = (1 << CURSOR_TYPE_BITS) - 1;
    private static final int CURSOR_INDEX_BITS = 14;
    private static final int CURSOR_INDEX_SHIFT  = CURSOR_TYPE_BITS;
    private static final int CURSOR_INDEX_MASK = (((1 << CURSOR_INDEX_BITS) - 1) << CURSOR_INDEX_SHIFT);
    private static final int CURSOR_OFFSET_SHIFT = CURSOR_INDEX_BITS + CURSOR_INDEX_SHIFT;

    /**
     * No masking is done, so the frame index must fit in 14 bits and the type in 2, and the offset
     * takes the top 16. For example, pack(0, 0, FCURSOR_BEFORE) is 1, and pack(250, 3,
     * FCURSOR_END) is 16384000 + 12 + 2 = 16384014.
     */
    public static int pack(final int timeOffset, final int frameIndex,
                           final int cursorType) {
        return (timeOffset << CURSOR_OFFSET_SHIFT)
                | (frameIndex << CURSOR_INDEX_SHIFT)
                | cursorType;
    }

    /**
     * Cursor at the start time of the given frame, playing forward; frame 0 starts at time 0.
     */
    public final int makeCursorBefore(final int index) {
        short offs;

        offs = (index == 0) ? 0 : offsets[index - 1];

        return pack(offs, index, FCURSOR_BEFORE);
    }

    /**
     * Cursor at the very end of the last frame, playing backward.
     */
    public final int makeEndCursor() {
        return pack(totalCount, offsets.length - 1, FCURSOR_END);
    }

    public static int unpackIndex(final int cursor) {
        return (cursor & CURSOR_INDEX_MASK) >>> CURSOR_INDEX_SHIFT;
    }

    public static int unpackFlags(final int cursor) {
        return cursor & CURSOR_TYPE_MASK;
    }

    /**
     * Moves a cursor by incr time units and finds its frame again. BEFORE cursors move forward and
     * END cursors backward. AFTER cursors keep both their offset and their index, so once a cursor
     * has stopped it stays put.
     */
    public final int advanceCursor(final int curs, final int incr) {
        int type = curs & CURSOR_TYPE_MASK;
        int index = (curs & CURSOR_INDEX_MASK) >>> CURSOR_INDEX_SHIFT;
        int offs = curs >>> CURSOR_OFFSET_SHIFT;

        switch (type) {
            case FCURSOR_BEFORE: offs += incr; break;
            case FCURSOR_END: offs -= incr; break;
        }

        // NONE stops the cursor as type AFTER when it leaves the range. UNLIMITED wraps the offset
        // and restarts the frame search from the matching end. CURSOR_LIMIT reverses the direction
        // at either end.
        switch (flags & FLAG_TYPE_MASK) {
            case NONE:
                    if (offs >= totalCount || offs <= 0) {
                        type = FCURSOR_AFTER;
                    }
                    break;

            case UNLIMITED:
                    if (offs >= totalCount) {
                        offs -= totalCount;
                        index = 0;
                    } else if (offs < 0) {
                        offs += totalCount;
                        // An index of offsets.length lets the backward search below start past the
                        // last frame.
                        index = offsets.length;
                    }
                    break;

            case CURSOR_LIMIT:
                    if (offs < 0) {
                        type = FCURSOR_BEFORE;
                    }
                    else if (offs >= totalCount) {
                        type = FCURSOR_END;
                    }
                    break;
        }

        // move the frame index until it matches the new offset
        switch (type) {
            // With offsets {100, 250, 300}, offset 110 searched from frame 0 passes 100 and stops
            // at frame 1. The search never goes beyond the last frame.
            case FCURSOR_BEFORE: {
                int last = offsets.length - 1;
                while ((index < last) && (offs >= offsets[index])) {
                    index++;
                }
                break;
            }

            // From index 3 with the same offsets, offset 280 is below 300, so the index steps to
            // 2. It stops there because 280 is not below 250.
            case FCURSOR_END: {
                while ((index > 0) && (offs < offsets[index - 1])) {
                    index--;
                }
            }
        }

        return pack(offs, index, type);
    }

    /**
     * Draws every element of the cursor's frame at (x, y) minus its transformed offset, which
     * matches the box that computeFrameBounds reports. Only the frame index in the cursor is used.
     */
    public final void drawFrames(final int cursor, final AudioDecoder images,
                                final int x, final int y, final int transform) {
        int i, end;
        int ox, oy;

        final int frameIndex = unpackIndex(cursor);
        i = startIndex(frameIndex) * 3;
        end = endIndex(frameIndex) * 3;

        while (i <= end) {
            transformOffset(i, images, transform, scratchBounds, 0);
            ox = scratchBounds[0];
            oy = scratchBounds[1];
            images.draw(elementKind(i), transform, x - ox, y - oy);
            i += 3;
        }
    }

    /**
     * Reads a byte header, a byte frame count and a byte element count. Then, for each frame, it
     * reads a short duration and a byte element count, and for each element a byte kind and two
     * short offsets. mode becomes the initial playback mode.
     */
    public static FrameSet load(final int resourceId, final int mode) throws IOException {
        final DataInputStream stream = ResourceArchive.getStream(resourceId);
        final int header = stream.readUnsignedByte();
        final int numFrames = stream.readUnsignedByte();
        final int numElems = stream.readUnsignedByte();
        final FrameSet frameSet = new FrameSet(numFrames, numElems, mode, header);
        int element = 0;
        for (int frame = 0; frame < numFrames; frame++) {
            final short duration = stream.readShort();
            final int count = stream.readUnsignedByte();
            for (int n = 0; n < count; n++) {
                final int kind = stream.readUnsignedByte();
                final short x = stream.readShort();
                final short y = stream.readShort();
                int pos = element * 3;
                frameSet.elements[pos++] = (short) kind;
                frameSet.elements[pos++] = x;
                frameSet.elements[pos] = y;
                element++;
            }
            // This holds the frame's last element index; a frame with no elements holds the one
            // before, so it draws nothing.
            if (frameSet.indexMap != null) {
                frameSet.indexMap[frame] = (byte) (element - 1);
            }
            // frame offsets are cumulative durations
            frameSet.offsets[frame] = (short) (frame == 0 ? duration : frameSet.offsets[frame - 1] + duration);
            // Durations 100, 150 and 50 give offsets 100, 250 and 300 and a totalCount of 300.
            frameSet.totalCount += duration;
        }
        stream.close();
        return frameSet;
    }
}
