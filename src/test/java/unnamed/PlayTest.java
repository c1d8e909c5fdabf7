package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Play from the main menu by its keys: the fighter select, the ladder and its scenes, the intro,
 * a ladder left and taken up again, the end of the last column, the unlocked boss, and all of it
 * found again when the phone is switched off and on.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayTest {
    /** The name and score that the end of the ladder enters into the table. */
    static byte[] name;
    /**
     * Read in test d and checked in test f after the restart.
     */
    static int score;

    @BeforeClass
    public static void startTheGame() {
        Phone.startToMenu(false); // a fresh phone: nothing saved, the boss locked
        SoundTest.open(1); // Options > Difficulty: the last, kept by Back
        SoundTest.open(16);
        // Third difficulty. Test f expects it back as stage 2.
        SoundTest.choose(2);
        Phone.press(Phone.RSK);
    }

    @Test
    public void a_theSelectKeepsTheBossCellLockedAndTheRandomCellDrawsAnOpenFighter() {
        Phone.choose(21); // Play
        Phone.waitState(1);
        Phone.waitFor("the first fighter's preview", () -> (Boolean) Phone.field(GameLoop.class, "loaded"), 2000);
        // Text ids: the first cell shows 150. The locked boss cell shows an empty message, and
        // Select there loads nothing.
        assertEquals("150", text(GameLoop.class, "message"));
        Phone.press(Phone.DOWN);
        Phone.press(Phone.RIGHT); // the boss's cell
        assertEquals(5, GameLoop.currentLevel());
        assertEquals("", text(GameLoop.class, "message"));
        Phone.press(Phone.FIRE);
        Phone.sleep(800);
        assertEquals(0, Phone.field(GameLoop.class, "mode"));
        assertFalse((Boolean) Phone.field(GameLoop.class, "loaded"));
        Phone.press(Phone.DOWN); // the random cell
        Phone.press(Phone.FIRE);
        // The random cell draws (mode 1), then settles on a fighter (mode 2). The drawn fighter is
        // neither cell 4 nor cell 6.
        assertEquals(1, Phone.field(GameLoop.class, "mode"));
        Phone.waitFor("the drawn fighter", () -> Integer.valueOf(2).equals(Phone.field(GameLoop.class, "mode")), 2000);
        int cell = (Byte) Phone.field(GameLoop.class, "selectedIndex");
        assertTrue(cell != 4 && cell != 6);
        Phone.waitState(2);
    }

    @Test
    public void b_theLadderOffersThreeColumnsAndRunsItsScenesToTheFightersIntro() {
        for (int i = 0; i < 3; i++) { // a text, then 4, 5 or 6 different opponents, the boss last
            int[] column = GameFlow.mapState[i];
            assertEquals(27 + i, column[0]);
            assertEquals(5 + i, column.length);
            assertEquals(5, column[4 + i]);
            // For example, column 0 is [27, a, b, c, d] with d = 5: length 5, boss at index 4, and
            // indices 1 to 4 four distinct kinds. Column 2 has length 7, boss at 6, and six
            // distinct kinds.
            assertEquals(4 + i, java.util.Arrays.stream(column, 1, 5 + i).distinct().count());
        }
        waitLadder();
        // The ladder opens on the middle column (28). Two Lefts go through 27 and wrap to 29.
        assertEquals("28", text(Session.class, "levelText"));
        Phone.press(Phone.LEFT);
        assertEquals("27", text(Session.class, "levelText"));
        Phone.press(Phone.LEFT);
        assertEquals("29", text(Session.class, "levelText"));
        Phone.press(Phone.RSK); // back to the select
        Phone.waitState(1);
        Phone.press(Phone.FIRE);
        Phone.waitState(2);
        waitLadder();
        Phone.press(Phone.RIGHT);
        // Right from the middle column reaches the last column, row 2.
        Phone.press(Phone.LSK); // the last column
        assertEquals(2, Session.getSelectedRow());
        // Scene 3 scrolls up, then scene 5 runs to the opponent. Select there leads to the
        // fighter's intro (state 10).
        Phone.waitFor("the scroll up", () -> Integer.valueOf(3).equals(Phone.field(Session.class, "scene")), 5000);
        Phone.waitFor("the run to the first opponent", () -> Integer.valueOf(5).equals(Phone.field(Session.class, "scene")), 5000);
        Phone.press(Phone.FIRE);
        Phone.waitState(10);
        int kind = (Integer) Phone.field(GameFlow.class, "fighter");
        assertEquals("" + Assets.levelTextIds[kind], text(GameFlow.class, "titleText"));
        assertEquals("" + Assets.introTextIds[kind], text(GameFlow.class, "bodyText"));
        Phone.press(Phone.FIRE);
        Phone.waitState(3);
    }

    @Test
    public void c_aLadderLeftBetweenFightsIsOfferedAgain() {
        Phone.waitPhase(2);
        // 6 on Hud's left soft key marks the fight's keys.
        assertEquals((byte) 6, Phone.field(Hud.class, "left")); // the fight's soft keys: help, menu
        GameFlow.round = Session.getMaxIndex() - 2; // the next match is the ladder's last
        // Two rounds won take the match.
        winRound();
        Phone.waitPhase(6);
        winRound();
        Phone.waitState(4);
        Phone.waitPhase(2); // the boss's fight
        assertEquals(5, BattleScreen.rightUnit.kind);
        // Kept to check that continuing brings back the same ladder.
        int[][] map = GameFlow.mapState;
        Phone.press(Phone.RSK); // pause
        Phone.choose(25); // Main menu
        Phone.press(Phone.LSK);
        Phone.waitForMenu();
        Phone.press(Phone.FIRE); // Play
        assertEquals(21, Phone.field(GameMenu.class, "currentState"));
        // 52 is the question offered when a saved ladder exists.
        assertEquals("52", text(GameMenu.class, "progressLabel"));
        Phone.press(Phone.LSK); // continue
        Phone.waitState(4);
        waitLadder();
        assertArrayEquals(map, GameFlow.mapState);
        assertEquals(2, Session.getSelectedRow());
        // The continued ladder resumes at the boss cell (5).
        assertEquals(5, Session.getNextCell());
        // The intro was seen in this ladder: the fight follows the ladder at once.
        Phone.waitFor("the fight", () -> GameFlow.gameState != 4, 5000);
        assertEquals(3, GameFlow.gameState);
    }

    @Test
    public void d_theLastColumnsEndUnlocksTheBossShowsTheEndingAndEndsTheGame() {
        winRound();
        Phone.waitPhase(6);
        winRound();
        // Phase 5 is the boss's ending. Skipping it leads to the unlock screen (state 7, text
        // 133), and the ladder is no longer active.
        Phone.waitPhase(5);
        Phone.press(Phone.LSK); // skips the boss's ending
        Phone.waitState(7);
        assertEquals("133", text(GameFlow.class, "bodyText"));
        assertTrue(GameScreen.isFighterUnlocked());
        assertFalse(Session.isActive());
        Phone.press(Phone.FIRE);
        Phone.waitState(5);
        assertEquals("" + Assets.endingTextIds[(Integer) Phone.field(GameFlow.class, "fighter")],
                text(GameFlow.class, "bodyText"));
        Phone.press(Phone.FIRE);
        Phone.waitState(6);
        assertEquals("127", text(GameFlow.class, "titleText"));
        assertEquals("110", text(GameFlow.class, "bodyText"));
        Phone.press(Phone.FIRE);
        Phone.waitState(8); // the empty table takes the score: a name for it
        // Each Select on a letter moves to the next one, keeping its current letter.
        for (int i = 0; i < 3; i++) {
            Phone.press(Phone.FIRE); // the last Select, past the last letter, confirms
        }
        Phone.waitState(9);
        Phone.press(Phone.FIRE);
        Phone.waitForMenu();
        assertEquals(7, Phone.field(GameMenu.class, "currentState")); // the table, the new row first
        // The empty table puts the new row first.
        name = GameMenu.getSlotEntry(0);
        score = GameMenu.getSlotValue(0);
        assertEquals((int) GameFlow.currentScore, score);
        Phone.press(Phone.FIRE);
        assertEquals(0, Phone.field(GameMenu.class, "currentState"));
    }

    @Test
    public void e_theUnlockedBossCanBeChosenAndHasNoIntro() {
        Phone.press(Phone.FIRE); // Play
        Phone.waitState(1);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.RIGHT);
        assertEquals("155", text(GameLoop.class, "message"));
        Phone.press(Phone.FIRE);
        Phone.waitState(2);
        assertEquals(5, Phone.field(GameFlow.class, "fighter"));
        waitLadder();
        Phone.press(Phone.LSK);
        Phone.waitFor("the scroll up", () -> Integer.valueOf(3).equals(Phone.field(Session.class, "scene")), 5000);
        Phone.press(Phone.FIRE);
        Phone.waitFor("the fight", () -> GameFlow.gameState != 2, 5000);
        assertEquals(3, GameFlow.gameState);
    }

    @Test
    public void f_theSwitchedOffPhoneStartsWithTheOptionTheScoreTheUnlockAndTheLadderItKept() throws Exception {
        Phone.waitPhase(2); // the boss's ladder, saved as its first fight started
        ClassLoader game = Phone.restart();
        Class<?> screen = game.loadClass("unnamed.GameScreen"), menu = game.loadClass("unnamed.GameMenu");
        // Read through the new game's class loader. The classes this test sees still hold the old
        // game's state.
        assertEquals(2, Phone.field(screen, "stage"));
        assertArrayEquals(name, ((byte[][]) Phone.field(menu, "slotEntries"))[0]);
        assertEquals(score, ((int[]) Phone.field(menu, "slotValues"))[0]);
        // key() rather than press(), since the new canvas is not this loader's GameCanvas.
        Phone.key(Phone.FIRE); // Play
        assertEquals(21, Phone.field(menu, "currentState"));
        assertEquals("52", String.valueOf(Phone.field(menu, "progressLabel")));
        Phone.key(Phone.RSK); // a new ladder: the select, where the boss stays open
        Class<?> select = game.loadClass("unnamed.GameLoop");
        Phone.waitFor("the select", () -> Boolean.TRUE.equals(Phone.field(select, "loaded")), 5000);
        Phone.key(Phone.DOWN);
        Phone.key(Phone.RIGHT);
        // 155 marks the boss cell as open. While locked it showed an empty message.
        assertEquals("155", Phone.field(select, "message").toString());
    }

    /** Knocks out the opponent, its AI off, with one punch. */
    static void winRound() {
        Phone.waitPhase(2);
        Actor me = BattleScreen.leftUnit, foe = BattleScreen.rightUnit;
        // With its AI off the opponent stands still, and 40 apart the punch reaches.
        foe.setController(1);
        for (Actor a : new Actor[] {me, foe}) {
            a.changeState(0);
            a.onGround = true;
        }
        me.setPosition(-20, 0);
        foe.setPosition(20, 0);
        me.hitPoints = 100;
        // One hit point means the single punch ends the round.
        foe.hitPoints = 1;
        Phone.sleep(100);
        Phone.press(Phone.FIRE);
    }

    static void waitLadder() {
        // Loading runs asynchronously. Keys pressed before it ends do not reach the ladder.
        Phone.waitFor("the ladder's load", () -> !(Boolean) Phone.field(Session.class, "asyncLoading"), 3000);
    }

    static String text(Class<?> owner, String name) {
        return Phone.field(owner, name).toString();
    }
}
