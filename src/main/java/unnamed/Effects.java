package unnamed;

import java.io.IOException;

/**
 * Hit sparks, bursts and the art of the finishers. A fixed pool of live effects, each with its
 * own frames and image, a position and velocity in 8.8 world pixels, a fall (8.8 px/s/s) and a
 * timer in ms that starts below 0 while the effect waits out its delay. An effect with a life
 * goes when its timer reaches it, any other when its animation has played once.
 * The art is in e.mbf: FrameSet i is art kind i (all played once), model 0x40 the image of all
 * of them, 0x41 the sparks' image for a kind -1 victim, 0x42 with FrameSet 0x0a the cursor art.
 */
final class Effects {
    static FrameSet effectFrames;
    static AudioDecoder effectImage;

    private static final int ART = 4 << 24;
    // Art kinds: 0-2 sparks (by spark type), then the rest; loadFightArt loads 0..SHOT.
    private static final int BURST = 3, HOST = 4, BLOW = 5, SHOT = 6, LEAVE = 7, AIMED_SHOT = 8, IMPACT = 9;
    private static final FrameSet[] art = new FrameSet[10];
    private static final AudioDecoder[] artImage = new AudioDecoder[2];

    private static final int SLOTS = 16;
    private static final FrameSet[] frames = new FrameSet[SLOTS];
    private static final AudioDecoder[] image = new AudioDecoder[SLOTS];
    private static final int[] cursor = new int[SLOTS], x = new int[SLOTS], y = new int[SLOTS],
            velX = new int[SLOTS], velY = new int[SLOTS], fall = new int[SLOTS],
            timer = new int[SLOTS], life = new int[SLOTS];
    private static final boolean[] behind = new boolean[SLOTS];

    /** Drops the live effects (round start, next opponent). */
    static void reset() {
        for (int i = 0; i < SLOTS; ++i) {
            frames[i] = null;
            image[i] = null;
        }
    }

    /** Before a finisher: drops the live effects and the art; the finisher loads what it needs. */
    static void resetEffects() {
        reset();
        release();
    }

    static void update() {
        int dt = GameScreen.frameTime;
        for (int i = 0; i < SLOTS; ++i) {
            // The timer runs during the delay too. A negative timer means the effect is still
            // waiting, so it neither moves nor is drawn.
            if (frames[i] == null || (timer[i] += dt) < 0) {
                continue;
            }
            // The first frame after a delay moves only by the time past it. Half the fall of the
            // step goes into it, so a flight ends where it aims.
            int step = Math.min(dt, timer[i]);
            x[i] += velX[i] * step / 1000;
            // Distance is (v + a t / 2) t, with a in 8.8 px/s/s and t in ms, hence the 2000 and
            // 1000 divisors.
            y[i] += (velY[i] + fall[i] * step / 2000) * step / 1000;
            velY[i] += fall[i] * step / 1000;
            cursor[i] = frames[i].advanceCursor(cursor[i], step);
            // A life of 0 ends the effect when its animation stops rather than on time.
            if (life[i] > 0 ? timer[i] >= life[i] : FrameSet.unpackFlags(cursor[i]) == 0) {
                frames[i] = null;
                image[i] = null;
            }
        }
    }

    static void drawBack() {
        draw(true);
    }

    static void drawFront() {
        draw(false);
    }

    private static void draw(boolean back) {
        for (int i = 0; i < SLOTS; ++i) {
            if (frames[i] != null && timer[i] >= 0 && behind[i] == back) {
                // World 8.8 positions become screen pixels relative to the camera.
                frames[i].drawFrames(cursor[i], image[i], (x[i] >> 8) - (CameraController.viewLeft - GameScreen.viewX), (y[i] >> 8) - CameraController.getScreenY(), 0);
            }
        }
    }

    /** Battle end: drops all the art. */
    static void release() {
        for (int i = 0; i < art.length; ++i) {
            art[i] = null;
        }
        artImage[0] = null;
        artImage[1] = null;
        effectFrames = null;
        effectImage = null;
    }

    static void clear() {
        reset();
    }

    /** Battle setup: the scene starts without effects. */
    static void clearScene() {
        reset();
    }

    /** The art of the fight and of the finishers' sparks, blows and shots, and the cursor. */
    static void loadFightArt() {
        load(0, SHOT);
        loadCursorArt();
    }

    /** Endurance: the art of a defeated opponent leaving. */
    static void loadLeaveArt() {
        load(LEAVE, LEAVE);
    }

    /** Kinds -1, 4 and 5: the sparks' image for a kind -1 victim. */
    static void loadVictimSparkArt() {
        try {
            artImage[1] = ResourceArchive.loadSheet(ART | 0x41);
        } catch (IOException e) {
        }
    }

    static void releaseVictimSparkArt() {
        artImage[1] = null;
    }

    /** Kind 3: the cursor art Rules draws in its finisher. */
    static void loadCursorArt() {
        try {
            effectImage = ResourceArchive.loadSheet(ART | 0x42);
            effectFrames = FrameSet.load(ART | 0x0a, 0);
        } catch (IOException e) {
        }
    }

    static void releaseCursorArt() {
        effectFrames = null;
        effectImage = null;
    }

    /** The shots of spawnAimedShot. */
    static void loadAimedShotArt() {
        load(AIMED_SHOT, AIMED_SHOT);
    }

    /** The explosion of showImpact. */
    static void loadExplosionArt() {
        load(IMPACT, IMPACT);
    }

    private static void load(int first, int last) {
        try {
            // One image serves every kind and is loaded once. If loading fails, the kinds stay
            // null and their spawns show nothing.
            if (artImage[0] == null) {
                artImage[0] = ResourceArchive.loadSheet(ART | 0x40);
            }
            for (int kind = first; kind <= last; ++kind) {
                art[kind] = FrameSet.load(ART | kind, 0);
            }
        } catch (IOException e) {
        }
    }

    /**
     * Puts an effect in a free slot; returns the slot, or -1 when its art is not loaded or the
     * pool is full (then nothing shows).
     */
    private static int spawn(FrameSet set, AudioDecoder picture, int px, int py, int time, int delay, boolean back) {
        // Missing art or image gives -1 without taking a slot.
        for (int i = 0; set != null && picture != null && i < SLOTS; ++i) {
            if (frames[i] == null) {
                frames[i] = set;
                image[i] = picture;
                cursor[i] = set.makeCursorBefore(0);
                x[i] = px << 8;
                y[i] = py << 8;
                velX[i] = 0;
                velY[i] = 0;
                fall[i] = 0;
                // A negative timer holds the effect for delay ms.
                timer[i] = -delay;
                life[i] = time;
                behind[i] = back;
                return i;
            }
        }
        return -1;
    }

    /**
     * Sends slot i from (x0, y0), leaving upwards at rise px/s, on the fall that brings it to
     * (x1, y1) after time ms.
     */
    private static void fly(int i, int x0, int y0, int x1, int y1, int time, int rise) {
        if (i >= 0) {
            // Velocity is in 8.8 px/s, and time must be above 0. For example, 60 px in 500 ms
            // gives (60 << 8) * 1000 / 500 = 30720, which is 120 px/s.
            velX[i] = ((x1 - x0) << 8) * 1000 / time;
            velY[i] = -rise << 8;
            // Solves dy = -rise T + fall T^2 / 2 for fall, with T in ms and scaled to 8.8 (2000 *
            // 256 = 512000). The long keeps the products from overflowing. Rise 100, dy 0 and 1000
            // ms give 51200 (200 px/s/s), returning to the start height after 1 s.
            fall[i] = (int) (((long) (y1 - y0) * 1000 + (long) rise * time) * 512000 / time / time);
        }
    }

    /** A hit spark: type 0 head-on, 1 and 2 from either side; variant 1 on a kind -1 victim. */
    static void spawnMarker(int type, int x, int y, int variant) {
        // Variant 1 draws with the image from loadVictimSparkArt, and shows nothing while that is
        // not loaded.
        spawn(art[type], artImage[variant], x, y, 0, 0, false);
    }

    /** A projectile destroyed. Both callers pass false for the two flags, which are not read. */
    static void burstAt(int x, int y, boolean a, boolean b) {
        spawn(art[BURST], artImage[0], x, y, 0, 0, false);
    }

    /** A projectile that catches its host: the effect above the host. */
    static void spawnAt(int x, int y) {
        spawn(art[HOST], artImage[0], x, y, 0, 0, false);
    }

    /** A defeated opponent leaving (endurance), behind the units. */
    static void spawnLeave(int x, int y) {
        spawn(art[LEAVE], artImage[0], x, y, 0, 0, true);
    }

    /** The finishing blow on the victim. */
    static void spawnBlow(int x, int y) {
        spawn(art[BLOW], artImage[0], x, y, 0, 0, false);
    }

    /** An explosion, behind the units. */
    static void showImpact(int x, int y) {
        spawn(art[IMPACT], artImage[0], x, y, 0, 0, true);
    }

    /** One shot from (sx, sy) to the ground at tx, after delay ms, for duration ms. */
    static void spawnGroundShot(int sx, int sy, int tx, int duration, int delay, int arc) {
        // A target y of 0 is the ground.
        fly(spawn(art[SHOT], artImage[0], sx, sy, duration, delay, false), sx, sy, tx, 0, duration, arc);
    }

    /** One shot from (sx, sy) to (tx, ty), after delay ms, for duration ms. */
    static void spawnAimedShot(int sx, int sy, int tx, int ty, int duration, int delay, int arc) {
        fly(spawn(art[AIMED_SHOT], artImage[0], sx, sy, duration, delay, false), sx, sy, tx, ty, duration, arc);
    }

    /**
     * The victim's sprite bursting into parts: firstCount parts drawn from firstFrames, then
     * secondCount from secondFrames, part n showing frame n of its set, thrown up at rise px/s
     * and landing on the ground speed * (n + 1) px/s away after duration ms. The other arguments
     * are not read.
     */
    static void spawnBurst(int x, int y, int speed, int rise, int duration, int delay, int firstCount, int secondCount, int f, byte g,
            boolean h, boolean i, boolean j, boolean k, boolean l, boolean m,
            AudioDecoder firstImage, FrameSet firstFrames, AudioDecoder secondImage, FrameSet secondFrames) {
        for (int n = 0; n < firstCount + secondCount; ++n) {
            FrameSet set = n < firstCount ? firstFrames : secondFrames;
            int slot = spawn(set, n < firstCount ? firstImage : secondImage, x, y, duration, delay, false);
            if (slot >= 0) {
                // Part n shows frame n, wrapping with the set's frame count.
                cursor[slot] = set.makeCursorBefore(n % set.getFrameCount());
                // Parts spread out: with speed 40 and 500 ms, part 0 lands 20 px away and part 1
                // 40 px.
                fly(slot, x, y, x + speed * (n + 1) * duration / 1000, 0, duration, rise);
            }
        }
    }
}
