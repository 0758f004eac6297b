/*
 * State of back dispatch; IDLE = no gesture in progress.
 */
package unnamed;

public enum DispatchState {
    IDLE
}
