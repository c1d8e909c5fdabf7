package unnamed;

/** The fighters' data, indexed by fighter kind 0..5 (5 is the boss). */
final class Assets {
    static short[][] frameTimeTable, altFrameTimeTable;
    static byte[][][][] patternTable;
    static byte[][][] animPatternTableA;
    static byte[][] animPatternTableB, cmdBytes;
    static int[] iconIds, spriteIds, altSpriteIds, recoveryTimes;
    static int[][] thresholdTable, frameSeqTable, attackTable;
    static short[] pushDefault, pushKnockdown0, pushKnockdown1, pushHeavy, pushSpecial, pushMidKick, pushLowBlock, pushThrow, pushLight;
    static short[] bodyBoxLow, bodyBoxAttack, bodyBoxStand, knockdownBodyBox, knockdownBodyBox1, knockdownBodyBox3, lowBlockHitBox;
    static short[] knockdownHitBox0, knockdownHitBox1, knockdownHitBox2, knockdownHitBox3, knockdownHitBox4, knockdownHitBox5, patternHitBox;
    static short[][] swingHitBoxes, sweepHitBoxes, midKickHitBoxes, throwHitBoxes;
    static int[] kickParams, launchParams, restoreSpriteIds, restoreFrameIds;
    static int[] levelIconIds, levelTextIds, introTextIds, endingTextIds, tileSheetIds;
    static byte[] levelSoundIds, soundIds;
}
