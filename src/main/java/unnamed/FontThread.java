/*
 * Runs the given Runnable on a thread named for font loading. First, inside run(), it sets the
 * thread's OS priority to the stored value 10.
 */
package unnamed;

/**
 * Subclass of {@link Thread} that sets the priority for the thread.
 */
public final class FontThread extends Thread {
    public final byte priority;

    public FontThread(Runnable runnable) {
        super(runnable, "fonts-androidx");
        priority = 10;
    }

    @Override
    public void run() {
        android.os.Process.setThreadPriority(priority);
        super.run();
    }
}
