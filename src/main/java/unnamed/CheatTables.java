package unnamed;

public final class CheatTables {
    /**
     * Each row (by facing and mode) gives the key bits of each input code, in input code order;
     * CHEAT_SEQUENCES has one entry per entry of CHEAT_NAMES, in the same order.
     */
    public static final int[][] KEY_MASKS = new int[][]{{20496, 65536, 0, 0, 256, 513, 1024, 8200, 32770, 2052, 0}, {20496, 65536, 0, 0, 1024, 513, 256, 2052, 32770, 8200, 0}, {0, 0, 4112, 16384, 256, 513, 1024, 8200, 32770, 2052, 0}, {0, 0, 4112, 16384, 1024, 513, 256, 2052, 32770, 8200, 0}};
    public static final byte[][][] MOVE_SEQUENCES = new byte[][][]{{{7, 7}, {0}, {1}, {9, 1}, {7, 0}, {9, 9, 9}}, {{7, 7}, {2}, {7, 2}, {9, 2}, {3}, {9, 9, 9}}};
    public static final byte[][] CHEAT_SEQUENCES = new byte[][]{{7, 7, 9, 9}, {9, 9, 7, 7}, {5, 8, 5, 8}, {6, 5, 4}, {4, 5, 6}, {5, 8, 9, 7}, {8, 8, 5, 5}, {9, 9, 9, 9}, {5, 5, 7, 7}, {5, 5, 9, 9}, {4, 4, 6, 6}};
    public static final String[] CHEAT_NAMES = new String[]{"INSTANT KILL P1", "INSTANT KILL P2", "FINISH EXTENSION", "GODMODE P1", "GODMODE P2", "INSTANT TIMEOVER", "A.I.", "SCORE BONUS", "CHANGE P1", "CHANGE P2", "CHANGE ARENA"};
}
