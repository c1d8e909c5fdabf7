/*
 * Runs the game's menu screens as a static state machine: option lists, value pickers, scrolling
 * text pages, a high-score table and a three-letter name editor. goToState picks an id table for a
 * state number, and openMenu or openSimpleMenu turns it into labels, row layout and Hud command
 * settings. update runs once per tick: it reads InputFlags, acts on confirm or back for
 * currentState, moves the selection or scrolls, and ends with Hud.set. render then draws from the
 * same shared static fields. Loading is spread over several ticks: while introActive, each update
 * runs one loadStep, and a goToState made during loading waits until it finishes. Back navigation
 * pops a small stack of states that pushHistory fills whenever a list entry opens its target.
 */
package unnamed;

import javax.microedition.lcdui.Display;

public final class GameMenu {
    /**
     * State number last passed to goToState; the confirm and back switches in update branch on it.
     */
    private static int currentState;
    /**
     * Row index into itemLabels and itemWidths (and itemIds when present); setSelection wraps it
     * into 0..itemCount-1.
     */
    private static int selectedIndex;
    /**
     * For menu types 0 and 1, the target state of each visible row, in display order; popHistory
     * and indexOfId search it to find the row that leads to a given state.
     */
    private static int[] itemIds;
    /**
     * Menu layout kind taken from element 0 of an id table (0 to 6), or 7 for the high-score table
     * set by initLayout; it selects how openMenu builds the screen and which input and render
     * paths run.
     */
    private static int menuType;
    /**
     * Second argument of openMenu. Besides the click sound on moves in types 0 and 3, render tiles
     * the background and draws the top border only while it is true.
     */
    private static boolean playClickOnMove;
    /**
     * True when the items outnumber maxVisibleRows for the current row style; only three rows are
     * then shown, centred on the selection.
     */
    private static boolean needsScroll;
    /**
     * States to return to on back. pushHistory increments stackTop before storing, so index 0 is
     * never written by a push, and clearHistory resets every slot to -1.
     */
    private static int[] historyStack = new int[5];
    private static int stackTop;
    /**
     * Item index shown on each on-screen row; it has length itemCount, or 3 when scrolling.
     */
    private static int[] visibleIndices;
    private static CompactText[] itemLabels;
    private static int[] itemWidths;
    private static int itemCount;
    private static CompactText titleLabel;
    /**
     * commandMode and commandSlot are the values passed to Hud.set at the end of update and
     * handleInput.
     */
    private static byte commandMode;
    private static byte commandSlot;
    /**
     * Index into rowHeight, rowGap and maxVisibleRows. In render, 0 draws a framed button per row;
     * 1 to 3 draw plain centred text with markers beside the focused row.
     */
    private static int rowStyle;
    /**
     * Indexed by target state: a row whose target is marked true is left out of type 0 and 1
     * menus. loadStep sets entry 20 from GameScreen.menu.isAvailable().
     */
    public static boolean[] hiddenItems = new boolean[29];
    /**
     * Id tables. Element 0 is the menu type and element 1 the title text id. For types 0 and 1 the
     * rest are (text id, target state) pairs; types 2 and 3 list one text id per item; types 4 to
     * 6 use element 2 as the body text id. Example: settingsMenuIds is type 1 with title 70 and
     * five pairs, the first opening state 23 with text 85.
     */
    private static final int[] settingsMenuIds = {1, 70, 85, 23, 30, 27, 10, 28, 19, 26, 71, 25};
    private static final int[] helpMenuIds = {4, 24, 50};
    private static final int[] aboutMenuIds = {6, 19, 73};
    /**
     * Main menu: type 0, title 71, and eight pairs, e.g. (16, 21) and (17, 22). Its two state-20
     * rows both vanish when hiddenItems[20] is set.
     */
    private static final int[] mainMenuIds = {0, 71, 16, 21, 22, 20, 17, 22, 18, 1, 19, 2, 21, 5, 20, 6, 24, 8};
    private static final int[] profileMenuIds = {0, 18, 30, 12, 10, 14, 31, 16, 36, 18, 39, 9};
    /**
     * Holds only type and title; openSimpleMenu takes the item count and labels from GameScreen
     * instead.
     */
    private static final int[] confirmMenuIds = {3, 35};
    private static final int[] gameMenuIds = {3, 30, 8, 9, 12};
    private static final int[] optionMenuIds = {3, 10, 11, 12};
    private static final int[] pauseMenuIds = {2, 30, 8, 9, 12};
    private static final int[] extraMenuIds = {2, 10, 11, 12};
    private static final int[] soundMenuIds = {3, 31, 32, 33, 34};
    private static final int[] videoMenuIds = {3, 36, 37, 38};
    private static final int[] scoreMenuIds = {0, 19, 16, 3, 36, 4};
    private static final int[] inventoryMenuIds = {5, 21, 111};
    private static final int[] leaderboardMenuIds = {5, 19, 40};
    private static final int[] leaderboardAltIds = {5, 19, 40};
    private static final int[] exitMenuIds = {4, 16, 52};
    private static final int[] creditsMenuIds = {4, 24, 49};
    private static final int[] restartMenuIds = {4, 39, 51};
    /**
     * titleY, listTop and listBottom are fixed by the final step of loadStep; list rows and text
     * pages are laid out between listTop and listBottom.
     */
    private static int titleY;
    private static int listTop;
    private static int listBottom;
    /**
     * Per row style: rows that fit between listTop and listBottom, row height, and gap below each
     * row.
     */
    private static int[] maxVisibleRows = new int[4];
    private static int[] rowHeight = new int[4];
    private static int[] rowGap = new int[4];
    /**
     * Y of the first list row, set by computeListOffset so the visible block is centred
     * vertically.
     */
    private static int firstRowY;
    /**
     * Placement, size and line capacity of a text page (menu types 4 to 6), set in openMenu.
     */
    private static int contentX;
    private static int contentY;
    private static int contentWidth;
    private static int contentHeight;
    private static int visibleLineCount;
    private static int visibleLines;
    /**
     * Body text of the current text page, with progressWidths holding its wrapped lines; element 0
     * of progressWidths is used as the line count.
     */
    private static CompactText progressLabel;
    /**
     * 1-based first wrapped line drawn on a text page; it runs from 1 to scrollMax.
     */
    private static int scrollPos;
    private static short[] progressWidths;
    private static int scrollMax;
    private static int anchorMode;
    private static int upArrowX;
    private static int upArrowY;
    private static int downArrowX;
    private static int downArrowY;
    /**
     * Time gathered from GameScreen.frameTime that paces text scrolling in updateScroll.
     */
    private static int scrollAccumulator;
    /**
     * hasPrevPage and hasNextPage decide whether each scroll arrow is drawn; prevPressed and
     * nextPressed draw it in its held variant.
     */
    private static boolean hasPrevPage;
    private static boolean hasNextPage;
    private static boolean prevPressed;
    private static boolean nextPressed;
    /**
     * Sheets loaded one per loading step; each frame draws from the sheet named by spriteIndexMap.
     */
    private static final int[] spriteIds = {150995016, 150995017, 150995019, 150995021};
    private static final int[] extraSpriteIds = new int[0];
    private static AudioDecoder[] sprites;
    private static AudioDecoder[] extraSprites;
    private static final int[] frameIds = {150994963, 150994968, 150994955, 150994954, 150994957, 150994956,
            150994958, 150994969};
    private static final int[] extraFrameIds = new int[0];
    /**
     * For each entry of frameIds, which loaded sheet it draws from; e.g. frames 1 to 5 all use
     * sheet 1, and frame 7 uses sheet 3.
     */
    private static final int[] spriteIndexMap = {0, 1, 1, 1, 1, 1, 2, 3};
    private static final int[] extraSpriteIndexMap = new int[0];
    /**
     * Roles as used in render: 0 is a background tile, 1 the top border (its height fixes
     * upArrowY), 2 to 5 the corners of a framed button, 6 the selection marker and 7 the button
     * body.
     */
    private static FrameSet[] frames;
    private static FrameSet[] extraFrames;
    private static int[] frameWidths;
    private static int[] frameHeights;
    private static int[] frameOffsetX;
    private static int[] frameOffsetY;
    private static int[] frameStates;
    private static int[] extraFrameWidths;
    private static int[] extraFrameHeights;
    private static int[] extraFrameStates;
    /**
     * Width of frame 7, used as the width of every list row; contentMargin is the left offset that
     * centres it on screen.
     */
    private static int frameWidth;
    private static boolean framesLoaded;
    private static boolean extraLoaded;
    private static int contentMargin;
    private static int iconGap;
    /**
     * Starting palette indices for the name editor's three cells; an entry equal to emptySlots
     * counts as empty and cannot be confirmed.
     */
    private static final byte[] defaultSlots = {11, 11, 11};
    private static final byte[] emptySlots = {0, 0, 0};
    /**
     * The ten high-score rows: three palette indices and a score each, kept in descending score
     * order by insertScore.
     */
    private static byte[][] slotEntries = new byte[10][3];
    private static int[] slotValues = new int[10];
    private static CompactText[] slotLabels = new CompactText[10];
    /**
     * Display text for the table, rebuilt only in initLayout, so later changes to slotEntries or
     * slotValues appear on the next visit to state 6 or 7.
     */
    private static CompactText[] rowNumbers = new CompactText[10];
    private static CompactText[] slotScoreLabels = new CompactText[10];
    private static int listY;
    private static int labelX;
    private static int scoreX;
    private static int rowSpacing;
    private static int rowHeightPx;
    private static int visibleSlotCount;
    private static CompactText headerLabel;
    private static CompactText footerLabel;
    private static CompactText cursorLabel;
    private static int headerY;
    private static int footerTextY;
    private static int entryY;
    private static int entryX;
    private static int cellWidth;
    private static int cellGap;
    private static boolean entryNotEmpty;
    private static boolean confirmRequested;
    /**
     * Wrapped lines of footerLabel, with element 0 used as its line count for layout.
     */
    private static short[] wrappedLines;
    /**
     * Palette index chosen in each editor cell; index 0 is drawn as the "_" cursor label.
     */
    private static byte[] selectedSlots;
    private static CompactText[] slotValueLabels;
    private static int focusedSlot;
    private static boolean blinkOn;
    /**
     * Key-repeat timing for held up or down in the name editor, counted in calls to handleInput.
     */
    private static int repeatDelay;
    private static int repeatCounter;
    /**
     * Toggled on each update while the table marks a new row, so that row blinks in render.
     */
    private static boolean editing;
    /**
     * Table row to blink, or -1 when the table is only being viewed.
     */
    private static int editingSlot;
    private static int cursorSpriteId = 150995020;
    /**
     * Editor markers: 0 above and 1 below the focused cell, 2 left and 3 right of the three-cell
     * block, per the positions computed in initEditor.
     */
    private static final int[] cursorFrameIds = {150994967, 150994964, 150994965, 150994966};
    private static AudioDecoder cursorSprite;
    private static FrameSet[] cursorFrames;
    private static int[] cursorFrameStates;
    private static int[] cursorX = new int[4];
    private static int[] cursorY = new int[4];
    private static int[] cursorWidths = new int[4];
    private static int[] cursorHeights = new int[4];
    /**
     * Ticks since loading began; loading ends when it reaches 8, which is also the full value of
     * the progress bar in render.
     */
    private static int introFrame;
    private static boolean introActive;
    /**
     * Set when goToState is called during loading; loadStep replays pendingState once layout is
     * ready.
     */
    private static boolean hasPendingState = false;
    private static int pendingState;

    /**
     * Builds the high-score table view; slot is the row to blink, or -1 when only viewing. Each
     * row gets a "N. " rank, three palette characters and a score.
     */
    private static void initLayout(int slot) {
        editingSlot = slot;
        for (int row = 0; row < 10; row++) {
            rowNumbers[row] = new CompactText(4, 0);
            rowNumbers[row].appendInt(row + 1);
            rowNumbers[row].appendString(". ");
            slotLabels[row] = new CompactText(3, 0);
            slotScoreLabels[row] = new CompactText(10, 0);
            slotScoreLabels[row].appendInt(slotValues[row]);
            for (int col = 0; col < 3; col++) {
                // Appends a one-digit placeholder and then overwrites it with the palette
                // character, giving one character per column.
                slotLabels[row].appendInt(0);
                slotLabels[row].setChar(col, (char) GameScreen.palette[slotEntries[row][col]]);
            }
        }
        GameScreen.drawResource((byte) 4);
        // The table fills the space below the top border and above the Hud and one text line. Rows
        // are first sized at line height minus 2, capped at 10, and the leftover space is then
        // spread back as spacing.
        rowHeightPx = MediaRouter.getLineHeight();
        rowSpacing = -2;
        int availH;
        // Example: availH 200 and line height 16 give 200/14 = 14 rows, capped to 10; spacing
        // becomes (200 - 160)/10 = 4, so usedH is 200 and the list is not shifted.
        if ((visibleSlotCount = (availH = GameScreen.screenHeight - (frameHeights[1] - 7) - Hud.getHeight() -
                MediaRouter.getLineHeight()) / (rowHeightPx + rowSpacing)) > 10) {
            visibleSlotCount = 10;
        }
        rowSpacing = (availH - visibleSlotCount * rowHeightPx) / visibleSlotCount;
        int usedH = visibleSlotCount * (rowHeightPx + rowSpacing);
        listY = frameHeights[1] + (availH - usedH) / 2 + rowHeightPx / 2 - 7;
        // Viewing only uses Hud command mode 0 with slot 4; a freshly inserted score uses mode 1
        // with slot 0.
        if (editingSlot == -1) {
            commandMode = 0;
            commandSlot = 4;
        } else {
            commandMode = 1;
            commandSlot = 0;
        }
        hasNextPage = false;
        hasPrevPage = false;
        menuType = 7;
        titleLabel = AppHost.getText(20, null);
        labelX = 36;
        scoreX = GameScreen.screenWidth - 24;
    }

    /**
     * Strictly greater than the tenth score, so a tie with the last row does not qualify.
     */
    public static boolean qualifiesForScore(int score) {
        return score > slotValues[9];
    }

    /**
     * Inserts entry above the first row with a lower score and returns its row. Example: scores
     * 500, 400, 300 and score 350 leave pos at 2, so rows 2 to 8 move down one and the old row 9
     * is dropped. A score that beats no row leaves pos at 9 and overwrites the last row.
     */
    public static int insertScore(byte[] entry, int score) {
        int pos = 9;
        for (int row = 9; row >= 0; row--) {
            if (score > slotValues[row]) {
                pos = row;
            }
        }
        // shift the lower entries down by one to make room
        for (int row = 9; row > pos; row--) {
            int prev = row - 1;
            byte[] copy = new byte[3];
            for (int c = 0; c < 3; c++) {
                copy[c] = slotEntries[prev][c];
            }
            setSlotEntry(row, copy);
            slotValues[row] = slotValues[row - 1];
        }
        setSlotEntry(pos, entry);
        slotValues[pos] = score;
        return pos;
    }

    /**
     * Returns the stored array itself, so writes to it change the table.
     */
    public static byte[] getSlotEntry(int index) {
        return slotEntries[index];
    }

    /**
     * Copies into a fresh array, so the caller may reuse entry afterwards; entry must hold at
     * least three bytes.
     */
    public static void setSlotEntry(int index, byte[] entry) {
        slotEntries[index] = new byte[3];
        for (int c = 0; c < 3; c++) {
            slotEntries[index][c] = entry[c];
        }
    }

    public static int getSlotValue(int index) {
        return slotValues[index];
    }

    public static void setSlotValue(int index, int value) {
        slotValues[index] = value;
    }

    /**
     * Loads the extra sheets and frames once. An exception is printed and leaves extraLoaded
     * false, so a later call tries again.
     */
    public static void loadIntroResources() {
        if (extraLoaded) {
            return;
        }
        try {
            extraSprites = new AudioDecoder[extraSpriteIds.length];
            for (int i = 0; i < extraSpriteIds.length; i++) {
                extraSprites[i] = ResourceArchive.loadSheet(extraSpriteIds[i]);
            }
            extraFrames = new FrameSet[extraFrameIds.length];
            extraFrameStates = new int[extraFrameIds.length];
            extraFrameWidths = new int[extraFrameIds.length];
            extraFrameHeights = new int[extraFrameIds.length];
            for (int i = 0; i < extraFrameIds.length; i++) {
                extraFrames[i] = FrameSet.load(extraFrameIds[i], 1);
                extraFrameStates[i] = 1;
                extraFrameWidths[i] = extraFrames[i].getWidth(extraSprites[extraSpriteIndexMap[i]]);
                extraFrameHeights[i] = extraFrames[i].getHeight(extraSprites[extraSpriteIndexMap[i]]);
            }
            extraLoaded = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * update only advances extra frames while extraFrames is non-null, so clearing it also stops
     * their animation.
     */
    public static void releaseIntroResources() {
        extraLoaded = false;
        extraSprites = null;
        extraFrames = null;
    }

    /**
     * Resets framesLoaded so the next loadStep loads the sheets and frames again; until then
     * drawFrameAt draws nothing.
     */
    public static void releaseMenuResources() {
        sprites = null;
        frames = null;
        framesLoaded = false;
        GameScreen.clearResource((byte) 5);
    }

    /**
     * No-op while frames is null, i.e. before loading finishes or after releaseMenuResources.
     */
    private static void drawFrameAt(int index, int x, int y) {
        if (frames != null) {
            frames[index].drawFrames(frameStates[index], sprites[spriteIndexMap[index]], x, y, 0);
        }
    }

    /**
     * One loading step per call, with introFrame chosen by update. Trace: 0 allocates the sheet
     * array, 1 to 4 load the four sheets, 5 matches no sheet and loads every frame plus the fonts
     * and settings, 6 and 7 do nothing, and 8 ends loading and computes layout. An exception in a
     * step is printed and the tick still counts.
     */
    public static void loadStep() {
        if (!introActive) {
            introActive = true;
            introFrame = 0;
        }
        if (!framesLoaded) {
            // each call performs one loading step; the remaining setup follows the frame step
            boolean stepDone = false;
            try {
                if (introFrame == 0) {
                    sprites = new AudioDecoder[spriteIds.length];
                    stepDone = true;
                } else {
                    int i = 0;
                    while (true) {
                        // introFrame - 1 selects the sheet, so sheet i loads when introFrame is i
                        // + 1.
                        if (i >= spriteIds.length) {
                            break;
                        } else if (introFrame - 1 == i) {
                            sprites[i] = ResourceArchive.loadSheet(spriteIds[i]);
                            stepDone = true;
                            break;
                        } else {
                            i++;
                        }
                    }
                    if (!stepDone) {
                        // Reached once every sheet is loaded; frame sizes and offsets depend on
                        // the sheets chosen by spriteIndexMap.
                        frames = new FrameSet[frameIds.length];
                        frameStates = new int[frameIds.length];
                        frameWidths = new int[frameIds.length];
                        frameHeights = new int[frameIds.length];
                        frameOffsetX = new int[frameIds.length];
                        frameOffsetY = new int[frameIds.length];
                        for (int f = 0; f < frameIds.length; f++) {
                            frames[f] = FrameSet.load(frameIds[f], 1);
                            frameStates[f] = 1;
                            frameWidths[f] = frames[f].getWidth(sprites[spriteIndexMap[f]]);
                            frameHeights[f] = frames[f].getHeight(sprites[spriteIndexMap[f]]);
                            frameOffsetX[f] = frames[f].getLeft(sprites[spriteIndexMap[f]]);
                            frameOffsetY[f] = frames[f].getTop(sprites[spriteIndexMap[f]]);
                        }
                        frameWidth = frameWidths[7];
                        contentMargin = (GameScreen.screenWidth - frameWidth) / 2;
                        framesLoaded = true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Runs in the same tick as the frame step, since that step leaves stepDone false.
            if (!stepDone) {
                GameScreen.loadResource((byte) 4);
                GameScreen.loadResource((byte) 5);
                GameScreen.loadResource((byte) 6);
                Statistics.save();
                GameScreen.showMoreGames();
                hiddenItems[20] = !GameScreen.menu.isAvailable();
                ResourceArchive.clearCache();
            }
        }
        // Until introFrame reaches 8 only loading runs; the layout below needs frameHeights, which
        // the frame step fills.
        if (introActive) {
            if (introFrame < 8) {
                return;
            }
            introActive = false;
        }
        // Both scroll arrows are 32 px wide and centred; the up arrow sits below the top border
        // and the down arrow 17 px above the Hud.
        upArrowX = (GameScreen.screenWidth / 2) - 16;
        upArrowY = frameHeights[1];
        downArrowX = (GameScreen.screenWidth / 2) - 16;
        downArrowY = (GameScreen.screenHeight - Hud.getHeight()) - 17;
        GameScreen.drawResource((byte) 4);
        titleY = 1;
        // The list area starts 17 px below the up arrow plus half a font height, and ends half a
        // font height above the down arrow.
        listTop = upArrowY + 17 + (MediaRouter.getFontHeight() / 2);
        listBottom = downArrowY - (MediaRouter.getFontHeight() / 2);
        iconGap = 11;
        rowHeight[0] = frameHeights[7];
        rowGap[0] = 7;
        // Example for style 0: with listTop 40, listBottom 260 and a button height of 30,
        // (220)/(30 + 7) gives 5 rows.
        maxVisibleRows[0] = (listBottom - listTop) / (rowHeight[0] + rowGap[0]);
        rowHeight[1] = 15;
        rowGap[1] = 7;
        maxVisibleRows[1] = (listBottom - listTop) / (rowHeight[1] + rowGap[1]);
        rowHeight[2] = 15;
        rowGap[2] = 7;
        maxVisibleRows[2] = (listBottom - listTop) / (rowHeight[2] + rowGap[2]);
        rowHeight[3] = 15;
        rowGap[3] = 7;
        maxVisibleRows[3] = (listBottom - listTop) / (rowHeight[3] + rowGap[3]);
        // Applies the state requested during loading, now that layout fields are set.
        if (hasPendingState) {
            goToState(pendingState);
            hasPendingState = false;
        }
    }

    private static void clearHistory() {
        stackTop = 0;
        for (int i = 0; i < 5; i++) {
            historyStack[i] = -1;
        }
    }

    /**
     * Sets currentState and builds its screen; selectedIndex is reset first, and cases that
     * preselect do so after the build. States 20 to 23 open no menu and hand control to GameScreen
     * or GameFlow instead.
     */
    public static void goToState(int state) {
        // a state requested while loading is applied once loading finishes
        if (introActive) {
            hasPendingState = true;
            pendingState = state;
            return;
        }
        selectedIndex = 0;
        currentState = state;
        switch (state) {
            case 0:
                if (GameScreen.getMode() == 1) {
                    Audio.playMusic((byte) 5);
                }
                // The main menu is the root of navigation, so its history is emptied.
                clearHistory();
                openMenu(mainMenuIds, true, null);
                // On return from practice play, the cursor lands on the row that starts practice
                // (target state 22).
                if (GameLoop.backRequested && GameFlow.isPractice()) {
                    setSelection(indexOfId(22));
                    GameLoop.backRequested = false;
                    return;
                }
                return;
            case 1:
                openMenu(profileMenuIds, true, null);
                return;
            case 2:
                openMenu(scoreMenuIds, true, null);
                return;
            case 3:
                // Copies text 40 into a new text with capacity 1000 to use as the page body.
                CompactText label = new CompactText(1000, 0);
                label.append(AppHost.getText(40, null));
                openMenu(leaderboardMenuIds, true, label);
                return;
            case 4:
                // Template 42 is used when GameScreen.getRound() is 1, template 41 otherwise; both
                // take the same two arguments.
                CompactText label2 = GameScreen.getRound() == 1 ? buildEnabledLabel() : buildDisabledLabel();
                openMenu(leaderboardAltIds, true, label2);
                return;
            case 5:
                // The body is text 111 with GameScreen.gameVersion appended.
                CompactText label3 = AppHost.getText(inventoryMenuIds[2], null).appendStringCopy(GameScreen.gameVersion);
                openMenu(inventoryMenuIds, true, label3);
                return;
            case 6:
                // States 6 and 7 both show the table; 7 also marks the row of the latest high
                // score to blink.
                initLayout(-1);
                return;
            case 7:
                initLayout(GameFlow.getHighScoreRank());
                return;
            case 8:
                openMenu(creditsMenuIds, true, null);
                return;
            case 9:
                openMenu(restartMenuIds, true, null);
                return;
            case 10:
                // These option lists take their labels from GameScreen.headerValue instead of the
                // id table, and the cursor starts on the stored option.
                openSimpleMenu(confirmMenuIds, true);
                setSelection(GameScreen.getCursor());
                return;
            case 11:
                openSimpleMenu(confirmMenuIds, false);
                setSelection(GameScreen.getCursor());
                return;
            case 12:
                // Each odd/even pair of states here uses one table and differs only in
                // clickOnMove, which also turns the background off; the row matching the current
                // setting is preselected.
                openMenu(gameMenuIds, true, null);
                setSelection(GameScreen.getMode());
                return;
            case 13:
                openMenu(gameMenuIds, false, null);
                setSelection(GameScreen.getMode());
                return;
            case 14:
                openMenu(optionMenuIds, true, null);
                setSelection(GameScreen.getVibration());
                return;
            case 15:
                openMenu(optionMenuIds, false, null);
                setSelection(GameScreen.getVibration());
                return;
            case 16:
                openMenu(soundMenuIds, true, null);
                setSelection(GameScreen.getStage());
                return;
            case 17:
                openMenu(soundMenuIds, false, null);
                setSelection(GameScreen.getStage());
                return;
            case 18:
                openMenu(videoMenuIds, true, null);
                setSelection(GameScreen.getRound());
                return;
            case 19:
                openMenu(videoMenuIds, false, null);
                setSelection(GameScreen.getRound());
                return;
            case 20:
                GameScreen.setState(10);
                return;
            case 21:
                // Outside practice, an active session first shows the exitMenuIds page; otherwise
                // the carried score is reset and GameScreen moves to state 11 directly.
                GameFlow.setPractice(false);
                Statistics.refresh();
                if (Session.isActive()) {
                    openMenu(exitMenuIds, true, null);
                    return;
                } else {
                    GameFlow.setCarriedScore(0);
                    GameScreen.setState(11);
                    return;
                }
            case 22:
                GameFlow.setPractice(true);
                GameScreen.setState(11);
                return;
            case 23:
                Statistics.save();
                GameFlow.closePauseMenu();
                return;
            case 24:
                // Settings is a root like the main menu, so history is cleared here too.
                clearHistory();
                openMenu(settingsMenuIds, false, null);
                return;
            case 25:
                openMenu(helpMenuIds, false, null);
                return;
            case 26:
                // Joins three sections, separated by "||", into one body text with capacity 1500.
                CompactText label4 = new CompactText(1500, 0)
                        .append(GameScreen.getRound() == 1 ? buildEnabledLabel() : buildDisabledLabel())
                        .appendString("||")
                        .append(BattleScreen.leftUnit.infoLabel)
                        .appendString("||")
                        .append(buildSlotMenuLabel());
                openMenu(aboutMenuIds, false, label4);
                return;
            case 27:
                openMenu(pauseMenuIds, false, null);
                setSelection(GameScreen.getMode());
                return;
            case 28:
                openMenu(extraMenuIds, false, null);
                setSelection(GameScreen.getVibration());
                return;
            default:
                return;
        }
    }

    private static CompactText buildEnabledLabel() {
        CompactText[] args = new CompactText[2];
        args[0] = AppHost.getText(135, null);
        args[1] = AppHost.getText(138, null);
        return AppHost.getText(42, null).format(args);
    }

    private static CompactText buildDisabledLabel() {
        CompactText[] args = new CompactText[2];
        args[0] = AppHost.getText(135, null);
        args[1] = AppHost.getText(138, null);
        return AppHost.getText(41, null).format(args);
    }

    /**
     * Fills ten arguments of template 46; when GameScreen.getRound() is 0 the last two are
     * replaced by texts 99 and 98.
     */
    public static CompactText buildSlotMenuLabel() {
        CompactText[] args = new CompactText[12];
        args[0] = AppHost.getText(87, null);
        args[1] = AppHost.getText(86, null);
        args[2] = AppHost.getText(89, null);
        args[3] = AppHost.getText(88, null);
        args[4] = AppHost.getText(91, null);
        args[5] = AppHost.getText(90, null);
        args[6] = AppHost.getText(95, null);
        args[7] = AppHost.getText(94, null);
        args[8] = AppHost.getText(97, null);
        args[9] = AppHost.getText(96, null);
        if (GameScreen.getRound() == 0) {
            args[8] = AppHost.getText(99, null);
            args[9] = AppHost.getText(98, null);
        }
        return AppHost.getText(46, null).format(args);
    }

    /**
     * Sets up the three-cell name editor: loads the marker frames, lays out header, footer and
     * cells, and resets every cell to defaultSlots. It must run before drawEditor or handleInput.
     */
    public static void initEditor() {
        GameScreen.drawResource((byte) 4);
        try {
            cursorSprite = ResourceArchive.loadSheet(cursorSpriteId);
            cursorFrames = new FrameSet[4];
            cursorFrameStates = new int[4];
            cursorWidths = new int[4];
            cursorHeights = new int[4];
            cursorX = new int[4];
            cursorY = new int[4];
            for (int i = 0; i < 4; i++) {
                cursorFrames[i] = FrameSet.load(cursorFrameIds[i], 0);
                cursorFrameStates[i] = 1;
                cursorWidths[i] = cursorFrames[i].getWidth(cursorSprite);
                cursorHeights[i] = cursorFrames[i].getHeight(cursorSprite);
            }
        } catch (Exception e) {
        }
        focusedSlot = 0;
        headerLabel = AppHost.getText(112, null);
        footerLabel = AppHost.getText(113, null);
        cursorLabel = new CompactText("_");
        wrappedLines = MediaRouter.wrapText(footerLabel, null, GameScreen.screenWidth - 24, (short) 124);
        // headerY ends halfway into the space above the centred footer, but at least one font
        // height above it.
        headerY = (GameScreen.screenHeight - Hud.getHeight()) / 2;
        // Example: screen 320, Hud 40, font 16, 3 footer lines: 140 - 48 gives footerTextY 92,
        // headerY becomes 46, and the cap at 76 does not apply.
        headerY -= wrappedLines[0] * MediaRouter.getFontHeight();
        footerTextY = headerY;
        headerY /= 2;
        if (headerY > footerTextY - MediaRouter.getFontHeight()) {
            headerY = footerTextY - MediaRouter.getFontHeight();
        }
        // Centres the cells between the footer's bottom and the Hud. Same example: (280 - 140)/2 +
        // 140 gives entryY 210.
        entryY = (GameScreen.screenHeight - Hud.getHeight()) - (footerTextY + (wrappedLines[0] * MediaRouter.getFontHeight()));
        entryY /= 2;
        entryY += footerTextY + (wrappedLines[0] * MediaRouter.getFontHeight());
        cellGap = 12;
        cellWidth = MediaRouter.measureText(cursorLabel);
        // cellWidth is the width of "_", so each character cell is that width plus a 12 px gap.
        // The three-cell block is centred horizontally.
        entryX = 3 * (cellWidth + cellGap);
        // Example: width 240 and cellWidth 8 give a 60 px block, so entryX is (240 - 60)/2 + 6 =
        // 96, splitting each gap across both sides of a glyph.
        entryX = (GameScreen.screenWidth - entryX) / 2;
        entryX += cellGap / 2;
        cursorX[2] = (entryX - (3 * cursorWidths[2])) + 4;
        cursorX[3] = ((entryX + (3 * (cellWidth + cellGap))) - cellGap) + (2 * cursorWidths[3]);
        // Markers 0 and 1 are centred on the first cell, nudged 2 px right; handleInput moves them
        // to the focused cell.
        cursorX[0] = (entryX + (cellWidth / 2)) - (cursorWidths[0] / 2);
        cursorX[0] = cursorX[0] + 2;
        cursorX[1] = (entryX + (cellWidth / 2)) - (cursorWidths[1] / 2);
        cursorX[1] = cursorX[1] + 2;
        cursorY[0] = entryY - (2 * cursorHeights[0]);
        cursorY[1] = (entryY + MediaRouter.getFontHeight()) + cursorHeights[1] + 3;
        cursorY[2] = entryY + (MediaRouter.getFontHeight() / 2) - (cursorHeights[2] / 2);
        cursorY[3] = entryY + (MediaRouter.getFontHeight() / 2) - (cursorHeights[3] / 2);
        selectedSlots = new byte[3];
        slotValueLabels = new CompactText[3];
        for (int i = 0; i < 3; i++) {
            selectedSlots[i] = defaultSlots[i];
            slotValueLabels[i] = new CompactText(1, 0);
            slotValueLabels[i].appendInt(0);
            slotValueLabels[i].setChar(0, (char) GameScreen.palette[selectedSlots[i]]);
        }
        // The defaults differ from emptySlots, so the entry starts confirmable and the Hud starts
        // in command mode 1.
        entryNotEmpty = true;
        commandMode = 1;
        commandSlot = 0;
        titleLabel = new CompactText("");
        hasNextPage = false;
        hasPrevPage = false;
        confirmRequested = false;
        // Held keys first repeat after 20 calls.
        repeatDelay = 20;
        repeatCounter = 20;
    }

    public static void releaseCursor() {
        cursorSprite = null;
        cursorFrames = null;
    }

    /**
     * Draws the header, the wrapped footer and the three cells, then all four markers. The focused
     * cell is skipped while blinkOn is set, so it flashes as handleInput toggles blinkOn each
     * call.
     */
    public static void drawEditor() {
        GameScreen.drawResource((byte) 4);
        MediaRouter.drawText(headerLabel, GameScreen.screenWidth / 2, headerY, 17);
        MediaRouter.drawTextLines(footerLabel, wrappedLines, 1, wrappedLines[0], GameScreen.screenWidth / 2, footerTextY, 17);
        int x = entryX;
        for (int cell = 0; cell < 3; cell++) {
            if (cell != focusedSlot || !blinkOn) {
                if (selectedSlots[cell] != 0) {
                    MediaRouter.drawText(slotValueLabels[cell], x, entryY, 20);
                } else {
                    MediaRouter.drawText(cursorLabel, x, entryY, 20);
                }
            }
            x += cellWidth + cellGap;
        }
        for (int i = 0; i < 4; i++) {
            cursorFrames[i].drawFrames(cursorFrameStates[i], cursorSprite, cursorX[i], cursorY[i], 0);
        }
    }

    /**
     * Wraps around the palette: with 40 entries, 39 + 1 gives 0 and 0 - 1 gives 39. It then
     * refreshes the cell's character and recomputes entryNotEmpty against emptySlots.
     */
    private static void setSelectedSlot(int value) {
        selectedSlots[focusedSlot] = (byte) value;
        if (selectedSlots[focusedSlot] > GameScreen.palette.length - 1) {
            selectedSlots[focusedSlot] = 0;
        }
        if (selectedSlots[focusedSlot] < 0) {
            selectedSlots[focusedSlot] = (byte) (GameScreen.palette.length - 1);
        }
        slotValueLabels[focusedSlot].setChar(0, (char) GameScreen.palette[selectedSlots[focusedSlot]]);
        boolean empty = true;
        for (int i = 0; i < 3; i++) {
            if (selectedSlots[i] != emptySlots[i]) {
                empty = false;
            }
        }
        entryNotEmpty = !empty;
    }

    /**
     * One editor tick. Left and right move focus with wrap-around, and up and down step the
     * focused cell's palette index. Fire moves to the next cell, and past the last cell it
     * confirms only a non-empty entry; the left soft key confirms at any time while the entry is
     * non-empty.
     */
    public static void handleInput() {
        blinkOn = !blinkOn;
        if (InputFlags.leftPressed) {
            focusedSlot--;
            if (focusedSlot < 0) {
                focusedSlot = 2;
            }
        }
        if (InputFlags.rightPressed) {
            focusedSlot++;
            if (focusedSlot > 2) {
                focusedSlot = 0;
            }
        }
        // A fresh press steps once and restarts the repeat timer, so a held key waits the full 20
        // calls again.
        if (InputFlags.upPressed) {
            setSelectedSlot(selectedSlots[focusedSlot] + 1);
            repeatDelay = 20;
            repeatCounter = 20;
        }
        if (InputFlags.downPressed) {
            setSelectedSlot(selectedSlots[focusedSlot] - 1);
            repeatDelay = 20;
            repeatCounter = 20;
        }
        // held keys repeat with a shrinking delay
        if (InputFlags.upHeld) {
            repeatCounter--;
            if (repeatCounter <= 0) {
                // Each repeat shortens the wait by 4 calls down to a floor of 2: repeats come
                // after 20, 16, 12, 8, 4, 2, 2, ... calls.
                repeatDelay -= 4;
                if (repeatDelay < 2) {
                    repeatDelay = 2;
                }
                repeatCounter = repeatDelay;
                setSelectedSlot(selectedSlots[focusedSlot] + 1);
            }
        }
        if (InputFlags.downHeld) {
            repeatCounter--;
            if (repeatCounter <= 0) {
                repeatDelay -= 4;
                if (repeatDelay < 2) {
                    repeatDelay = 2;
                }
                repeatCounter = repeatDelay;
                setSelectedSlot(selectedSlots[focusedSlot] - 1);
            }
        }
        if (InputFlags.firePressed) {
            focusedSlot++;
            if (focusedSlot > 2) {
                if (entryNotEmpty) {
                    confirmRequested = true;
                } else {
                    focusedSlot = 2;
                }
            }
        }
        if (entryNotEmpty && InputFlags.leftSoftPressed) {
            confirmRequested = true;
        }
        // Only markers 0 and 1 follow focus, one cell pitch (cellWidth + cellGap) per slot;
        // markers 2 and 3 stay beside the block.
        cursorX[0] = (entryX + (cellWidth / 2)) - cursorWidths[0] / 2;
        cursorX[0] = cursorX[0] + (focusedSlot * (cellWidth + cellGap)) + 2;
        cursorX[1] = (entryX + (cellWidth / 2)) - cursorWidths[1] / 2;
        cursorX[1] = cursorX[1] + (focusedSlot * (cellWidth + cellGap)) + 2;
        commandMode = entryNotEmpty ? (byte) 1 : (byte) 0;
        Hud.set(commandMode, commandSlot);
    }

    /**
     * Once set it stays true until initEditor runs again.
     */
    public static boolean isConfirmRequested() {
        return confirmRequested;
    }

    public static byte[] getSelectedSlots() {
        return selectedSlots;
    }

    /**
     * Builds a menu from an id table (layout described at the tables); label, when given, replaces
     * the body text of a text page. Command slot 4 is used whenever there is history to go back
     * to, except that type 4 forces slot 2.
     */
    private static void openMenu(int[] ids, boolean clickOnMove, CompactText label) {
        if (GameScreen.screenState == 11 && GameFlow.gameState != 11) {
            GameScreen.drawResource((byte) 1);
        } else {
            GameScreen.drawResource((byte) 4);
        }
        menuType = ids[0];
        playClickOnMove = clickOnMove;
        hasPrevPage = false;
        hasNextPage = false;
        commandMode = 0;
        commandSlot = stackTop > 0 ? (byte) 4 : (byte) 0;
        // Maps the menu type to a row style and Hud command mode; types 5 and 6 keep command mode
        // 0.
        switch (menuType) {
            case 0:
                rowStyle = 0;
                commandMode = 3;
                break;
            case 1:
                rowStyle = 2;
                commandMode = 3;
                break;
            case 2:
                rowStyle = 3;
                commandMode = 1;
                break;
            case 3:
                rowStyle = 1;
                commandMode = 1;
                break;
            case 4:
                rowStyle = 1;
                commandMode = 1;
                commandSlot = 2;
                break;
            case 5:
                rowStyle = 1;
                break;
            case 6:
                rowStyle = 3;
                break;
        }
        titleLabel = AppHost.getText(ids[1], null);
        switch (menuType) {
            case 0:
            case 1:
                // entries are (text id, target state) pairs; hidden targets are skipped
                int visibleCount = 0;
                // Counts visible pairs first, so the arrays are sized before the row layout is
                // centred. Example: mainMenuIds has (18 - 2)/2 = 8 pairs.
                for (int i = 0; i < (ids.length - 2) / 2; i++) {
                    if (!hiddenItems[ids[(i << 1) + 2 + 1]]) {
                        visibleCount++;
                    }
                }
                itemCount = visibleCount;
                itemIds = new int[visibleCount];
                itemLabels = new CompactText[itemCount];
                itemWidths = new int[itemCount];
                needsScroll = itemCount > maxVisibleRows[rowStyle];
                if (needsScroll) {
                    visibleIndices = new int[3];
                } else {
                    visibleIndices = new int[itemCount];
                }
                // Needs rowStyle and the new visibleIndices length, both set above.
                computeListOffset();
                int row = 0;
                for (int i = 0; i < (ids.length - 2) / 2; i++) {
                    if (!hiddenItems[ids[(i << 1) + 2 + 1]]) {
                        itemLabels[row] = AppHost.getText(ids[(i << 1) + 2], null);
                        itemIds[row] = ids[(i << 1) + 2 + 1];
                        itemWidths[row] = MediaRouter.measureText(itemLabels[row]);
                        row++;
                    }
                }
                setSelection(0);
                return;
            case 2:
            case 3:
                itemCount = ids.length - 2;
                itemLabels = new CompactText[itemCount];
                itemWidths = new int[itemCount];
                itemIds = null;
                needsScroll = itemCount > maxVisibleRows[rowStyle];
                if (needsScroll) {
                    visibleIndices = new int[3];
                } else {
                    visibleIndices = new int[itemCount];
                }
                computeListOffset();
                for (int i = 0; i < itemCount; i++) {
                    itemLabels[i] = AppHost.getText(ids[i + 2], null);
                    itemWidths[i] = MediaRouter.measureText(itemLabels[i]);
                }
                setSelection(0);
                return;
            case 4:
            case 5:
            case 6:
                itemIds = null;
                if (GameScreen.screenState == 11) {
                    GameScreen.drawResource((byte) 1);
                } else {
                    GameScreen.drawResource((byte) 4);
                }
                // Type 4 centres the text horizontally and vertically; types 5 and 6 start at the
                // left margin from listTop.
                int alignFlag = menuType == 4 ? 1 : 0;
                int anchor = menuType == 4 ? 17 : 20;
                int textX = menuType == 4 ? GameScreen.screenWidth / 2 : contentMargin;
                int textY = menuType == 4 ? listTop + ((listBottom - listTop) / 2) : listTop;
                CompactText text = label;
                if (label == null) {
                    text = AppHost.getText(ids[2], null);
                }
                contentX = textX;
                contentY = textY;
                contentWidth = GameScreen.screenWidth - (2 * contentMargin);
                contentHeight = listBottom - listTop;
                progressLabel = text;
                if (GameScreen.screenState == 11) {
                    GameScreen.drawResource((byte) 1);
                } else {
                    GameScreen.drawResource((byte) 4);
                }
                visibleLineCount = contentHeight / MediaRouter.getFontHeight();
                progressWidths = MediaRouter.wrapText(progressLabel, null, contentWidth, (short) 124);
                scrollPos = 1;
                scrollMax = Math.max((progressWidths[0] - visibleLineCount) + scrollPos, scrollPos);
                visibleLines = visibleLineCount > progressWidths[0] ? progressWidths[0] : visibleLineCount;
                anchorMode = anchor;
                // Centred text is raised by half its drawn height so that its middle sits at
                // textY.
                if (alignFlag != 0) {
                    contentY -= Math.min(progressWidths[0], visibleLines) * MediaRouter.getFontHeight() / 2;
                }
                // Sets the arrow flags at once, so the first frame shows whether the text scrolls.
                updateScroll();
                return;
            default:
                return;
        }
    }

    /**
     * Centres the visible rows between listTop and listBottom, without a gap after the last row.
     * Example: style 1, 5 rows, area 40 to 260: used 5*22 - 7 = 103 and firstRowY 40 + 58 = 98.
     */
    private static void computeListOffset() {
        firstRowY = listTop;
        int avail = listBottom - listTop;
        int used = (visibleIndices.length * (rowHeight[rowStyle] + rowGap[rowStyle])) - rowGap[rowStyle];
        firstRowY += (avail - used) / 2;
    }

    /**
     * Builds a type-3 list from GameScreen.headerValue labels; itemIds stays as set by the
     * previous menu.
     */
    private static void openSimpleMenu(int[] ids, boolean clickOnMove) {
        if (GameScreen.screenState == 11) {
            GameScreen.drawResource((byte) 1);
        } else {
            GameScreen.drawResource((byte) 4);
        }
        menuType = ids[0];
        playClickOnMove = clickOnMove;
        commandMode = 1;
        commandSlot = stackTop > 0 ? (byte) 4 : (byte) 0;
        rowStyle = 1;
        // The item count and labels come from GameScreen.headerValue and AppHost.getListText, not
        // from the id table.
        itemCount = GameScreen.headerValue;
        itemLabels = new CompactText[itemCount];
        itemWidths = new int[itemCount];
        titleLabel = AppHost.getText(ids[1], null);
        needsScroll = itemCount > maxVisibleRows[rowStyle];
        if (needsScroll) {
            visibleIndices = new int[3];
        } else {
            visibleIndices = new int[itemCount];
        }
        computeListOffset();
        selectedIndex = 0;
        for (int i = 0; i < itemCount; i++) {
            itemLabels[i] = AppHost.getListText(i, 0, null);
            itemWidths[i] = MediaRouter.measureText(itemLabels[i]);
        }
        setSelection(0);
    }

    /**
     * Stores value one slot above the previous top.
     */
    private static void pushHistory(int value) {
        stackTop++;
        historyStack[stackTop] = value;
    }

    /**
     * Returns to the state on top of the stack and selects the row that leads back to the state
     * being left, so the cursor lands on the entry used to enter it. It returns false at the root
     * so the caller can carry on.
     */
    private static boolean popHistory() {
        int value = -1;
        if (stackTop > 0) {
            value = historyStack[stackTop];
            stackTop--;
        }
        if (value != -1) {
            int savedState = currentState;
            goToState(value);
            setSelection(indexOfId(savedState));
            return true;
        }
        return false;
    }

    /**
     * One menu tick. During loading it only advances loading. Otherwise it advances frame
     * animations, handles confirm and then back for currentState, moves the selection or scrolls
     * by menuType, and passes the command settings to Hud. Cases that return skip the later steps
     * for this tick, while cases that break still run them.
     */
    public static void update() {
        if (introActive) {
            introFrame++;
            loadStep();
            return;
        }
        if (frames != null) {
            for (int i = 0; i < frameIds.length; i++) {
                frameStates[i] = frames[i].advanceCursor(frameStates[i], GameScreen.frameTime);
            }
        }
        if (extraFrames != null) {
            for (int i = 0; i < extraFrameIds.length; i++) {
                extraFrameStates[i] = extraFrames[i].advanceCursor(extraFrameStates[i], GameScreen.frameTime);
            }
        }
        if (InputFlags.leftSoftPressed || InputFlags.firePressed) {
            switch (currentState) {
                case 8:
                    // Confirm in state 8 creates an ExitPage on the midlet's display and game
                    // canvas.
                    new ExitPage(Display.getDisplay(GameMidlet.instance), GameScreen.gameCanvas, null, true, true);
                    return;
                // Confirm in state 9 wipes statistics, the session, the carried score and the
                // fighter unlock, saves, and goes back.
                case 9:
                    Statistics.reset();
                    Session.setActive(false);
                    GameFlow.setCarriedScore(0);
                    GameScreen.setFighterUnlocked(false);
                    Statistics.save();
                    popHistory();
                    return;
                case 10:
                    // The chosen row index is stored as GameScreen's cursor, which states 10 and
                    // 11 preselect when reopened.
                    GameScreen.setCursor(selectedIndex);
                    popHistory();
                    return;
                case 11:
                    GameScreen.setCursor(selectedIndex);
                    Statistics.save();
                    GameScreen.setState(5);
                    return;
                case 12:
                    GameScreen.setMode(selectedIndex);
                    // Row 0 plays a sound and row 1 starts music, so the new mode can be heard.
                    if (selectedIndex == 0) {
                        Audio.playSound((byte) 38);
                    } else if (selectedIndex == 1) {
                        Audio.playMusic((byte) 5);
                    }
                    popHistory();
                    return;
                case 13:
                    // The non-clicking variants save only when the value changed, then move
                    // GameScreen on to a state chosen from device support and sound settings.
                    if (selectedIndex != GameScreen.getMode()) {
                        GameScreen.setMode(selectedIndex);
                        Statistics.save();
                    }
                    if (selectedIndex == 0) {
                        Audio.playSound((byte) 38);
                    } else if (selectedIndex == 1) {
                        Audio.playMusic((byte) 13);
                    }
                    if (GameScreen.isSupportedDevice()) {
                        GameScreen.setState(6);
                        return;
                    }
                    GameScreen.setVibration(1);
                    if (GameScreen.isSoundEnabled()) {
                        GameScreen.setState(7);
                        return;
                    } else {
                        GameScreen.setState(9);
                        return;
                    }
                case 14:
                case 28:
                    GameScreen.setVibration(selectedIndex);
                    if (selectedIndex == 0) {
                        GameScreen.vibrate(100);
                    }
                    popHistory();
                    return;
                case 15:
                    if (selectedIndex != GameScreen.getVibration()) {
                        GameScreen.setVibration(selectedIndex);
                        Statistics.save();
                    }
                    if (selectedIndex == 0) {
                        GameScreen.vibrate(100);
                    }
                    if (GameScreen.isSoundEnabled()) {
                        GameScreen.setState(7);
                        break;
                    } else {
                        GameScreen.setState(9);
                        break;
                    }
                case 16:
                    GameScreen.setStage(selectedIndex);
                    popHistory();
                    return;
                case 17:
                    if (selectedIndex != GameScreen.getStage()) {
                        GameScreen.setStage(selectedIndex);
                        Statistics.save();
                    }
                    GameScreen.setState(8);
                    break;
                case 18:
                    GameScreen.setRound(selectedIndex);
                    popHistory();
                    return;
                case 19:
                    GameScreen.setRound(selectedIndex);
                    GameScreen.setSoundEnabled(false);
                    Statistics.save();
                    GameScreen.setState(9);
                    break;
                case 21:
                    GameScreen.setState(11);
                    return;
                case 25:
                    GameFlow.closePauseMenu();
                    GameFlow.finishState();
                    GameScreen.setState(9);
                    break;
                case 27:
                    GameScreen.setMode(selectedIndex);
                    if (selectedIndex == 0) {
                        Audio.playSound((byte) 38);
                    } else if (selectedIndex == 1) {
                        Audio.playMusic((byte) 13);
                    }
                    popHistory();
                    break;
                default:
                    // No state-specific action: type 0 and 1 rows open their target state after
                    // recording the current one, and type 0 also plays a sound. Other types do
                    // nothing on confirm here.
                    if (menuType == 0) {
                        Audio.playSound((byte) 38);
                        pushHistory(currentState);
                        goToState(itemIds[selectedIndex]);
                        return;
                    } else if (menuType == 1) {
                        pushHistory(currentState);
                        goToState(itemIds[selectedIndex]);
                        break;
                    }
                    break;
            }
        }
        if (InputFlags.rightSoftPressed) {
            switch (currentState) {
                // Back in state 1 saves statistics before leaving, and back in state 7 is ignored.
                case 1:
                    Statistics.save();
                    popHistory();
                    break;
                case 7:
                    break;
                case 21:
                    // Back in state 21 ends the session and resets the carried score before
                    // leaving the menus.
                    Session.setActive(false);
                    GameFlow.setCarriedScore(0);
                    Statistics.save();
                    GameScreen.setState(11);
                    break;
                default:
                    // After a successful pop the new screen is already built, so the rest of this
                    // tick is skipped.
                    if (popHistory()) {
                        return;
                    }
                    break;
            }
        }
        switch (menuType) {
            case 0:
            // Types 0 and 3 click on each move when playClickOnMove is set; types 1 and 2 move
            // silently.
            case 3:
                if (InputFlags.downPressed) {
                    setSelection(selectedIndex + 1);
                    if (playClickOnMove) {
                        Audio.playSound((byte) 37);
                    }
                }
                if (InputFlags.upPressed) {
                    setSelection(selectedIndex - 1);
                    if (playClickOnMove) {
                        Audio.playSound((byte) 37);
                    }
                }
                updateFocusFlags();
                break;
            case 1:
            case 2:
                if (InputFlags.downPressed) {
                    setSelection(selectedIndex + 1);
                }
                if (InputFlags.upPressed) {
                    setSelection(selectedIndex - 1);
                }
                updateFocusFlags();
                break;
            case 4:
            case 5:
            case 6:
                updateScroll();
                break;
            // On the table with a new entry, editing flips every tick so render blinks that row,
            // and confirm returns to the main menu.
            case 7:
                if (editingSlot != -1) {
                    editing = !editing;
                    if (InputFlags.leftSoftPressed || InputFlags.firePressed) {
                        goToState(0);
                        break;
                    }
                }
                break;
        }
        Hud.set(commandMode, commandSlot);
    }

    /**
     * A scrolling list wraps, so both arrows show whenever it scrolls; each one is drawn held
     * while its key is held.
     */
    private static void updateFocusFlags() {
        hasNextPage = needsScroll;
        hasPrevPage = needsScroll;
        nextPressed = hasNextPage && InputFlags.downHeld;
        prevPressed = hasPrevPage && InputFlags.upHeld;
    }

    /**
     * Returns row 0 when no row targets id.
     */
    public static int indexOfId(int id) {
        for (int i = 0; i < itemCount; i++) {
            if (itemIds[i] == id) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Wraps the index: itemCount or more gives 0, and below 0 gives the last row.
     */
    public static void setSelection(int index) {
        selectedIndex = index;
        if (selectedIndex >= itemCount) {
            selectedIndex = 0;
        }
        if (selectedIndex < 0) {
            selectedIndex = itemCount - 1;
        }
        // a scrolling list shows the selection with its wrapped neighbours
        if (needsScroll) {
            // Example: 6 items with row 0 selected show rows 5, 0, 1; with row 5 selected they
            // show 4, 5, 0.
            visibleIndices[0] = selectedIndex > 0 ? selectedIndex - 1 : itemCount - 1;
            visibleIndices[1] = selectedIndex;
            visibleIndices[2] = selectedIndex < itemCount - 1 ? selectedIndex + 1 : 0;
            return;
        }
        for (int i = 0; i < itemCount; i++) {
            visibleIndices[i] = i;
        }
    }

    /**
     * Draws the loading bar while loading, otherwise the background, border, arrows, title and the
     * body of the current menu type.
     */
    public static void render() {
        if (introActive) {
            // The bar fills introFrame out of 8 steps across the screen width minus 6, centred
            // vertically.
            BattleScreen.drawProgressBar(GameScreen.currentCanvas, introFrame, 8, 3, GameScreen.screenHeight / 2 - 3,
                    GameScreen.screenWidth - 6, 6);
            Hud.set((byte) 0, (byte) 0);
            return;
        }
        if (playClickOnMove) {
            // Tiles frame 0 over the whole screen, then frame 1 along the top edge.
            for (int x = 0; x < GameScreen.screenWidth; x += frameWidths[0]) {
                for (int y = 0; y < GameScreen.screenHeight; y += frameHeights[0]) {
                    drawFrameAt(0, x, y);
                }
            }
        }
        if (playClickOnMove) {
            for (int x = 0; x <= GameScreen.screenWidth; x += frameWidths[1]) {
                drawFrameAt(1, x, 0);
            }
        }
        switch (rowStyle) {
            case 0:
            case 1:
                drawScrollArrows(hasPrevPage, prevPressed, hasNextPage, nextPressed, upArrowX, upArrowY, downArrowX,
                        downArrowY, false);
                break;
            case 2:
            case 3:
                drawScrollArrows(hasPrevPage, prevPressed, hasNextPage, nextPressed, upArrowX, upArrowY, downArrowX,
                        downArrowY, true);
                break;
        }
        if (GameScreen.screenState == 11) {
            GameScreen.drawResource((byte) 1);
        } else {
            GameScreen.drawResource((byte) 4);
        }
        MediaRouter.drawText(titleLabel, GameScreen.screenWidth / 2, titleY, 17);
        switch (menuType) {
            case 0:
            case 1:
            case 2:
            case 3:
                for (int row = 0; row < visibleIndices.length; row++) {
                    int slotX = contentMargin;
                    // Row y is firstRowY plus one row pitch per row; every row is frameWidth wide
                    // starting at contentMargin.
                    int slotY = firstRowY + (row * (rowHeight[rowStyle] + rowGap[rowStyle]));
                    int slotW = frameWidth;
                    int slotH = rowHeight[rowStyle];
                    CompactText rowLabel = itemLabels[visibleIndices[row]];
                    int labelWidth = itemWidths[visibleIndices[row]];
                    int isFocused = selectedIndex == visibleIndices[row] ? 1 : 0;
                    int style = rowStyle;
                    int fontId = -1;
                    // Rows whose target is state 20 always use resource 6.
                    if (itemIds != null && itemIds[visibleIndices[row]] == 20) {
                        fontId = 6;
                    }
                    if (style == 0) {
                        // framed button: edges filled, corners drawn from frames 2..5
                        drawFrameAt(7, slotX, slotY);
                        GameScreen.currentCanvas.setColor(789000);
                        // The four edge strips are frameHeights[3] thick and lie between the
                        // corner frames drawn next. Each corner is shifted by its frame offset so
                        // that its bounds line up with the row's corners.
                        GameScreen.currentCanvas.fillRect(slotX + frameHeights[3], slotY,
                                slotW - (2 * frameHeights[3]), frameHeights[3]);
                        GameScreen.currentCanvas.setColor(10920337);
                        GameScreen.currentCanvas.fillRect(slotX + frameHeights[3], (slotY + slotH) - frameHeights[3],
                                slotW - (2 * frameHeights[3]), frameHeights[3]);
                        GameScreen.currentCanvas.setColor(1842466);
                        GameScreen.currentCanvas.fillRect(slotX, slotY + frameHeights[3], frameHeights[3],
                                slotH - (2 * frameHeights[3]));
                        GameScreen.currentCanvas.setColor(13618372);
                        GameScreen.currentCanvas.fillRect((slotX + slotW) - frameHeights[3], slotY + frameHeights[3],
                                frameHeights[3], slotH - (2 * frameHeights[3]));
                        frames[2].drawFrames(frameStates[2], sprites[spriteIndexMap[2]], slotX - frameOffsetX[2],
                                slotY - frameOffsetY[2], 0);
                        frames[3].drawFrames(frameStates[3], sprites[spriteIndexMap[3]],
                                (slotX - frameOffsetX[3]) + slotW - frameWidths[3],
                                slotY - frameOffsetY[3], 0);
                        frames[4].drawFrames(frameStates[4], sprites[spriteIndexMap[4]], slotX - frameOffsetX[4],
                                (slotY - frameOffsetY[4]) + slotH - frameHeights[4], 0);
                        frames[5].drawFrames(frameStates[5], sprites[spriteIndexMap[5]],
                                (slotX - frameOffsetX[5]) + slotW - frameWidths[5],
                                (slotY - frameOffsetY[5]) + slotH - frameHeights[5], 0);
                    } else if (isFocused != 0) {
                        if (style != 2 && style != 3) {
                            // Markers sit iconGap px outside the centred label on each side,
                            // vertically centred on the row; style 1 uses frame 6 and styles 2 and
                            // 3 use the HudRenderer icon.
                            drawFrameAt(6, (((slotX + (slotW / 2)) - (labelWidth / 2)) - iconGap) - frameWidths[6],
                                    (slotY + (slotH / 2)) - (frameHeights[6] / 2));
                            drawFrameAt(6, ((slotX + (slotW / 2)) + (labelWidth / 2)) + iconGap,
                                    (slotY + (slotH / 2)) - (frameHeights[6] / 2));
                        } else {
                            HudRenderer.iconFrames.drawFrames(0, HudRenderer.iconSheet,
                                    (((slotX + (slotW / 2)) - (labelWidth / 2)) - iconGap) - HudRenderer.iconWidth,
                                    (slotY + (slotH / 2)) - (HudRenderer.iconHeight / 2), 0);
                            HudRenderer.iconFrames.drawFrames(0, HudRenderer.iconSheet,
                                    ((slotX + (slotW / 2)) + (labelWidth / 2)) + iconGap,
                                    (slotY + (slotH / 2)) - (HudRenderer.iconHeight / 2), 0);
                        }
                    }
                    if (fontId != -1) {
                        GameScreen.drawResource((byte) fontId);
                    } else if (isFocused != 0) {
                        if (style != 2 && style != 3) {
                            GameScreen.drawResource((byte) 5);
                        }
                    } else if (GameScreen.screenState != 11) {
                        GameScreen.drawResource((byte) 4);
                    } else {
                        GameScreen.drawResource((byte) 1);
                    }
                    if (isFocused != 0 && GameScreen.blinkFlag && style == 2 && style == 3 || isFocused == 0
                            || style != 0 || style != 1) {
                        MediaRouter.drawText(rowLabel, (slotX + (slotW / 2)) - (labelWidth / 2),
                                (slotY + (slotH / 2)) - (MediaRouter.getFontHeight() / 2), 20);
                    }
                }
                return;
            case 4:
            case 5:
            case 6:
                if (GameScreen.screenState == 11) {
                    GameScreen.drawResource((byte) 1);
                } else {
                    GameScreen.drawResource((byte) 4);
                }
                // Draws visibleLines lines from scrollPos, or fewer when the text is shorter.
                MediaRouter.drawTextLines(progressLabel, progressWidths, scrollPos, Math.min(progressWidths[0], visibleLines),
                        contentX, contentY, anchorMode);
                return;
            case 7:
                GameScreen.drawResource((byte) 4);
                // Rows step by rowHeightPx + rowSpacing from listY. A row is skipped only when it
                // is the marked row and editing is on, which makes it blink.
                int y = listY;
                for (int row = 0; row < visibleSlotCount; row++) {
                    if (editingSlot != row || !editing) {
                        MediaRouter.drawText(rowNumbers[row], labelX, y, 24);
                        MediaRouter.drawText(slotLabels[row], labelX, y, 20);
                        MediaRouter.drawText(slotScoreLabels[row], scoreX, y, 24);
                    }
                    y += rowHeightPx + rowSpacing;
                }
                return;
            default:
                return;
        }
    }

    /**
     * Draws a 32 px wide triangular arrow at x, y: a dark outline first, then a colour gradient
     * over each half. Kinds 0 and 1 point up and 2 and 3 point down; the odd kinds are the held
     * variants, with a grey outline and paler colours.
     */
    private static void drawArrow(byte kind, int x, int y) {
        int r = 0;
        int g = 0;
        int b = 0;
        switch (kind) {
            case 0:
            case 1:
                if (kind == 1) {
                    GameScreen.currentCanvas.setColor(8421504);
                } else {
                    GameScreen.currentCanvas.setColor(0);
                }
                // Each column of the left half grows by one pixel toward the centre and the right
                // half shrinks back, giving the triangle's slopes.
                for (int i = -1; i < 15; i++) {
                    GameScreen.currentCanvas.drawLine(x + i, y + 15 + 2, x + i, (y + 15) - i - 1);
                }
                for (int i = 15; i < 32; i++) {
                    GameScreen.currentCanvas.drawLine(x + i, y + 15 + 2, x + i, y + (i - 15) - 1);
                }
                break;
            case 2:
            case 3:
                if (kind == 3) {
                    GameScreen.currentCanvas.setColor(8421504);
                } else {
                    GameScreen.currentCanvas.setColor(0);
                }
                for (int i = -1; i < 15; i++) {
                    GameScreen.currentCanvas.drawLine(x + i, y, x + i, y + i + 3);
                }
                for (int i = 15; i < 32; i++) {
                    GameScreen.currentCanvas.drawLine(x + i, y, x + i, (y + 15) - (i - 15) + 3);
                }
                break;
        }
        for (int i = 0; i < 15; i++) {
            switch (kind) {
                case 0:
                case 2:
                    // Left-half colours run from (240, 40, 40) at i = 0 to (254, 183, 40) at i =
                    // 14 for the normal kinds.
                    r = 240 + ((i * 15) / 15);
                    g = 40 + ((i * 154) / 15);
                    b = 40;
                    break;
                case 1:
                case 3:
                    r = 240 + ((i * 15) / 15);
                    g = 165 + ((i * 62) / 15);
                    b = 154;
                    break;
            }
            GameScreen.currentCanvas.setColor((r << 16) + (g << 8) + b);
            switch (kind) {
                case 0:
                case 1:
                    GameScreen.currentCanvas.drawLine(x + i, y + 15 + 1, x + i, (y + 15) - i + 1);
                    break;
                case 2:
                case 3:
                    GameScreen.currentCanvas.drawLine(x + i, y + 1, x + i, y + i + 1);
                    break;
            }
        }
        for (int i = 15; i < 31; i++) {
            switch (kind) {
                case 0:
                case 2:
                    r = 255;
                    // Right-half colours run with i - 15 from 0 to 15, reaching (255, 255, 160) at
                    // i = 30 for the normal kinds.
                    g = 194 + (((i - 15) * 61) / 15);
                    b = 40 + (((i - 15) * 120) / 15);
                    break;
                case 1:
                case 3:
                    r = 255;
                    g = 227 + (((i - 15) * 28) / 15);
                    b = 154 + (((i - 15) * 56) / 15);
                    break;
            }
            GameScreen.currentCanvas.setColor((r << 16) + (g << 8) + b);
            switch (kind) {
                case 0:
                case 1:
                    GameScreen.currentCanvas.drawLine(x + i, y + 15 + 1, x + i, y + (i - 15) + 1);
                    break;
                case 2:
                case 3:
                    GameScreen.currentCanvas.drawLine(x + i, y + 1, x + i, (y + 15) - (i - 15) + 1);
                    break;
            }
        }
    }

    /**
     * Draws the up arrow for the previous page and the down arrow for the next page, each only
     * when shown and in its held variant while its key is held.
     */
    public static void drawScrollArrows(boolean prevShown, boolean prevHeld, boolean nextShown, boolean nextHeld,
                                  int upX, int upY, int downX, int downY, boolean flipped) {
        if (prevShown) {
            if (prevHeld) {
                if (flipped) {
                    drawArrow((byte) 1, upX, upY);
                } else {
                    drawArrow((byte) 1, upX, upY);
                }
            } else {
                drawArrow((byte) 0, upX, upY);
            }
        }
        if (nextShown) {
            if (nextHeld) {
                if (flipped) {
                    drawArrow((byte) 3, downX, downY);
                    return;
                }
                drawArrow((byte) 3, downX, downY);
                return;
            }
            drawArrow((byte) 2, downX, downY);
        }
    }

    /**
     * Scrolls a text page while a key is held, at most one line per time over 100 units. Example:
     * frameTime 40 gives a move on every third tick (40, 80, 120, then 1, 41, 81, 121). With no
     * key held the total keeps growing, so a fresh press moves at once.
     */
    private static void updateScroll() {
        scrollAccumulator += GameScreen.frameTime;
        prevPressed = InputFlags.upHeld;
        nextPressed = InputFlags.downHeld;
        // scroll at most one line per 100 time units
        if (scrollAccumulator > 100) {
            if (nextPressed) {
                if (scrollPos < scrollMax) {
                    scrollPos++;
                }
                scrollAccumulator = 1;
            }
            if (prevPressed) {
                if (scrollPos > 1) {
                    scrollPos--;
                }
                scrollAccumulator = 0;
            }
        }
        hasPrevPage = scrollPos > 1;
        hasNextPage = scrollPos < scrollMax;
    }
}
