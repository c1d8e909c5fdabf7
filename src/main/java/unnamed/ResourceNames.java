/*
 * Ten constant file names, each with a flag of 1 at the same index in FILE_FLAGS, plus shared
 * zero-length String and int arrays.
 */
package unnamed;

public final class ResourceNames {

  public static final String[] FILE_NAMES = new String[] { "a.mbf", "b.mbf", "c.mbf", "d.mbf", "e.mbf", "g.mbf", "h.mbf", "i.mbf", "j.mbf", "k.mbf" };
  public static final int[] FILE_FLAGS = new int[] { 1, 1, 1, 1, 1, 1, 1, 1, 1, 1 };
  public static final String[] EMPTY_STRINGS = new String[0];
  public static final int[] EMPTY_INTS = new int[0];

}
