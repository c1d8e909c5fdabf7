package unnamed;

/** The arenas: backdrop ids, bounds, sky colours and music. */
final class ViewLayout {
    static int[][] layouts = {};
}
