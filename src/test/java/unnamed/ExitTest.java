package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.util.Vector;

import org.junit.Test;

/** Exit, confirmed, and OK on the exit page (the game ends: a phone of its own). */
public class ExitTest {
    /** Main menu > Exit > confirm; returns the exit page, once it is on the screen. */
    static ExitPage openExitPage() throws Exception {
        Phone.startToMenu(false);
        // Item 8 of the main menu is Exit; LSK confirms it.
        SoundTest.open(8);
        Phone.press(Phone.LSK);
        Phone.waitFor("the exit page", new Phone.Condition() {
            public boolean holds() {
                return Phone.current() instanceof ExitPage;
            }
        }, 2000);
        ExitPage page = (ExitPage) Phone.current();
        java.lang.reflect.Field logo = ExitPage.class.getDeclaredField("logo");
        logo.setAccessible(true);
        // Checks that the page's image loaded before any key is sent to it.
        assertNotNull(logo.get(page)); // last.png
        return page;
    }

    @Test
    public void okOnTheExitPageAsksThePhoneToOpenThePortalAndEndsTheGame() throws Exception {
        Vector<String> urls = Phone.watchPlatformRequests();
        ExitPage page = openExitPage();
        // LSK is OK on the exit page.
        page.keyPressed(Phone.LSK);
        Phone.waitForEnd();
        // Exactly one platform request is made, for the portal.
        assertEquals("[http://portal.example]", urls.toString());
    }
}
