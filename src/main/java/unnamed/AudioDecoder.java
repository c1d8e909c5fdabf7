/*
 * Loads one image per palette slot, or in raw mode one image plus one palette byte array per slot,
 * and draws frame regions cut from a shared rectangle table. An instance built by create has every
 * field filled, with each transform code mapped through SCAN_ORDER. A frame slot picks a rectangle
 * through frameIndices and a stored transform. getFirst and getSecond each read one 16-bit field
 * of that rectangle, and draw recovers the original code with SCAN_ORDER_ALT before combining it
 * with the caller's transform.
 */
package unnamed;

import java.io.IOException;

public final class AudioDecoder {

  /**
   * Set only in raw mode with more than one slot: a copy of the archive bytes as they stand after
   * slot 0's image is loaded.
   */
  private byte[] rawData;
  /**
   * One palette per slot; null unless raw mode is on and count is above 1.
   */
  private byte[][] palettes;
  private int[] paletteIds;
  private boolean active;
  private Resource[] images;
  private byte[] recolourModes;
  private int currentIndex;
  private int count;
  private int imageId;
  // each entry packs four 16-bit values
  private long[] frameRects;
  private boolean rawMode;
  /**
   * One SCAN_ORDER-mapped code per frame slot; for example transform code 2 is stored as 3.
   */
  private int[] transforms;
  private byte[] frameIndices;
  private static final int[] SCAN_ORDER = {0, 6, 3, 5, 2, 4, 1, 7};
  /**
   * This is the inverse of SCAN_ORDER for all eight codes: SCAN_ORDER maps 2 to 3, and this maps 3
   * back to 2.
   */
  private static final int[] SCAN_ORDER_ALT = {0, 6, 4, 2, 5, 3, 1, 7};

  /**
   * Every entry of transformCodes must be 0..7 to index SCAN_ORDER; paletteIds and recolourModes
   * must have at least one entry and equal length.
   */
  public static AudioDecoder create(int imageId, long[] frameRects, byte[] frameIndices, byte[] transformCodes, int[] paletteIds, byte[] recolourModes, boolean rawMode) throws IOException {
    AudioDecoder sheet = new AudioDecoder();
    sheet.count = paletteIds.length;
    sheet.active = false;
    sheet.images = new Resource[sheet.count];
    sheet.paletteIds = paletteIds;
    sheet.recolourModes = recolourModes;
    sheet.currentIndex = 0;
    // Slot 0 always gets an image, so count must be at least 1.
    sheet.images[0] = ResourceArchive.loadImage(imageId, paletteIds[0], recolourModes[0]);
    sheet.rawMode = rawMode;
    if (sheet.rawMode && sheet.count > 1) {
      sheet.rawData = new byte[ResourceArchive.lastLength];
      // Copies lastLength bytes from the archive's cachedData at lastIndex and lastOffset, read
      // right after the slot 0 load above.
      System.arraycopy(ResourceArchive.cachedData[ResourceArchive.lastIndex], ResourceArchive.lastOffset, sheet.rawData, 0, ResourceArchive.lastLength);
      // Each slot starts as a zero-length array; slots 1 onward are replaced in the loop below.
      sheet.palettes = new byte[sheet.count][0];
      if (ResourceArchive.lastPalette != null) {
        sheet.palettes[0] = new byte[ResourceArchive.lastPalette.length];

        for(int i = 0; i < ResourceArchive.lastPalette.length; ++i) {
          sheet.palettes[0][i] = ResourceArchive.lastPalette[i];
        }
      } else {
        // Without a cached palette, slot 0's palette is cut from the copied raw bytes instead.
        sheet.palettes[0] = ResourceArchive.extractChunk(sheet.rawData, 0, ResourceArchive.lastLength);
      }
    }

    sheet.frameIndices = frameIndices;
    sheet.frameRects = frameRects;
    sheet.imageId = imageId;
    sheet.transforms = new int[transformCodes.length];

    for(int index = 0; index < transformCodes.length; ++index) {
      sheet.transforms[index] = SCAN_ORDER[transformCodes[index]];
    }

    // Slot 0 was handled above. This loop runs only when count is above 1, which in raw mode is
    // also the only case where palettes exists.
    for(int slot = 1; slot < sheet.count; ++slot) {
      int paletteId = sheet.paletteIds[slot];
      byte recolourMode = sheet.recolourModes[slot];
      sheet.paletteIds[slot] = paletteId;
      sheet.recolourModes[slot] = recolourMode;
      if (sheet.rawMode) {
        // A palette id of -1 gives a copy of slot 0's palette, so recolouring the copy leaves slot
        // 0 untouched.
        if (paletteId != -1) {
          sheet.palettes[slot] = ResourceArchive.loadBytes(paletteId);
        } else {
          sheet.palettes[slot] = new byte[sheet.palettes[0].length];
          System.arraycopy(sheet.palettes[0], 0, sheet.palettes[slot], 0, sheet.palettes[0].length);
        }

        if (recolourMode != 0) {
          ResourceArchive.recolor(sheet.palettes[slot], recolourMode);
        }
      } else {
        // Outside raw mode each slot holds its own image and palettes stays null.
        sheet.images[slot] = ResourceArchive.loadImage(sheet.imageId, paletteId, recolourMode);
      }
    }

    return sheet;
  }

  public final int getFirst(int slot) {
    // Here slot indexes frameIndices and transforms, not palette slots. The & 255 reads the byte
    // as unsigned, so a stored -1 selects rectangle 255.
    long packed = this.frameRects[this.frameIndices[slot] & 255];
    // Bit value 4 in the stored transform swaps the fields: when it is set this returns the low
    // field (srcX in draw), otherwise the second field (srcY).
    if ((this.transforms[slot] & 4) != 0) {
      return (int)(packed & 65535L);
    } else {
      return (int)(packed >>> 16 & 65535L);
    }
  }

  public final int getSecond(int slot) {
    long packed = this.frameRects[this.frameIndices[slot] & 255];
    if ((this.transforms[slot] & 4) != 0) {
      return (int)(packed >>> 16 & 65535L);
    } else {
      return (int)(packed & 65535L);
    }
  }

  public final int selectByMode(int slot, int mode) {
    // An odd mode picks getSecond and an even mode picks getFirst; for example mode 3 gives
    // getSecond.
    return (mode & 1) != 0 ? this.getSecond(slot) : this.getFirst(slot);
  }

  public final int selectByModeAlt(int slot, int mode) {
    // This picks the opposite way: mode 3 gives getFirst.
    return (mode & 1) != 0 ? this.getFirst(slot) : this.getSecond(slot);
  }

  /**
   * The transform is mapped through SCAN_ORDER_ALT, looked up in LookupTable with eight entries
   * per draw transform, then mapped through SCAN_ORDER before drawing; for example transform 2
   * reads entries 16 to 23.
   */
  public final void draw(int slot, int transform, int baseX, int baseY) {
    int transformed = SCAN_ORDER_ALT[this.transforms[slot]];
    int rotation = LookupTable.transformProducts[(transform << 3) + transformed];
    long packed;
    // The low 16 bits give srcX, the next 16 srcY, then width, then height; only images[0] is
    // drawn.
    int srcX = (int)(packed = this.frameRects[this.frameIndices[slot] & 255]) & '\uffff';
    int srcY = (int)(packed >>> 16 & 65535L);
    int width = (int)(packed >>> 32 & 65535L);
    int height = (int)(packed >>> 48 & 65535L);
    Canvas2 target = GameScreen.currentCanvas;
    target.drawRegion(this.images[0], srcX, srcY, width, height, SCAN_ORDER[rotation], baseX, baseY, 20);
  }

}  // end class AudioDecoder
