package unnamed;

public final class InputFlags {

  public static int pressedKeys;
  private static int releasedKeys;
  public static int heldKeys;
  static int pendingPressed;
  static int pendingReleased;
  static int heldMask;
  public static int pointerX;
  public static int pointerY;
  private static boolean hasHit;
  private static boolean hasBonus;
  private static int countA;
  private static int countB;
  public static boolean pointerPressed;
  public static boolean upPressed;
  public static boolean downPressed;
  public static boolean leftPressed;
  public static boolean rightPressed;
  public static boolean leftSoftPressed;
  public static boolean rightSoftPressed;
  public static boolean upHeld;
  public static boolean downHeld;
  public static boolean firePressed;

  /**
   * Latches the pending input into the current flags and clears the per-frame counters. Bits taken
   * in releasedKeys are removed from heldMask, so a held bit stays until its own release clears it.
   */
  public static void refreshFlags() {
    pressedKeys = pendingPressed;
    releasedKeys = pendingReleased;
    heldKeys = heldMask;
    heldMask &= ~releasedKeys;
    pendingReleased = 0;
    pendingPressed = 0;
    pointerPressed = false;
    pointerY = 0;
    pointerX = 0;
    hasHit = false;
    hasBonus = false;
    countA = 0;
    countB = 0;
    leftSoftPressed = (pressedKeys & 32) != 0;
    // Each test but the first reads two key bits, for example 512 (key 2) or 1 (up), so either
    // key turns it on.
    rightSoftPressed = (pressedKeys & 0x40) != 0 || (pressedKeys & 524288) != 0;
    upPressed = (pressedKeys & 512) != 0 || (pressedKeys & 1) != 0;
    downPressed = (pressedKeys & 0x8000) != 0 || (pressedKeys & 2) != 0;
    leftPressed = (pressedKeys & 0x800) != 0 || (pressedKeys & 4) != 0;
    rightPressed = (pressedKeys & 0x2000) != 0 || (pressedKeys & 8) != 0;
    firePressed = (pressedKeys & 0x1000) != 0 || (pressedKeys & 0x10) != 0;
    upHeld = (heldKeys & 512) != 0 || (heldKeys & 1) != 0;
    downHeld = (heldKeys & 0x8000) != 0 || (heldKeys & 2) != 0;
  }

  public static void clearFlags() {
    pressedKeys = 0;
    heldKeys = 0;
    heldMask = 0;
    releasedKeys = pendingPressed = 0;
    pendingReleased = 0;
  }

  /**
   * Overwrites every byte with 10; an empty array is left unchanged.
   */
  public static void fillWithNoKey(byte[] history) {
    for(int i = 0; i < history.length; ++i) {
      history[i] = 10;
    }
  }
}
