/*
 * Starts the game, wraps MicroEmulator's device in a proxy that records each vibrate length, and
 * plays the first ladder match by its keys: loading, walking, jumping, attacks, projectiles,
 * reach, blocking, the AI, round ends, a draw and the continue screen. The tests run in name order
 * and share that match, so each test relies on the phase and round the one before left. waitPhase
 * re-reads the fighters and sets the opponent's controller to 1, so it stands still unless a test
 * drives it. The helpers read and write BattleScreen's private statics by reflection.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.device.Device;
import org.microemu.device.DeviceFactory;

/** A ladder match played by its keys, from the main menu to the continue screen. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FightTest {
    static Actor me, foe;
    /** The lengths MicroEmulator's device was asked to vibrate. */
    static final Vector<Integer> vibrations = new Vector<Integer>();

    @BeforeClass
    public static void playToTheFight() {
        Phone.startToMenu(false);
        // The original device is captured before it is replaced, so the proxy can forward every
        // call to it.
        final Device device = DeviceFactory.getDevice();
        // Every call goes on to MicroEmulator's device; vibrate is also written down.
        DeviceFactory.setDevice((Device) Proxy.newProxyInstance(Device.class.getClassLoader(),
                new Class<?>[] {Device.class}, new InvocationHandler() {
                    public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
                        if (m.getName().equals("vibrate")) {
                            vibrations.add((Integer) args[0]);
                        }
                        return m.invoke(device, args);
                    }
                }));
        Phone.playLadderFight(0);
        waitPhase(0);
    }

    @Test
    public void a_theFightLoadsToTheEndOfItsBarAndAnnouncesRoundAndFight() {
        assertEquals(24, Phone.field(BattleScreen.class, "setupStep"));
        // The labels hold text ids, which are compared as strings.
        assertTrue(text("roundLabel").startsWith("55"));
        waitPhase(1);
        assertEquals("23", text("fightLabel"));
        waitPhase(2);
    }

    @Test
    public void b_theFighterWalksJumpsAndAttacksByTheKeys() {
        Phone.place(-48, 48);
        hold(Phone.RIGHT, 400);
        // Placed at -48, the fighter must have walked more than 18 units in 400 ms.
        assertTrue(me.getX() > -30);
        Phone.press(Phone.UP);
        // Heights are negative upward, and the ground is y 0.
        Phone.waitFor("the jump's top", () -> me.getY() < -60, 1000);
        Phone.waitFor("the landing", () -> me.getY() == 0 && me.state == 0, 1500);
        Phone.press(Phone.FIRE);
        Phone.waitFor("a punch", () -> me.state == 4, 500);
    }

    @Test
    public void ba_aProjectileFliesAndASpecialMoveRunsByTheirKeySequences() {
        Phone.place(-48, 48);
        Phone.press(Phone.DOWN); // down, forward, fire: the first fighter's spear
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.FIRE);
        Phone.waitFor("the thrown spear", () -> {
            for (Sprite s : Sprite.instances) {
                // Looks for a projectile of this fighter that has moved ahead of it.
                if (s.status == 2 && s.owner == me && s.position[0] > me.stats[0]) return true;
            }
            return false;
        }, 1000);
        Phone.waitFor("the spear's hit", () -> foe.hitPoints < 100, 1000);
        Phone.place(-48, 48);
        Phone.press(Phone.LEFT); // back, forward, fire: its special move
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.FIRE);
        Phone.waitFor("the special move", () -> me.state == 26, 500);
    }

    @Test
    public void c_hitsLandOnlyWithinReachCutTheHudAndCountCombos() {
        Phone.place(-48, 48);
        Phone.press(Phone.FIRE);
        Phone.waitFor("the missed punch", () -> me.state == 0, 1500);
        // A punch out of reach leaves the opponent untouched.
        assertEquals(100, foe.hitPoints);
        Phone.place(-20, 20);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.FIRE);
        Phone.waitFor("the combo on the HUD", () -> ((int[]) Phone.field(HudRenderer.class, "slotState"))[0] != 0, 3000);
        assertTrue(foe.hitPoints < 90);
        // The HUD keeps its target in fixed point with 8 fraction bits, so 85 hit points becomes
        // 21760.
        assertEquals(foe.hitPoints << 8, Phone.field(HudRenderer.class, "targetY"));
    }

    @Test
    public void ca_theFightersCannotWalkThroughEachOther() {
        Phone.place(-20, 20);
        // Walking toward the opponent from 20 apart for a whole second must still leave it on the
        // left.
        hold(Phone.RIGHT, 1000);
        assertTrue(me.getX() < foe.getX());
    }

    @Test
    public void cb_aHitVibratesThePhoneOnlyWhileVibrationIsOnInThePauseMenu() {
        setVibration(0); // on
        throwSpear();
        Phone.waitFor("the hit's vibration", () -> vibrations.contains(100), 1500);

        setVibration(1); // off
        throwSpear();
        Phone.sleep(200);
        // throwSpear clears the record before throwing, so an empty list means this second hit did
        // not vibrate.
        assertTrue(vibrations.isEmpty());
    }

    @Test
    public void cc_aCheatSequenceDoesNothingWithTheShippedDescriptor() {
        Phone.place(-48, 48);
        for (int key : new int[] {Phone.LEFT, Phone.LEFT, Phone.RIGHT, Phone.RIGHT}) {
            Phone.press(key); // with cheats on: instant kill P2
        }
        Phone.sleep(200);
        assertEquals(100, foe.hitPoints);
        // No notice was set, which shows the sequence was not taken as a cheat.
        assertNull(Phone.field(BattleScreen.class, "notice"));
    }

    @Test
    public void d_holdingBackBlocks() {
        Phone.place(-12, 12);
        foe.changeState(4); // a punch, that lands from its 200th ms
        // Pressing back at 120 ms starts the block before the punch lands at 200 ms.
        Phone.sleep(120);
        ((GameCanvas) Phone.current()).keyPressed(Phone.LEFT);
        try {
            Phone.waitFor("the block", () -> me.state == 24, 1000);
        } finally {
            ((GameCanvas) Phone.current()).keyReleased(Phone.LEFT);
        }
        assertEquals(99, me.hitPoints); // a third of the punch
    }

    @Test
    public void e_theOpponentMovesAndFightsBack() {
        Phone.place(-48, 48);
        foe.setController(2);
        // Controller 2 lets the AI act. Any state other than 0 or 3 counts as a move, and the
        // controller is then set back to 1.
        Phone.waitFor("the opponent's move", () -> foe.state != 0 && foe.state != 3, 20000);
        foe.setController(1);
    }

    @Test
    public void f_aRoundEndsByKnockOutAnotherByTimeUpAndTwoWinsAdvanceTheLadder() {
        Phone.place(-20, 20);
        // With 1 hit point, a single punch is a knockout.
        foe.hitPoints = 1;
        Phone.press(Phone.FIRE);
        waitPhase(6);
        assertEquals(1, Phone.field(BattleScreen.class, "leftWins"));
        waitPhase(8);
        assertEquals("61", text("bonusLabel"));
        waitPhase(2);
        foe.hitPoints = 50;
        // Setting the clock to 100 ms makes time run out almost at once, while the opponent has
        // fewer hit points.
        setClock(100);
        waitPhase(11);
        assertEquals("57", text("timeUpLabel"));
        Phone.waitFor("the ladder", () -> GameFlow.gameState == 4, 15000);
        // Two wins bring back the ladder with round 1.
        assertEquals(1, GameFlow.round);
    }

    @Test
    public void fa_aDoubleKnockOutIsADrawAndTheRoundIsFoughtAgain() {
        waitPhase(1);
        me.hitPoints = foe.hitPoints = 0; // both down as the round starts
        // A double knockout goes to phase 12. The round is then fought again with full hit points,
        // and each side has one win.
        waitPhase(12);
        waitPhase(1);
        assertEquals(100, me.hitPoints);
        assertEquals(1, Phone.field(BattleScreen.class, "leftWins")); // one win each
        assertEquals(1, Phone.field(BattleScreen.class, "rightWins"));
    }

    @Test
    public void g_aLostMatchReachesTheContinueScreen() {
        waitPhase(2); // after the draw, the next round lost ends the match
        // Now the fighter has less health when time runs out, so it loses the round and the match.
        me.hitPoints = 50;
        setClock(100);
        waitPhase(11);
        waitPhase(14);
        assertEquals("84", text("endLabel"));
    }

    /** Waits for a round phase of the running fight and takes its fighters, the opponent's AI off. */
    static void waitPhase(final int phase) {
        Phone.waitPhase(phase);
        me = BattleScreen.leftUnit;
        foe = BattleScreen.rightUnit;
        foe.setController(1);
    }

    /** Throws the first fighter's spear (down, forward, fire) at the opponent; returns when it hits. */
    static void throwSpear() {
        // The fighters are placed apart so the spear is thrown from range.
        Phone.place(-48, 48);
        vibrations.clear();
        Phone.press(Phone.DOWN);
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.FIRE);
        Phone.waitFor("the spear's hit", () -> foe.hitPoints < 100, 1500);
        // Waiting for the opponent to recover lets the next throw hit again.
        Phone.waitFor("the opponent's recovery", () -> foe.state == 0, 3000);
    }

    /** Sets vibration (0 on, 1 off) in the pause menu and goes back to the fight. */
    static void setVibration(int choice) {
        // The ids passed to the PauseTest and SoundTest helpers are their menu and item ids. The
        // helper goes from the pause menu into the vibration setting, back out, resumes the game,
        // and waits until the fight is running again.
        Phone.press(Phone.RSK);
        PauseTest.waitMenu(24);
        PauseTest.choose(28);
        SoundTest.choose(choice);
        PauseTest.waitMenu(24);
        PauseTest.choose(23);
        PauseTest.waitPause(false);
        waitPhase(2);
    }

    static void hold(int key, long millis) {
        ((GameCanvas) Phone.current()).keyPressed(key);
        Phone.sleep(millis);
        ((GameCanvas) Phone.current()).keyReleased(key);
    }

    static void setClock(int millis) {
        try {
            java.lang.reflect.Field f = BattleScreen.class.getDeclaredField("roundTimer");
            f.setAccessible(true);
            // The field is static, so the target object is null.
            f.set(null, millis);
        } catch (ReflectiveOperationException e) {
            // The checked exception is wrapped, so callers need no throws clause.
            throw new RuntimeException(e);
        }
    }

    static String text(String label) {
        // This fails with a NullPointerException if the label is still null.
        return Phone.field(BattleScreen.class, label).toString();
    }
}
