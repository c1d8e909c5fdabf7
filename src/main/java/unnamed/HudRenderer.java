package unnamed;

// In-game HUD: bars, counters and sliding labels
public final class HudRenderer {
    private static int screenLeft;
    private static int screenRight;
    private static int screenTop;
    private static int barX;
    private static int barY;
    private static int barWidth;
    private static int lineHeight;
    private static int leftX;
    private static int rightX;
    private static int rowY;
    private static int barLength;
    private static int rowHeight;
    private static int targetX;
    private static int targetY;
    private static int curX;
    private static int curY;
    private static int targetW;
    private static int curW;
    private static int fillLeft;
    private static int fillRight;
    private static int iconX;
    private static int iconX2;
    private static int countY;
    private static int countH;
    private static int labelY;
    private static int halfLen;
    private static int halfH;
    private static int targetFillA;
    private static int targetFillB;
    private static int fillA;
    private static int fillB;
    private static int countItems;
    private static int countItems2;
    private static int rowTop;
    private static int slotGap;
    private static int fontId;
    private static int numberKey;
    private static int speed;
    private static int speed2;
    private static int textX1;
    private static int textX2;
    public static int width;
    public static int slotWidth;
    private static CompactText labelA;
    private static CompactText labelB;
    public static SpriteSheet fontImage;
    public static FrameSet sprites;
    public static int loaded;
    private static int[] slotState = new int[2];
    private static CompactText[] slotTextA = new CompactText[2];
    private static CompactText[] slotTextB = new CompactText[2];
    private static CompactText iconA;
    private static CompactText iconB;
    private static int[] slotStartX = new int[2];
    private static int[] slotEndX = new int[2];
    private static int[] slotCurX = new int[2];
    private static int[] slotStartY = new int[2];
    private static int[] slotEndY = new int[2];
    private static int[] slotCurY = new int[2];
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
        
        fontId = 99; fontResource = formatNumber(99);
        numberKey = 0; countItems = 0; countItems2 = 0;
        GameScreen.drawResource((byte) 0);
        barWidth = FontRouter.getCount(fontResource);
        lineHeight = FontRouter.getAvailable();
        // Centres the bar text horizontally between the left and right insets.
        barX = ((screenLeft + ((screenRight - screenLeft) / 0x02)) - (barWidth / 0x02));
        barY = screenTop + 0x03;
        leftX = screenLeft + 0x03;
        // Each side bar spans from the left margin to 2 pixels short of the centred text.
        barLength = (barX - 0x02) - leftX;
        rightX = (screenRight - 0x03) - barLength;
        rowY = (barY + lineHeight) + 0x02;
        speed = 10240;
        counter = new CompactText(0x0A, 0x00);
        counter.appendInt(numberKey);
        GameScreen.drawResource((byte) 1);
        countH = FontRouter.getCapacity();
        countY = (rowY - countH) - 1;
        GameScreen.drawResource((byte) 1);
        rowHeight = (FontRouter.getAvailable() + 0x02) - 0x04;
        iconX = leftX + 0x03;
        iconX2 = (rightX + barLength) - 0x03;
        labelY = (rowY + 1) - 0x03;
        // Targets are percent values in 8.8 fixed point: 25600 = 100 << 8, i.e. full bars.
        targetY = 25600;
        targetX = 25600;
        curY = 0x00;
        curX = 0x00;
        fillRight = 0x00;
        fillLeft = 0x00;
        // Secondary bars are 40 percent of the main bar length; for example barLength 50 gives
        // halfLen 20.
        halfLen = (barLength * 0x28) / 0x64;
        halfH = (rowHeight * 0x28) / 0x64;
        // Kept at least 2 pixels tall so the lower bars stay visible.
        if (halfH < 0x02) halfH = 0x02;
        targetFillB = 25600;
        targetFillA = 25600;
        curW = 25600;
        targetW = 25600;
        fillA = halfLen;
        fillB = halfLen;
        speed2 = 17920;
        try {
            fontImage = ResourceArchive.loadModel(0x8000009);
            sprites = FrameSet.load(0x8000000, 0x00);
            loaded = 0;
        } catch (Exception e) {}
        
        // If loading above failed, sprites is still null here and this call throws.
        slotWidth = sprites.getWidth(fontImage);
        width = sprites.getHeight(fontImage);
        slotGap = 3;
        rowTop = rowY + rowHeight + halfH + 0x03;
        CompactText nullTextA = null;
        int iconIdA = 125;
        iconA = AppHost.getText(125, nullTextA);
        CompactText nullTextB = null;
        int iconIdB = 126;
        iconB = AppHost.getText(126, nullTextB);
    }

    // Formats integer into CompactText with leading zeroes for values less than 10 
    private static CompactText formatNumber(int i) {
        CompactText text = new CompactText("");
        // A value below 10 gets a leading "0", so 7 becomes "07".
        if (i<10) text = text.withString("0");
        text = text.withInt(i);
        return text;
    }

    public static void resetSlots() {
        slotState[0] = 0;
        slotState[1] = 0;
    }

    public static int getTotalHeight() {
        return (rowTop + width + GameScreen.viewY);
    }

    public static void setSlot(int num, int left, int right) {
        // get width based off value length
        GameScreen.drawResource((byte) 1);
        slotState[num] = 1;
        slotTextA[num] = iconA.appendIntCopy(left);
        slotTextB[num] = iconB.appendIntCopy(right);
        // The slide distance is 12 pixels plus the wider of the two text widths.
        int pad = 12 + Math.max(FontRouter.getCount(slotTextA[num]), FontRouter.getCount(slotTextB[num]));
        switch(num) {
            case 0:
                slotStartX[num] = GameScreen.viewX;
                slotStartY[num] = GameScreen.viewX;
                // Slot 0 slides right from the left view edge; slot 1 slides left from the right
                // view edge.
                slotEndX[num] = slotStartX[num] + pad;
                slotEndY[num] = slotStartY[num] + pad;
                break;
            case 1:
                slotStartX[num] = GameScreen.fullWidth;
                slotStartY[num] = GameScreen.fullWidth;
                slotEndX[num] = slotStartX[num] - pad;
                slotEndY[num] = slotStartY[num] - pad;
                break;
        }
        slotCurX[num] = slotStartX[num];
        slotCurY[num] = slotStartY[num];
        slotTimer[num] = 0;
        textX1 = rowTop + width + 6;
        textX1 += GameScreen.viewY;
        textX2 = textX1 + FontRouter.getAvailable();
    }

    // Sets labels - text for corresponding HUD bars.
    public static void setLabels(CompactText txtA, CompactText txtB) {
        labelA = txtA;
        labelB = txtB;
    }

    public static void setLayout(int fillLeftUp, int fillLeftDown, int fillRightUp, int fillRightDown, int countLeft, int countRight, int iconId, int cval) {
        // Inputs are percentages and are shifted into 8.8 fixed point to match the animated
        // values.
        targetX = fillLeftUp<<8;
        targetY = fillLeftDown<<8;
        targetFillA = fillRightUp<<8;
        targetFillB = fillRightDown<<8;
        
        countItems = countLeft;
        countItems2 = countRight;
        // Text is rebuilt only when the value changes, avoiding a new allocation every call.
        if (fontId!=iconId) {
            fontId = iconId;
            fontResource = formatNumber(iconId);
        }
        if (numberKey!=cval) {
            counter = new CompactText(0xA, 0);
            counter.appendInt(cval);
            numberKey = cval;
        }
    }

    public static void update() {
        // Moves toward the target at speed units per second, rounded to the nearest unit: speed
        // 10240 with a 50 ms frame gives (512000+500)/1000 = 512, i.e. 2 percent per frame. The
        // clamp stops overshoot.
        if (curX>targetX) curX = Math.max(targetX, curX - ((speed*GameScreen.frameTime+500) / 1000));
        else if (curX<targetX) curX = Math.min(targetX, curX + ((speed*GameScreen.frameTime+500) / 1000));
        if (curY>targetY) curY = Math.max(targetY, curY - ((speed*GameScreen.frameTime+500) / 1000));
        else if (curY<targetY) curY = Math.min(targetY, curY + ((speed*GameScreen.frameTime+500) / 1000));
        // targetW and curW are the animated values for the lower bars, despite their names.
        if (targetW>targetFillA) targetW = Math.max(targetFillA, targetW - ((speed2*GameScreen.frameTime+500) / 1000));
        else if (targetW<targetFillA) targetW = Math.min(targetFillA, targetW + ((speed2*GameScreen.frameTime+500) / 1000));
        if (curW>targetFillB) curW = Math.max(targetFillB, curW - ((speed2*GameScreen.frameTime+500) / 1000));
        else if (curW<targetFillB) curW = Math.min(targetFillB, curW + ((speed2*GameScreen.frameTime+500) / 1000));

        // Percent times length over 100, then >>8 drops the fixed-point fraction: 50 percent
        // (12800) of 60 px gives 7680 >> 8 = 30 px.
        fillLeft = ((curX*barLength) / 0x64) >> 8;
        fillRight = ((curY*barLength) / 0x64) >> 8;
        fillA = ((targetW*halfLen) / 0x64) >> 8;
        fillB = ((curW*halfLen) / 0x64) >> 8;

        for (int i = 0; i<2; i++) {
            // slide
            switch (slotState[i]) {
                case 0:

                    break;
                case 1:
                    slotTimer[i] += GameScreen.frameTime;
                    slotCurX[i] = slotStartX[i] + (((slotEndX[i] - slotStartX[i]) * slotTimer[i]) / 600);
                    if (slotTimer[i]>600) slotCurX[i] = slotEndX[i];
                    // The second line starts 300 ms after the first, so it is behind its start
                    // point until then and finishes at 900 ms.
                    slotCurY[i] = slotStartY[i] + (((slotEndY[i] - slotStartY[i]) * (slotTimer[i] - 300)) / 600);
                    // The state advances only once the delayed second line has arrived.
                    if (slotTimer[i] - 300 > 600) {
                        slotCurY[i] = slotEndY[i];
                        slotState[i] = 2;
                        slotTimer[i] = 0;
                    }
                    break;
                case 2:
                    slotTimer[i] += GameScreen.frameTime;
                    // Labels hold for 500 ms before sliding back.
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
                    // On the way out the second line waits 300 ms before moving.
                    if (slotTimer[i]>300) slotCurY[i] = slotEndY[i] - (((slotEndY[i] - slotStartY[i]) * (slotTimer[i] - 300)) / 600);
                    if (slotTimer[i] - 300 > 600) {
                        slotCurY[i] = slotStartY[i];
                        // slotTimer is not cleared here; setSlot resets it before the next use.
                        slotState[i] = 0;
                    }
                    break;
            }
        }
    }

    private static void drawBar(GraphicsWrapper g, int x, int y, int w, int h) {
        g.setColor(0x880000);
        g.fillRect(x, y, w, h);
    }

    public static void paint(GraphicsWrapper g) {
        GameScreen.drawResource((byte) 0);
        FontRouter.writeEvent(fontResource, barX, barY-5, 20);

        if (!GameFlow.isPaused()) {
            GameScreen.drawResource((byte) 1);
            FontRouter.writeEvent(counter, leftX, countY-5, 20);
        }

        g.setColor(0xff);
        // The left bar fills from its left edge and the right bar from its right edge, so both
        // grow toward the screen edges.
        g.fillRect(leftX, rowY-5, fillLeft, rowHeight);
        g.fillRect((rightX + barLength) - fillRight, rowY-5, fillRight, rowHeight);

        // The unfilled remainder of each bar is drawn in dark red.
        drawBar(g, leftX + fillLeft, rowY-5, barLength - fillLeft, rowHeight);
        drawBar(g, rightX, rowY-5, barLength - fillRight, rowHeight);

        g.setColor(0xc8c458);
        g.drawRect(leftX, rowY-5, barLength, rowHeight-1);
        g.drawRect(rightX, rowY-5, barLength, rowHeight-1);

        GameScreen.drawResource((byte) 1);
        FontRouter.writeEvent(labelA, iconX, labelY+40, 20);
        FontRouter.writeEvent(labelB, iconX2, labelY+40, 24);

        g.setColor(0xff00);
        g.fillRect(leftX, rowY+rowHeight, fillA, halfH);
        g.fillRect((rightX + barLength) - fillB, rowY+rowHeight, fillB, halfH);

        drawBar(g, leftX + fillA, rowY+rowHeight, halfLen - fillA, halfH);
        drawBar(g, (rightX + barLength) - halfLen, rowY+rowHeight, halfLen - fillB, halfH);

        g.setColor(0xc8c458);
        g.drawRect(leftX, (rowY + rowHeight)-1, halfLen, halfH);
        g.drawRect((rightX + barLength) - halfLen, (rowY + rowHeight)-1, halfLen, halfH);
        if (!GameFlow.isPaused()) {
            for (int i = 0; i < countItems; i++) {
                sprites.drawFrames(0, fontImage, leftX + ((slotGap + slotWidth) * i), rowTop, 0);
            }
            for (int i = 0; i < countItems2; i++) {
                // Right-side icons are laid out from the right edge inward.
                sprites.drawFrames(0, fontImage, ((rightX + barLength) - slotWidth) - ((slotGap + slotWidth) * i), rowTop, 0);
            }
        }

        GameScreen.drawResource((byte) 1);

        for (int i = 0; i < 2; i++) {
            if (slotState[i]==0) continue;

            // The anchor differs by slot so each text stays aligned to its sliding edge.
            if (i==0) {
                FontRouter.writeEvent(slotTextA[i], slotCurX[i], textX1, 24);
                FontRouter.writeEvent(slotTextB[i], slotCurY[i], textX2, 24);
            } else {
                FontRouter.writeEvent(slotTextA[i], slotCurX[i], textX1, 20);
                FontRouter.writeEvent(slotTextB[i], slotCurY[i], textX2, 20);
            }
        }

        
    }

    // resource clear
    public static void show() {
        GameScreen.clearResource((byte) 1);
        GameScreen.clearResource((byte) 0);
    }

    public static void reset() {
        curX = 0x00;
        curY = 0x00;
        targetW = 0x00;
        curW = 0x00;
        resetSlots();
    }

    private static CompactText counter;
    private static CompactText fontResource;
}
