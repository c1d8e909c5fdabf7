package unnamed;

/**
 * Storage is flat and row-major: row r, column c is at index r * 8 + c. Row 0 is the identity.
 */
public interface LookupTable {

    // 8x8 table; each row is a permutation of 0..7.
    public static int[] transformProducts = new int[] {
        0, 1, 2, 3, 4, 5, 6, 7,
        1, 2, 3, 0, 5, 6, 7, 4,
        2, 3, 0, 1, 6, 7, 4, 5,
        3, 0, 1, 2, 7, 4, 5, 6,
        4, 7, 6, 5, 0, 3, 2, 1,
        5, 4, 7, 6, 1, 0, 3, 2,
        6, 5, 4, 7, 2, 1, 0, 3,
        7, 6, 5, 4, 3, 2, 1, 0
    };
}
