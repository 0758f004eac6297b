/*
 * Summary of a status document for the floating overlay: whether the run is on, screens in game,
 * screens in total, failed, waiting, and rejoins in total.
 */
package unnamed;

public final class LogStatus {
    public final boolean running;
    public final int inGame;
    public final int total;
    public final int failed;
    public final int waiting;
    public final int retries;

    public LogStatus(boolean running, int inGame, int total, int failed, int waiting, int retries) {
        this.running = running;
        this.inGame = inGame;
        this.total = total;
        this.failed = failed;
        this.waiting = waiting;
        this.retries = retries;
    }
}
