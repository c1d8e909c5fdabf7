package unnamed;

import static org.junit.Assert.assertEquals;

import java.util.Vector;

import org.junit.Test;

/** More games ends the game (a phone of its own). */
public class MoreGamesTest {
    @Test
    public void moreGamesAsksThePhoneToOpenThePortalAndEndsTheGame() {
        // Registered before the game starts so that no request is missed.
        Vector<String> urls = Phone.watchPlatformRequests();
        Phone.startToMenu(false);
        SoundTest.open(20);
        Phone.waitForEnd();
        assertEquals("[http://portal.example]", urls.toString());
        // The game's loop has ended with the screen in state 10.
        assertEquals(10, GameScreen.screenState);
    }
}
