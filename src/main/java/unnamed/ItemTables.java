/*
 * Static item tables: ITEM_CODES, ITEM_TABLE, OFFSETS_A, OFFSETS_B and DAMAGE each have seven rows
 * or entries, so any one index from 0 to 6 is in range for all of them.
 */
package unnamed;

public final class ItemTables {

  public static int[] ITEM_CODES = new int[] {117440586, 117440583, 117440584, -1, 117440585, 117440587, 117440588};
  public static int[][] ITEM_TABLE = new int[][] {
		  {117440521, 0, 117440520, 0},
		  {117440515, 0, 117440516, 0, 117440517, 0},
		  {117440518, 1, 117440518, 1},
		  {-1, 1, -1, 0, -1, 0, -1, 1},
		  {117440519, 0, 117440519, 0, 117440519, 0},
		  {117440522, 1, 117440523, 0, 117440524, 0},
		  {117440525, 1, 117440525, 0}
		};
  public static short[][] OFFSETS_A = new short[][] {{-3, -24, 0, 3 }, {-8, 11, 48, 8}, {-14, -14, 13, 13}, {-27, 0, 30, 44}, {-6, 0, 66, 6}, {-12, -12, 10, 12}, {-19, -21, 18, 15}};
  /**
   * This matches OFFSETS_A except for the third value in rows 1 and 4, which is 33 here instead of
   * 48 and 66.
   */
  public static short[][] OFFSETS_B = new short[][] {{-3, -24, 0, 3 }, {-8, 11, 33, 8}, {-14, -14, 13, 13}, {-27, 0, 30, 44}, {-6, 0, 33, 6}, {-12, -12, 10, 12}, {-19, -21, 18, 15}};
  public static final int[] DAMAGE;

  static {
    short[] offsetG = new short[] { -12, -24, 0, 12 };
    short[] offsetH = new short[] { -30, 3, 18, 30 };
    DAMAGE = new int[] { 5, 0, 15, 0, 15, 18, 25 };
  }

}
