package unnamed;

/** A full-screen panel of a fixed size: the base of the "more games" panel (GradientScreen). */
abstract class SizedPanel {
    protected final int width;
    protected final int height;

    SizedPanel(int width, int height) {
        this.width = width;
        this.height = height;
    }

    protected abstract void paintGradient(Canvas2 g);

    void load(byte[] data) { }
    void setItems(Object[] items) { }
    boolean isAvailable() { return true; }
    boolean isReady() { return true; }
    boolean isActive() { return false; }
    void dismiss() { }
    void render(Canvas2 g) { }
    int handleKey(int flags) { return 0; }
}
