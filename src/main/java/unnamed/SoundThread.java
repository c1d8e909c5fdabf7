package unnamed;

/** Plays one sound on its own thread and tells Audio when it has ended. */
final class SoundThread extends Thread {
    private final byte mapped;

    SoundThread(byte mapped) {
        this.mapped = mapped;
    }

    /**
     * Audio counts playTicks until clearPlaying, so the battle's waits run from the end of the
     * cue. The wait ends when the player stops, or after 1000 ms for a player that never reports
     * its end (MicroEmulator's MIDI player with no sound device stays started).
     */
    public void run() {
        Audio.playDirectPackage(mapped);
        try {
            // Polls every 50 ms, at most 20 times, so the end is seen up to 50 ms late.
            for (int waited = 0; waited < 1000 && GameScreen.musicPlayer.isPlaying(); waited += 50) {
                Thread.sleep(50);
            }
        }
        catch (Throwable unused) {
        }
        // Runs even when the sleep is interrupted, so Audio never stays marked as playing.
        Audio.clearPlaying(false);
    }
}
