/*
 * Paints a grey gradient over the whole screen in 5-pixel horizontal bands, lightest at the top.
 */
package unnamed;

final class GradientScreen extends SizedPanel {

    GradientScreen(int width, int height) {
        super(width, height);
    }

    protected final void paintGradient(Canvas2 graphics) {

        graphics.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);

        for (int y = 0; y < GameScreen.screenHeight; y += 5) {

            // Grey falls from 204 at the top; on a 320-pixel screen, y = 160 gives 102.
            int intensity = 204 - y * 204 / GameScreen.screenHeight;
            graphics.setColor(intensity << 16 | intensity << 8 | intensity);
            graphics.fillRect(0, y, GameScreen.screenWidth - 1, 5);
        }
    }
}
