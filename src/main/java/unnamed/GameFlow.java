package unnamed;

/**
 * Drives the in-game screen flow as a state machine held in gameState. Only setState moves between
 * states, except finishState. The help overlay and the pause menu sit on top of the current state
 * and take over update and paint while open.
 */
public final class GameFlow {

    public static int gameState;

    private static int exitCount;

    private static final int[] SEEDS = {0x1b, 0x1c, 0x1d};
    private static int                qualifiedMode;

    public static int phase;

    public static int[][] mapState;

    public static int round;

    private static CompactText  phaseText;

    private static short[]      visualEntries;
    private static int          helpTextY;
    private static int          textAreaWidth;
    private static int          scrollPosition;
    private static int          elementIndex;

    private static boolean      helpScrollable;

    private static boolean      showUpIndicator;
    private static boolean      upHighlighted;
    private static boolean      showDownIndicator;
    private static boolean      downHighlighted;

    private static int          helpVisibleLines;
    private static boolean      introShown;
    private static int          currentValue;

    private static boolean      pauseMenuOpen;
    private static boolean      helpOpen;

    public static long currentScore;

    public static long currentScreenX;

    public static long screenSpeed;

    private static long scoreAnimTime;

    static long accumulator;

    private static boolean hasState;

    private static int highScoreRank;

    private static AudioDecoder imageData;

    private static FrameSet      frameSet;
    private static int           frameIndex;

    private static int imageWidth;
    private static int imageHeight;
    private static int imageLeft;

    private static int imageCenterX;
    private static int imageCenterY;

    private static int textOffset;

    private static CompactText titleText;

    private static boolean ignoreScroll;

    private static boolean unlockMessagePending;

    public static byte[] commandBytes;

    private static boolean paused;

    private static int holdTime;

    private static byte helpStyle = 1;

    public static boolean isPaused() {
        return paused;
    }

    public static void setPaused(boolean paused) {
        GameFlow.paused = paused;
    }

    public static void checkUnlock() {
        if (Save.getPhase() == 2 && !App.isUnlocked()) {
            App.setUnlocked(true);
            unlockMessagePending = true;
        }
    }

    public static int getHighScoreRank() {
        return highScoreRank;
    }

    /**
     * The shown score eases from screenSpeed towards currentScore over 1000 ms while in state 3.
     * When nothing is shown yet (currentScreenX is 0), the timer is preset to 1000, so the first
     * value appears at once.
     */
    public static void setScore(int score) {
        if (score != currentScore) {
            // start animating the displayed score towards the new value
            if (currentScreenX == 0L) {
                scoreAnimTime = 1000L;
                screenSpeed = currentScore;
                currentScreenX = score;
            } else {
                // A new score during an animation restarts the easing from the value shown right
                // now, so the number never jumps backwards.
                scoreAnimTime = 0L;
                screenSpeed = currentScreenX;
            }
        }
        currentScore = score;
    }

    public static int getDisplayedScore() {
        return (int) currentScreenX;
    }

    public static void setAccumulator(int value) {
        accumulator = value;
    }

    public static int getAccumulator() {
        return (int) accumulator;
    }

    public static void openPauseMenu() {
        if (!GameScene.canPause()) {
            return;
        }
        Audio.stop();
        pauseMenuOpen = true;
        MainMenu.goToState(24);
    }

        private static void drawHeader() {
        App.drawImage((byte) 4);

        int centerX = App.W / 2;
        FontManager.drawText(titleText, centerX, 1, 0x11);
    }

    public static void closePauseMenu() {
        pauseMenuOpen = false;
        GameScene.resume();
    }

    public static boolean isHelpOpen() {
        return helpOpen;
    }

    public static void start() {
        gameState = 0;
        setState(0);
    }

    /**
     * The pause menu and the help overlay are checked before the state switch. While either is
     * open, the game state does not advance and exitCount does not grow.
     */
    public static void update() {
        if (pauseMenuOpen) {
            MainMenu.updatePauseMenu();
            return;
        }
        if (helpOpen) {
            if (Keys.downPressed) {
                holdTime = 0;
                elementIndex++;
                downHighlighted = true;
            } else {
                downHighlighted = false;
            }
            if (Keys.upPressed) {
                holdTime = 0;
                elementIndex--;
                upHighlighted = true;
            } else {
                upHighlighted = false;
            }
            // holding a key repeats the scroll every 150 ms
            if (Keys.upHeld) {
                if ((holdTime += App.frameTime) > 150) {
                    holdTime = 0;
                    elementIndex--;
                }
                upHighlighted = true;
            }
            if (Keys.downHeld) {
                if ((holdTime += App.frameTime) > 150) {
                    holdTime = 0;
                    elementIndex++;
                }
                downHighlighted = true;
            }
            if (Keys.pausePressed) {
                helpOpen = false;
                GameScene.resume();
            }
            // visualEntries[0] is the line count. Clamp so the last window ends at the last line.
            // For example, with 20 lines and 8 visible, elementIndex stays within 1..13.
            if (elementIndex + helpVisibleLines > visualEntries[0] + 1) {
                elementIndex = visualEntries[0] - helpVisibleLines + 1;
            }
            // This runs after the upper clamp, so text shorter than the window still starts at
            // line 1.
            if (elementIndex < 1) {
                elementIndex = 1;
            }
            if (helpScrollable) {
                showDownIndicator = elementIndex + helpVisibleLines <= visualEntries[0];
                showUpIndicator = elementIndex > 1;
            }
            return;
        }
        if (gameState == 3 && GameScene.state != 14 && Keys.pausePressed) {
            openPauseMenu();
            return;
        }
        // Select opens help only in the running scene and only when the scene allows a pause. The
        // outer return skips the state switch even when help does not open.
        if (gameState == 3 && GameScene.state != 14 && GameScene.state != 5 && Keys.selectPressed) {
            if (gameState == 3 && GameScene.canPause()) {
                Audio.stop();
                helpOpen = true;
                App.drawImage(helpStyle);
                // The help text is the scene's help followed by the controls text, separated by
                // "||".
                phaseText = new CompactText(500, 0).appendText(GameScene.info.helpText)
                        .appendString(new StringBuffer().append("||").append(MainMenu.getControlsText()).toString());
                visualEntries = FontManager.readSamples(phaseText, null, App.W - 12, (short) 124);
                elementIndex = 1;
                // This is the first estimate of how many lines fit above the soft-key bar. It is
                // only used to decide whether scrolling is needed.
                helpVisibleLines = (App.H - Menu.getHeight()) / FontManager.getLineSpacing();
                Menu.setSoftKeys((byte) 0, (byte) 4);
                helpScrollable = visualEntries[0] > helpVisibleLines;
                if (helpScrollable) {
                    // leave room for the scroll arrows
                    helpVisibleLines = (App.H - Menu.getHeight() - 34) / FontManager.getLineSpacing() - 1;
                    holdTime = 0;
                }
                // This centres the visible block vertically. When scrolling, it is shifted to make
                // room for the arrows drawn at the top and bottom.
                helpTextY = (App.H - Menu.getHeight()) / 2 + (helpScrollable ? 17 - 7 * FontManager.getLineSpacing() / 4 : 0);
                helpTextY = helpTextY - Math.min(visualEntries[0], helpVisibleLines) * FontManager.getLineSpacing() / 2;
            }
            return;
        }
        // This counts milliseconds spent in the current state. setState resets it, and state 9
        // uses it to leave after 3000 ms.
        exitCount += App.frameTime;
        switch (gameState) {
            case 0:
                // A saved game is resumed only outside paused mode. It restores phase, round, map
                // and mode, and marks the intro as seen so it is not shown again.
                if (Save.hasSavedGame() && !paused) {
                    phase = Save.getPhase();
                    round = Save.getRound();
                    mapState = Save.getMap();
                    introShown = true;
                    qualifiedMode = Save.getGame();
                    setState(4);
                    break;
                }
                setState(1);
                break;
            case 1:
                if (GameLoop.isConfirmed()) {
                    qualifiedMode = GameLoop.getSelection();
                    if (paused) {
                        setState(3);
                    } else {
                        setState(2);
                    }
                }
                if (GameLoop.isCancelled()) {
                    setState(11);
                }
                break;
            case 2:
                if (Save.isDone()) {
                    phase = Save.getPhase();
                    currentValue = Save.getValue();
                    Menu.setSoftKeys((byte) 0, (byte) 0);
                    // The intro screen (state 10) is shown once per run and never for mode 5.
                    if (qualifiedMode == 5 || introShown) {
                        setState(3);
                        break;
                    }
                    introShown = true;
                    setState(10);
                }
                break;
            case 3:
                // In paused mode a win replays the same round without advancing or saving.
                if (GameScene.finished) {
                    if (GameScene.playerWon()) {
                        if (paused) {
                            pickAnimFrame();
                            setState(3);
                        } else {
                            round++;
                            pickAnimFrame();
                            // After the last round, the game shows the unlock message first if one
                            // is pending, then the ending or the mode-5 dialog. The save is then
                            // marked inactive so it will not be resumed.
                            if (round >= Save.retDifficulty()) {
                                if (unlockMessagePending) {
                                    unlockMessagePending = false;
                                    setState(7);
                                } else if (qualifiedMode == 5) {
                                    setState(6);
                                } else {
                                    setState(5);
                                }
                                Save.setActive(false);
                                Storage.save();
                            } else {
                                setState(4);
                            }
                        }
                    } else {
                        checkResult();
                    }
                }
                break;
            case 4:
                if (Save.isDone()) {
                    // The command bytes depend on the saved mode. Triple mode gives {4,1,0} and
                    // double mode {3,2}, and the first byte becomes the starting value. In single
                    // mode no array is built.
                    commandBytes = null;
                    if (Save.isTripleMode()) {
                        commandBytes = new byte[3];
                        commandBytes[0] = 4;
                        commandBytes[1] = 1;
                        commandBytes[2] = 0;
                        currentValue = commandBytes[0];
                    } else if (Save.isDoubleMode()) {
                        commandBytes = new byte[2];
                        commandBytes[0] = 3;
                        commandBytes[1] = 2;
                        currentValue = commandBytes[0];
                    } else if (Save.isSingleMode()) {
                        currentValue = Save.getValue();
                    }
                    setState(3);
                }
                break;
            case 5:
                // When there is no ending text, the ending screen moves on without waiting for a
                // key.
                if (!Keys.selectPressed && !Keys.firePressed && phaseText != null) {
                    break;
                }
                setState(6);
                break;
            case 6:
                if (!Keys.selectPressed && !Keys.firePressed) {
                    break;
                }
                checkResult();
                break;
            case 7:
                if (!Keys.selectPressed && !Keys.firePressed) {
                    break;
                }
                setState(5);
                break;
            case 8:
                MainMenu.updateHighScore();
                if (MainMenu.isHighScoreEntered()) {
                    highScoreRank = MainMenu.addHighScore(MainMenu.getEntry(), (int) currentScore);
                    setState(9);
                }
                break;
            case 9:
                // The result screen closes on a key press or on its own after 3 seconds.
                if (exitCount <= 3000 && !Keys.selectPressed && !Keys.firePressed) {
                    break;
                }
                Save.setActive(false);
                Storage.save();
                setState(11);
                break;
            case 10:
                if (!Keys.selectPressed && !Keys.firePressed) {
                    break;
                }
                setState(3);
                break;
            default:
                break;
        }
        // This second switch runs in the state that the first one may just have entered. A state
        // set above therefore gets its first update in the same frame.
        switch (gameState) {
            case 1:
                GameLoop.update();
                return;
            case 2:
            case 4:
                Save.update();
                return;
            case 3:
                // Linear easing, clamped between the start and target values. For example, going
                // from 200 to 500 shows 275 after 250 ms and 500 from 1000 ms on.
                scoreAnimTime += (long) App.frameTime;
                currentScreenX = Math.min(Math.max(screenSpeed + (currentScore - screenSpeed) * scoreAnimTime / 1000L, screenSpeed), currentScore);
                GameScene.update();
                return;
            case 5:
            case 10:
                // Only the screens with an animation advance its cursor. They then share the
                // scrolling text step with states 6 and 9.
                frameIndex = frameSet.advanceCursor(frameIndex, App.frameTime);
                // fall through
            case 6:
            case 9:
                Menu.setSoftKeys((byte) 3, (byte) 0);
                scrollText();
                break;
            case 7:
                Menu.setSoftKeys((byte) 3, (byte) 0);
                return;
            case 8:
                return;
            default:
                break;
        }
    }

    /**
     * Draws the overlay that is open, or else the screen for the current state. Any exception
     * thrown while drawing is swallowed, so a missing image or animation only leaves the frame
     * incomplete.
     */
    public static void paint(Surface surface) {
        if (pauseMenuOpen) {
            MainMenu.paintPauseMenu();
            return;
        }
        if (helpOpen) {
            App.drawImage(helpStyle);
            int y = helpTextY;
            int last = Math.min(visualEntries[0], elementIndex + helpVisibleLines);
            // Line n occupies characters from visualEntries[n+1] to visualEntries[n+2]. Every line
            // except the last drops one character, which is the break between lines.
            for (int line = elementIndex - 1; line < last; line++) {
                short start = visualEntries[line + 1];
                int length = visualEntries[line + 2] - visualEntries[line + 1] + (line == visualEntries[0] - 1 ? 0 : -1);
                int x = App.W / 2;
                if (FontManager.useNative) {
                    // Native font drawing needs a String, so the text is converted and cut.
                    // Otherwise the compact text is drawn directly.
                    if (FontManager.nativeRenderer != null) {
                        FontManager.nativeRenderer.drawString(FontManager.nativeFont, phaseText.toString().substring(start, start + length), x, y, 17);
                    }
                } else {
                    Assets.drawSubstring(phaseText, start, length, x, y, 17);
                }
                y += FontManager.getLineSpacing();
            }
            if (helpScrollable) {
                MainMenu.drawScrollArrows(showUpIndicator, upHighlighted, showDownIndicator, downHighlighted, App.W / 2 - 16, 0, App.W / 2 - 16, App.H - Menu.getHeight() - 17, true);
            }
            return;
        }
        try {
            switch (gameState) {
                case 1:
                    GameLoop.paint();
                    break;
                case 2:
                case 4:
                    Save.paint();
                    break;
                case 3:
                    GameScene.paint(surface);
                    break;
                case 5:
                case 10:
                    drawHeader();
                    frameSet.drawFrames(frameIndex, imageData, imageCenterX, imageCenterY, 0);
                    drawScrollText(false);
                    break;
                case 6:
                    drawHeader();
                    drawScrollText(true);
                    break;
                case 7:
                case 9:
                    App.drawImage((byte) 4);
                    FontManager.drawLines(phaseText, visualEntries, elementIndex, visualEntries[0], App.W / 2, App.H / 2 - visualEntries[0] * FontManager.getHeight() / 2, 17);
                    return;
                case 8:
                    if (!MainMenu.isHighScoreEntered()) {
                        MainMenu.paintHighScore();
                        Menu.paint();
                        break;
                    }
                    return;
                default:
                    return;
            }
        } catch (Exception e) {}
    }

    private static final int SCROLL_SPEED_DIVISOR = 1000;
    private static final int SCROLL_START_OFFSET = 1;

    /**
     * scrollPosition is the top of the text in fixed point with 8 fraction bits. It rises by
     * 0x1000 units per second, which is 16 pixels per second. With frameTime 50 that is 204 units,
     * about 0.8 pixel per frame.
     */
    private static void scrollText() {
        App.drawImage((byte) 4);

        if (!ignoreScroll) {
            scrollPosition -= 0x1000 * App.frameTime / SCROLL_SPEED_DIVISOR;

            // Once the text has climbed to about two lines from the top, either the first line is
            // dropped (moving the text down by one line height), or scrolling stops if what
            // remains already fits.
            if ((scrollPosition >> 8) < SCROLL_START_OFFSET + 2 * FontManager.getHeight()) {
                // stop once the remaining lines fit on screen, otherwise drop the top line
                if ((scrollPosition >> 8) + (visualEntries[0] - elementIndex + 1) * FontManager.getHeight() < App.H - Menu.getHeight() - FontManager.getHeight()) {
                    // This undoes the step just taken, so the text rests where it was, and
                    // ignoreScroll freezes it from then on.
                    scrollPosition += 0x1000 * App.frameTime / SCROLL_SPEED_DIVISOR;
                    ignoreScroll = true;
                } else {
                    elementIndex++;
                    scrollPosition += FontManager.getHeight() << 8;
                }
            }
        }

        // textAreaWidth is a line count, not a width: it is how many lines fit between the text
        // top and the soft-key bar.
        textAreaWidth = (App.H - Menu.getHeight() - (scrollPosition >> 8)) / FontManager.getHeight();
    }

    /**
     * Releases whatever the given state loaded. setState calls this with the old state before
     * gameState changes, so the old state's resources are the ones released.
     */
    private static void cleanupState(int state) {
        switch (state) {
            case 1:
                GameLoop.close();
                return;

            case 2:
            case 4:
                Save.close();
                return;

            case 3:
                GameScene.close();
                return;

            case 5:
            case 6:
            case 7:
            case 9:
            case 10:
                phaseText = null;
                visualEntries = null;
                imageData = null;
                frameSet = null;
                break;

            case 8:
                MainMenu.closeHighScore();
                return;

            default:
                break;
        }
    }

    private static final int RELOAD_CHANCE_MAX = 3;
    private static final int RELOAD_CHANCE_THRESHOLD = RELOAD_CHANCE_MAX - 1;

    /**
     * Chooses the animation variant 0 to 2 for a round. The final round always gets 2 and the
     * first round gets 0. In paused mode the choice is random.
     */
    private static byte pickAnimFrame() {
        if (paused) {
            return (byte) RandomGenerator.range(0, 2);
        }

        if (round == Save.retDifficulty() - 1) {
            return 2;
        }

        if (round == 0) {
            return 0;
        }

        // From round 2 on, the variant is (round + round/2) mod 3. For example, round 4 gives
        // (4+2)%3 = 0, and round 5 gives (5+2)%3 = 1.
        int frame = (byte) (round % RELOAD_CHANCE_MAX);
        if (frame == RELOAD_CHANCE_THRESHOLD || round >= RELOAD_CHANCE_MAX - 1) {
            frame = (byte) ((round + (round / 2)) % RELOAD_CHANCE_MAX);
        }

        return (byte) frame;
    }

    public static boolean isFinalRound() {
        return round == Save.retDifficulty() - 1;
    }

    /**
     * This jumps to state 11 without calling setState. It releases the current state's resources
     * but runs none of state 11's entry actions, such as the App state change.
     */
    public static void finishState() {
        commandBytes = null;

        mapState = null;
        cleanupState(gameState);
        gameState = 11;
    }

    public static int getCommandByte(int index) {
        return commandBytes[index];
    }

    /**
     * The text is wrapped to the width left beside the image and starts 24 pixels above the
     * bottom, in 8.8 fixed point. This width comes from the image measured just before; it is 0 if
     * loading that image failed.
     */
    private static void loadLevelText(int levelType) {
        App.drawImage((byte) 4);

        phaseText = Assets.getText(levelType, null);
        visualEntries = FontManager.readSamples(phaseText, null,
            App.W - imageWidth - 2, (short) 124);

        scrollPosition = ((App.H - 24) << 8);
        textOffset = imageWidth + 2;

        elementIndex = 1;
        ignoreScroll = false;
    }

    /**
     * Same as loadLevelText, but the text is wrapped with a 6-pixel margin on each side and has no
     * image column.
     */
    private static void loadDialog(int textId) {
        App.drawImage((byte) 4);

        phaseText = Assets.getText(textId, null);

        final int DIALOG_MARGIN = 6;
        visualEntries = FontManager.readSamples(phaseText, null, App.W - DIALOG_MARGIN * 2, (short) 124);

        scrollPosition = ((App.H - 24) << 8);
        textOffset = DIALOG_MARGIN;

        elementIndex = 1;
        ignoreScroll = false;
    }

    private static void drawScrollText(boolean centered) {
        App.drawImage((byte) 4);
        FontManager.drawLines(phaseText, visualEntries, elementIndex, Math.min(visualEntries[0], textAreaWidth),
            centered ? App.W / 2 : textOffset, scrollPosition >> 8, 0x10 | (centered ? 1 : 4));
    }

    /**
     * A score that reaches the high-score table goes to name entry (8). hasState remembers this so
     * that state 11 opens the menu's high-score view.
     */
    private static void checkResult() {
        if (MainMenu.qualifiesForScore((int) currentScore)) {
            hasState = true;
            setState(8);
        } else {
            hasState = false;
            setState(9);
        }
    }

    /**
     * Order matters here. The old state is cleaned up first, then the new state is entered, and
     * gameState is assigned last. An entry action that reads gameState therefore still sees the
     * old state.
     */
    public static void setState(int state) {
        cleanupState(gameState);

        Menu.clear();

        switch (state) {
            case 0:
                phase = -1;
                round = 0;
                mapState = null;
                introShown = false;
                currentScore = 0L;
                break;

            case 1:
                GameLoop.open();
                break;

            case 2: {
                // each row ends with 5 and is filled with distinct random values below it
                int column = 6;
                int   digitValue;
                boolean digitValid;
                int[][] newMap = new int[3][0];
                for (digitValue = 2; digitValue >= 0; digitValue--) {
                    newMap[digitValue] = new int[column + 1];

                    newMap[digitValue][0] = SEEDS[digitValue];

                    for (int i = column; i > 0; i--) {
                        if (i == column) {
                            newMap[digitValue][i] = 0x05;
                        } else {
                            digitValid = false;
                            while (!digitValid) {
                                newMap[digitValue][i] = RandomGenerator.range(0, 5);

                                digitValid = true;

                                for (int j = column; j > i; j--) {
                                    if (newMap[digitValue][j] == newMap[digitValue][i]) {
                                        digitValid = false;
                                    }
                                }
                            }
                        }
                    }

                    column--;
                    if (column < 3) column = 3;
                }

                mapState = newMap;

                // The fresh map and mode are written to the save before the loader runs in state
                // 2.
                Save.saveState();
                Save.saveMap(mapState);
                Save.saveGame(qualifiedMode);
                Save.setState(0);
                break;
            }

            case 3:
                // The accumulator keeps the highest score reached, and in normal play the shown
                // score restarts from it at each round. Paused mode leaves both untouched.
                if (currentScore > accumulator && !paused) {
                    accumulator = currentScore;
                }

                // In paused mode the mode number is passed in place of the starting value.
                GameScene.start(qualifiedMode, paused ? qualifiedMode : currentValue, pickAnimFrame());
                if (!paused) {
                    currentScreenX = accumulator;
                    screenSpeed = accumulator;
                }
                break;

            case 4:
                Save.saveState();
                Save.saveMap(mapState);
                Save.saveLevel(phase);
                Save.saveRound(round);
                Save.saveGame(qualifiedMode);
                Save.setState(4);
                break;

            case 5:
                App.drawImage((byte) 4);

                // If the image or animation fails to load, the ending screen still shows its text.
                // In that case the image size stays as last measured, and drawing the animation
                // fails silently in paint.
                try {
                    imageData = ResourceManager.loadModel(Scenario.imageSetIds[qualifiedMode]);

                    frameSet = FrameSet.load(Scenario.animationIds[qualifiedMode][66], 0);
                    // Cursor value 1 means type "before", frame 0, offset 0: playback starts from
                    // the beginning.
                    frameIndex = 1;

                    imageHeight = frameSet.getHeight(imageData);
                    imageWidth = frameSet.getLastFrameWidth(imageData);
                    imageLeft = frameSet.getLastFrameLeft(imageData);
                    imageCenterX = -imageLeft;
                    // This places the image's bottom edge so that it is vertically centred,
                    // together with one text line, above the soft-key bar.
                    imageCenterY = App.H - Menu.getHeight() - (App.H - Menu.getHeight() - 1 - FontManager.getHeight() - imageHeight) / 2;
                } catch (final Exception ignored) {}

                titleText = GameScene.titles.getTitle();

                loadLevelText(Scenario.endingTextIds[qualifiedMode]);

                // Caches are cleared after the image and texts are loaded, so the loaded data
                // stays referenced through the fields.
                ResourceManager.clearCaches();
                break;

            case 6:
                titleText = Assets.getText(127, null);
                loadDialog(110);
                break;

            case 7:
                loadDialog(133);
                break;

            case 8:
                MainMenu.openHighScore();
                break;

            case 9:
                loadDialog(67);
                break;

            case 10:
                App.drawImage((byte) 4);

                try {
                    imageData = ResourceManager.loadModel(Scenario.imageSetIds[qualifiedMode]);

                    frameSet = FrameSet.load(Scenario.animationIds[qualifiedMode][0], 1);
                    frameIndex = 1;

                    imageHeight = frameSet.getHeight(imageData);
                    imageWidth = frameSet.getWidth(imageData);
                    imageLeft = frameSet.getLeft(imageData);
                    imageCenterX = -imageLeft;
                    imageCenterY = App.H - Menu.getHeight() - (App.H - Menu.getHeight() - 1 - FontManager.getHeight() - imageHeight) / 2;
                } catch (final Exception ignored) {}

                int textObjectId = Scenario.nameTextIds[qualifiedMode];
                titleText = Assets.getText(textObjectId, null);

                loadLevelText(Scenario.introTextIds[qualifiedMode]);

                ResourceManager.clearCaches();
                break;

            // Leaving the game hands control back to App. A qualifying score additionally opens
            // menu state 7, and the flag is cleared.
            case 11:
                if (hasState) {
                    App.setState(9);
                    MainMenu.goToState(7);
                    hasState = false;
                    break;
                }
                App.setState(9);
                break;

            default:
                break;
        }

        exitCount = 0;
        gameState = state;
    }

    public static boolean isPauseMenuOpen() {
        return pauseMenuOpen;
    }
}
