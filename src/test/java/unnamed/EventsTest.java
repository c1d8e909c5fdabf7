package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/** The battle world's rules, on plain colliders in an arena from -100 to 100. */
public class EventsTest {
    /** A fighter-like collider: a 24-wide body, an attack box until it touches, one push. */
    static class Body implements Collider {
        int[] p = new int[11];
        short[] attack;
        int[] push;
        int touches, hits, events;

        Body(int x) {
            p[0] = p[8] = x << 8;
        }

        public boolean isComplete() { return true; }
        public boolean isBlocked() { return false; }
        public int[] getPosition() { return p; }
        public int getSurface(int space) { return 1; }
        public boolean fillBounds(int space, int[] out, int off) {
            short[] b = space == 0 ? new short[] {-64, -12, 12, 0} : touches == 0 ? attack : null;
            if (b == null) return false;
            out[off] = (p[1] >> 8) + b[0];
            out[off + 1] = (p[0] >> 8) + b[1];
            out[off + 2] = (p[0] >> 8) + b[2];
            out[off + 3] = (p[1] >> 8) + b[3];
            return true;
        }
        public boolean checkHit(int[] out, int off) {
            if (push == null) return false;
            System.arraycopy(push, 0, out, off, 5);
            push = null;
            return true;
        }
        public void onEvent(int event) { events |= event; }
        public int resolve(Collider other, int[] hit, int[] out) { hits++; return 0; }
        public void reset() { touches++; }
    }

    @Before
    public void arena() {
        Events.reset();
        Events.setClipRect(-100, 0, -150, 100);
        GameScreen.frameTime = 25;
    }

    @Test
    public void anAttackHitsABodyOfTheOtherTeamOnlyWithinReachAndOnceASwing() {
        Body a = new Body(0), mate = new Body(30), foe = new Body(60);
        a.attack = new short[] {-56, 0, 36, -40};
        Events.register(a, 0);
        Events.register(mate, 0);
        Events.register(foe, 1);
        Events.endFrame();
        assertEquals(0, foe.hits + mate.hits); // the mate is in reach but on the same team
        foe.p[0] = 40 << 8;
        Events.endFrame();
        Events.endFrame();
        assertEquals(1, a.touches);
        assertEquals(1, foe.hits);
    }

    @Test
    public void aJumpArcsToItsHeightAndLandsOnTheGroundAtItsEnd() {
        Body b = new Body(0);
        b.push = new int[] {5, 0, 800, 21504, 21504};
        Events.register(b, 0);
        Events.update();
        int top = 0;
        for (int t = 0; t < 800; t += 25) {
            Events.beginFrame();
            top = Math.min(top, b.p[1] >> 8);
        }
        assertEquals(-84, top);
        assertEquals(0, b.p[1]);
        assertEquals(67, b.p[0] >> 8); // 84 px a second for 0.8 s
        assertEquals(8, b.events & 8);
    }

    @Test
    public void wallsHoldAndSignalAndBodiesArePushedApart() {
        Body a = new Body(-98), b = new Body(-90);
        Events.register(a, 0);
        Events.register(b, 1);
        Events.settle();
        assertEquals(-100, a.p[0] >> 8);
        assertEquals(2, a.events);
        assertEquals(24, (b.p[0] - a.p[0]) >> 8);
        b.p[0] = 500 << 8;
        Events.settle();
        assertEquals(100, b.p[0] >> 8);
        assertTrue((b.events & 4) != 0);
    }
}
