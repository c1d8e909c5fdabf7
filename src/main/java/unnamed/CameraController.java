/*
 * Keeps a static camera rectangle that update moves toward a target each frame, clamps to the
 * arena, and passes on to ActorView and Events. reset seeds position and size from GameScreen.
 * setTarget changes only the target, and setCamera does too unless it is told to snap. getScreenY
 * reads viewTop and shakeOffset as update last left them.
 */
package unnamed;

public final class CameraController {

  private static int cameraX;
  private static int cameraY;
  private static int viewWidth;
  private static int cameraHeight;
  public static int cameraOffset;
  private static int targetX;
  private static int targetY;
  static int shakeTime;
  private static int shakeOffset;
  static int viewLeft;
  private static int viewTop;
  static int viewRight;
  private static int viewBottom;
  private static int insetLeft;
  private static int insetRight;

  public static void reset() {
    cameraX = GameScreen.viewX;
    cameraY = GameScreen.viewY;
    viewWidth = GameScreen.screenWidth;
    // Camera height is fixed at 220, while the width follows the screen.
    cameraHeight = 220;
    cameraOffset = 0;
  }

  public static int getScreenY() {
    return viewTop + shakeOffset - GameScreen.viewY;
  }

  public static void setTarget(int tx, int ty) {
    targetX = tx;
    targetY = ty;
  }

  public static void setCamera(int tx, int ty, boolean initialSnap) {
    // A snap puts the camera on the target at once; otherwise update eases toward it.
    if (initialSnap) {
      targetY = ty;
      targetX = tx;
      cameraX = tx;
      cameraY = ty;
    } else {
      targetY = ty;
      targetX = tx;
    }
    System.out.println("set---s_cameraY:::" + cameraY);
    System.out.println("set---s_cameraHeight:::" + cameraHeight);
  }

  public static void update() {
    // slide camera left/right toward target
    if (targetX != cameraX) {
      // The step is 72 units per second, so a frameTime of 50 gives 3; any overshoot is cut back
      // to the target below.
      int scroll = 72 * GameScreen.frameTime / 1000;
      if (targetX > cameraX) {
        cameraX += scroll;
        if (targetX < cameraX) {
          cameraX = targetX;
        }
      } else {
        cameraX -= scroll;
        if (targetX > cameraX) {
          cameraX = targetX;
        }
      }
    }
    // smooth camera Y toward target
    if (targetY != cameraY) {
      // Each call moves a third of the remaining gap; going from 0 toward 30 gives 10, then 16.
      cameraY += (targetY - cameraY) / 3;
    }
    // decay shake timer
    if (shakeTime > 0) {
      shakeTime -= GameScreen.frameTime;
      // While the timer runs, the offset flips between 4 and 0 with blinkPhase.
      shakeOffset = GameScreen.blinkPhase ? 4 : 0;
    } else {
      shakeOffset = 0;
    }
    // compute camera rectangle
    viewLeft = cameraX - viewWidth / 2;
    viewTop = cameraY - cameraHeight / 2;
    viewRight = viewLeft + viewWidth;
    viewBottom = viewTop + cameraHeight;
    // clamp camera rect so it stays within bounds (3 clamps for top and bottom)
    int clampDelta = viewBottom - Math.max(viewBottom, 0);
    viewBottom -= clampDelta;
    viewTop -= clampDelta;
    cameraY -= clampDelta;
    // Example: a viewTop of -50 with an arenaTop of -40 gives a delta of -10, which moves top,
    // bottom and cameraY down by 10.
    clampDelta = viewTop - Math.max(viewTop, ActorView.arenaTop);
    viewBottom -= clampDelta;
    viewTop -= clampDelta;
    cameraY -= clampDelta;
    clampDelta = viewBottom - Math.min(viewBottom, ActorView.arenaBottom);
    viewBottom -= clampDelta;
    viewTop -= clampDelta;
    cameraY -= clampDelta;
    // The horizontal clamps run left then right, so the right edge wins when the arena is narrower
    // than viewWidth.
    clampDelta = viewLeft - Math.max(viewLeft, ActorView.arenaLeft);
    viewLeft -= clampDelta;
    viewRight -= clampDelta;
    cameraX -= clampDelta;
    clampDelta = viewRight - Math.min(viewRight, ActorView.arenaRight);
    viewLeft -= clampDelta;
    viewRight -= clampDelta;
    cameraX -= clampDelta;
    // set the actor view with final camera position
    int drawY = cameraY + shakeOffset + GameScreen.viewY / 2;
    ActorView.setOffset(cameraX, drawY - ActorView.arenaBottom);
    // inset the horizontal view edges by 27 on each side
    insetLeft = viewLeft + 27;
    insetRight = viewRight - 27;
    // In phase 4 setArena's third argument comes from the menu offset instead of the view top.
    if (BattleScreen.phase == 4) {
      Events.setArena(Math.max(insetLeft, ActorView.wallLeft), 0, -GameScreen.viewY, Math.min(insetRight, ActorView.wallRight));
    } else {
      // Outside phase 4 the third bound sits 58 below viewTop, and the left and right bounds are
      // the insets narrowed to the walls.
      Events.setArena(Math.max(insetLeft, ActorView.wallLeft), 0, viewTop + 58, Math.min(insetRight, ActorView.wallRight));
    }
  }
}
