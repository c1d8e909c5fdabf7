package unnamed;

import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

/** Close on the exit page ends the game (a phone of its own). */
public class ExitCloseTest {
    @Test
    public void aTapOnCloseEndsTheGameWithoutThePortal() throws Exception {
        Vector<String> urls = Phone.watchPlatformRequests();
        ExitPage page = ExitTest.openExitPage();
        // A tap 10 px in from the bottom-right corner is on Close.
        page.pointerPressed(page.getWidth() - 10, page.getHeight() - 10);
        Phone.waitForEnd();
        // Close asks the phone to open nothing.
        assertTrue(urls.isEmpty());
    }
}
