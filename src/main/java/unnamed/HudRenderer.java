/*
 * Draws an in-game HUD with a centred timer, a counter, two main bars and two thinner lower bars
 * that fill from opposite screen edges, two rows of icons, and two sliding pairs of text. All
 * state is static and shared: init works out the layout from the insets and font metrics, and
 * setLayout sets target fill levels as percentages held in 8.8 fixed point. update moves each
 * current level toward its target at a fixed rate scaled by GameScreen.frameTime, turns levels
 * into pixel widths and advances the slide state of each text slot. paint only reads the fields
 * that init and update have computed.
 */
package unnamed;

// In-game HUD: bars, counters and sliding labels
public final class HudRenderer {
    private static int screenLeft;
    private static int screenRight;
    private static int screenTop;
    private static int timerX;
    private static int timerY;
    private static int timerWidth;
    private static int lineHeight;
    private static int leftX;
    private static int rightX;
    private static int rowY;
    private static int barLength;
    private static int rowHeight;
    /**
     * Target fill of the left main bar in 8.8 fixed-point percent, so 25600 (100 << 8) means full.
     */
    private static int targetX;
    private static int targetY;
    /**
     * Current animated level of the left main bar, in the same units as targetX; curY is the right
     * bar.
     */
    private static int curX;
    private static int curY;
    private static int curFillA;
    private static int curFillB;
    private static int fillLeft;
    private static int fillRight;
    private static int labelAX;
    private static int labelBX;
    private static int countY;
    private static int countH;
    private static int labelY;
    private static int lowerLength;
    private static int lowerHeight;
    private static int targetFillA;
    private static int targetFillB;
    private static int fillA;
    private static int fillB;
    private static int leftIconCount;
    private static int rightIconCount;
    private static int rowTop;
    private static int slotGap;
    private static int timerValue;
    private static int counterValue;
    private static int speed;
    private static int lowerSpeed;
    private static int slotTextAY;
    private static int slotTextBY;
    public static int iconHeight;
    public static int iconWidth;
    private static CompactText labelA;
    private static CompactText labelB;
    public static AudioDecoder iconSheet;
    public static FrameSet iconFrames;
    public static int loaded;
    /**
     * Per-slot animation state: 0 hidden, 1 sliding in, 2 holding, 3 sliding out.
     */
    private static int[] slotState = new int[2];
    private static CompactText[] slotTextA = new CompactText[2];
    private static CompactText[] slotTextB = new CompactText[2];
    private static CompactText iconA;
    private static CompactText iconB;
    private static int[] slotStartX = new int[2];
    private static int[] slotEndX = new int[2];
    private static int[] slotCurX = new int[2];
    private static int[] slotStartXB = new int[2];
    private static int[] slotEndXB = new int[2];
    private static int[] slotCurXB = new int[2];
    private static int[] slotTimer = new int[2];

    public static void init(
        int leftInset,
        int topInset,
        int rightInset,
        int bottomInset,
        CompactText label1,
        CompactText label2,
        int unused
    ) {
        GameScreen.loadResource((byte) 1);

        GameScreen.loadResource((byte) 0);
        screenLeft = leftInset;
        screenTop = 0x00;
        screenRight = rightInset;
        labelA = label1;
        labelB = label2;
        
        timerValue = 99; timerText = formatNumber(99);
        counterValue = 0; leftIconCount = 0; rightIconCount = 0;
        GameScreen.drawResource((byte) 0);
        timerWidth = MediaRouter.measureText(timerText);
        lineHeight = MediaRouter.getLineHeight();
        // Centres the timer text horizontally between the left and right insets.
        timerX = ((screenLeft + ((screenRight - screenLeft) / 0x02)) - (timerWidth / 0x02));
        timerY = screenTop + 0x03;
        leftX = screenLeft + 0x03;
        // The left bar runs from leftX to 2 pixels before the timer, and the right bar mirrors it
        // from the right inset. With insets 0 and 240 and a timer 20 wide: timerX 110, leftX 3,
        // barLength 105, rightX 132.
        barLength = (timerX - 0x02) - leftX;
        rightX = (screenRight - 0x03) - barLength;
        rowY = (timerY + lineHeight) + 0x02;
        // 10240 is 40 << 8, so a main bar moves 40 percent per 1000 units of frameTime; lowerSpeed
        // 17920 is 70 << 8.
        speed = 10240;
        counter = new CompactText(0x0A, 0x00);
        counter.appendInt(counterValue);
        GameScreen.drawResource((byte) 1);
        countH = MediaRouter.getFontHeight();
        // Puts the counter text so its bottom sits one pixel above the bar row.
        countY = (rowY - countH) - 1;
        GameScreen.drawResource((byte) 1);
        rowHeight = (MediaRouter.getLineHeight() + 0x02) - 0x04;
        labelAX = leftX + 0x03;
        labelBX = (rightX + barLength) - 0x03;
        labelY = (rowY + 1) - 0x03;
        // Targets start at 100 percent while current levels start at 0, so the main bars fill up
        // from empty after init.
        targetY = 25600;
        targetX = 25600;
        curY = 0x00;
        curX = 0x00;
        fillRight = 0x00;
        fillLeft = 0x00;
        // Secondary bars are 40 percent of the main bar length; for example barLength 50 gives
        // lowerLength 20.
        lowerLength = (barLength * 0x28) / 0x64;
        lowerHeight = (rowHeight * 0x28) / 0x64;
        // Keeps the lower bars at least 2 pixels tall when the row is short.
        if (lowerHeight < 0x02) lowerHeight = 0x02;
        targetFillB = 25600;
        targetFillA = 25600;
        curFillB = 25600;
        curFillA = 25600;
        fillA = lowerLength;
        fillB = lowerLength;
        lowerSpeed = 17920;
        try {
            // loaded is set to 0 only when both loads succeed; the exception is swallowed.
            iconSheet = ResourceArchive.loadSheet(0x8000009);
            iconFrames = FrameSet.load(0x8000000, 0x00);
            loaded = 0;
        } catch (Exception e) {}
        
        // If loading above failed, iconFrames is still null here and this call throws.
        iconWidth = iconFrames.getWidth(iconSheet);
        iconHeight = iconFrames.getHeight(iconSheet);
        slotGap = 3;
        // The icon row starts 3 pixels below the lower bars.
        rowTop = rowY + rowHeight + lowerHeight + 0x03;
        iconA = AppHost.getText(125, null);
        iconB = AppHost.getText(126, null);
    }

    // Formats integer into CompactText with leading zeroes for values less than 10 
    private static CompactText formatNumber(int i) {
        // Pads to two digits, for example 7 gives "07" and 42 stays "42".
        CompactText text = new CompactText("");
        if (i<10) text = text.withString("0");
        text = text.withInt(i);
        return text;
    }

    public static void resetSlots() {
        slotState[0] = 0;
        slotState[1] = 0;
    }

    /**
     * Bottom edge of the icon row, shifted by GameScreen.viewY.
     */
    public static int getTotalHeight() {
        return (rowTop + iconHeight + GameScreen.viewY);
    }

    /**
     * num must be 0 or 1, since the slot arrays hold two entries. Calling it again restarts that
     * slot's slide from its start edge with new text.
     */
    public static void setSlot(int num, int valueA, int valueB) {
        // get width based off value length
        GameScreen.drawResource((byte) 1);
        slotState[num] = 1;
        slotTextA[num] = iconA.appendIntCopy(valueA);
        slotTextB[num] = iconB.appendIntCopy(valueB);
        // Slide distance is 12 plus the wider of the two texts; widths 40 and 52 give 64, so slot
        // 1 with fullWidth 240 ends at x 176.
        int pad = 12 + Math.max(MediaRouter.measureText(slotTextA[num]), MediaRouter.measureText(slotTextB[num]));
        switch(num) {
            case 0:
                slotStartX[num] = GameScreen.viewX;
                slotStartXB[num] = GameScreen.viewX;
                slotEndX[num] = slotStartX[num] + pad;
                slotEndXB[num] = slotStartXB[num] + pad;
                break;
            case 1:
                slotStartX[num] = GameScreen.fullWidth;
                slotStartXB[num] = GameScreen.fullWidth;
                slotEndX[num] = slotStartX[num] - pad;
                slotEndXB[num] = slotStartXB[num] - pad;
                break;
        }
        slotCurX[num] = slotStartX[num];
        slotCurXB[num] = slotStartXB[num];
        slotTimer[num] = 0;
        // Both slots share these Y positions, and each call recomputes them below the icon row,
        // offset by viewY.
        slotTextAY = rowTop + iconHeight + 6;
        slotTextAY += GameScreen.viewY;
        slotTextBY = slotTextAY + MediaRouter.getLineHeight();
    }

    // Sets labels - text for corresponding HUD bars.
    public static void setLabels(CompactText txtA, CompactText txtB) {
        labelA = txtA;
        labelB = txtB;
    }

    /**
     * Arguments are percentages, shifted into 8.8 fixed point so update can step in sub-percent
     * amounts. The timer and counter texts are rebuilt only when their values change.
     */
    public static void setLayout(int leftUpper, int rightUpper, int leftLower, int rightLower, int countLeft, int countRight, int timer, int value) {
        targetX = leftUpper<<8;
        targetY = rightUpper<<8;
        targetFillA = leftLower<<8;
        targetFillB = rightLower<<8;
        
        leftIconCount = countLeft;
        rightIconCount = countRight;
        if (timerValue!=timer) {
            timerValue = timer;
            timerText = formatNumber(timer);
        }
        if (counterValue!=value) {
            counter = new CompactText(0xA, 0);
            counter.appendInt(value);
            counterValue = value;
        }
    }

    public static void update() {
        // The step is speed times frameTime over 1000, rounded to nearest, and clamped so the
        // level never passes its target. With frameTime 50: (10240*50+500)/1000 = 512, which is 2
        // percent.
        if (curX>targetX) curX = Math.max(targetX, curX - ((speed*GameScreen.frameTime+500) / 1000));
        else if (curX<targetX) curX = Math.min(targetX, curX + ((speed*GameScreen.frameTime+500) / 1000));
        if (curY>targetY) curY = Math.max(targetY, curY - ((speed*GameScreen.frameTime+500) / 1000));
        else if (curY<targetY) curY = Math.min(targetY, curY + ((speed*GameScreen.frameTime+500) / 1000));
        // curFillA and curFillB are the animated values for the lower bars.
        if (curFillA>targetFillA) curFillA = Math.max(targetFillA, curFillA - ((lowerSpeed*GameScreen.frameTime+500) / 1000));
        else if (curFillA<targetFillA) curFillA = Math.min(targetFillA, curFillA + ((lowerSpeed*GameScreen.frameTime+500) / 1000));
        if (curFillB>targetFillB) curFillB = Math.max(targetFillB, curFillB - ((lowerSpeed*GameScreen.frameTime+500) / 1000));
        else if (curFillB<targetFillB) curFillB = Math.min(targetFillB, curFillB + ((lowerSpeed*GameScreen.frameTime+500) / 1000));

        // Converts 8.8 percent to pixels. curX 12800 (50 percent) with barLength 105 gives
        // 12800*105/100 = 13440, and 13440 >> 8 = 52.
        fillLeft = ((curX*barLength) / 0x64) >> 8;
        fillRight = ((curY*barLength) / 0x64) >> 8;
        fillA = ((curFillA*lowerLength) / 0x64) >> 8;
        fillB = ((curFillB*lowerLength) / 0x64) >> 8;

        // Text A slides over 600 units of slot time. Text B follows the same path 300 later;
        // before that its negative offset keeps it behind its start position.
        for (int i = 0; i<2; i++) {
            // slide
            switch (slotState[i]) {
                case 0:

                    break;
                case 1:
                    slotTimer[i] += GameScreen.frameTime;
                    slotCurX[i] = slotStartX[i] + (((slotEndX[i] - slotStartX[i]) * slotTimer[i]) / 600);
                    if (slotTimer[i]>600) slotCurX[i] = slotEndX[i];
                    slotCurXB[i] = slotStartXB[i] + (((slotEndXB[i] - slotStartXB[i]) * (slotTimer[i] - 300)) / 600);
                    // Sliding in ends once the timer passes 900, when both texts are at their end
                    // positions.
                    if (slotTimer[i] - 300 > 600) {
                        slotCurXB[i] = slotEndXB[i];
                        slotState[i] = 2;
                        slotTimer[i] = 0;
                    }
                    break;
                case 2:
                    slotTimer[i] += GameScreen.frameTime;
                    // Holds the texts in place for 500 before sliding out.
                    if (slotTimer[i]>500) {
                        slotState[i] = 3;
                        slotTimer[i] = 0;
                    }
                    break;
                case 3:
                    slotTimer[i] += GameScreen.frameTime;
                    slotCurX[i] = slotEndX[i] - (((slotEndX[i] - slotStartX[i]) * slotTimer[i]) / 600);
                    if (slotTimer[i]>600) {
                        slotCurX[i] = slotStartX[i];
                    }
                    // B stays at its end position until the timer passes 300, then retraces its
                    // path.
                    if (slotTimer[i]>300) slotCurXB[i] = slotEndXB[i] - (((slotEndXB[i] - slotStartXB[i]) * (slotTimer[i] - 300)) / 600);
                    // Once B is back at its start, the slot hides; setSlot resets the timer when
                    // the slot is shown again.
                    if (slotTimer[i] - 300 > 600) {
                        slotCurXB[i] = slotStartXB[i];
                        slotState[i] = 0;
                    }
                    break;
            }
        }
    }

    /**
     * Fills the empty part of a bar in dark red, while the filled part uses a separate colour.
     */
    private static void drawBar(Canvas2 g, int x, int y, int w, int h) {
        g.setColor(0x880000);
        g.fillRect(x, y, w, h);
    }

    public static void paint(Canvas2 g) {
        GameScreen.drawResource((byte) 0);
        MediaRouter.drawText(timerText, timerX, timerY-5, 20);

        // The counter and the icon rows are skipped in practice mode.
        if (!GameFlow.isPractice()) {
            GameScreen.drawResource((byte) 1);
            MediaRouter.drawText(counter, leftX, countY-5, 20);
        }

        g.setColor(0xff);
        g.fillRect(leftX, rowY-5, fillLeft, rowHeight);
        // The right bar fills from its right end toward the centre, so its filled part starts at
        // rightX + barLength - fillRight.
        g.fillRect((rightX + barLength) - fillRight, rowY-5, fillRight, rowHeight);

        drawBar(g, leftX + fillLeft, rowY-5, barLength - fillLeft, rowHeight);
        // The empty part of the right bar lies at its inner, left end, starting at rightX.
        drawBar(g, rightX, rowY-5, barLength - fillRight, rowHeight);

        g.setColor(0xc8c458);
        g.drawRect(leftX, rowY-5, barLength, rowHeight-1);
        g.drawRect(rightX, rowY-5, barLength, rowHeight-1);

        GameScreen.drawResource((byte) 1);
        // Labels are drawn 40 pixels lower than labelY. The right label uses anchor 24 with x at
        // the bar's right end minus 3.
        MediaRouter.drawText(labelA, labelAX, labelY+40, 20);
        MediaRouter.drawText(labelB, labelBX, labelY+40, 24);

        g.setColor(0xff00);
        g.fillRect(leftX, rowY+rowHeight, fillA, lowerHeight);
        g.fillRect((rightX + barLength) - fillB, rowY+rowHeight, fillB, lowerHeight);

        drawBar(g, leftX + fillA, rowY+rowHeight, lowerLength - fillA, lowerHeight);
        // The right lower bar sits at the outer end of the right main bar, so it starts
        // lowerLength before that end.
        drawBar(g, (rightX + barLength) - lowerLength, rowY+rowHeight, lowerLength - fillB, lowerHeight);

        g.setColor(0xc8c458);
        g.drawRect(leftX, (rowY + rowHeight)-1, lowerLength, lowerHeight);
        g.drawRect((rightX + barLength) - lowerLength, (rowY + rowHeight)-1, lowerLength, lowerHeight);
        if (!GameFlow.isPractice()) {
            for (int i = 0; i < leftIconCount; i++) {
                // Left icons go rightward from leftX, and right icons go leftward from the right
                // bar's end, each step iconWidth plus slotGap.
                iconFrames.drawFrames(0, iconSheet, leftX + ((slotGap + iconWidth) * i), rowTop, 0);
            }
            for (int i = 0; i < rightIconCount; i++) {
                iconFrames.drawFrames(0, iconSheet, ((rightX + barLength) - iconWidth) - ((slotGap + iconWidth) * i), rowTop, 0);
            }
        }

        GameScreen.drawResource((byte) 1);

        for (int i = 0; i < 2; i++) {
            // Slot 0 texts use anchor 24 and slot 1 texts use anchor 20, matching their opposite
            // slide directions.
            if (slotState[i]==0) continue;

            if (i==0) {
                MediaRouter.drawText(slotTextA[i], slotCurX[i], slotTextAY, 24);
                MediaRouter.drawText(slotTextB[i], slotCurXB[i], slotTextBY, 24);
            } else {
                MediaRouter.drawText(slotTextA[i], slotCurX[i], slotTextAY, 20);
                MediaRouter.drawText(slotTextB[i], slotCurXB[i], slotTextBY, 20);
            }
        }

        
    }

    // resource clear
    public static void releaseResources() {
        // Frees the two resources that init loads.
        GameScreen.clearResource((byte) 1);
        GameScreen.clearResource((byte) 0);
    }

    /**
     * Current levels drop to 0 while the targets stay, so the bars animate back up to their last
     * targets.
     */
    public static void reset() {
        curX = 0x00;
        curY = 0x00;
        curFillA = 0x00;
        curFillB = 0x00;
        resetSlots();
    }

    private static CompactText counter;
    private static CompactText timerText;
}
