package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

/**
 * Test helper: starts the game in MicroEmulator's Headless host with the README's descriptor and
 * screen, in this class loader so that a test sees the game's state, and plays it by its keys.
 * Each test class runs in a JVM of its own (see the pom), so each starts a fresh phone.
 */
final class Phone {
    /**
     * Key codes passed to the canvas: arrows, Select, then left and right soft keys.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LSK = -6, RSK = -7;

    interface Condition {
        boolean holds();
    }

    /** The home of this JVM's phone: its record stores are files there, kept across a restart. */
    static String home;

    static void start(String jad) {
        // Set once per JVM, before the first start, so a later restart reads the same record store
        // files.
        if (home == null) {
            try {
                home = java.nio.file.Files.createTempDirectory("phone").toString();
            } catch (java.io.IOException e) {
                throw new RuntimeException(e);
            }
            System.setProperty("user.home", home);
        }
        // "system" loads the game in this test's class loader, so its static fields are the ones
        // the tests read. restart() leaves this out.
        org.microemu.app.Headless.main(new String[] {"--rms", "file", "--appclassloader", "system",
                "--resizableDevice", "240", "320", "com.dp.cmcc.MIDlet", "--propertiesjad", jad});
    }

    /**
     * Switches the phone off (MicroEmulator destroys the MIDlet) and on again with game.jad, on the
     * same record stores: the game starts in MicroEmulator's own MIDlet class loader, as the play
     * command starts it, so none of its classes keep this run's state. Answers the sound question
     * with no and returns the new game's class loader once its main menu stands.
     */
    static ClassLoader restart() throws Exception {
        // The old game must have ended before a new one starts on the same record stores.
        org.microemu.MIDletBridge.getMIDletAccess(GameMidlet.instance).destroyApp(true);
        waitForEnd();
        org.microemu.app.Headless.main(new String[] {"--rms", "file", "--resizableDevice", "240", "320",
                "com.dp.cmcc.MIDlet", "--propertiesjad", "game.jad"});
        final javax.microedition.midlet.MIDlet midlet = org.microemu.MIDletBridge.getCurrentMIDlet();
        // Loaded through the new MIDlet's loader. This class's own GameScreen is the old game's
        // class and no longer changes.
        final Class<?> screen = midlet.getClass().getClassLoader().loadClass("unnamed.GameScreen");
        waitFor("the sound question", new Condition() {
            public boolean holds() {
                Object shown = Display.getDisplay(midlet).getCurrent();
                // Compared by name, since the new SplashScreen is a different class from the one
                // this test sees.
                return shown != null && shown.getClass().getName().equals("unnamed.SplashScreen");
            }
        }, 10000);
        sleep(2500);
        // Sent through the display, because the new canvas cannot be cast to this loader's
        // GameCanvas.
        key(RSK);
        waitFor("the main menu", new Condition() {
            public boolean holds() {
                return Integer.valueOf(9).equals(field(screen, "screenState"));
            }
        }, 20000);
        sleep(500);
        return screen.getClassLoader();
    }

    /** Presses and releases a key on the running MIDlet through MicroEmulator's display, as its window does. */
    static void key(int key) {
        org.microemu.DisplayAccess display = org.microemu.MIDletBridge.getMIDletAccess().getDisplayAccess();
        display.keyPressed(key);
        // The 80 ms pauses let the game's loop see the key down and then up in separate frames.
        sleep(80);
        display.keyReleased(key);
        sleep(80);
    }

    /** Starts the game and answers the sound question; returns once the main menu stands. */
    static void startToMenu(boolean sound) {
        startToMenu(sound, "game.jad");
    }

    /** The same, with the descriptor at the path jad. */
    static void startToMenu(boolean sound, String jad) {
        start(jad);
        waitFor("the sound question", new Condition() {
            public boolean holds() {
                return current() instanceof SplashScreen && GameMidlet.instance != null;
            }
        }, 10000);
        sleep(2500);
        ((SplashScreen) current()).keyPressed(sound ? LSK : RSK);
        waitForMenu();
    }

    static void waitForMenu() {
        waitFor("the main menu", new Condition() {
            public boolean holds() {
                // The menu stands only when screen state is 9, its intro has ended and Hud's left
                // soft key is set (non-zero).
                return GameScreen.screenState == 9 && Boolean.FALSE.equals(field(GameMenu.class, "introActive"))
                        && ((Byte) field(Hud.class, "left")).byteValue() != 0;
            }
        }, 20000);
    }

    static Displayable current() {
        return GameMidlet.instance == null ? null : Display.getDisplay(GameMidlet.instance).getCurrent();
    }

    static void waitFor(String what, Condition condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        // The condition is checked before the deadline, so it passes at once if it already holds.
        // It is polled every 20 ms.
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            sleep(20);
        }
    }

    /** Presses and releases a key as the player does, a few frames apart. */
    static void press(int key) {
        // Works only while the game canvas is shown. On the splash this cast throws.
        GameCanvas canvas = (GameCanvas) current();
        canvas.keyPressed(key);
        sleep(80);
        canvas.keyReleased(key);
        sleep(80);
    }

    /** Notes the addresses the game asks the phone to open (MicroEmulator only reports them). */
    static java.util.Vector<String> watchPlatformRequests() {
        final java.util.Vector<String> urls = new java.util.Vector<String>();
        final String report = "MIDlet requests that the device handle the following URL: ";
        org.microemu.app.ui.Message.addListener(new org.microemu.app.ui.MessageListener() {
            public void showMessage(int level, String title, String text, Throwable e) {
                // Only messages with this prefix count. The rest of the text is the requested
                // address.
                if (text.startsWith(report)) {
                    urls.add(text.substring(report.length()));
                }
            }
        });
        return urls;
    }

    /** Waits until the game's loop has ended and the game has closed itself. */
    static void waitForEnd() {
        waitFor("the game's end", new Condition() {
            public boolean holds() {
                try {
                    java.lang.reflect.Field f = GameMidlet.class.getDeclaredField("exited");
                    f.setAccessible(true);
                    // exited is read from the MIDlet instance and running from the class. Both
                    // must agree that the game has closed.
                    return f.getBoolean(GameMidlet.instance) && !((Boolean) field(GameMidlet.class, "running"));
                } catch (ReflectiveOperationException e) {
                    throw new RuntimeException(e);
                }
            }
        }, 5000);
    }

    static void waitState(final int state) {
        waitFor("game state " + state, new Condition() {
            public boolean holds() {
                return GameFlow.gameState == state;
            }
        }, 30000);
    }

    /** Waits for a round phase of the running fight. */
    static void waitPhase(final int phase) {
        waitFor("fight phase " + phase, new Condition() {
            public boolean holds() {
                return Integer.valueOf(2).equals(field(BattleScreen.class, "state")) && BattleScreen.phase == phase;
            }
        }, 30000);
    }

    /**
     * From the main menu: Play (a ladder kept from an earlier run is dropped), the fighter of the
     * given kind, the first column and its intro; returns as the fight loads.
     */
    static void playLadderFight(int kind) {
        choose(21);
        sleep(500);
        // A ladder kept from an earlier run makes Play ask whether to continue first. Right soft
        // key declines and opens the select.
        if (GameFlow.gameState != 1) {
            press(RSK);
        }
        waitState(1);
        // kind must be first in some row of transitionTable that Right reaches, or this never
        // returns.
        while (LevelTable.transitionTable[(Byte) field(GameLoop.class, "selectedIndex")][0] != kind) {
            press(RIGHT);
        }
        press(FIRE);
        waitState(2);
        sleep(1000);
        press(LSK);
        waitState(10);
        press(FIRE);
    }

    /** Stands both fighters at fresh health at x and foeX. */
    static void place(int x, int foeX) {
        Actor me = BattleScreen.leftUnit, foe = BattleScreen.rightUnit;
        for (Actor a : new Actor[] {me, foe}) {
            // State 0 on the ground ends any move or jump in progress before the fighters are
            // moved.
            a.changeState(0);
            a.onGround = true;
        }
        me.setPosition(x, 0);
        foe.setPosition(foeX, 0);
        me.hitPoints = 100;
        foe.hitPoints = 100;
        // Gives the game's loop time to take up the new positions.
        sleep(100);
    }

    /** Moves down the open menu to the item that leads to state target, and selects it. */
    static void choose(int target) {
        for (int i = 0; ((int[]) field(GameMenu.class, "itemIds"))[(Integer) field(GameMenu.class, "selectedIndex")] != target; i++) {
            // After eleven presses without finding target, this fails instead of pressing forever.
            if (i > 10) {
                throw new AssertionError("no menu item leads to state " + target);
            }
            press(DOWN);
        }
        press(FIRE);
    }

    /** Reads a private static field of the game, to see the state a player sees on the screen. */
    static Object field(Class<?> owner, String name) {
        try {
            java.lang.reflect.Field f = owner.getDeclaredField(name);
            f.setAccessible(true);
            // The null receiver works only for static fields. An instance field makes get throw.
            return f.get(null);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
