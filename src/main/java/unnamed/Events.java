package unnamed;

/** The battle world: moves every registered collider each frame and finds the hits. */
final class Events {
    static int spawnX;
    static int spawnXAlt;
    static int spawnY;

    static void register(Collider c, int team) { }
    static void unregister(Collider c, int team) { }
    static void reset() { }
    static void clear() { }
    static void setClipRect(int left, int ground, int top, int right) { }
    static void applyMotion(Actor a, int dx, int dy) { }
    static void beginFrame() { }
    static void update() { }
    static void endFrame() { }
    static void settle() { }
}
