/*
 * Summary of a status document for the floating overlay: a running, b screens in game, c screens
 * in total, d failed, e waiting, f rejoins in total.
 */
package unnamed;

public final class LogStatus {
    public final boolean a;
    public final int b;
    public final int c;
    public final int d;
    public final int e;
    public final int f;

    public LogStatus(boolean running, int inGame, int total, int failed, int waiting, int retries) {
        this.a = running;
        this.b = inGame;
        this.c = total;
        this.d = failed;
        this.e = waiting;
        this.f = retries;
    }
}
