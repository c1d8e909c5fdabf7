/*
 * Runs one game as a numbered state machine held in gameState. The steps are starting or resuming,
 * a GameLoop phase that yields the fighter, map set-up and resume in Session, battles in
 * BattleScreen, ending and dialog screens with scrolling text, name entry and exit. update is
 * called each frame and first serves the pause menu and the help overlay. Otherwise it moves
 * between states through setState and then does the per-frame work of the current state, while
 * paint draws the matching screen. setState runs cleanupState for the state being left before
 * setting up the new one, and it resets stateTime. All state is static and shared with the screen
 * classes it calls.
 */
package unnamed;

public final class GameFlow {

    /**
     * Current state number, from 0 to 11. It changes through setState, except in start and
     * finishState, which write it directly.
     */
    public static int gameState;

    /**
     * Milliseconds since the last setState. It grows only when no overlay is open and no soft key
     * was taken; state 9 waits for it to pass 3000.
     */
    private static int stateTime;

    /**
     * Text ids stored in cell 0 of map rows 0, 1 and 2.
     */
    private static final int[] ROW_TEXT_IDS = {0x1b, 0x1c, 0x1d};
    private static int                fighter;

    public static int selectedRow;

    /**
     * Map built in state 2 or restored from the save: each row is a text id followed by cell
     * values.
     */
    public static int[][] mapState;

    public static int round;

    private static CompactText  bodyText;

    /**
     * Wrapped text layout from MediaRouter.wrapText. Element 0 is the line count and element n+1
     * is the start of line n, as the paint code reads it.
     */
    private static short[]      textLines;
    private static int          helpTextY;
    private static int          linesOnScreen;
    /**
     * Top of the scrolling text in pixels times 256, so the low 8 bits hold fractions of a pixel.
     */
    private static int          scrollPosition;
    /**
     * One-based index of the first line shown.
     */
    private static int          firstLine;

    private static boolean      helpScrollable;

    private static boolean      showUpIndicator;
    private static boolean      upHighlighted;
    private static boolean      showDownIndicator;
    private static boolean      downHighlighted;

    private static int          helpVisibleLines;
    private static boolean      introShown;
    private static int          opponentId;

    private static boolean      pauseMenuOpen;
    private static boolean      helpOpen;

    /**
     * Score of the current run; displayedScore eases towards it in state 3.
     */
    public static long currentScore;

    public static long displayedScore;

    public static long scoreAnimStart;

    private static long scoreAnimTime;

    static long carriedScore;

    private static boolean scoreQualified;

    private static int highScoreRank;

    private static AudioDecoder imageData;

    private static FrameSet      frameSet;
    private static int           frameIndex;

    private static int imageWidth;
    private static int imageHeight;
    private static int imageLeft;

    private static int imageX;
    private static int imageY;

    private static int textOffset;

    private static CompactText titleText;

    private static boolean ignoreScroll;

    /**
     * Set by checkUnlock and used after the last round to show state 7 before the ending.
     */
    private static boolean unlockMessagePending;

    /**
     * Opponents for the next cell in triple or double mode, and null otherwise.
     */
    public static byte[] opponentQueue;

    private static boolean practice;

    /**
     * Milliseconds a scroll key has been held in the help overlay, shared by up and down.
     */
    private static int holdTime;

    private static byte helpStyle = 1;

    public static boolean isPractice() {
        return practice;
    }

    public static void setPractice(boolean practice) {
        GameFlow.practice = practice;
    }

    /**
     * On row 2 with the fighter still locked, this unlocks it at once and queues the unlock
     * message for the end of the run.
     */
    public static void checkUnlock() {
        if (Session.getSelectedRow() == 2 && !GameScreen.isFighterUnlocked()) {
            GameScreen.setFighterUnlocked(true);
            unlockMessagePending = true;
        }
    }

    public static int getHighScoreRank() {
        return highScoreRank;
    }

    /**
     * The shown score eases from scoreAnimStart towards currentScore over 1000 ms while in state 3.
     * When nothing is shown yet (displayedScore is 0), the timer is preset to 1000, so the first
     * value appears at once.
     */
    public static void setScore(int score) {
        // A repeated score changes nothing. During an animation the new one starts from the value
        // shown now: from 100 towards 300, the display shows 150 after 250 ms. A lower score shows
        // at once, because the clamp in update then yields currentScore.
        if (score != currentScore) {
            // start animating the displayed score towards the new value
            if (displayedScore == 0L) {
                scoreAnimTime = 1000L;
                scoreAnimStart = currentScore;
                displayedScore = score;
            } else {
                scoreAnimTime = 0L;
                scoreAnimStart = displayedScore;
            }
        }
        currentScore = score;
    }

    public static int getDisplayedScore() {
        return (int) displayedScore;
    }

    public static void setCarriedScore(int value) {
        carriedScore = value;
    }

    public static int getCarriedScore() {
        return (int) carriedScore;
    }

    /**
     * Opens only on the player's turn. Music stops and GameMenu goes to its state 24 until
     * closePauseMenu is called.
     */
    public static void openPauseMenu() {
        if (!BattleScreen.isPlayerTurn()) {
            return;
        }
        Audio.stopMusic();
        pauseMenuOpen = true;
        GameMenu.goToState(24);
    }

        /**
         * Draws background resource 4 and the title centered at the top edge.
         */
        private static void drawHeader() {
        GameScreen.drawResource((byte) 4);

        int centerX = GameScreen.screenWidth / 2;
        MediaRouter.drawText(titleText, centerX, 1, 0x11);
    }

    public static void closePauseMenu() {
        pauseMenuOpen = false;
        BattleScreen.refreshUnits();
    }

    public static boolean isHelpOpen() {
        return helpOpen;
    }

    /**
     * gameState is set to 0 first, so setState runs the empty cleanup of state 0 rather than the
     * cleanup of a state left over from before.
     */
    public static void start() {
        gameState = 0;
        setState(0);
    }

    /**
     * The pause menu and the help overlay are checked before the state switch. While either is
     * open, the game state does not advance and stateTime does not grow.
     */
    public static void update() {
        if (pauseMenuOpen) {
            GameMenu.update();
            return;
        }
        if (helpOpen) {
            // Each press moves one line and resets the repeat timer, and the arrow highlight
            // follows the key.
            if (InputFlags.downPressed) {
                holdTime = 0;
                firstLine++;
                downHighlighted = true;
            } else {
                downHighlighted = false;
            }
            if (InputFlags.upPressed) {
                holdTime = 0;
                firstLine--;
                upHighlighted = true;
            } else {
                upHighlighted = false;
            }
            // holding a key repeats the scroll every 150 ms
            if (InputFlags.upHeld) {
                if ((holdTime += GameScreen.frameTime) > 150) {
                    holdTime = 0;
                    firstLine--;
                }
                upHighlighted = true;
            }
            if (InputFlags.downHeld) {
                if ((holdTime += GameScreen.frameTime) > 150) {
                    holdTime = 0;
                    firstLine++;
                }
                downHighlighted = true;
            }
            // The right soft key closes the overlay, and units are refreshed as after the pause
            // menu.
            if (InputFlags.rightSoftPressed) {
                helpOpen = false;
                BattleScreen.refreshUnits();
            }
            // textLines[0] is the line count. Clamp so the last window ends at the last line.
            // For example, with 20 lines and 8 visible, firstLine stays within 1..13.
            if (firstLine + helpVisibleLines > textLines[0] + 1) {
                firstLine = textLines[0] - helpVisibleLines + 1;
            }
            if (firstLine < 1) {
                firstLine = 1;
            }
            if (helpScrollable) {
                showDownIndicator = firstLine + helpVisibleLines <= textLines[0];
                showUpIndicator = firstLine > 1;
            }
            return;
        }
        // Outside battle phase 14, the right soft key opens the pause menu, and the state does not
        // advance that frame.
        if (gameState == 3 && BattleScreen.phase != 14 && InputFlags.rightSoftPressed) {
            openPauseMenu();
            return;
        }
        // The left soft key opens the help overlay with the left unit's info label and the slot
        // menu label. Off the player's turn nothing opens, but the frame still ends here, so the
        // state does not advance.
        if (gameState == 3 && BattleScreen.phase != 14 && BattleScreen.phase != 5 && InputFlags.leftSoftPressed) {
            if (gameState == 3 && BattleScreen.isPlayerTurn()) {
                Audio.stopMusic();
                helpOpen = true;
                GameScreen.drawResource(helpStyle);
                bodyText = new CompactText(500, 0).append(BattleScreen.leftUnit.infoLabel)
                        .appendString(new StringBuffer().append("||").append(GameMenu.buildSlotMenuLabel()).toString());
                textLines = MediaRouter.wrapText(bodyText, null, GameScreen.screenWidth - 12, (short) 124);
                firstLine = 1;
                // Visible lines are the height above the HUD divided by the line height; for
                // example, 140 pixels at 14 per line gives 10.
                helpVisibleLines = (GameScreen.screenHeight - Hud.getHeight()) / MediaRouter.getLineHeight();
                Hud.set((byte) 0, (byte) 4);
                helpScrollable = textLines[0] > helpVisibleLines;
                if (helpScrollable) {
                    // leave room for the scroll arrows
                    helpVisibleLines = (GameScreen.screenHeight - Hud.getHeight() - 34) / MediaRouter.getLineHeight() - 1;
                    holdTime = 0;
                }
                // Starts from the middle of the area above the HUD. A scrollable text is shifted
                // by 17 - 7 * lineHeight / 4, which is -4 pixels for a line height of 12.
                helpTextY = (GameScreen.screenHeight - Hud.getHeight()) / 2 + (helpScrollable ? 17 - 7 * MediaRouter.getLineHeight() / 4 : 0);
                // Moves up by half the height of the lines actually shown, so the block is
                // centered.
                helpTextY = helpTextY - Math.min(textLines[0], helpVisibleLines) * MediaRouter.getLineHeight() / 2;
            }
            return;
        }
        // stateTime grows only here, after both overlays and the soft-key checks have had their
        // turn.
        stateTime += GameScreen.frameTime;
        switch (gameState) {
            case 0:
                // A saved game is resumed only outside practice mode. It restores phase, round, map
                // and fighter, and marks the intro as seen so it is not shown again.
                if (Session.isActive() && !practice) {
                    selectedRow = Session.getSelectedRow();
                    round = Session.getSelIdx();
                    mapState = Session.getLevels();
                    introShown = true;
                    fighter = Session.getFighter();
                    setState(4);
                    break;
                }
                setState(1);
                break;
            // Both checks run in the same frame. If GameLoop reports done and back together, the
            // later setState(11) wins, after the state just entered has been cleaned up.
            case 1:
                if (GameLoop.isDone()) {
                    fighter = GameLoop.currentLevel();
                    if (practice) {
                        setState(3);
                    } else {
                        setState(2);
                    }
                }
                if (GameLoop.isBackRequested()) {
                    setState(11);
                }
                break;
            case 2:
                // Waits for Session to finish, then takes the chosen row and uses the next cell as
                // the opponent.
                if (Session.isComplete()) {
                    selectedRow = Session.getSelectedRow();
                    opponentId = Session.getNextCell();
                    Hud.set((byte) 0, (byte) 0);
                    // The intro screen (state 10) is shown once per run and never for fighter 5.
                    if (fighter == 5 || introShown) {
                        setState(3);
                        break;
                    }
                    introShown = true;
                    setState(10);
                }
                break;
            case 3:
                // In practice mode a win replays the same round without advancing or saving.
                if (BattleScreen.exitRequested) {
                    if (BattleScreen.isFinished()) {
                        if (practice) {
                            pickArena();
                            setState(3);
                        } else {
                            round++;
                            pickArena();
                            // After the last round, the game shows the unlock message first if one
                            // is pending, then the ending or the fighter-5 dialog. The save is then
                            // marked inactive so it will not be resumed.
                            if (round >= Session.getMaxIndex()) {
                                if (unlockMessagePending) {
                                    unlockMessagePending = false;
                                    setState(7);
                                } else if (fighter == 5) {
                                    setState(6);
                                } else {
                                    setState(5);
                                }
                                Session.setActive(false);
                                Statistics.save();
                            } else {
                                setState(4);
                            }
                        }
                    } else {
                        // A battle that exits without being finished ends the run through the
                        // score check.
                        checkResult();
                    }
                }
                break;
            case 4:
                if (Session.isComplete()) {
                    // The command bytes depend on the next cell. Triple mode gives {4,1,0} and
                    // double mode {3,2}, and the first byte becomes the opponent. In single
                    // mode no array is built.
                    opponentQueue = null;
                    if (Session.isNextTriple()) {
                        opponentQueue = new byte[3];
                        opponentQueue[0] = 4;
                        opponentQueue[1] = 1;
                        opponentQueue[2] = 0;
                        opponentId = opponentQueue[0];
                    } else if (Session.isNextDouble()) {
                        opponentQueue = new byte[2];
                        opponentQueue[0] = 3;
                        opponentQueue[1] = 2;
                        opponentId = opponentQueue[0];
                    } else if (Session.isNextSingle()) {
                        opponentId = Session.getNextCell();
                    }
                    setState(3);
                }
                break;
            case 5:
                // Advances to 6 on the left soft key or fire, or at once when bodyText is null.
                if (!InputFlags.leftSoftPressed && !InputFlags.firePressed && bodyText != null) {
                    break;
                }
                setState(6);
                break;
            case 6:
                // State 6 ends in the score check on a key press, and state 7 below leads to the
                // ending in state 5.
                if (!InputFlags.leftSoftPressed && !InputFlags.firePressed) {
                    break;
                }
                checkResult();
                break;
            case 7:
                if (!InputFlags.leftSoftPressed && !InputFlags.firePressed) {
                    break;
                }
                setState(5);
                break;
            case 8:
                GameMenu.handleInput();
                // Once entry is confirmed, the score is inserted and its rank is kept for
                // getHighScoreRank.
                if (GameMenu.isConfirmRequested()) {
                    highScoreRank = GameMenu.insertScore(GameMenu.getSelectedSlots(), (int) currentScore);
                    setState(9);
                }
                break;
            case 9:
                // Leaves after 3000 ms or on a key press, marking the save inactive and storing
                // statistics.
                if (stateTime <= 3000 && !InputFlags.leftSoftPressed && !InputFlags.firePressed) {
                    break;
                }
                Session.setActive(false);
                Statistics.save();
                setState(11);
                break;
            case 10:
                // The intro screen moves on to the battle on a key press.
                if (!InputFlags.leftSoftPressed && !InputFlags.firePressed) {
                    break;
                }
                setState(3);
                break;
            default:
                break;
        }
        // This second switch sees gameState after any transition above, so a state just entered
        // gets its first frame of work in the same update.
        switch (gameState) {
            case 1:
                GameLoop.update();
                return;
            case 2:
            case 4:
                Session.update();
                return;
            case 3:
                // The timer keeps growing past 1000, and the clamp then holds the shown score at
                // currentScore.
                scoreAnimTime += GameScreen.frameTime;
                displayedScore = Math.min(Math.max(scoreAnimStart + (currentScore - scoreAnimStart) * scoreAnimTime / 1000L, scoreAnimStart), currentScore);
                BattleScreen.update();
                return;
            case 5:
            case 10:
                // Only the screens with an animation advance its cursor. They then share the
                // scrolling text step with states 6 and 9.
                // An image or animation that failed to load leaves frameSet null.
                if (frameSet != null) frameIndex = frameSet.advanceCursor(frameIndex, GameScreen.frameTime);
                // fall through
            case 6:
            case 9:
                Hud.set((byte) 3, (byte) 0);
                scrollText();
                break;
            case 7:
                Hud.set((byte) 3, (byte) 0);
                return;
            case 8:
                return;
            default:
                break;
        }
    }

    /**
     * Draws the same overlay or state that update serves, with the same priority: pause menu, then
     * help, then the state screen.
     */
    public static void paint(Canvas2 surface) {
        if (pauseMenuOpen) {
            GameMenu.render();
            return;
        }
        if (helpOpen) {
            GameScreen.drawResource(helpStyle);
            int y = helpTextY;
            int last = Math.min(textLines[0], firstLine + helpVisibleLines - 1);
            // Line n occupies characters from textLines[n+1] to textLines[n+2]. Every line
            // except the last drops one character, which is the break between lines.
            for (int line = firstLine - 1; line < last; line++) {
                short start = textLines[line + 1];
                int length = textLines[line + 2] - textLines[line + 1] + (line == textLines[0] - 1 ? 0 : -1);
                // Each help line is centered horizontally, drawn with the font when MediaRouter is
                // enabled and through AppHost otherwise.
                int x = GameScreen.screenWidth / 2;
                if (MediaRouter.enabled) {
                    if (MediaRouter.font != null) {
                        MediaRouter.font.drawString(MediaRouter.graphics, bodyText.toString().substring(start, start + length), x, y, 17);
                    }
                } else {
                    AppHost.drawSubstring(bodyText, start, length, x, y, 17);
                }
                y += MediaRouter.getLineHeight();
            }
            if (helpScrollable) {
                GameMenu.drawScrollArrows(showUpIndicator, upHighlighted, showDownIndicator, downHighlighted, GameScreen.screenWidth / 2 - 16, 0, GameScreen.screenWidth / 2 - 16, GameScreen.screenHeight - Hud.getHeight() - 17, true);
            }
            return;
        }
        // Exceptions while drawing are caught and dropped. In states 5 and 10 with no frameSet,
        // drawFrames throws after the header is drawn, so the text is skipped for that frame.
        try {
            switch (gameState) {
                case 1:
                    GameLoop.draw();
                    break;
                case 2:
                case 4:
                    Session.render();
                    break;
                case 3:
                    BattleScreen.render(surface);
                    break;
                case 5:
                case 10:
                    drawHeader();
                    frameSet.drawFrames(frameIndex, imageData, imageX, imageY, 0);
                    drawScrollText(false);
                    break;
                case 6:
                    drawHeader();
                    drawScrollText(true);
                    break;
                case 7:
                case 9:
                    GameScreen.drawResource((byte) 4);
                    // Shows every line from firstLine, centered on screen: 5 lines of font height
                    // 12 start 30 pixels above the middle.
                    MediaRouter.drawTextLines(bodyText, textLines, firstLine, textLines[0], GameScreen.screenWidth / 2, GameScreen.screenHeight / 2 - textLines[0] * MediaRouter.getFontHeight() / 2, 17);
                    return;
                case 8:
                    if (!GameMenu.isConfirmRequested()) {
                        GameMenu.drawEditor();
                        Hud.draw();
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

    private static void scrollText() {
        GameScreen.drawResource((byte) 4);

        if (!ignoreScroll) {
            // Moves up 0x1000 / 1000 units per millisecond, which is 16 pixels per second. A frame
            // time of 50 ms gives 204 units, about 0.8 pixel.
            scrollPosition -= 0x1000 * GameScreen.frameTime / SCROLL_SPEED_DIVISOR;

            // With a font height of 12 the threshold is 25 pixels, that is a scrollPosition below
            // 6400.
            if ((scrollPosition >> 8) < SCROLL_START_OFFSET + 2 * MediaRouter.getFontHeight()) {
                // stop once the remaining lines fit on screen, otherwise drop the top line
                if ((scrollPosition >> 8) + (textLines[0] - firstLine + 1) * MediaRouter.getFontHeight() < GameScreen.screenHeight - Hud.getHeight() - MediaRouter.getFontHeight()) {
                    scrollPosition += 0x1000 * GameScreen.frameTime / SCROLL_SPEED_DIVISOR;
                    ignoreScroll = true;
                } else {
                    // Dropping the top line while moving down by one line height keeps the
                    // remaining lines where they were.
                    firstLine++;
                    scrollPosition += MediaRouter.getFontHeight() << 8;
                }
            }
        }

        // linesOnScreen is how many lines fit between the text top and the soft-key bar.
        linesOnScreen = (GameScreen.screenHeight - Hud.getHeight() - (scrollPosition >> 8)) / MediaRouter.getFontHeight();
    }

    /**
     * Releases what the state being left holds: its screen's assets, or for the text screens the
     * text, layout, image and animation fields.
     */
    private static void cleanupState(int state) {
        switch (state) {
            case 1:
                GameLoop.release();
                return;

            case 2:
            case 4:
                Session.releaseAssets();
                return;

            case 3:
                BattleScreen.resetBattle();
                return;

            case 5:
            case 6:
            case 7:
            case 9:
            case 10:
                bodyText = null;
                textLines = null;
                imageData = null;
                frameSet = null;
                break;

            case 8:
                GameMenu.releaseCursor();
                return;

            default:
                break;
        }
    }

    private static final int ARENA_COUNT = 3;
    private static final int LAST_ARENA = ARENA_COUNT - 1;

    /**
     * Chooses the arena 0 to 2 for a round. The final round always gets 2 and the
     * first round gets 0. In practice mode the choice is random.
     */
    private static byte pickArena() {
        if (practice) {
            return (byte) RandomSource.randomInRange(0, 2);
        }

        if (round == Session.getMaxIndex() - 1) {
            return 2;
        }

        // This test comes after the final-round test, so a run of a single round gets arena 2.
        if (round == 0) {
            return 0;
        }

        // From round 2 on, the arena is (round + round/2) mod 3. For example, round 4 gives
        // (4+2)%3 = 0, and round 5 gives (5+2)%3 = 1.
        int arena = round % ARENA_COUNT;
        if (arena == LAST_ARENA || round >= ARENA_COUNT - 1) {
            arena = (round + (round / 2)) % ARENA_COUNT;
        }

        return (byte) arena;
    }

    public static boolean isFinalRound() {
        return round == Session.getMaxIndex() - 1;
    }

    /**
     * Sets state 11 directly, without setState, so GameScreen is not switched here and stateTime
     * is not reset. The current state's cleanup still runs.
     */
    public static void finishState() {
        opponentQueue = null;

        mapState = null;
        cleanupState(gameState);
        gameState = 11;
    }

    /**
     * Holds a value only after state 4 has built a queue for a triple or double cell.
     */
    public static int getQueuedOpponent(int index) {
        return opponentQueue[index];
    }

    /**
     * Wraps the text into the width beside the image, which is the screen width minus imageWidth
     * minus 2. It starts the text 24 pixels above the bottom, ready for scrollText.
     */
    private static void loadLevelText(int levelType) {
        GameScreen.drawResource((byte) 4);

        bodyText = AppHost.getText(levelType, null);
        textLines = MediaRouter.wrapText(bodyText, null,
            GameScreen.screenWidth - imageWidth - 2, (short) 124);

        scrollPosition = ((GameScreen.screenHeight - 24) << 8);
        textOffset = imageWidth + 2;

        firstLine = 1;
        ignoreScroll = false;
    }

    /**
     * Like loadLevelText, but the text spans the full width less 6 pixels on each side.
     */
    private static void loadDialog(int textId) {
        GameScreen.drawResource((byte) 4);

        bodyText = AppHost.getText(textId, null);

        final int DIALOG_MARGIN = 6;
        textLines = MediaRouter.wrapText(bodyText, null, GameScreen.screenWidth - DIALOG_MARGIN * 2, (short) 124);

        scrollPosition = ((GameScreen.screenHeight - 24) << 8);
        textOffset = DIALOG_MARGIN;

        firstLine = 1;
        ignoreScroll = false;
    }

    /**
     * Draws at most linesOnScreen lines from firstLine at the current scroll height, either
     * centered or starting at textOffset.
     */
    private static void drawScrollText(boolean centered) {
        GameScreen.drawResource((byte) 4);
        MediaRouter.drawTextLines(bodyText, textLines, firstLine, Math.min(textLines[0], linesOnScreen),
            centered ? GameScreen.screenWidth / 2 : textOffset, scrollPosition >> 8, 0x10 | (centered ? 1 : 4));
    }

    /**
     * A score that reaches the high-score table goes to name entry (8). scoreQualified remembers this so
     * that state 11 opens the menu's high-score view.
     */
    private static void checkResult() {
        if (GameMenu.qualifiesForScore((int) currentScore)) {
            scoreQualified = true;
            setState(8);
        } else {
            scoreQualified = false;
            setState(9);
        }
    }

    public static void setState(int state) {
        // Cleanup of the old state comes first, while gameState still names it.
        cleanupState(gameState);

        Hud.clear();

        switch (state) {
            case 0:
                // Resets the run: no row, round 0, no map, intro not yet shown and a score of 0.
                selectedRow = -1;
                round = 0;
                mapState = null;
                introShown = false;
                currentScore = 0L;
                break;

            case 1:
                GameLoop.init();
                break;

            case 2: {
                // each row ends with 5 and is filled with distinct random values below it
                int lastCell = 6;
                int   row;
                boolean distinct;
                // Rows are filled from 2 down to 0 with lastCell 6, 5 and then 4, so row 2 has 7
                // entries, row 1 has 6 and row 0 has 5.
                int[][] newMap = new int[3][0];
                for (row = 2; row >= 0; row--) {
                    newMap[row] = new int[lastCell + 1];

                    newMap[row][0] = ROW_TEXT_IDS[row];

                    for (int i = lastCell; i > 0; i--) {
                        if (i == lastCell) {
                            newMap[row][i] = 0x05;
                        } else {
                            distinct = false;
                            while (!distinct) {
                                // Redrawn until it differs from every cell to its right, the final
                                // 5 included.
                                newMap[row][i] = RandomSource.randomInRange(0, 5);

                                distinct = true;

                                for (int j = lastCell; j > i; j--) {
                                    if (newMap[row][j] == newMap[row][i]) {
                                        distinct = false;
                                    }
                                }
                            }
                        }
                    }

                    lastCell--;
                    if (lastCell < 3) lastCell = 3;
                }

                mapState = newMap;

                // The fresh map and fighter are written to the save before the loader runs in state
                // 2.
                Session.loadAssets();
                Session.loadLevel(mapState);
                Session.setFighter(fighter);
                Session.setState(0);
                break;
            }

            case 3:
                // The carried score keeps the highest score reached, and in normal play the shown
                // score restarts from it at each round. Practice mode leaves both untouched.
                if (currentScore > carriedScore && !practice) {
                    carriedScore = currentScore;
                }

                // In practice mode the player's fighter is passed as the opponent too.
                BattleScreen.start(fighter, practice ? fighter : opponentId, pickArena());
                if (!practice) {
                    displayedScore = carriedScore;
                    scoreAnimStart = carriedScore;
                }
                break;

            case 4:
                // Resume reloads the Session with the stored map, row, round and fighter and
                // starts it at its state 4.
                Session.loadAssets();
                Session.loadLevel(mapState);
                Session.setSelectedRow(selectedRow);
                Session.setSelected(round);
                Session.setFighter(fighter);
                Session.setState(4);
                break;

            case 5:
                GameScreen.drawResource((byte) 4);

                try {
                    imageData = ResourceArchive.loadSheet(Assets.spriteIds[fighter]);

                    // Mode 0 plays the animation once and then holds the cursor. frameIndex 1 is
                    // pack(0, 0, FCURSOR_BEFORE), time 0 of frame 0 moving forward.
                    frameSet = FrameSet.load(Assets.frameSeqTable[fighter][66], 0);
                    frameIndex = 1;

                    imageHeight = frameSet.getHeight(imageData);
                    imageWidth = frameSet.getLastFrameWidth(imageData);
                    imageLeft = frameSet.getLastFrameLeft(imageData);
                    imageX = -imageLeft;
                    // With a height of 180 above the HUD, a font height of 12 and an image height
                    // of 60, this gives 180 - (180 - 1 - 12 - 60) / 2 = 180 - 53 = 127.
                    imageY = GameScreen.screenHeight - Hud.getHeight() - (GameScreen.screenHeight - Hud.getHeight() - 1 - MediaRouter.getFontHeight() - imageHeight) / 2;
                } catch (final Exception ignored) {}

                titleText = BattleScreen.titleLabel;

                // This must follow the image set-up, because the text width and indent depend on
                // imageWidth.
                loadLevelText(Assets.endingTextIds[fighter]);

                ResourceArchive.clearCache();
                break;

            case 6:
                titleText = AppHost.getText(127, null);
                loadDialog(110);
                break;

            case 7:
                loadDialog(133);
                break;

            case 8:
                GameMenu.initEditor();
                break;

            case 9:
                loadDialog(67);
                break;

            case 10:
                GameScreen.drawResource((byte) 4);

                try {
                    imageData = ResourceArchive.loadSheet(Assets.spriteIds[fighter]);

                    // Mode 1 loops the animation. Its sizes come from the union of all frames
                    // rather than from the last frame.
                    frameSet = FrameSet.load(Assets.frameSeqTable[fighter][0], 1);
                    frameIndex = 1;

                    imageHeight = frameSet.getHeight(imageData);
                    imageWidth = frameSet.getWidth(imageData);
                    imageLeft = frameSet.getLeft(imageData);
                    imageX = -imageLeft;
                    imageY = GameScreen.screenHeight - Hud.getHeight() - (GameScreen.screenHeight - Hud.getHeight() - 1 - MediaRouter.getFontHeight() - imageHeight) / 2;
                } catch (final Exception ignored) {}

                titleText = AppHost.getText(Assets.levelTextIds[fighter], null);

                loadLevelText(Assets.introTextIds[fighter]);

                ResourceArchive.clearCache();
                break;

            case 11:
                // Both paths return to GameScreen state 9. A qualifying score also opens the
                // menu's state 7 and clears the flag.
                if (scoreQualified) {
                    GameScreen.setState(9);
                    GameMenu.goToState(7);
                    scoreQualified = false;
                    break;
                }
                GameScreen.setState(9);
                break;

            default:
                break;
        }

        // stateTime and gameState change last, after the new state has been set up.
        stateTime = 0;
        gameState = state;
    }

    public static boolean isPauseMenuOpen() {
        return pauseMenuOpen;
    }
}
