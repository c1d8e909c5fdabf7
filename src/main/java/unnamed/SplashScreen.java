/*
 * Runs a start-up sequence on a full-screen canvas driven by its own thread: a logo for two
 * seconds, then a sound prompt answered by key or touch, then an animation read from a frame
 * table, after which it drops its images and calls the MIDlet's startAppBase. The static flags
 * showLogo, showAsk and animating choose both what paint draws and which loop run is in, and
 * keyPressed ends the prompt by clearing showAsk. Choosing yes sets musicOn, which makes the
 * animation start a MIDI player before its first frame.
 */
package unnamed;

import com.dp.cmcc.MIDlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class SplashScreen extends Canvas implements Runnable {

    private MIDlet midlet;
    private Image background;
    private Image[] xlogoImages;
    private Image yesButtonImage;
    private Image noButtonImage;
    /**
     * x positions of the three animation columns, in background coordinates.
     */
    private int[] columnX;
    private int yesKey;
    private int noKey;
    private int screenWidth;
    private int screenHeight;
    private int[] offsets;
    private int[] animOffsets;
    /**
     * One row per frame: pairs of (image code, y offset) for columns 0, 1 and 2 at indices 0 to 5,
     * then the sleep time at index 6; an eighth value in some rows is never read. Code -1 hides a
     * column, 3 and 4 draw it at column 0's or column 2's x, and 5 picks a button image by its
     * offset.
     */
    private int[][] frameTable;
    private Image logoImage;
    private Image soundAskImage;
    /**
     * The phase flags are static and set only in the static block and by this class, so the
     * sequence runs once per class load.
     */
    private static boolean animating;
    public static boolean musicOn;
    private static boolean showLogo;
    private static boolean showAsk;
    private static int frameIndex;
    private Player player;
    private int bgWidth;
    private int bgHeight;
    /**
     * Also the minimum spacing between frames in run; it is already 40 when the constructor runs,
     * so the table rows capture 40.
     */
    private static int frameDelay;
    private volatile Thread animThread;
    /**
     * End time of the previous frame; 0 before the first, which skips the padding sleep.
     */
    private long lastFrameTime;
    private static int touchX;
    private static int touchY;
    public static boolean appActive;

    public SplashScreen(MIDlet midlet) {

        columnX = new int[] {35, 88, 140};
        yesKey = -6;
        noKey = -7;
        offsets = new int[] { 16, 14, 5, 1, -3, -2, 2 };
        animOffsets = new int[] { 18, 15, -2, 0 };
        lastFrameTime = 0L;
        yesButtonImage = null;
        noButtonImage = null;

        this.midlet = midlet;
        background = null;
        // Built after offsets and animOffsets are set because its rows copy those int values;
        // changing the arrays later does not alter the table.
        frameTable = new int[][] {

            { 2, offsets[6], 0, offsets[6], 1, offsets[6], 500 },
            { 2, offsets[2], 0, offsets[2], 1, offsets[2], frameDelay },
            { 2, offsets[1], 0, offsets[1], 1, offsets[1], frameDelay },
            { 2, offsets[0], 0, offsets[0], 1, offsets[0], frameDelay, 2 },
            { -1, animOffsets[0], -1, animOffsets[0], -1, animOffsets[0], frameDelay },
            { -1, animOffsets[0], 5, animOffsets[0], -1, animOffsets[0], frameDelay },
            { -1, animOffsets[0], 5, animOffsets[1], -1, animOffsets[0], frameDelay },
            { -1, animOffsets[0], 5, animOffsets[2], -1, animOffsets[0], frameDelay },
            { -1, animOffsets[0], 5, animOffsets[3], -1, animOffsets[0], frameDelay },
            { -1, animOffsets[0], 5, animOffsets[0], -1, animOffsets[0], frameDelay },
            { -1, animOffsets[0], 5, animOffsets[1], 5, animOffsets[0], frameDelay, 1 },
            { -1, animOffsets[0], 5, animOffsets[2], 5, animOffsets[1], frameDelay },
            { 5, animOffsets[0], 5, animOffsets[3], 5, animOffsets[2], frameDelay },
            { 5, animOffsets[1], 5, animOffsets[0], 5, animOffsets[3], frameDelay },
            { 5, animOffsets[2], 5, animOffsets[1], 5, animOffsets[0], frameDelay },
            { 5, animOffsets[3], 5, animOffsets[2], 5, animOffsets[1], frameDelay },
            { 5, animOffsets[0], 5, animOffsets[3], 5, animOffsets[2], frameDelay },
            { 5, animOffsets[1], 5, animOffsets[0], 5, animOffsets[3], frameDelay },
            { 5, animOffsets[2], 2, offsets[0], 5, animOffsets[0], frameDelay },
            { 5, animOffsets[3], 2, offsets[1], 5, animOffsets[1], frameDelay },
            { 5, animOffsets[0], 2, offsets[2], 5, animOffsets[2], frameDelay },
            { 5, animOffsets[1], 2, offsets[3], 5, animOffsets[3], frameDelay },
            { 5, animOffsets[2], 2, offsets[4], 5, animOffsets[0], frameDelay },
            { 5, animOffsets[3], 2, offsets[5], 5, animOffsets[1], frameDelay },
            { 3, offsets[0], 2, offsets[6], 5, animOffsets[2], frameDelay },
            { 3, offsets[1], 2, offsets[6], 5, animOffsets[3], frameDelay },
            { 3, offsets[2], 2, offsets[6], 5, animOffsets[0], frameDelay },
            { 3, offsets[3], 2, offsets[6], 5, animOffsets[1], frameDelay },
            { 3, offsets[4], 2, offsets[6], 5, animOffsets[2], frameDelay },
            { 3, offsets[5], 2, offsets[6], 5, animOffsets[3], frameDelay },
            { 4, offsets[0], 2, offsets[6], 3, offsets[6], frameDelay },
            { 4, offsets[1], 2, offsets[6], 3, offsets[6], frameDelay },
            { 4, offsets[2], 2, offsets[6], 3, offsets[6], frameDelay },
            { 4, offsets[6], 2, offsets[6], 3, offsets[6], 1000 }
        };

        // Must come before the size reads below, which dereference background.
        loadImages();

        // Set before getWidth and getHeight so they report the full-screen size.
        setFullScreenMode(true);

        screenWidth = getWidth();
        screenHeight = getHeight();
        bgWidth = background.getWidth();
        bgHeight = background.getHeight();
        (animThread = new Thread(this)).start();
    }

    protected final void pointerPressed(int x, int y) {
        touchX = x;
        touchY = y;
        // A 50-pixel square in the bottom-left corner acts as yes, one in the bottom-right as no.
        if (isInside(0, screenHeight - 50, 50, 50)) {
            keyPressed(yesKey);
        } else if (isInside(screenWidth - 50, screenHeight - 50, 50, 50)) {
            keyPressed(noKey);
        }
    }

    private static boolean isInside(int x, int y, int width, int height) {
        // The tested box is 50 by 50 from (x, y) whatever width and height are passed; a touch on
        // the right edge counts as inside, one on the bottom edge does not.
        if (touchX >= x && touchY >= y && touchX <= x + 50 && touchY < y + 50) {
            return true;
        }
        return false;
    }

    public final void keyPressed(int key) {

        // Keys matter only during the prompt; yes or no records the choice and moves to the
        // animation, which run's prompt loop sees on its next 200 ms check.
        if (showAsk) {

            if (key == yesKey) {
                musicOn = true;
                animating = true;
                showAsk = false;
            } else if (key == noKey) {
                musicOn = false;
                animating = true;
                showAsk = false;
            }
        }
    }

    public final void keyReleased(int key) {

    }

    private void loadImages() {
        try {
            // A failure stops loading at that image, prints a message and leaves the remaining
            // images null.
            logoImage = Image.createImage("/gameLogo.png");
            soundAskImage = Image.createImage("/soundAsk.png");
            background = Image.createImage("/bg.png");

            xlogoImages = new Image[6];
            for (int i = 0; i < xlogoImages.length; i++) {
                // xlogo0 to xlogo5 fill indices 0 to 5, the image codes used in frameTable.
                xlogoImages[i] = Image.createImage("/xlogo" + i + ".png");
            }

            yesButtonImage = Image.createImage("/xlogo51.png");
            noButtonImage = Image.createImage("/xlogo52.png");

        } catch (Exception e) {
            System.out.println("there is a error when init");
        }
    }

    public final void paint(Graphics graphics) {

        if (showLogo) {
            // Anchor 20 is TOP|LEFT; 36 below is BOTTOM|LEFT, so the prompt image sits on the
            // bottom edge.
            graphics.drawImage(logoImage, 0, 0, 20);
        } else if (showAsk) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, screenWidth, screenHeight);
            graphics.drawImage(logoImage, 0, 0, 20);
            graphics.drawImage(soundAskImage, 0, screenHeight, 36);
        } else if (animating) {
            graphics.setClip(0, 0, screenWidth, screenHeight);
            graphics.setColor(0x00FFFFFF);
            graphics.fillRect(0, 0, screenWidth, screenHeight);
            // Centres the background. Example: a 240x320 screen and a 176x208 image translate by
            // (32, 56), and the negated offsets in the clip and fill below map back to the
            // screen's origin, so the black fill covers the whole screen.
            graphics.translate((screenWidth - bgWidth) / 2, (screenHeight - bgHeight) / 2);
            graphics.setClip(0, 0, bgWidth, bgHeight);
            {
                graphics.setClip(
                        -(screenWidth - background.getWidth()) / 2,
                        -(screenHeight - background.getHeight()) / 2,
                        screenWidth,
                        screenHeight
                );
                graphics.setColor(0);
                graphics.fillRect(
                        -(screenWidth - background.getWidth()) / 2,
                        -(screenHeight - background.getHeight()) / 2,
                        screenWidth,
                        screenHeight
                );
                graphics.drawImage(background, 0, 0, 0);

                for (int i = 0; i < 3; i++) {
                    // i << 1 holds the column's image code and (i << 1) + 1 its y offset, measured
                    // from y = 100.
                    if (frameTable[frameIndex][i << 1] != -1) {
                        int x = columnX[i];
                        if (frameTable[frameIndex][i << 1] == 3) {
                            x = columnX[0];
                        } else if (frameTable[frameIndex][i << 1] == 4) {
                            x = columnX[2];
                        }

                        // For code 5 the offset picks the image: animOffsets[0] draws the yes
                        // image, [1] xlogoImages[5], [2] the no image, and [3] draws nothing;
                        // nudge shifts columns 1 and 2 one pixel left.
                        if (frameTable[frameIndex][i << 1] == 5) {
                            int[] nudge = new int[]{0, -1, -1};
                            if (frameTable[frameIndex][(i << 1) + 1] == animOffsets[0]) {
                                // Anchor 17 is TOP|HCENTER, so x is the image's centre.
                                graphics.drawImage(yesButtonImage, x + nudge[i], 73, 17);
                            } else if (frameTable[frameIndex][(i << 1) + 1] == animOffsets[1]) {
                                graphics.drawImage(xlogoImages[frameTable[frameIndex][i << 1]], x, 100, 3);
                            } else if (frameTable[frameIndex][(i << 1) + 1] == animOffsets[2]) {
                                graphics.drawImage(noButtonImage, x + nudge[i], 72, 17);
                            }
                        } else {
                            // Anchor 3 centres the image on (x, y).
                            graphics.drawImage(xlogoImages[frameTable[frameIndex][i << 1]], x, 100 + frameTable[frameIndex][(i << 1) + 1], 3);
                        }
                    }
                }
            }
        } else {
            // Once every phase is over, the screen is cleared to black.
            graphics.setColor(0);
            graphics.fillRect(0, 0, graphics.getClipWidth(), graphics.getClipHeight());
        }
    }

    private synchronized void stopThread() {
        if (animThread != null) {
            animThread = null;
        }
    }

    private void releaseResources() {
        logoImage = null;
        soundAskImage = null;

        if (background != null) {
            background = null;
        }

        xlogoImages = null;
        yesButtonImage = null;
        noButtonImage = null;

        // The player is closed only when music was chosen, since only then does run create it.
        if (musicOn && player != null) {
            player.close();
            player = null;
        }
    }

    public final void run() {
        try {
            // paint shows the logo for these two seconds because showLogo is still true.
            if (showLogo) {
                Thread.sleep(2000L);
                showLogo = false;
            }

            // Polls every 200 ms until keyPressed clears showAsk.
            while (showAsk) {
                repaint();
                serviceRepaints();
                Thread.sleep(200L);
            }

            while (animating) {
                // Music starts once, before the first frame; if creating or starting the player
                // fails, the animation runs silent.
                if (frameIndex == 0) {
                    try {
                        if (musicOn) {
                            try {
                                player = Manager.createPlayer(getClass().getResourceAsStream("/sound1.mid"), "audio/midi");
                                player.realize();
                                VolumeControl volCtrl = (VolumeControl) player.getControl("VolumeControl");
                                if (volCtrl != null) {
                                    // Level on the 0 to 100 scale of VolumeControl.
                                    volCtrl.setLevel(60);
                                }
                            } catch (Exception e) {
                            }

                            if (player != null) {
                                player.start();
                            }
                        }
                    } catch (Exception e) {
                    }
                }

                repaint();
                // Waits for the requested paint to finish so the frame is on screen before the
                // sleep.
                serviceRepaints();
                Thread.sleep(frameTable[frameIndex][6]);
                ++frameIndex;
                // Pads the frame so at least frameDelay passes since the previous one ended.
                // Example: 30 elapsed against frameDelay 40 sleeps 10 more.
                if (lastFrameTime != 0L) {
                    long elapsed = System.currentTimeMillis() - lastFrameTime;
                    if (elapsed < frameDelay) {
                        Thread.sleep(frameDelay - elapsed);
                    }
                }

                lastFrameTime = System.currentTimeMillis();
                // When frameIndex passes the last row the loop ends, and paint falls through to
                // the black fill.
                if (frameIndex >= frameTable.length) {
                    animating = false;
                }
            }
        } catch (Exception e) {
        } finally {
            // Runs on normal end and after any exception, so the images are dropped and control
            // passes to the MIDlet's startAppBase in either case.
            releaseResources();
            stopThread();
            appActive = false;
            midlet.startAppBase();
            System.gc();
        }
    }

    static {
        musicOn = false;
        // Starts in the logo phase, with the prompt and the animation queued behind it.
        animating = true;
        showLogo = true;
        showAsk = true;
        frameIndex = 0;
        frameDelay = 40;
        appActive = true;
    }
}
