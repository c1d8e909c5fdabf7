package unnamed;

/** A body or projectile that the battle world (Events) moves and tests for hits. */
interface Collider {
    int resolve(Collider other, int[] hit, int[] out);
}
