package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The game's state is set through its own setters, saved, changed, and read back as a restarted
 * game does. The phone (Headless, left at its splash screen) keeps its record stores in memory.
 */
public class SavingTest {
    @BeforeClass
    public static void bootPhone() {
        Phone.start("game.jad");
        GameScreen.musicPlayer = MusicPlayer.getInstance();
    }

    @Test
    public void firstRunKeepsTheStateTheGameStartsWith() throws Exception {
        try {
            RecordStore.deleteRecordStore("save");
        } catch (RecordStoreNotFoundException e) {
        }
        int level = GameScreen.getLevel();
        boolean setupPending = GameScreen.isSoundEnabled();
        int[][] levels = Session.getLevels();
        Statistics.start();
        assertEquals(level, GameScreen.getLevel());
        assertEquals(setupPending, GameScreen.isSoundEnabled());
        assertSame(levels, Session.getLevels());
    }

    @Test
    public void settingsScoresUnlockAndLadderComeBackAtStart() {
        GameScreen.setMode(2);
        GameScreen.setLevel(1);
        GameScreen.setCursor(2);
        GameScreen.setStage(2);
        GameScreen.setRound(1);
        GameScreen.setSoundEnabled(false);
        GameScreen.setPaused(true);
        GameMenu.insertScore(new byte[] {1, 2, 3}, 500);
        startLadder(1, 700);
        Statistics.save();

        GameScreen.setMode(0);
        GameScreen.setCursor(0);
        GameScreen.setStage(0);
        GameScreen.setRound(0);
        GameScreen.setSoundEnabled(true);
        GameScreen.setPaused(false);
        GameMenu.setSlotValue(0, 0);
        GameMenu.setSlotEntry(0, new byte[3]);
        Session.setActive(false);
        Session.setLevels(null);
        GameFlow.setAccumulator(0);
        Statistics.start();

        assertEquals(2, GameScreen.getMode());
        assertEquals(1, GameScreen.getLevel());
        assertEquals(2, GameScreen.getCursor());
        assertEquals(2, GameScreen.getStage());
        assertEquals(1, GameScreen.getRound());
        assertFalse(GameScreen.isSoundEnabled());
        assertTrue(GameScreen.isPaused());
        assertArrayEquals(new byte[] {1, 2, 3}, GameMenu.getSlotEntry(0));
        assertEquals(500, GameMenu.getSlotValue(0));
        assertLadder(1, 700);
    }

    @Test
    public void playGoesBackToTheLadderSavedWhenItsLastFightStarted() {
        GameScreen.setCursor(1);
        startLadder(1, 700);
        Session.setIdx(2);
        GameFlow.setAccumulator(900);
        GameScreen.setCursor(2);
        Statistics.refresh();
        assertLadder(1, 700);
        assertEquals(2, GameScreen.getCursor());
    }

    @Test
    public void resetProgressClearsScoresUnlockAndLadderButKeepsSettings() {
        GameScreen.setStage(2);
        GameMenu.insertScore(new byte[] {1, 2, 3}, 500);
        GameScreen.setPaused(true);
        startLadder(1, 700);
        // What Options' reset progress does (GameMenu state 9).
        Statistics.reset();
        Session.setActive(false);
        GameFlow.setAccumulator(0);
        GameScreen.setPaused(false);
        Statistics.save();

        GameScreen.setStage(0);
        GameMenu.setSlotValue(0, 500);
        GameScreen.setPaused(true);
        Session.setActive(true);
        Statistics.start();
        assertEquals(2, GameScreen.getStage());
        for (int i = 0; i < 10; i++) {
            assertEquals(0, GameMenu.getSlotValue(i));
            assertArrayEquals(new byte[3], GameMenu.getSlotEntry(i));
        }
        assertFalse(GameScreen.isPaused());
        assertFalse(Session.isActive());
        assertEquals(0, Session.getSelIdx());
    }

    /** A ladder fight starts as BattleScreen starts it, which saves the ladder. */
    private static void startLadder(int index, int score) {
        Session.setLevels(new int[][] {{30, 0, 1}, {31, 2, 3, 4}, {32, 5, -1}});
        Session.setSelectedRow(1);
        Session.setIdx(index);
        Session.setActiveFrameIdx(4);
        GameFlow.setAccumulator(score);
        Session.setActive(true);
        Statistics.clear();
    }

    private static void assertLadder(int index, int score) {
        assertTrue(Session.isActive());
        assertArrayEquals(new int[][] {{30, 0, 1}, {31, 2, 3, 4}, {32, 5, -1}}, Session.getLevels());
        assertEquals(1, Session.getSelectedRow());
        assertEquals(index, Session.getSelIdx());
        assertEquals(4, Session.getActiveFrameIdx());
        assertEquals(score, GameFlow.getAccumulator());
    }
}
