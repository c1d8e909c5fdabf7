package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Effects on the game's art: first driven as Actor, Sprite and Rules drive it, with the game's
 * frame loop held in the main menu so that each frame's time is the test's; then in a ladder
 * fight played by its keys, to its finisher and to the boss's ending.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class EffectsTest {
    /**
     * Shared by the tests, which run in name order and carry one fight from test to test.
     */
    static Actor me, foe;

    @BeforeClass
    public static void startTheGame() {
        Phone.startToMenu(false);
        // Paused, the frame loop stops, so effects advance only when a test drives them.
        GameMidlet.instance.paused = true;
        Phone.sleep(100);
    }

    private static int live() {
        int count = 0;
        // A null frames slot is a free effect slot.
        for (Object frames : (Object[]) Phone.field(Effects.class, "frames")) {
            count += frames == null ? 0 : 1;
        }
        return count;
    }

    /** Draws the effects on a blank screen, as the fight does: is the art at world (x, y)? */
    private static boolean drawnAt(int x, int y) {
        // A 240x320 blank screen, so any grey pixel comes from the effects.
        Image screen = Image.createImage(240, 320);
        Canvas2 canvas = new Canvas2(), game = GameScreen.currentCanvas;
        canvas.graphics = screen.getGraphics();
        GameScreen.currentCanvas = canvas;
        Effects.drawBack();
        Effects.drawFront();
        GameScreen.currentCanvas = game;
        int[] pixel = new int[1];
        // World x is shifted by the camera's left edge relative to the view, world y by the
        // camera's screen y, then moved one pixel in.
        screen.getRGB(pixel, 0, 1, x - (CameraController.viewLeft - GameScreen.viewX) + 1, y - CameraController.getScreenY() + 1, 1, 1);
        return (pixel[0] & 0xffffff) == 0x808080; // the placeholder art's grey
    }

    @Test
    public void b_aSparkOnAKindMinusOneVictimNeedsThatKindsArt() {
        Effects.clearScene();
        Effects.loadFightArt();
        Effects.releaseVictimSparkArt();
        // Without that kind's art the marker spawns nothing.
        Effects.spawnMarker(1, 10, -65, 1);
        assertEquals(0, live());
        Effects.loadVictimSparkArt();
        Effects.spawnMarker(1, 10, -65, 1);
        assertEquals(1, live());
        // Reset frees every slot.
        Effects.reset();
        assertEquals(0, live());
    }

    @Test
    public void f_inAFightAHitShowsASparkWhereItLandsThatPlaysOutAndGoes() {
        GameMidlet.instance.paused = false;
        Phone.playLadderFight(3); // the fighter whose projectile bursts
        waitPhase(2);
        Phone.place(-20, 20);
        Phone.press(Phone.FIRE);
        Phone.waitFor("a spark", () -> live() == 1, 1500);
        // Paused so the spark does not move or end while it is read and drawn.
        GameMidlet.instance.paused = true;
        Phone.sleep(100);
        // Positions carry 8 fraction bits; >> 8 gives whole pixels, e.g. 0x1200 >> 8 = 18.
        assertEquals(foe.getX(), ((int[]) Phone.field(Effects.class, "x"))[0] >> 8);
        assertEquals(-65, ((int[]) Phone.field(Effects.class, "y"))[0] >> 8);
        assertTrue(drawnAt(foe.getX(), -65));
        GameMidlet.instance.paused = false;
        Phone.waitFor("the spark's end", () -> live() == 0, 1000);
    }

    @Test
    public void g_aProjectileDestroyedOnTheOpponentBursts() {
        assertEquals(4, Assets.attackTable[me.kind][0]);
        Phone.place(-48, 48);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.FIRE);
        // Art slot 3 is the burst; the wait is for slot 0 to play it.
        final Object burst = ((Object[]) Phone.field(Effects.class, "art"))[3];
        Phone.waitFor("the burst", () -> ((Object[]) Phone.field(Effects.class, "frames"))[0] == burst, 3000);
        assertTrue(foe.hitPoints < 100);
        Phone.waitFor("the burst's end", () -> live() == 0, 1000);
    }

    @Test
    public void h_afterAWonRoundTheFinishWindowRunsAFinisherToItsEndAndItsBonus() {
        // A hit opponent must be back in state 0 before the next hit counts as this test's.
        Phone.waitFor("the opponent's recovery", () -> foe.state == 0, 3000);
        Phone.place(-20, 20);
        foe.hitPoints = 1;
        Phone.press(Phone.FIRE);
        waitPhase(6);
        waitPhase(2); // the next round
        GameFlow.round = Session.getMaxIndex() - 2; // the next match is the ladder's last
        Phone.place(-20, 20);
        foe.hitPoints = 1;
        Phone.press(Phone.FIRE);
        waitPhase(3);
        // State 22 is the opponent reeling, when the finisher's keys are read.
        Phone.waitFor("the beaten opponent reeling", () -> foe.state == 22, 5000);
        for (int key : new int[] {Phone.LEFT, Phone.RIGHT, Phone.LEFT, Phone.FIRE}) {
            Phone.press(key);
        }
        waitPhase(4);
        Phone.waitFor("the finishing blow", () -> live() == 1, 5000);
        waitPhase(10);
        assertEquals("66", Phone.field(BattleScreen.class, "timeLabel").toString());
        assertEquals("100000", Phone.field(BattleScreen.class, "timeValueLabel").toString());
    }

    @Test
    public void i_beatingTheBossPlaysTheBosssEnding() {
        waitPhase(0);
        assertEquals(5, foe.kind);
        for (int round = 0; round < 2; round++) {
            waitPhase(2);
            Phone.place(-20, 20);
            foe.hitPoints = 1;
            Phone.press(Phone.FIRE);
            // The second won round ends the match: phase 5, not the round's end phase 6.
            waitPhase(round == 0 ? 6 : 5);
        }
        // bossStep 10 is the ending's last line.
        Phone.waitFor("the ending's last words", () -> Integer.valueOf(10).equals(Phone.field(BattleScreen.class, "bossStep")), 20000);
        assertEquals("69", Phone.field(BattleScreen.class, "outroLabel").toString());
        Phone.waitFor("the game's ending", () -> GameFlow.gameState == 5, 10000);
    }

    /** Waits for a round phase of the running fight and takes its fighters, the opponent's AI off. */
    static void waitPhase(final int phase) {
        Phone.waitPhase(phase);
        me = BattleScreen.leftUnit;
        foe = BattleScreen.rightUnit;
        // Controller 1 keeps the opponent still, so hits land where the test aims.
        foe.setController(1);
    }
}
