package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

// Main game screen
public final class GameCanvas extends Canvas {
    private Canvas2 surface;

    GameScreen engine;

    /**
     * Fixed ring buffer of 16 key events shared by three parallel arrays; queueHead is the write
     * slot and queueTail the read slot, equal meaning empty.
     */
    private int[] keyTypes = new int[16];
    private int[] keyCodes = new int[16];
    private long[] keyTimes = new long[16];
    private int queueHead = 0;
    private int queueTail = 0;

    private static int heldFlags, pressedFlags, repeatedFlags, releasedFlags; // key bit flags, see `keyToFlag`
    private static int ignoreFrames;

    private long startTime = 0;
    private boolean started = false;

    /**
     * A timed key is released by processKeys once currentTimeMillis passes its stored deadline.
     */
    private Vector timedKeys = new Vector(); // each element is a pair - second element is a timestamp

    /** The game's 240x320 screen; MicroEmulator draws a canvas of another size clipped, below a bar. */
    public final int getWidth() {
        return 240;
    }

    public final int getHeight() {
        return 320;
    }

    GameCanvas() {
        instance = this;
    }

    final void processKeys() { // called on update
        for (int i = 0; i < timedKeys.size(); i++) {
            long[] key = (long[])timedKeys.elementAt(i);
            int code = (int)key[0];
            // Entries not yet due are kept; after a removal i is stepped back so the shifted next
            // element is not skipped.
            if (key[1]>=System.currentTimeMillis()) continue;
            keyReleased(code);
            timedKeys.removeElementAt(i);
            i--;
        }
        if (ignoreFrames>0) ignoreFrames--;
        // Give `keyPressed` priority over `keyReleased`.
        heldFlags &= ~releasedFlags;
        heldFlags |= pressedFlags;
        // A key pressed and released in the same frame keeps its release bit, so it reads as held
        // for exactly one frame.
        releasedFlags &= pressedFlags;
        pressedFlags = repeatedFlags = 0;
        while (queueHead!=queueTail) {
            int evType = keyTypes[queueTail];
            // Types 3 and 4 pass the raw key code through; types 1 and 2 are converted to a flag
            // bit first.
            int keyVal = (keyTypes[queueTail]==3 || keyTypes[queueTail]==4) ? keyCodes[queueTail] : keyToFlag(keyCodes[queueTail]);
            queueTail++;
            if (queueTail==16) queueTail = 0;
            if (evType == 1) engine.keyDown(keyVal);
            if (evType == 2) engine.keyUp(keyVal);
        }
    }

    // Converts a key code to its flag value
    private static int keyToFlag(int keyCode) {
        // All six checks test -1024, so only the first can ever match; the later five are
        // unreachable.
        if (keyCode == -1024) return 1 << 26; // 0x4000000
        if (keyCode == -1024) return 1 << 27; // 0x8000000
        if (keyCode == -1024) return 1 << 28; // 0x10000000
        if (keyCode == -1024) return 1 << 29; // 0x20000000
        if (keyCode == -1024) return 1 << 30; // 0x40000000
        if (keyCode == -1024) return 1 << 31; // 0x80000000
        if (keyCode == -1) return 1;
        if (keyCode == -2) return 1 << 1;
        if (keyCode == -3) return 1 << 2;
        if (keyCode == -4) return 1 << 3;
        if (keyCode == -5) return 1 << 4;
        if (keyCode == -6) return 1 << 5;
        if (keyCode == -11) return 1 << 23;
        if (keyCode == -7) return 1 << 6;
        if (keyCode == -13) return 1 << 21;
        if (keyCode == -14) return 1 << 22;
        if (keyCode == 4098) return 1 << 20;
        if (keyCode == -8) return 1 << 19;
        // Digits map to consecutive bits from bit 7, so '0' gives 0x80 and '9' gives 0x10000.
        if (keyCode>='0' && keyCode<='9') return (1 << 7) << (keyCode - '0'); // 0x80 -> ... `0` | 0x100 -> ... `1` | 0x200 -> ... `2`, ...
        if (keyCode=='*') return 1 << 17; // 0x20000
        if (keyCode=='#') return 1 << 18; // 0x40000
        // Unmapped keys give 0, so they change no flag bits.
        return 0;
    }

    public static void resetKeys(int ignoredFrames) {
        // Keys are ignored for the given number of frames.
        ignoreFrames = ignoredFrames;
        heldFlags = pressedFlags = repeatedFlags = releasedFlags = 0;
        // Moving head onto tail empties the queue without touching the arrays.
        instance.queueHead = instance.queueTail;
    }

    protected final void keyPressed(int keyCode) {
        if (ignoreFrames>0) return;
        // Timestamps exclude time spent paused.
        queueKey(1, keyCode, System.currentTimeMillis()-GameMidlet.instance.totalPausedTime);
        pressedFlags |= keyToFlag(keyCode);
        // soft keys are released automatically after 500 ms
        if (keyCode==-6 || keyCode==-7) {
            // Stored as a pair of longs: key code, then release deadline.
            timedKeys.addElement(new long[]{keyCode, System.currentTimeMillis() + 500});
        }
    }

    protected final void keyReleased(int keyCode) {
        // suppress input for a number of frames
        if (ignoreFrames>0) return;
        releasedFlags |= keyToFlag(keyCode);
        queueKey(2, keyCode, System.currentTimeMillis()-GameMidlet.instance.totalPausedTime);
    }

    protected final void keyRepeated(int keyCode) {
        if (ignoreFrames>0) return;
        repeatedFlags |= keyToFlag(keyCode);
    }

    // add key to queue
    private void queueKey(int type, int code, long time) {
        keyTypes[queueHead] = type;
        keyCodes[queueHead] = code;
        keyTimes[queueHead] = time;
        queueHead++;
        if (queueHead==16) queueHead = 0;
        // When the write slot catches up with the read slot the buffer is full, so the oldest
        // event is dropped by advancing the tail.
        if (queueHead!=queueTail) return;
        queueTail++;
        if (queueTail==16) queueTail = 0;
    }

    // called on paint
    protected final void paint(Graphics g) {
        if (engine==null || surface==null) return; // safe check
        if (GameMidlet.instance.paused) return;

        // Each paint hands the current platform Graphics to the reusable surface before rendering.
        surface.graphics = g;
        try {
            AppHost.attachSurface(surface);
            engine.render(surface);
        } catch (Exception e) {}
    }

    final void start() {
        // Guarded so the engine and surface are created only once.
        if (started) return;
        engine = new GameScreen(this);
        engine.initGame();

        setFullScreenMode(true);

        surface = AppHost.createSurface();
        started = true;
    }

    protected final void hideNotify() {
        // called on screen hide
        GameMidlet.suspendGame(1);
    }

    protected final void showNotify() {
        // called when canvas is brought to foreground
        GameMidlet.resumeGame(1);
    }

    private static GameCanvas instance = null;
    private static String title = null;
}
