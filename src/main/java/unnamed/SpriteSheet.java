package unnamed;

import java.io.IOException;

public final class SpriteSheet {

  private byte[] rawData;
  private byte[][] idx;
  private int[] resourceIds;
  private boolean active;
  private Resource[] images;
  private byte[] variants;
  private int currentIndex;
  private int count;
  private int resFlag;
  // each entry packs four 16-bit values
  private long[] frameRects;
  private boolean rawMode;
  private int[] transforms;
  private byte[] frameIndices;
  private static final int[] SCAN_ORDER = {0, 6, 3, 5, 2, 4, 1, 7};
  private static final int[] SCAN_ORDER_ALT = {0, 6, 4, 2, 5, 3, 1, 7};

  /**
   * Every entry of transformCodes must be 0..7 to index SCAN_ORDER; resourceIds and ceil must have
   * at least one entry and equal length.
   */
  public static SpriteSheet create(int resFlag, long[] table, byte[] frameIndices, byte[] transformCodes, int[] resourceIds, byte[] ceil, boolean useHistory) throws IOException {
    SpriteSheet decoder = new SpriteSheet();
    SpriteSheet self = decoder;
    decoder.count = resourceIds.length;
    self.active = false;
    self.images = new Resource[decoder.count];
    self.resourceIds = resourceIds;
    self.variants = ceil;
    self.currentIndex = 0;
    self = decoder;
    decoder.images[0] = ResourceArchive.loadImage(resFlag, resourceIds[0], ceil[0]);
    self.rawMode = useHistory;
    // Raw mode copies the archive's last loaded data right after loadImage, so no other archive
    // load may come between them.
    if (decoder.rawMode && decoder.count > 1) {
      self = decoder;
      decoder.rawData = new byte[ResourceArchive.lastLength];
      System.arraycopy(ResourceArchive.cachedData[ResourceArchive.lastIndex], ResourceArchive.lastOffset, self.rawData, 0, ResourceArchive.lastLength);
      self = decoder;
      decoder.idx = new byte[decoder.count][0];
      if (ResourceArchive.lastBuffer != null) {
        self = decoder;
        decoder.idx[0] = new byte[ResourceArchive.lastBuffer.length];

        for(int i = 0; i < ResourceArchive.lastBuffer.length; ++i) {
          self.idx[0][i] = ResourceArchive.lastBuffer[i];
        }
      } else {
        self = decoder;
        decoder.idx[0] = ResourceArchive.extractChunk(self.rawData, 0, ResourceArchive.lastLength);
      }
    }

    decoder.frameIndices = frameIndices;
    self = decoder;
    decoder.frameRects = table;
    self = decoder;
    self.resFlag = resFlag;
    self = decoder;
    decoder.transforms = new int[transformCodes.length];

    for(int index = 0; index < transformCodes.length; ++index) {
      decoder.transforms[index] = SCAN_ORDER[transformCodes[index]];
    }

    for(int index = 1; index < decoder.count; ++index) {
      int resourceId = decoder.resourceIds[index];
      byte variant = decoder.variants[index];
      self = decoder;
      int slot = index;
      decoder.resourceIds[index] = resourceId;
      self.variants[slot] = variant;
      if (self.rawMode) {
        if (resourceId != -1) {
          self.idx[slot] = ResourceArchive.loadBytes(resourceId);
        } else {
          // Id -1 reuses a copy of the first slot's bytes, so recoloring a slot never changes slot
          // 0.
          self.idx[slot] = new byte[self.idx[0].length];
          System.arraycopy(self.idx[0], 0, self.idx[slot], 0, self.idx[0].length);
        }

        if (variant != 0) {
          ResourceArchive.recolor(self.idx[slot], variant);
        }
      } else {
        // Outside raw mode each slot holds its own image and idx stays null.
        self.images[slot] = ResourceArchive.loadImage(self.resFlag, resourceId, variant);
      }
    }

    return decoder;
  }

  public final int getFirst(int slot) {
    // The frame index byte is masked to 0..255 so values above 127 do not turn negative and index
    // the table wrongly.
    long packed = this.frameRects[this.frameIndices[slot] & 255];
    // Bit 4 of the mapped transform swaps the two low 16-bit fields, so getFirst and getSecond
    // trade values for those slots.
    if ((this.transforms[slot] & 4) != 0) {
      return (int)(packed & 65535L);
    } else {
      int index;
      return index = (int)(packed >>> 16 & 65535L);
    }
  }

  public final int getSecond(int slot) {
    long packed = this.frameRects[this.frameIndices[slot] & 255];
    if ((this.transforms[slot] & 4) != 0) {
      return (int)(packed >>> 16 & 65535L);
    } else {
      int index;
      return index = (int)(packed & 65535L);
    }
  }

  /**
   * Odd modes take the second value, even modes the first; selectByModeAlt is the reverse.
   */
  public final int selectByMode(int slot, int mode) {
    return (mode & 1) != 0 ? this.getSecond(slot) : this.getFirst(slot);
  }

  public final int selectByModeAlt(int slot, int mode) {
    return (mode & 1) != 0 ? this.getFirst(slot) : this.getSecond(slot);
  }

  /**
   * The transform is mapped through SCAN_ORDER_ALT, looked up in LookupTable with eight entries
   * per grid offset, then mapped through SCAN_ORDER before drawing; for example gridOffset 2 reads
   * entries 16 to 23.
   */
  public final void draw(int slot, int gridOffset, int baseX, int baseY) {
    int transformed = SCAN_ORDER_ALT[this.transforms[slot]];
    int x = LookupTable.cubeRotations[(gridOffset << 3) + transformed];
    long packed;
    // The low 16 bits give the y argument, the next 16 srcY, then width, then height; only
    // images[0] is drawn.
    int y = (int)(packed = this.frameRects[this.frameIndices[slot] & 255]) & '\uffff';
    int srcY = (int)(packed >>> 16 & 65535L);
    int width = (int)(packed >>> 32 & 65535L);
    int height = (int)(packed >>> 48 & 65535L);
    GraphicsWrapper target = GameScreen.currentCanvas;
    int sourceX = x;
    gridOffset = baseX;
    baseX = baseY;
    target.drawRegion(this.images[0], y, srcY, width, height, SCAN_ORDER[sourceX], gridOffset, baseX, 20);
  }

}  // end class SpriteSheet
