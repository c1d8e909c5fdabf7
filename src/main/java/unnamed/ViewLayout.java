package unnamed;

/**
 * The arenas: backdrop ids, bounds, sky colours and music. Per row: [0] backdrop FrameSet, [1]
 * its model, [2] unused, [3] backdrop y from the middle of the screen, [4] the arena's height
 * from the foot of the floor strip, [5] floor strip below the ground line, [6] inset of the
 * walls, [7]/[8] sky colour (plain / dimmed backdrop), [9] unused, [10] music.
 */
final class ViewLayout {
    /**
     * The three arenas differ only in sky colours and music; the row count is what the
     * change-arena cheat cycles through.
     */
    static int[][] layouts = {
            {0x01000000, 0x01000040, 0, -57, 252, 32, 16, 0x305070, 0x182838, 0, 1},
            {0x01000000, 0x01000040, 0, -57, 252, 32, 16, 0x704830, 0x382418, 0, 2},
            {0x01000000, 0x01000040, 0, -57, 252, 32, 16, 0x306040, 0x183020, 0, 3}};
}
