package unnamed;

/** Plays one sound on its own thread and tells Audio when it has ended. */
final class SoundThread extends Thread {
    private final byte mapped;

    SoundThread(byte mapped) {
        this.mapped = mapped;
    }

    public void run() { }
}
