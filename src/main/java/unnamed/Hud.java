package unnamed;

/** The soft-key bar at the bottom of the screen. */
final class Hud {
    static void init() { }
    static void set(byte left, byte right) { }
    static void clear() { }
    static void draw() { }
    static int getHeight() { return 0; }
}
