/*
 * Walks through one game start as a chain of tests sharing a single phone, where each test begins
 * in the state the previous one left: splash logo, the sound question answered yes, the splash
 * animation, the main menu texts, moving the selection, and leaving Options. Name-order sorting
 * keeps that chain in sequence, so a test run on its own would not find the screen it expects.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** One start of the game, step by step in name order, answering the sound question with yes. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest {
    /**
     * Compares a SplashScreen flag, read by name, with the expected value; a null read gives false
     * rather than an error.
     */
    static boolean splash(final String flag, final boolean value) {
        return Boolean.valueOf(value).equals(Phone.field(SplashScreen.class, flag));
    }

    static int selection() {
        return ((Integer) Phone.field(GameMenu.class, "selectedIndex")).intValue();
    }

    @Test
    public void a_showsTheSplashLogoThenTheSoundQuestion() {
        Phone.start("game.jad");
        Phone.waitFor("the splash", new Phone.Condition() {
            public boolean holds() {
                return Phone.current() instanceof SplashScreen;
            }
        }, 10000);
        assertTrue(splash("showLogo", true));
        Phone.waitFor("the sound question", new Phone.Condition() {
            public boolean holds() {
                return splash("showLogo", false);
            }
        }, 4000);
        assertTrue(splash("showAsk", true));
    }

    @Test
    public void b_yesPlaysTheSplashAnimationWithMusic() {
        ((SplashScreen) Phone.current()).keyPressed(Phone.LSK);
        // Yes on the left soft key turns music on at once, before any frame of the animation has
        // been checked.
        assertTrue(SplashScreen.musicOn);
        Phone.waitFor("the animation", new Phone.Condition() {
            public boolean holds() {
                // Waiting past frame 3 shows that the animation advances, not just that it began.
                return ((Integer) Phone.field(SplashScreen.class, "frameIndex")).intValue() > 3;
            }
        }, 3000);
        assertTrue(splash("animating", true));
    }

    @Test
    public void c_theAnimationEndsInTheMainMenuWithMusic() {
        Phone.waitForMenu();
        assertTrue(Phone.current() instanceof GameCanvas);
        assertEquals(1, GameScreen.getMode());
        assertTrue(MediaRouter.enabled);
        assertTrue(GameScreen.palette.length >= 12);
    }

    @Test
    public void d_theMainMenuListsAllItsTexts() {
        // The soft keys are set at the end of the first update after the menu is built.
        Phone.waitFor("the soft key continue", new Phone.Condition() {
            public boolean holds() {
                return ((Byte) Phone.field(Hud.class, "left")).byteValue() == 3;
            }
        }, 1000);
        CompactText[] labels = (CompactText[]) Phone.field(GameMenu.class, "itemLabels");
        String shown = "";
        for (int i = 0; i < labels.length; i++) {
            shown += labels[i] + " ";
        }
        // Each label prints as a number here, so the string lists the eight items in menu order,
        // each followed by a space.
        assertEquals("16 22 17 18 19 21 20 24 ", shown);
        assertEquals("71", Phone.field(GameMenu.class, "titleLabel").toString());
        // The main menu's right soft key is 0, unlike the 4 that Options shows below.
        assertEquals(0, ((Byte) Phone.field(Hud.class, "right")).byteValue());
    }

    @Test
    public void e_upAndDownMoveTheSelectionAndWrap() {
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        assertEquals(2, selection());
        Phone.press(Phone.UP);
        Phone.press(Phone.UP);
        Phone.press(Phone.UP);
        // Three presses up from row 2 give rows 1 and 0 and then wrap to 7, the last of the eight
        // items.
        assertEquals(7, selection());
        Phone.press(Phone.DOWN);
        // Down from the last row wraps back to row 0.
        assertEquals(0, selection());
    }

    @Test
    public void f_backLeavesOptionsForTheMainMenuOnOptions() {
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        // Three presses down from row 0 reach row 3, and confirming it opens menu state 1.
        Phone.press(Phone.LSK);
        assertEquals(1, Phone.field(GameMenu.class, "currentState"));
        assertEquals(4, ((Byte) Phone.field(Hud.class, "right")).byteValue());
        Phone.press(Phone.RSK);
        assertEquals(0, Phone.field(GameMenu.class, "currentState"));
        // Back returns to the main menu with the row that was opened still selected.
        assertEquals(3, selection());
        assertEquals(9, GameScreen.screenState);
    }


}
