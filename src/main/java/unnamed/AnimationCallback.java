/*
 * Listener for the start, cancellation and end of an animation.
 */
package unnamed;

public interface AnimationCallback {
    void onAnimationStart();
    void onAnimationCancel();
    void onAnimationEnd();
}
