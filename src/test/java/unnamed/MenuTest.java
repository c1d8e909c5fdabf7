/*
 * Starts one phone and drives each main-menu screen through SoundTest's open, choose and back
 * helpers, checking the labels each screen shows. The help test shows that the Options choice of
 * layout changes the help's controls page. The reset test first plants a score, the unlock and a
 * saved ladder, so that it can see all three cleared.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** The main menu's screens other than the game, the portal and the exit, played by their keys. */
public class MenuTest {
    @BeforeClass
    public static void startToMenu() {
        Phone.startToMenu(false);
    }

    static Object menu(String name) {
        return Phone.field(GameMenu.class, name);
    }

    static String page() {
        return menu("progressLabel").toString();
    }

    @Test
    public void helpShowsHowToPlayAndTheControlsOfTheLayoutChosenInOptions() {
        SoundTest.open(2);
        assertEquals("19", menu("titleLabel").toString());
        // RSK turns the help to its next page.
        SoundTest.open(3);
        assertEquals("40", page());
        Phone.press(Phone.RSK);
        SoundTest.open(4);
        assertEquals("41", page());
        SoundTest.backToMainMenu();

        SoundTest.open(1);
        SoundTest.open(18);
        assertEquals(0, ((Integer) menu("selectedIndex")).intValue());
        // Picking layout 1 is what makes the controls page read "42" instead of "41".
        SoundTest.choose(1);
        assertEquals(1, GameScreen.getRound());
        SoundTest.backToMainMenu();
        SoundTest.open(2);
        SoundTest.open(4);
        assertEquals("42", page());
        SoundTest.backToMainMenu();
    }

    @Test
    public void aboutShowsItsTextWithTheDescriptorsVersion() {
        SoundTest.open(5);
        assertEquals("21", menu("titleLabel").toString());
        // The about text is followed by a space and the version.
        assertEquals("111 1.0.0", page());
        SoundTest.backToMainMenu();
    }

    @Test
    public void resetProgressAsksFirstThenClearsTheHighScoresTheUnlockAndTheLadder() {
        GameMenu.insertScore(new byte[] {1, 2, 3}, 500);
        GameScreen.setFighterUnlocked(true);
        // Quitting to the menu from the paused fight leaves the started ladder saved.
        Phone.playLadderFight(0); // the ladder is saved as its fight starts
        Phone.waitPhase(2);
        Phone.press(Phone.RSK); // pause
        Phone.choose(25); // Main menu
        Phone.press(Phone.LSK);
        Phone.waitForMenu();
        SoundTest.open(6);
        assertEquals("500", ((CompactText[]) menu("slotScoreLabels"))[0].toString());
        SoundTest.backToMainMenu();

        SoundTest.open(1);
        SoundTest.open(9);
        assertEquals("51", page());
        // Declining the confirmation returns to Options with the score still in place.
        Phone.press(Phone.RSK);
        assertEquals(1, menu("currentState"));
        assertEquals(500, GameMenu.getSlotValue(0));
        SoundTest.open(9);
        // Confirming clears the table's first score and relocks the fighter.
        Phone.press(Phone.LSK);
        assertEquals(1, menu("currentState"));
        assertEquals(0, GameMenu.getSlotValue(0));
        assertFalse(GameScreen.isFighterUnlocked());
        SoundTest.backToMainMenu();
        // With no saved ladder, Play goes straight to the fighter select (state 1); RSK leaves it
        // again.
        Phone.choose(21); // Play: no ladder to continue, the select
        Phone.waitState(1);
        Phone.press(Phone.RSK);
        Phone.waitForMenu();
    }

    @Test
    public void exitAsksFirstAndBackKeepsTheGame() {
        SoundTest.open(8);
        assertEquals("49", page());
        // Declining exit returns to state 0, with the canvas still shown and the game loop still
        // running.
        Phone.press(Phone.RSK);
        assertEquals(0, menu("currentState"));
        assertTrue(Phone.current() instanceof GameCanvas);
        assertTrue((Boolean) Phone.field(GameMidlet.class, "running"));
    }
}
