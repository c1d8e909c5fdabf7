package unnamed;

/**
 * The fighters' data, indexed by fighter kind 0..5 (5 is the boss). Placeholder values: every
 * fighter shares one figure, one animation (a#0x00) and one set of boxes; they differ in their
 * projectile (ItemTables row) and their special move.
 * Boxes are {top, left, right, bottom} from the feet, facing right; pushes are {x px/s, arc
 * height px, duration ms}.
 */
final class Assets {
    /** Projectile row, x and y of its spawn from the feet, delay (ms) into state 21. */
    static short[][] projectileTable = {{0, 24, -40, 200}, {1, 24, -40, 200}, {2, 24, -40, 200},
            {4, 24, -40, 200}, {5, 24, -40, 200}, {6, 24, -40, 200}};
    /** The same in the air; no fighter throws in the air. */
    static short[][] airProjectileTable = new short[6][];
    /** Three chains (input row, then {animation, hit start / 20 ms, damage, push, spark} per step). */
    private static byte[][][] chains = {
            {{9, 0}, {10, 5, 6, 0, 1}, {0}, {13, 5, 8, 1, 1}, {1}, {14, 5, 10, 2, 2}},
            {{7, 0}, {13, 5, 8, 0, 1}, {1}, {14, 5, 10, 2, 1}},
            {{0}, {10, 5, 5, 0, 1}, {0}, {11, 5, 7, 1, 2}}};
    /**
     * The boss (kind 5) has no chains.
     */
    static byte[][][][] patternTable = {chains, chains, chains, chains, chains, null};
    /** Projectile, special, first and second finisher, for control scheme 0 and 1. */
    private static byte[][] movesA = {{8, 7, 0}, {9, 7, 0}, {7, 9, 7, 0}, {9, 7, 9, 0}};
    /**
     * Every fighter shares the one movesA array, so a change to it changes all six.
     */
    static byte[][][] animPatternTableA = {movesA, movesA, movesA, movesA, movesA, movesA};
    static byte[][] animPatternTableB = {{8, 7, 2}, {9, 7, 2}, {7, 9, 7, 2}, {9, 7, 9, 2}};
    /** Sounds 18..32 for the 15 character sound slots. */
    private static byte[] voice = {18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 32};
    static byte[][] voiceSoundIds = {voice, voice, voice, voice, voice, voice};
    /** Name texts; the select screen and the intro use the same. */
    static int[] nameTextIds = {150, 151, 152, 153, 154, 155}, levelTextIds = nameTextIds;
    static int[] spriteIds = {0x40, 0x41, 0x42, 0x43, 0x44, 0x45};
    static int[] altSpriteIds = {0x50, 0x50, 0x50, 0x50, 0x50, 0x50};
    static int[] recoveryTimes = {600, 600, 600, 600, 600, 600};
    /** Throw: release and end (ms), throw push, then per frame of animation 16 the held
     *  opponent's x, y, animation, frame and pose. */
    private static int[] throwData = {300, 600, 60, 48, 700, 20, 0, 3, 0, 0, -20, -30, 3, 1, 2};
    /**
     * All six rows are one array. A change for one fighter applies to every fighter.
     */
    static int[][] throwTable = {throwData, throwData, throwData, throwData, throwData, throwData};
    /** Animation (id, play mode) pairs 0..33: idle, walk and dash loop, the rest play once. */
    private static int[] anims = new int[68];
    /**
     * One array for all fighters, filled by the static block below.
     */
    static int[][] frameSeqTable = {anims, anims, anims, anims, anims, anims};
    static int[][] attackTable = {{0}, {1}, {2}, {4}, {5}, {6}};
    static short[] pushDefault = {60, 24, 400}, pushKnockdown0 = {100, 16, 400}, pushKnockdown1 = {80, 60, 700},
            pushHeavy = {100, 70, 800}, pushSpecial = {120, 80, 900}, pushMidKick = {80, 40, 600},
            pushLowBlock = {40, 90, 900}, pushThrow = {20, 16, 400}, pushLight = {60, 30, 500};
    /**
     * The knockdown body boxes are the bodyBoxStand array itself.
     */
    static short[] bodyBoxLow = {-32, -12, 12, 0}, bodyBoxAttack = {-64, -10, 10, 0}, bodyBoxStand = {-64, -12, 12, 0},
            knockdownBodyBox = bodyBoxStand, knockdownBodyBox1 = bodyBoxStand, knockdownBodyBox3 = bodyBoxStand,
            lowBlockHitBox = {-72, 0, 32, -24};
    /**
     * The six knockdown hit boxes are one shared array.
     */
    static short[] knockdownHitBox0 = {-56, 0, 36, -8}, knockdownHitBox1 = knockdownHitBox0,
            knockdownHitBox2 = knockdownHitBox0, knockdownHitBox3 = knockdownHitBox0,
            knockdownHitBox4 = knockdownHitBox0, knockdownHitBox5 = knockdownHitBox0, patternHitBox = {-56, 0, 36, -24};
    private static short[] punch = {-56, 0, 36, -40}, kick = {-48, 0, 40, -24}, jumpKick = {-40, 0, 36, -8}, sweep = {-12, 0, 40, 0};
    static short[][] swingHitBoxes = {punch, punch, punch, punch, punch, punch},
            sweepHitBoxes = {kick, kick, kick, kick, kick, kick},
            midKickHitBoxes = {jumpKick, jumpKick, jumpKick, jumpKick, jumpKick, jumpKick},
            throwHitBoxes = {sweep, sweep, sweep, sweep, sweep, sweep};
    static int[] kickParams = {120, 64, 600}, launchParams = {80, 48, 500};
    static int[] restoreSpriteIds = {0x46, 0x46, 0x46, 0x46, 0x46, 0x46}, restoreFrameIds = {0x30, 0x30, 0x30, 0x30, 0x30, 0x30};
    /** Select-screen icons, intro and ending texts, ladder tiles. */
    static int[] levelIconIds = {0x10, 0x11, 0x12, 0x13, 0x14, 0x15};
    static int[] introTextIds = {160, 161, 162, 163, 164, 165}, endingTextIds = {170, 171, 172, 173, 174, 175};
    static int[] tileSheetIds = {0x20, 0x21, 0x22, 0x23, 0x24, 0x25};
    /** Name voices, also the winner's voice. */
    static byte[] levelSoundIds = {43, 44, 45, 46, 48, 49}, soundIds = levelSoundIds;

    static {
        // 34 pairs fill the 68 ints. Pairs 0, 6 and 7 get play mode 1, the rest 0. The ids at even
        // indices keep their default of 0.
        for (int i = 0; i < 34; i++) {
            anims[2 * i + 1] = i == 0 || i == 6 || i == 7 ? 1 : 0;
        }
    }
}
