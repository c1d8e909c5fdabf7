/*
 * Starts a practice fight once and runs the tests in name order, each leaving the game where the
 * next one expects it. The help overlay and the pause menu are checked over the stopped fight,
 * then MicroEmulator's pauseApp and startApp hide and show the game, first during the fight and
 * then in the main menu. Only in the menu does showing the game again set waitingForKey; during
 * the fight the pause menu stays open.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The overlays of a practice fight, its pause menu, and the game hidden and shown again. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PauseTest {
    @BeforeClass
    public static void playToTheFight() {
        Phone.startToMenu(false);
        Phone.choose(22); // Practice
        // Practice stops at the fighter select (state 1); Select takes the default fighter.
        Phone.waitFor("the fighter select", () -> GameFlow.gameState == 1, 5000);
        Phone.press(Phone.FIRE);
        waitFight();
    }

    static void waitFight() {
        // The fight is ready once BattleScreen is in state 2, phase 2, on the player's turn.
        Phone.waitFor("the fight", () -> Integer.valueOf(2).equals(Phone.field(BattleScreen.class, "state"))
                && BattleScreen.phase == 2 && BattleScreen.isPlayerTurn(), 20000);
    }

    static Object menu(String name) {
        return Phone.field(GameMenu.class, name);
    }

    /** Moves the pause menu's cursor to the item that opens state and selects it. */
    static void choose(int state) {
        // Presses DOWN at most ten times; if the item is never reached, Select falls on the wrong
        // item and waitMenu times out.
        for (int i = 0; i < 10 && ((int[]) menu("itemIds"))[(Integer) menu("selectedIndex")] != state; i++) {
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.FIRE);
        waitMenu(state);
    }

    static void waitMenu(int state) {
        Phone.waitFor("menu state " + state, () -> Integer.valueOf(state).equals(menu("currentState")), 3000);
        // Lets the menu finish the frame that opened it before the next key.
        Phone.sleep(50); // the rest of its frame
    }

    static void waitHelp(boolean open) {
        Phone.waitFor("the help overlay", () -> GameFlow.isHelpOpen() == open, 2000);
    }

    static void waitPause(boolean open) {
        Phone.waitFor("the pause menu", () -> GameFlow.isPauseMenuOpen() == open, 2000);
    }

    @Test
    public void a_theLeftSoftKeyShowsTheMovesOverTheStoppedFightUntilTheRightOne() {
        Actor me = BattleScreen.leftUnit;
        Phone.press(Phone.LSK);
        waitHelp(true);
        // The help text joins the fighter's info label to "46" with "||".
        assertEquals(me.infoLabel + "||46", Phone.field(GameFlow.class, "bodyText").toString());
        int x = me.getX();
        FightTest.hold(Phone.RIGHT, 300);
        // While the help is open the fight is stopped, so holding RIGHT does not move the fighter.
        assertEquals(x, me.getX());
        Phone.press(Phone.RSK);
        waitHelp(false);
        FightTest.hold(Phone.RIGHT, 300);
        assertTrue(me.getX() > x);
    }

    @Test
    public void b_thePauseMenuSetsSoundAndOptionShowsHelpAndResumes() {
        Phone.press(Phone.RSK);
        waitPause(true);
        waitMenu(24);
        // The order of items fixes how many DOWN presses choose() needs.
        assertArrayEquals(new int[] {23, 27, 28, 26, 25}, (int[]) menu("itemIds"));
        choose(27); // sound: effects
        // The sound submenu opens at index 2; two UP presses and Select set mode 0.
        assertEquals(2, menu("selectedIndex"));
        Phone.press(Phone.UP);
        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE);
        waitMenu(24);
        assertEquals(0, GameScreen.getMode());
        choose(28); // the two-choice option
        int level = GameScreen.getVibration();
        // Moves to whichever of the two choices is not current; LSK confirms, so vibration becomes
        // 1 - level.
        Phone.press(level == 0 ? Phone.DOWN : Phone.UP);
        Phone.press(Phone.LSK);
        waitMenu(24);
        assertEquals(1 - level, GameScreen.getVibration());
        choose(26); // help: the controls, the fighter's moves and the moves list
        // The controls page depends on the layout chosen in Options, as in MenuTest: "42" for
        // layout 1, otherwise "41".
        assertEquals((GameScreen.getRound() == 1 ? "42" : "41") + "||" + BattleScreen.leftUnit.infoLabel + "||46",
                menu("progressLabel").toString());
        Phone.press(Phone.RSK);
        waitMenu(24);
        choose(23);
        waitPause(false);
        // Resume closes the pause menu and returns to gameState 3.
        assertEquals(3, GameFlow.gameState);
    }

    @Test
    public void c_hidingTheFightPausesItAndQuittingFromThePauseMenuLeavesForTheMainMenu() throws Exception {
        // Hiding the game during the fight opens the pause menu, and showing it again keeps it
        // open without waiting for a key.
        org.microemu.MIDletBridge.getMIDletAccess(GameMidlet.instance).pauseApp();
        assertTrue(GameFlow.isPauseMenuOpen());
        org.microemu.MIDletBridge.getMIDletAccess(GameMidlet.instance).startApp();
        Phone.sleep(200);
        assertTrue(GameFlow.isPauseMenuOpen());
        assertFalse((Boolean) Phone.field(GameScreen.class, "waitingForKey"));
        choose(25);
        // RSK declines quitting and returns to the pause menu (state 24).
        Phone.press(Phone.RSK); // not yet
        waitMenu(24);
        choose(25);
        Phone.press(Phone.LSK);
        Phone.waitForMenu();
        assertEquals(11, GameFlow.gameState);
    }

    @Test
    public void d_theGameHiddenInTheMenuWaitsForAKeyWhenShownAgain() throws Exception {
        org.microemu.MIDletBridge.getMIDletAccess(GameMidlet.instance).pauseApp();
        assertTrue(GameMidlet.instance.paused);
        org.microemu.MIDletBridge.getMIDletAccess(GameMidlet.instance).startApp();
        assertFalse(GameMidlet.instance.paused);
        // Shown again in the menu, the game first waits for a key.
        assertTrue((Boolean) Phone.field(GameScreen.class, "waitingForKey"));
        Object selected = menu("selectedIndex");
        // The waiting screen takes DOWN, so the menu's selection does not move.
        Phone.press(Phone.DOWN); // taken by the waiting screen, not by the menu below
        assertEquals(selected, menu("selectedIndex"));
        Phone.press(Phone.FIRE);
        Phone.waitFor("the menu again", () -> Boolean.FALSE.equals(Phone.field(GameScreen.class, "waitingForKey")), 1000);
        // Select ends the wait and the main menu (screenState 9) is back.
        assertEquals(9, GameScreen.screenState);
    }
}
