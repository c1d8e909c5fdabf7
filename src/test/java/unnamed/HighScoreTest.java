/*
 * Builds a ten-row high-score table through GameMenu's setters before any test, then checks, in
 * name order, that the table screen shows it and that a game scoring between two rows asks for a
 * name and inserts it there. Both tests share one running phone, and the second starts from the
 * menu the first returns to. The helpers read GameMenu's private label arrays and name letters
 * through Phone.field, mapping letters to characters by GameScreen.palette.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The high-score table from the main menu, and the name a qualifying game enters into it. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class HighScoreTest {
    /**
     * Kept in descending order; the gap between 5000 and 400 is wide enough that a short lost game
     * scores inside it.
     */
    static final int[] SCORES = {9000, 8000, 7000, 6000, 5000, 400, 300, 200, 100, 50};

    @BeforeClass
    public static void startWithATable() {
        Phone.startToMenu(false);
        for (int i = 0; i < 10; i++) { // as a saved game brings it: row i named by letters i, 1, 2
            // Letters are indexes into GameScreen.palette, as name() reads them.
            GameMenu.setSlotEntry(i, new byte[] {(byte) i, 1, 2});
            GameMenu.setSlotValue(i, SCORES[i]);
        }
    }

    @Test
    public void a_theTableShowsItsTenRowsAndBackLeavesIt() {
        Phone.choose(6); // High scores
        assertEquals(10, Phone.field(GameMenu.class, "visibleSlotCount"));
        // Row numbers are one-based, so index 9 reads "10. ".
        assertEquals("10. ", row("rowNumbers", 9));
        assertEquals(name(3, 1, 2), row("slotLabels", 3));
        assertEquals("400", row("slotScoreLabels", 5));
        Phone.press(Phone.LSK); // nothing to confirm here
        assertEquals(6, Phone.field(GameMenu.class, "currentState"));
        Phone.press(Phone.RSK);
        assertEquals(0, Phone.field(GameMenu.class, "currentState"));
    }

    @Test
    public void b_aQualifyingGameAsksForANameWhoseRowThenBlinksInTheTable() throws Exception {
        Phone.choose(21); // Play
        Phone.waitState(1);
        Phone.press(Phone.FIRE);
        Phone.waitState(2);
        // The left soft key is pressed only after the ladder's asynchronous load has finished.
        Phone.waitFor("the ladder's load", () -> !(Boolean) Phone.field(Session.class, "asyncLoading"), 3000);
        Phone.press(Phone.LSK);
        Phone.press(Phone.FIRE); // skips the ladder's scenes
        Phone.waitState(10);
        Phone.press(Phone.FIRE);
        // The timer is a private static field, so it is set on null below.
        java.lang.reflect.Field clock = BattleScreen.class.getDeclaredField("roundTimer");
        clock.setAccessible(true);
        for (int round = 0; round < 2; round++) { // a punch landed, then the round lost by time
            Phone.waitPhase(2);
            // Placing the fighters 40 apart lets the single Select land a punch, which is what
            // earns the score.
            BattleScreen.rightUnit.setController(1);
            BattleScreen.leftUnit.setPosition(-20, 0);
            BattleScreen.rightUnit.setPosition(20, 0);
            Phone.press(Phone.FIRE);
            Phone.waitFor("a hit", () -> BattleScreen.rightUnit.hitPoints < 100, 2000);
            BattleScreen.leftUnit.hitPoints = 1;
            // With the player at 1 hit point, the shortened clock ends the round in the opponent's
            // favour.
            clock.set(null, 100);
            Phone.waitPhase(11);
        }
        Phone.waitPhase(14); // continue?
        Phone.press(Phone.RSK);
        Phone.waitState(8);
        int score = (int) GameFlow.currentScore;
        // 400 < score < 5000 places the new row at index 5.
        assertTrue(score > SCORES[5] && score < SCORES[4]);

        // Holding DOWN auto-repeats the letter downward until it reaches 4 or less; single presses
        // then take it to 0. Three RIGHT presses move focus past the last slot and back to slot 0.
        for (int slot = 0; slot < 3; slot++) { // each letter held down to blank (letter 0)
            ((GameCanvas) Phone.current()).keyPressed(Phone.DOWN);
            Phone.waitFor("the repeating letter", () -> letter() <= 4, 5000);
            ((GameCanvas) Phone.current()).keyReleased(Phone.DOWN);
            while (letter() > 0) {
                Phone.press(Phone.DOWN);
            }
            Phone.press(Phone.RIGHT);
        }
        assertEquals(0, Phone.field(GameMenu.class, "focusedSlot")); // Right wrapped round
        assertEquals((byte) 0, Phone.field(Hud.class, "left"));
        // With the blank name the left soft key is off (Hud left 0), so the state stays 8.
        Phone.press(Phone.LSK); // a blank name is not taken
        assertEquals(8, GameFlow.gameState);
        // Trace: UP UP sets slot 0 to 2; LEFT wraps to slot 2; DOWN from 0 wraps to the last
        // palette letter; LEFT goes to slot 1; UP sets 1; the first Select moves on to slot 2.
        for (int key : new int[] {Phone.UP, Phone.UP, Phone.LEFT, Phone.DOWN, Phone.LEFT, Phone.UP, Phone.FIRE, Phone.FIRE}) {
            Phone.press(key); // the last Select, past the last letter, confirms
        }
        Phone.waitState(9);
        Phone.press(Phone.FIRE);
        Phone.waitForMenu();
        assertEquals(7, Phone.field(GameMenu.class, "currentState"));
        assertEquals(5, Phone.field(GameMenu.class, "editingSlot"));
        assertEquals(name(2, 1, GameScreen.palette.length - 1), row("slotLabels", 5));
        assertEquals("" + score, row("slotScoreLabels", 5));
        // The old rows 5 to 8 shift down one, so row 6 holds the former row 5, row 9 holds 100,
        // and 50 falls off.
        assertEquals(name(5, 1, 2), row("slotLabels", 6));
        assertEquals("100", row("slotScoreLabels", 9));
        boolean blink = (Boolean) Phone.field(GameMenu.class, "editing");
        // The edited row blinks by toggling editing, so a change must appear within 500 ms.
        Phone.waitFor("the row's blink", () -> blink != (Boolean) Phone.field(GameMenu.class, "editing"), 500);
        Phone.press(Phone.FIRE);
        assertEquals(0, Phone.field(GameMenu.class, "currentState"));
    }

    static int letter() {
        return GameMenu.getSelectedSlots()[(Integer) Phone.field(GameMenu.class, "focusedSlot")];
    }

    static String name(int a, int b, int c) {
        return "" + (char) GameScreen.palette[a] + (char) GameScreen.palette[b] + (char) GameScreen.palette[c];
    }

    static String row(String labels, int i) {
        return ((Object[]) Phone.field(GameMenu.class, labels))[i].toString();
    }
}
