/*
 * Routes game sound effects and music through the one shared player on GameScreen, looking each
 * request up in SoundTable to get a mapped entry and its track id. Effects start only in mode 0
 * and music only in mode 1, unless the caller forces it. An effect either goes straight to the
 * player or runs on a SoundThread, with at most one such thread at a time. Music is tracked in
 * currentTrack, can be queued again with requeueMusic, and is replayed by updateTimers, which is
 * called each frame and also counts effect play time.
 */
package unnamed;

public final class Audio {

    /**
     * Mapped music entry last started by playMusic, or -1 when none is current.
     */
    private static byte currentTrack;
    /**
     * Music id, an index into musicMap rather than a mapped entry, that updateTimers plays once
     * pendingDelay runs out; -1 when nothing is queued.
     */
    private static byte pendingTrack;
    /**
     * Countdown in GameScreen.frameTime units, reduced each frame only while a track is queued.
     */
    private static int pendingDelay;
    /**
     * Set when a SoundThread starts and cleared by clearPlaying or the next effect; while it is
     * true, updateTimers adds to playTicks.
     */
    private static boolean playing;
    private static Thread soundThread;
    private static int playTicks;

    private static void playDirect(byte entry) {

        if (entry == -1) {

            return;
        }

        if (SoundTable.soundIds[entry] == -1) {

            return;
        }

        try {

            GameScreen.musicPlayer.setLoops(1);
            GameScreen.musicPlayer.setPriority(SoundTable.soundMode[entry]);
            GameScreen.musicPlayer.switchTrack(SoundTable.soundIds[entry]);
        }
        catch (Throwable unused) {

        }
    }

    public static void playSound(byte sound) {

        playSound(sound, false);
    }

    public static void playSound(byte sound, boolean force) {

        byte mapped;

        if (sound == -1) {

            return;
        }

        if ((mapped = SoundTable.soundMap[sound]) == -1) {

            return;
        }

        if (SoundTable.soundIds[mapped] == -1) {

            return;
        }

        // Effects play in mode 0, or in mode 1 only when forced.
        if (GameScreen.getMode() == 0 || (force && GameScreen.getMode() == 1)) {

            if (soundThread != null) {

                if (soundThread.isAlive()) {

                    // While an earlier effect is still running, a new effect whose soundMode is 1
                    // is dropped; any other blocks the caller here until the old thread ends.
                    if (SoundTable.soundMode[mapped] == 1) {

                        return;
                    }

                    try {

                        soundThread.join();
                    }
                    catch (Exception unused) {

                    }
                }

                // Reached whether or not the old thread was alive, so the next effect starts with
                // playing false and playTicks at zero.
                soundThread = null;
                playing = false;
                playTicks = 0;
            }

            // Entries flagged in soundDirect play on the calling thread and leave playing false.
            if (SoundTable.soundDirect[mapped] == 1) {

                playDirect(mapped);
                return;
            }

            playing = true;
            (soundThread = new SoundThread(mapped)).setPriority(Thread.MAX_PRIORITY);
            soundThread.start();
        }
    }

    public static void stopAll() {

        // The bounds 16 and 55 are fixed, so musicMap needs at least 16 entries and soundMap at
        // least 55; each eviction has its own try, so one failing track does not stop the rest.
        for (byte i = 0; i < 16; i++) {

            if (SoundTable.musicMap[i] != -1 && SoundTable.musicIds[SoundTable.musicMap[i]] != -1) {

                try {

                    GameScreen.musicPlayer.evictTrack(SoundTable.musicIds[SoundTable.musicMap[i]]);
                }
                catch (Exception unused) {

                }
            }
        }

        for (byte i = 0; i < 55; i++) {

            if (SoundTable.soundMap[i] != -1 && SoundTable.soundIds[SoundTable.soundMap[i]] != -1) {

                try {

                    GameScreen.musicPlayer.evictTrack(SoundTable.soundIds[SoundTable.soundMap[i]]);
                }
                catch (Exception unused) {

                }
            }
        }
    }

    public static void playMusic(byte music) {

        playMusic(music, false);
    }

    public static void playMusic(byte music, boolean force) {

        byte mapped;

        if (music == -1) {

            return;
        }

        if ((mapped = SoundTable.musicMap[music]) == -1) {

            return;
        }

        if (SoundTable.musicIds[mapped] == -1) {

            return;
        }

        if (GameScreen.getMode() == 1 || (force && GameScreen.getMode() == 0)) {

            // A track already current with loop mode 0, which loops forever, keeps running; any
            // other entry restarts from the beginning.
            if (mapped == currentTrack && SoundTable.musicLoopMode[mapped] == 0) {

                return;
            }

            // stopMusic also clears any queued track, so a direct call replaces a pending requeue.
            stopMusic();
            currentTrack = mapped;

            try {

                // -1 loops without end, 1 plays once.
                if (SoundTable.musicLoopMode[mapped] == 0) {

                    GameScreen.musicPlayer.setLoops(-1);
                }
                else {

                    GameScreen.musicPlayer.setLoops(1);
                }

                GameScreen.musicPlayer.setPriority(0);
                GameScreen.musicPlayer.switchTrack(SoundTable.musicIds[mapped]);
            }
            catch (Throwable unused) {

            }
        }
    }

    public static void stopMusic() {

        try {

            GameScreen.musicPlayer.stop();
        }
        catch (Throwable unused) {

        }

        currentTrack = -1;
        pendingTrack = -1;
        playTicks = 0;
    }

    public static void resetDelay() {

        pendingDelay = 1000;
    }

    public static void requeueMusic() {

        if (currentTrack != -1) {

            // The track is saved first because stopMusic clears both currentTrack and
            // pendingTrack. currentTrack is the mapped entry; the queue takes the music id that
            // maps to it, as playMusic maps it again.
            byte track = currentTrack;
            stopMusic();
            for (byte i = 0; i < SoundTable.musicMap.length; i++) {

                if (SoundTable.musicMap[i] == track) {

                    pendingTrack = i;
                    break;
                }
            }
            // If no music id maps to the saved entry, pendingTrack stays -1 and nothing is
            // replayed.
            pendingDelay = 1000;
        }
    }

    public static int getPlayTicks() {

        return playTicks;
    }

    public static void resetPlayTicks() {

        playTicks = 0;
    }

    public static void updateTimers() {

        // The delay counts down only while a track is queued. Example: 1000 with frameTime 50
        // reaches 0 after 20 frames, which is not below 0, so playback starts on frame 21.
        if (pendingTrack != -1 && (pendingDelay -= GameScreen.frameTime) < 0) {

            pendingDelay = 0;
            playMusic(pendingTrack, false);
            // Cleared even when playMusic returned early for the wrong mode, so a queued track
            // gets a single try.
            pendingTrack = -1;
        }

        if (playing) {

            playTicks += GameScreen.frameTime;
        }
    }

    static void playDirectPackage(byte entry) {

        playDirect(entry);
    }

    static boolean clearPlaying(boolean ignored) {

        playing = false;
        // The argument is not read and the result is always false.
        return false;
    }

    static {

        // Both start at -1, so nothing counts as current or queued before the first call.
        pendingTrack = currentTrack = -1;
    }
}
