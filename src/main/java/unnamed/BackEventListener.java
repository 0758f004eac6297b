/*
 * Receives the start and the progress updates of a back gesture as ProgressEvent values.
 */
package unnamed;

public interface BackEventListener {
    void onStarted(ProgressEvent backEvent);
    void onProgressed(ProgressEvent backEvent);
}
