/*
 * The FPS cap shown on the settings item and pre-filled in its dialog; 0 means off.
 */
package unnamed;

public final class FpsSettings {
    public int fpsCap;
}
