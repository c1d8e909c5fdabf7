package unnamed;

/** Maps the game's sound and music ids to the packed sound resources. */
final class SoundTable {
    static byte[] soundMap = new byte[55];
    static byte[] musicMap = new byte[16];
    static int[] soundIds = {};
    static int[] musicIds = {};
    static byte[] soundMode = {};
    static byte[] soundDirect = {};
    static byte[] musicLoopMode = {};
}
