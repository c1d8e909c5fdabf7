/*
 * Copies the shipped descriptor with its "Cheats: on" setting switched on, starts the game from
 * that copy and plays into the first ladder fight, then enters each cheat by its key sequence and
 * checks what it does to the fighters, the round wins and the arena. The tests run in name order
 * and share that one fight, so each starts where the one before left off. After every phase wait,
 * me and foe are read again from BattleScreen, because a change cheat reloads the fight with new
 * Actor objects.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The cheats of a ladder fight started, as the README says, from a descriptor with Cheats: on. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CheatsTest {
    static Actor me, foe;

    @BeforeClass
    public static void playToTheFight() throws Exception {
        File jad = File.createTempFile("cheats", ".jad");
        jad.deleteOnExit();
        // (?m) lets ^ match at the start of every line, so each line that begins "Cheats: off" is
        // switched.
        Files.write(jad.toPath(), new String(Files.readAllBytes(new File("game.jad").toPath()), "UTF-8")
                .replaceAll("(?m)^Cheats: off", "Cheats: on").getBytes("UTF-8"));
        Phone.startToMenu(false, jad.getPath());
        Phone.playLadderFight(0);
        // The tests enter cheats during phase 2, when the fighters are moving.
        waitPhase(2);
    }

    /** Waits for the fight that a change cheat reloads. */
    static void waitReload() {
        // The old fighter is kept so the wait can see the reload: BattleScreen.leftUnit then
        // becomes a different object.
        Actor old = me;
        Phone.waitFor("the reload", () -> BattleScreen.leftUnit != old, 2000);
        waitPhase(2);
    }

    static void waitPhase(int phase) {
        Phone.waitPhase(phase);
        me = BattleScreen.leftUnit;
        foe = BattleScreen.rightUnit;
    }

    /** Enters a sequence of key indices (5 up, 8 down, 7 forward, 9 back, 4 up-back, 6 up-forward); waits for its name. */
    static void enter(String name, int... keys) {
        // Maps a key index to a key code, with indices 0 to 3 unused. For example, 8, 8, 5, 5
        // presses DOWN, DOWN, UP, UP.
        int[] codes = {0, 0, 0, 0, '1', Phone.UP, '3', Phone.RIGHT, Phone.DOWN, Phone.LEFT};
        for (int key : keys) {
            Phone.press(codes[key]);
        }
        // Requiring noticeTimer above 3000 means the notice has only just been set, so a notice
        // left over from an earlier cheat with the same name does not count.
        Phone.waitFor(name, () -> (Integer) Phone.field(BattleScreen.class, "noticeTimer") > 3000
                && name.equals(String.valueOf(Phone.field(BattleScreen.class, "notice"))), 1000);
    }

    @Test
    public void a_togglesTurnTheAiAndEachGodmodeOffAndOnAndNameThemFor3_5s() {
        enter("A.I. - OFF", 8, 8, 5, 5);
        assertEquals(0, foe.getController());
        enter("GODMODE P1 - ON", 6, 5, 4);
        enter("GODMODE P2 - ON", 4, 5, 6);
        me.hitPoints = 10;
        foe.hitPoints = 10;
        Phone.sleep(100);
        assertEquals(100, me.hitPoints);
        assertEquals(100, foe.hitPoints);
        enter("GODMODE P1 - OFF", 6, 5, 4);
        enter("GODMODE P2 - OFF", 4, 5, 6);
        // The clock starts only after the last enter has seen the notice, so the 3000 ms check
        // that follows is a lower bound on how long the name stays up.
        long shown = System.currentTimeMillis();
        me.hitPoints = 10;
        foe.hitPoints = 10;
        Phone.sleep(100);
        assertEquals(10, me.hitPoints);
        assertEquals(10, foe.hitPoints);
        Phone.waitFor("the name's end", () -> (Integer) Phone.field(BattleScreen.class, "noticeTimer") <= 0, 4000);
        assertTrue(System.currentTimeMillis() - shown >= 3000);
        enter("A.I. - ON", 8, 8, 5, 5);
        assertEquals(2, foe.getController());
    }

    @Test
    public void b_killingTheOpponentWinsARoundAndTheFinishExtensionHoldsTheFinishWindow() throws Exception {
        // The kill takes effect at once, with no waiting for the notice's timer.
        enter("INSTANT KILL P2", 9, 9, 7, 7);
        assertEquals(0, foe.hitPoints);
        waitPhase(6);
        assertEquals(1, Phone.field(BattleScreen.class, "leftWins"));
        waitPhase(2);
        enter("FINISH EXTENSION - ON", 5, 8, 5, 8);
        enter("INSTANT KILL P2", 9, 9, 7, 7);
        waitPhase(3);
        java.lang.reflect.Field timer = BattleScreen.class.getDeclaredField("phaseTimer");
        timer.setAccessible(true);
        // If the window were still running, a timer this far past its end would move the fight on
        // from phase 3.
        timer.set(null, 60000); // long past the window's 7 s
        Phone.sleep(200);
        assertEquals(3, BattleScreen.phase);
        enter("FINISH EXTENSION - OFF", 5, 8, 5, 8);
        waitPhase(6);
        // With two rounds won, the match goes back to the ladder, which is game state 4.
        Phone.waitFor("the ladder", () -> GameFlow.gameState == 4, 15000);
    }

    @Test
    public void c_theScoreBonusAddsTheTimeOverEndsTheRoundAndKillingThePlayerLosesOne() {
        waitPhase(2);
        foe.setController(0); // the opponent stands: the time over is a draw, a win to each
        int score = me.score;
        enter("SCORE BONUS", 9, 9, 9, 9);
        assertEquals(score + 100000, me.score);
        enter("INSTANT TIMEOVER", 5, 8, 9, 7);
        waitPhase(11);
        waitPhase(2);
        assertEquals(1, Phone.field(BattleScreen.class, "rightWins"));
        enter("INSTANT KILL P1", 7, 7, 9, 9);
        assertEquals(0, me.hitPoints);
        waitPhase(6);
        assertEquals(2, Phone.field(BattleScreen.class, "rightWins"));
        // Phase 14 is the continue screen that follows a lost match.
        waitPhase(14);
        Phone.press(Phone.LSK); // continue
    }

    @Test
    public void d_changesReloadTheFightWithTheNextFighterOpponentOrArena() {
        waitPhase(2);
        int kind = me.kind, foeKind = foe.kind;
        enter("CHANGE P1", 5, 5, 7, 7);
        waitReload();
        // Kinds wrap around modulo 6, so kind 5 changes to 0.
        assertEquals((kind + 1) % 6, me.kind);
        enter("CHANGE P2", 5, 5, 9, 9);
        waitReload();
        assertEquals((foeKind + 1) % 6, foe.kind);
        byte arena = (Byte) Phone.field(BattleScreen.class, "arenaId");
        enter("CHANGE ARENA", 4, 4, 6, 6);
        waitReload();
        // Arena ids wrap around over the three rows of ViewLayout.layouts, so arena 2 changes to
        // 0. The field is read as a Byte, so it is cast back to compare.
        assertEquals((arena + 1) % ViewLayout.layouts.length, (byte) Phone.field(BattleScreen.class, "arenaId"));
    }
}
