package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

/** The other answer to the sound question (a phone of its own: the question comes once a run). */
public class StartWithoutSoundTest {
    @Test
    public void noAnswerStartsTheMenuWithSoundOff() {
        // false answers no to the sound question.
        Phone.startToMenu(false);
        assertFalse(SplashScreen.musicOn);
        // Mode 2 is sound off, as chosen by row 2 of the Sound options.
        assertEquals(2, GameScreen.getMode());
        assertEquals((byte) -1, Phone.field(Audio.class, "currentTrack")); // no title music
        assertFalse(GameScreen.musicPlayer.isPlaying());
    }
}
