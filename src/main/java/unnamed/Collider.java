package unnamed;

/**
 * A body or projectile that the battle world (Events) moves and tests for hits. Boxes are
 * {top, left, right, bottom} in world pixels; space 0 is the body, space 1 the attack.
 */
interface Collider {
    /**
     * Events moves, pushes and hit-tests only colliders for which this returns true.
     */
    boolean isComplete();
    boolean isBlocked();
    int[] getPosition();
    boolean fillBounds(int space, int[] out, int offset);
    int getSurface(int space);
    boolean checkHit(int[] out, int offset);
    void onEvent(int event);
    int resolve(Collider other, int[] hit, int[] out);
    void reset();
}
