/*
 * Runs the game as a MIDlet. startApp builds a full-screen GameCanvas and starts a thread whose
 * run loop reads keys, updates the engine and repaints about every 25 ms. suspendGame and
 * resumeGame are reached from pauseApp and from later startApp calls; they hide and resume the
 * engine and keep a running total of paused time, so the engine's clock excludes pauses. stopLoop
 * or destroyApp ends the loop, and destroyApp waits for the thread to finish before notifying the
 * platform.
 */
package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMidlet extends MIDlet implements Runnable {
    public static GameMidlet instance;
    /**
     * Static so that stopLoop can end the frame loop without an instance.
     */
    private static volatile boolean running = false;
    private static String cachedName = null;
    private volatile boolean exited = false;
    private boolean destroyRequested = false;
    private GameCanvas canvas = null;
    private long startTime = System.currentTimeMillis();
    private long lastFrameTime = 0L;
    private short gameState = 0;
    long pauseMark = 0L;
    boolean paused = false;
    private long pauseStartTime = 0L;
    long totalPausedTime = 0L;
    private boolean initialized = false;
    /**
     * Bit 1 is set while suspended; resumeGame only resumes the engine when no other bit is set.
     */
    private static int pauseFlags = 0;

    public GameMidlet() {
        instance = this;
    }

    protected void destroyApp(boolean unconditional) {
        if (this.canvas != null && running) {
            running = false;
            this.destroyRequested = true;

            // Busy-waits for run to leave its loop; destroyRequested keeps run from calling
            // destroyApp a second time.
            while (!this.exited) {
                Thread.yield();
            }
        }

        this.notifyDestroyed();
    }

    static void suspendGame(int flag) {
        // Suspends only on the first request; the pause start time is recorded so that resumeGame
        // can add the paused span to totalPausedTime.
        if (pauseFlags == 0) {
            try {
                GameMidlet midlet;
                if (instance != null && !(midlet = instance).paused) {
                    midlet.pauseStartTime = System.currentTimeMillis();
                    if (midlet.canvas.engine != null) {
                        midlet.canvas.engine.hideGame();
                    }

                    midlet.paused = true;
                    MusicPlayer.getInstance().stop();
                }
            } catch (Exception e) {
            }
        }

        pauseFlags |= 1;
    }

    static void resumeGame(int flag) {
        if ((pauseFlags & ~1) == 0) {
            try {
                GameMidlet midlet;
                if (instance != null && (midlet = instance).paused) {
                    // Example: pausing at 10000 ms and resuming at 13000 ms adds 3000 ms, so the
                    // engine sees 3 seconds less elapsed time.
                    midlet.totalPausedTime += System.currentTimeMillis() - midlet.pauseStartTime;
                    GameCanvas.resetKeys(0);
                    midlet.canvas.engine.resumeGame();
                    midlet.paused = false;
                }
            } catch (Exception e) {
            }
        }

        pauseFlags &= ~1;
    }

    public void pauseApp() {
        if (this.canvas != null) {
            suspendGame(1);
        }

    }

    public void startApp() {
        if (this.canvas == null) {
            AppHost.init(this);
            this.canvas = new GameCanvas();
            this.canvas.setFullScreenMode(true);
            Display.getDisplay(this).setCurrent(this.canvas);
            (new Thread(this)).start();
        } else {
            resumeGame(1);
        }

    }

    public void run() {
        if (!this.initialized) {
            this.initialized = true;
            this.canvas.start();
            running = true;
            this.exited = false;
            this.destroyRequested = false;
        }

        while (running) {
            if (this.paused) {
                try {
                    Thread.sleep(500L);
                } catch (Exception e) {
                }
            } else {
                long now;
                // Each frame aims at 25 ms; the sleep below covers whatever time the frame's work
                // left, with a minimum of 1 ms.
                long frameEnd = (now = System.currentTimeMillis()) + 25L;
                this.canvas.processKeys();

                try {
                    // Engine exceptions are swallowed, so one failing frame does not end the loop.
                    this.canvas.engine.update(now - this.totalPausedTime);
                } catch (Exception e) {
                }

                this.canvas.repaint();
                this.canvas.serviceRepaints();
                long sleep = frameEnd - System.currentTimeMillis();

                try {
                    Thread.sleep(sleep < 1L ? 1L : sleep);
                } catch (InterruptedException e) {
                }
            }
        }

        this.canvas.engine.pauseGame();
        this.exited = true;
        // When the loop ended through stopLoop, the MIDlet destroys itself here.
        if (!this.destroyRequested) {
            this.destroyApp(false);
        }

    }

    public static void stopLoop() {
        running = false;
    }

    public static String getProperty(String name) {
        // Requires the constructor to have run so that instance is set.
        return instance.getAppProperty(name);
    }
}
