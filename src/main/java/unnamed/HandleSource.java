/*
 * What a SubscriptionHandle listens for; a handle is enabled only while its source is enabled.
 */
package unnamed;

public class HandleSource {
    public boolean enabled;
}
