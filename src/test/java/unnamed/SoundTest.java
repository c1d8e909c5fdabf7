package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** Sound and music, on one phone started with sound off. */
public class SoundTest {
    @BeforeClass
    public static void startWithSoundOff() {
        // Each test sets the sound mode it needs, so the order the tests run in does not matter.
        Phone.startToMenu(false);
    }

    /** Opens the item of the current list that leads to the given menu state. */
    static void open(int state) {
        int[] ids = (int[]) Phone.field(GameMenu.class, "itemIds");
        int row = 0;
        // A state that no item has runs the index off the array and fails with an exception.
        while (ids[row] != state) {
            row++;
        }
        choose(row);
    }

    /** Moves to a row of the current list and confirms it. */
    static void choose(int row) {
        // At most ten presses, relying on the list to wrap; if the row is still not reached, the
        // current one is confirmed anyway.
        for (int i = 0; i < 10 && !Integer.valueOf(row).equals(Phone.field(GameMenu.class, "selectedIndex")); i++) {
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.LSK);
    }

    static void backToMainMenu() {
        // At most four backs, stopping as soon as state 0, the main menu, shows.
        for (int i = 0; i < 4 && !Integer.valueOf(0).equals(Phone.field(GameMenu.class, "currentState")); i++) {
            Phone.press(Phone.RSK);
        }
    }

    /** Waits until a player other than the last one has started, and returns it. */
    static Object newSound(final Object last) {
        Phone.waitFor("a sound", new Phone.Condition() {
            public boolean holds() {
                // Compared by identity, so a new player for the same sound still counts.
                return GameScreen.musicPlayer.getCurrent() != last && GameScreen.musicPlayer.isPlaying();
            }
        }, 2000);
        return GameScreen.musicPlayer.getCurrent();
    }

    /** Options > Sound > mode, then back to the main menu. */
    static void chooseSoundMode(int mode) {
        open(1);
        open(12);
        choose(mode);
        backToMainMenu();
    }

    @Test
    public void musicChosenInOptionsPlaysTheTitleMusicInTheMainMenuAndOffStopsIt() {
        chooseSoundMode(1);
        assertEquals((byte) 5, Phone.field(Audio.class, "currentTrack"));
        assertTrue(GameScreen.musicPlayer.isPlaying());
        assertEquals(-1, GameScreen.musicPlayer.loops);

        chooseSoundMode(2);
        assertFalse(GameScreen.musicPlayer.isPlaying());
        // With sound off, neither a menu move nor direct calls may start a player.
        Phone.press(Phone.DOWN);
        Audio.playMusic((byte) 5);
        Audio.playSound((byte) 40);
        assertFalse(GameScreen.musicPlayer.isPlaying());
        assertEquals(Boolean.FALSE, Phone.field(Audio.class, "playing"));
    }

    @Test
    public void effectsChosenInOptionsStopTheMusicAndPlayTheMenuSounds() {
        chooseSoundMode(1);
        Object music = GameScreen.musicPlayer.getCurrent();
        open(1);
        open(12);
        // Row 0 of the sound list selects effects.
        choose(0);
        // The confirm sound plays as an effect, and the music stopped as the mode changed.
        Object confirm = newSound(music);
        assertEquals((byte) -1, Phone.field(Audio.class, "currentTrack"));
        Phone.press(Phone.DOWN);
        Object move = newSound(confirm);
        Phone.press(Phone.LSK);
        newSound(move);
        assertEquals(Boolean.FALSE, Phone.field(Audio.class, "playing"));
        backToMainMenu();
    }

    @Test
    public void theFightsCuesPlayInTurnAndTheGameTimesThem() {
        GameScreen.setMode(0);
        Audio.playSound((byte) 40);
        Thread round = (Thread) Phone.field(Audio.class, "soundThread");
        assertEquals(Boolean.TRUE, Phone.field(Audio.class, "playing"));
        Phone.sleep(200);
        assertTrue(Audio.getPlayTicks() > 0);

        // The next cue waits for the first to end, then is timed from 0.
        Audio.playSound((byte) 14);
        assertFalse(round.isAlive());
        Phone.waitFor("the cue's end", new Phone.Condition() {
            public boolean holds() {
                return Boolean.FALSE.equals(Phone.field(Audio.class, "playing"));
            }
        }, 3000);
        // Once the cue ends, the tick count stays put instead of counting on.
        int ticks = Audio.getPlayTicks();
        Phone.sleep(200);
        assertEquals(ticks, Audio.getPlayTicks());
        assertTrue(ticks > 0);
    }
}
