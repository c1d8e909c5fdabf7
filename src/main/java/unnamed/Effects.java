package unnamed;

/** Hit sparks, bursts and the art of the finishers. */
final class Effects {
    static FrameSet effectFrames;
    static AudioDecoder effectImage;

    static void reset() { }
    static void resetEffects() { }
    static void update() { }
    static void drawBack() { }
    static void drawFront() { }
    static void release() { }
    static void clear() { }
    static void clearScene() { }
    static void showIntro() { }
    static void enterStage() { }
    static void showMenu() { }
    static void showResult() { }
    static void clearScreen() { }
    static void showTitle() { }
    static void showOutro() { }
    static void showEnding() { }
    static void spawnMarker(int type, int x, int y, int variant) { }
    static void burstAt(int x, int y, boolean a, boolean b) { }
    static void spawnAt(int x, int y) { }
    static void setFocus(int x, int y) { }
    static void showStage(int x, int y) { }
    static void showImpact(int x, int y) { }
    static void spawnBurst20(int sx, int sy, int tx, int duration, int delay, int arc) { }
    static void spawnBurst7(int sx, int sy, int tx, int ty, int duration, int delay, int arc) { }
    static void spawnBurst(int x, int y, int speed, int a, int b, int c, int d, int e, int f, byte g,
            boolean h, boolean i, boolean j, boolean k, boolean l, boolean m,
            AudioDecoder firstImage, FrameSet firstFrames, AudioDecoder secondImage, FrameSet secondFrames) { }
}
