package unnamed;

public final class InputFlags {

  public static int flags;
  private static int releasedKeys;
  public static int flagsB;
  static int pendingFlags;
  static int pendingFlagsB;
  static int pendingMask;
  public static int scoreA;
  public static int scoreB;
  private static boolean hasHit;
  private static boolean hasBonus;
  private static int countA;
  private static int countB;
  public static boolean flagged;
  public static boolean hasRapid;
  public static boolean hasShot;
  public static boolean hasDouble;
  public static boolean hasPierce;
  public static boolean hasSpecialA;
  public static boolean hasSpecialB;
  public static boolean hasRapidB;
  public static boolean hasShotB;
  public static boolean hasSlow;

  /**
   * Latches the pending input into the current flags and clears the per-frame counters. Bits taken
   * in flagsB are removed from pendingMask, so a held bit stays until its own pending bit consumes
   * it.
   */
  public static void refreshFlags() {
    flags = pendingFlags;
    releasedKeys = pendingFlagsB;
    flagsB = pendingMask;
    pendingMask &= ~releasedKeys;
    pendingFlagsB = 0;
    pendingFlags = 0;
    flagged = false;
    scoreB = 0;
    scoreA = 0;
    hasHit = false;
    hasBonus = false;
    countA = 0;
    countB = 0;
    hasSpecialA = (flags & 32) != 0;
    // Each test but the first reads two key bits, for example 512 (key 2) or 1 (up), so either
    // key turns it on.
    hasSpecialB = (flags & 0x40) != 0 || (flags & 524288) != 0;
    hasRapid = (flags & 512) != 0 || (flags & 1) != 0;
    hasShot = (flags & 0x8000) != 0 || (flags & 2) != 0;
    hasDouble = (flags & 0x800) != 0 || (flags & 4) != 0;
    hasPierce = (flags & 0x2000) != 0 || (flags & 8) != 0;
    hasSlow = (flags & 0x1000) != 0 || (flags & 0x10) != 0;
    hasRapidB = (flagsB & 512) != 0 || (flagsB & 1) != 0;
    hasShotB = (flagsB & 0x8000) != 0 || (flagsB & 2) != 0;
  }

  public static void clearFlags() {
    flags = 0;
    flagsB = 0;
    pendingMask = 0;
    releasedKeys = pendingFlags = 0;
    pendingFlagsB = 0;
  }

  /**
   * Overwrites every byte with 10; an empty array is left unchanged.
   */
  public static void fillWithNewline(byte[] history) {
    for(int i = 0; i < history.length; ++i) {
      history[i] = 10;
    }
  }
}
