/*
 * Drives one practice fight: after picking practice and confirming a fighter, it sets both units
 * close, lands a hit, and checks that the opponent's hit points refill to 100 while the round
 * timer stays put.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PracticeTest {
    @Test
    public void practiceRunsAFightWhoseOpponentRefillsAndWhoseClockStands() {
        Phone.startToMenu(false);
        Phone.choose(22); // Practice
        Phone.waitFor("the fighter select", () -> GameFlow.gameState == 1, 5000);
        Phone.press(Phone.FIRE);
        Phone.waitFor("the fight", () -> Integer.valueOf(2).equals(Phone.field(BattleScreen.class, "state"))
                && BattleScreen.phase == 2, 20000);
        assertTrue(GameFlow.isPractice());
        final Actor dummy = BattleScreen.rightUnit;
        // The units are placed 40 apart before firing so that the wait for a hit below can
        // succeed.
        BattleScreen.leftUnit.setPosition(-20, 0);
        dummy.setPosition(20, 0);
        Phone.press(Phone.FIRE);
        Phone.waitFor("a hit", () -> dummy.hitPoints < 100, 2000);
        Phone.waitFor("the refill", () -> dummy.hitPoints == 100, 6000);
        assertEquals(99000, Phone.field(BattleScreen.class, "roundTimer"));
    }
}
