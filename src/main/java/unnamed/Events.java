package unnamed;

import java.util.Vector;

/**
 * The battle world: moves every registered collider each frame and finds the hits. Positions are
 * 8.8 fixed point, y is 0 on the ground and negative above it. A push from checkHit, {5, delay,
 * duration, x speed, arc height}, is kept in the position array: [2] x speed, [3] duration, [4]
 * height, [6] y at its start, [7] time left, delay included (setPosition and Actor.clearAccel,
 * zeroing [7], cancel it).
 */
final class Events {
    static int spawnLeftX;
    static int spawnRightX;
    static int spawnY;

    /**
     * Two teams. Hits and body separation are only tested between team 0 and team 1.
     */
    private static Vector[] teams = {new Vector(), new Vector()};
    private static int left, ground, right;
    private static final int[] push = new int[5], box = new int[4], other = new int[4];

    static void register(Collider c, int team) {
        // A collider is kept once per team, however often it registers.
        if (!teams[team].contains(c)) {
            teams[team].addElement(c);
        }
    }

    static void unregister(Collider c, int team) {
        teams[team].removeElement(c);
    }

    static void reset() {
        clear();
    }

    static void clear() {
        teams[0].removeAllElements();
        teams[1].removeAllElements();
    }

    /** The arena's limits in pixels; a new opponent enters at the wall behind the player. */
    static void setArena(int left, int ground, int top, int right) {
        Events.left = left;
        Events.ground = ground;
        Events.right = right;
        spawnLeftX = left << 8;
        spawnRightX = right << 8;
        spawnY = ground << 8;
    }

    /** Moves an actor by its own motion of this frame (8.8 units), within the arena. */
    static void applyMotion(Actor a, int dx, int dy) {
        move(a, dx, dy);
    }

    /** Carries every collider along its push, ending on the ground. */
    static void beginFrame() {
        for (int t = 0; t < 2; t++) {
            for (int i = 0; i < teams[t].size(); i++) {
                Collider c = (Collider) teams[t].elementAt(i);
                int[] p = c.getPosition();
                // With no push time left, the push fields are cleared.
                if (p[7] <= 0) {
                    p[2] = p[3] = p[4] = 0;
                } else if (c.isComplete()) {
                    // Elapsed flight time stays 0 while the delay remains (p[7] above the
                    // duration). With delay 100 and duration 400, p[7] starts at 500 and nothing
                    // moves until it drops to 400.
                    long before = p[3] - Math.min(p[7], p[3]);
                    p[7] = Math.max(0, p[7] - GameScreen.frameTime);
                    long now = p[3] - Math.min(p[7], p[3]);
                    if (now > before) {
                        // From the start height down to the ground, raised by a parabola of the
                        // push's height: 4 * height * t * (T - t) / T^2.
                        long y = p[6] * (p[3] - now) / p[3] - 4L * p[4] * now * (p[3] - now) / ((long) p[3] * p[3]);
                        // The y computed is absolute, so subtracting p[1] gives this frame's step.
                        move(c, (int) (p[2] * (now - before) / 1000), (int) y - p[1]);
                    }
                    // The end of a push is reported as a landing (event 8).
                    if (p[7] == 0) {
                        c.onEvent(8);
                    }
                }
            }
        }
    }

    /** Takes the new pushes, keeps the bodies inside the arena and apart. */
    static void update() {
        for (int t = 0; t < 2; t++) {
            for (int i = 0; i < teams[t].size(); i++) {
                Collider c = (Collider) teams[t].elementAt(i);
                int[] p = c.getPosition();
                // A new push replaces one still running.
                if (c.isComplete() && c.checkHit(push, 0)) {
                    // The time left counts the delay and the duration together.
                    p[7] = push[1] + push[2];
                    p[3] = push[2];
                    p[2] = push[3];
                    p[4] = push[4];
                    // The start height is taken now, as the flight descends from it.
                    p[6] = p[1];
                }
            }
        }
        settle();
    }

    /** Finds the hits: an attack box of one team on a body of the other, once a swing. */
    static void endFrame() {
        for (int t = 0; t < 2; t++) {
            for (int i = 0; i < teams[t].size(); i++) {
                Collider a = (Collider) teams[t].elementAt(i);
                for (int j = 0; j < teams[1 - t].size(); j++) {
                    Collider d = (Collider) teams[1 - t].elementAt(j);
                    // Only an attack box (space 1) against a body box (space 0) counts, and never
                    // against a blocked defender.
                    if (a.isComplete() && d.isComplete() && a.getSurface(1) != 0 && d.getSurface(0) != 0
                            && !d.isBlocked() && a.fillBounds(1, box, 0) && d.fillBounds(0, other, 0) && overlap()) {
                        // The attacker is reset before the defender resolves the hit.
                        a.reset();
                        d.resolve(a, new int[11], new int[11]);
                    }
                }
            }
        }
    }

    /** Keeps the bodies inside the arena and pushes overlapping bodies apart, without moving them otherwise. */
    static void settle() {
        for (int i = 0; i < teams[0].size(); i++) {
            Collider a = (Collider) teams[0].elementAt(i);
            for (int j = 0; j < teams[1].size(); j++) {
                Collider b = (Collider) teams[1].elementAt(j);
                if (body(a, box) && body(b, other) && overlap()) {
                    // a gives way to the side it stands on, b to the other; what a wall stops
                    // of a's share, b takes.
                    int side = a.getPosition()[0] < b.getPosition()[0] ? -1 : 1;
                    // The overlap is in pixels. a moves half of it (apart << 7 in 8.8), and b
                    // moves the full overlap minus what a actually moved. For 10 px with a against
                    // a wall, a moves 0 and b moves all 10 px.
                    int apart = Math.min(box[2], other[2]) - Math.max(box[1], other[1]);
                    int[] pa = a.getPosition();
                    int was = pa[0];
                    move(a, side * (apart << 7), 0);
                    move(b, -side * ((apart << 8) - Math.abs(pa[0] - was)), 0);
                }
            }
        }
        for (int t = 0; t < 2; t++) {
            for (int i = 0; i < teams[t].size(); i++) {
                Collider c = (Collider) teams[t].elementAt(i);
                if (body(c, box)) {
                    // A zero move still applies the wall clamp and sends the wall events.
                    move(c, 0, 0);
                }
            }
        }
    }

    private static boolean body(Collider c, int[] out) {
        return c.isComplete() && c.getSurface(0) != 0 && c.fillBounds(0, out, 0);
    }

    private static boolean overlap() {
        return box[1] < other[2] && other[1] < box[2] && box[0] < other[3] && other[0] < box[3];
    }

    /**
     * Moves a collider (and its base position, as Actor.move does) and holds it between the
     * walls, telling it when it stands at one (2 left, 4 right), and above the ground, telling
     * it when it lands (8).
     */
    private static void move(Collider c, int dx, int dy) {
        int[] p = c.getPosition();
        int x = Math.max(left << 8, Math.min(right << 8, p[0] + dx));
        // The base position follows the clamped move, not the requested one.
        p[8] += x - p[0];
        p[0] = x;
        p[1] += dy;
        if (x == left << 8) {
            c.onEvent(2);
        }
        if (x == right << 8) {
            c.onEvent(4);
        }
        // Landing is checked only while moving down, so rising from the ground never snaps back.
        if (dy > 0 && p[1] >= ground << 8) {
            p[1] = ground << 8;
            c.onEvent(8);
        }
    }
}
