package unnamed;

/**
 * The soft-key bar at the bottom of the screen: a label over each soft key. Value 0 shows no
 * label; 1 select, 2 exit, 3 continue, 4 back, 5 menu, 6 help show text 1..6 of the text bank.
 */
final class Hud {
    private static CompactText[] labels;
    private static byte left;
    private static byte right;
    private static int height;

    /** Needs the text bank (AppHost.init) and the font. */
    static void init() {
        labels = new CompactText[7];
        // Slot 0 stays empty. Value 0 is never drawn, since draw tests for it first.
        for (int i = 1; i < 7; i++) {
            labels[i] = AppHost.getText(i, null);
        }
        // The bar is the font height plus 4 px. The font must be set before init.
        height = MediaRouter.getFontHeight() + 4;
    }

    static void set(byte leftKey, byte rightKey) {
        left = leftKey;
        right = rightKey;
    }

    static void clear() {
        set((byte) 0, (byte) 0);
    }

    /** Draws on GameScreen.currentCanvas, in the bottom corners (anchor 32 bottom, 8 right). */
    static void draw() {
        GameScreen.drawResource((byte) 4);
        if (left != 0) {
            MediaRouter.drawText(labels[left], 2, GameScreen.screenHeight - 2, 32);
        }
        if (right != 0) {
            // 40 is 32 | 8: bottom and right aligned at the right corner.
            MediaRouter.drawText(labels[right], GameScreen.screenWidth - 2, GameScreen.screenHeight - 2, 40);
        }
    }

    /** The height kept free for the bar at the bottom of the screen. */
    static int getHeight() {
        return height;
    }
}
