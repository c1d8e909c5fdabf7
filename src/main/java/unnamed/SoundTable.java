package unnamed;

/**
 * Maps the game's sound and music ids to the packed sound resources. Every id plays the silent
 * MIDI clip, packed id 13: MicroEmulator creates WAV players only for "audio/x-wav", which
 * AudioPlayer asks for only when the phone lists it, and MicroEmulator lists no types.
 */
final class SoundTable {
    // Sound id -> entry: 0 = an effect, 1 = an announcer cue. The cues are the voices: 14 fight,
    // 40-42 rounds, 15/16 finish, 54 and 17 after the round, 13/5 finishers, 47 boss, and the
    // fighters' names 43-46, 48, 49 (Assets.levelSoundIds, Assets.soundIds). The effects include
    // 37 move and 38 confirm in the menus and the fighters' sounds 18-32 (Assets.voiceSoundIds).
    static byte[] soundMap = {
        0, 0, 0, 0, 0, 1, 0, 0, 0, 0,
        0, 0, 0, 1, 1, 1, 1, 1, 0, 0,
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
        1, 1, 1, 1, 1, 1, 1, 1, 1, 1,
        0, 0, 0, 0, 1};
    // Music id -> entry, one track each.
    static byte[] musicMap = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15};
    /**
     * Indexed by soundMap's entry, 0 an effect and 1 a cue; both are 13, so every sound plays the
     * silent clip.
     */
    static int[] soundIds = {13, 13};
    /**
     * Indexed by musicMap's entry, sixteen in all, so any music id 0-15 plays clip 13 too.
     */
    static int[] musicIds = {13, 13, 13, 13, 13, 13, 13, 13, 13, 13, 13, 13, 13, 13, 13, 13};
    // Mode 0 for both: a new sound waits for a playing cue to end, then cuts off the player.
    static byte[] soundMode = {0, 0};
    // Effects play at once on the caller's thread; cues play on a SoundThread, so that
    // Audio.getPlayTicks times them.
    static byte[] soundDirect = {1, 0};
    // 0 loops the title and arena music; 1 plays the battle's jingles 11, 12, 14, 15 once.
    static byte[] musicLoopMode = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 0, 1, 1};
}
