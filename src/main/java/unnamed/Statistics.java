package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * Saves settings, high scores and the ladder in progress in the phone's record store, all in one
 * record: the ladder first (written only while a ladder is active), then the settings, then the
 * ten high-score rows. Until the first save the store is empty and the game keeps its defaults.
 */
final class Statistics {
    private static final String STORE_NAME = "save";

    /** Applies everything the store holds, at game start. */
    static void start() {
        load(true);
    }

    static void save() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            // The ladder block comes first and exists only when this is true; load reads the flag
            // to know whether to skip it.
            out.writeBoolean(Session.isActive());
            if (Session.isActive()) {
                int[][] levels = Session.getLevels();
                // Each length goes before its values, so rows of different lengths load back as
                // they were.
                out.writeInt(levels.length);
                for (int i = 0; i < levels.length; i++) {
                    out.writeInt(levels[i].length);
                    for (int j = 0; j < levels[i].length; j++) {
                        out.writeInt(levels[i][j]);
                    }
                }
                out.writeInt(Session.getSelectedRow());
                out.writeInt(Session.getSelIdx());
                out.writeInt(Session.getFighter());
                out.writeInt(GameFlow.getCarriedScore());
            }
            // Settings follow in a fixed order, which load must read back in the same order.
            out.writeInt(GameScreen.getMode());
            out.writeInt(GameScreen.getVibration());
            out.writeInt(GameScreen.getCursor());
            out.writeInt(GameScreen.getStage());
            out.writeInt(GameScreen.getRound());
            out.writeBoolean(GameScreen.isSoundEnabled());
            out.writeBoolean(GameScreen.isFighterUnlocked());
            for (int i = 0; i < 10; i++) {
                // Writes exactly 3 bytes per name; a shorter entry throws, and then nothing is
                // saved at all.
                out.write(GameMenu.getSlotEntry(i), 0, 3);
                out.writeInt(GameMenu.getSlotValue(i));
            }
            byte[] data = bytes.toByteArray();
            RecordStore store = RecordStore.openRecordStore(STORE_NAME, true);
            // The first record added to a new store gets id 1, so every later save overwrites that
            // one record.
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }
            store.closeRecordStore();
        } catch (Exception e) {
            // A failed save is only printed; the game goes on with what is in memory.
            e.printStackTrace();
        }
    }

    /** Restores the default high-score table: ten empty names with score 0. */
    static void reset() {
        for (int i = 0; i < 10; i++) {
            GameMenu.setSlotEntry(i, new byte[3]);
            GameMenu.setSlotValue(i, 0);
        }
    }

    /**
     * Takes the ladder back to its saved point, so that a ladder left in this run continues from
     * where a restarted game would.
     */
    static void refresh() {
        load(false);
    }

    /** A ladder fight starts: the ladder in progress is saved as it stands. */
    static void clear() {
        save();
    }

    /**
     * With all false, only the ladder block is read and settings and scores in memory stay.
     */
    private static void load(boolean all) {
        try {
            RecordStore store = RecordStore.openRecordStore(STORE_NAME, true);
            // An empty store means nothing was saved yet; the defaults stay.
            byte[] data = store.getNumRecords() == 0 ? null : store.getRecord(1);
            store.closeRecordStore();
            if (data == null) {
                return;
            }
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            boolean active = in.readBoolean();
            // Applied even when false, so a ladder missing from the save is no longer active.
            Session.setActive(active);
            if (active) {
                int[][] levels = new int[in.readInt()][];
                for (int i = 0; i < levels.length; i++) {
                    levels[i] = new int[in.readInt()];
                    for (int j = 0; j < levels[i].length; j++) {
                        levels[i][j] = in.readInt();
                    }
                }
                Session.setLevels(levels);
                Session.setSelectedRow(in.readInt());
                Session.setSelIdx(in.readInt());
                Session.setFighter(in.readInt());
                GameFlow.setCarriedScore(in.readInt());
            }
            // Refresh stops here, before the settings and the high scores.
            if (!all) {
                return;
            }
            GameScreen.setMode(in.readInt());
            GameScreen.setVibration(in.readInt());
            GameScreen.setCursor(in.readInt());
            GameScreen.setStage(in.readInt());
            GameScreen.setRound(in.readInt());
            GameScreen.setSoundEnabled(in.readBoolean());
            GameScreen.setFighterUnlocked(in.readBoolean());
            for (int i = 0; i < 10; i++) {
                byte[] entry = new byte[3];
                in.readFully(entry);
                GameMenu.setSlotEntry(i, entry);
                GameMenu.setSlotValue(i, in.readInt());
            }
        } catch (Exception e) {
            // A read that fails midway leaves the fields already set changed and the rest
            // untouched.
            e.printStackTrace();
        }
    }
}
