/*
 * Identifies what a SubscriptionHandle is registered for.
 */
package unnamed;

public final class HandleKey {
}
