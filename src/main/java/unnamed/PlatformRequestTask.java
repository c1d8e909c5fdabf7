/*
 * Runnable that passes its stored URL to the running MIDlet's platformRequest, ignoring any
 * exception; the owner argument is not kept.
 */
package unnamed;

final class PlatformRequestTask implements Runnable {
    private final String url;

    PlatformRequestTask(ExitPage owner, String url) {
        this.url = url;
    }

    public final synchronized void run() {
        try {
            GameMidlet.instance.platformRequest(url);
        } catch (Exception e) {
        }
        return;
    }
}
