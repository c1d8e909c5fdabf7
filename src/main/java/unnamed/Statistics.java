package unnamed;

/** Saves settings, high scores and the ladder in progress in the phone's record store. */
final class Statistics {
    static void start() { }
    static void save() { }
    static void reset() { }
    static void refresh() { }
    static void clear() { }
}
