package unnamed;

public interface LevelData {
    /**
     * The last two entries repeat earlier slots (5, 4), so a slot does not identify a single
     * entry.
     */
    static final byte[] fontSlots = {0, 1, 2, 3, 4, 5, 6, 5, 4};

    static final int[][] fontSources = {
        {0, 1, 0, 0xFFFFFFFF},
        {0, 3, 2, 0xFFFFFFFF},
        {0, 6, 4, 0xFFFFFFFF},
        {0, 6, 4, 5},
        {0, 10, 7, 0xFFFFFFFF},
        {0, 10, 7, 8},
        {0, 10, 7, 9},
        {0, -1, -1, -1},
        {0, -1, -1, -1},
    };
}
