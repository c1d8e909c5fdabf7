package unnamed;

/**
 * A full-screen panel of a fixed size: the base of the "more games" panel (GradientScreen).
 * The layout of its page (/moregames) is unknown and the game ships none, so the panel never
 * opens: the main menu always offers "more games" (it leads to the portal, GameScreen state 10),
 * the panel is never active and keys leave it alone.
 */
abstract class SizedPanel {
    protected final int width;
    protected final int height;

    SizedPanel(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * The panel draws nothing else, so render is just this call.
     */
    protected abstract void paintGradient(Canvas2 g);

    /** The page, or null when /moregames is missing; nothing of it is read. */
    void load(byte[] data) {
    }

    /** The fonts of the page's texts. */
    void setItems(Object[] items) {
    }

    /** Whether the main menu lists "more games". */
    boolean isAvailable() {
        // True even when /moregames is missing, so the menu always lists the entry.
        return true;
    }

    boolean isReady() {
        return true;
    }

    boolean isActive() {
        return false;
    }

    void dismiss() {
    }

    void render(Canvas2 g) {
        paintGradient(g);
    }

    /** 1 asks GameScreen to rebuild the main menu; 0 leaves it. */
    int handleKey(int flags) {
        // Always 0, so a key here never rebuilds the main menu.
        return 0;
    }
}
