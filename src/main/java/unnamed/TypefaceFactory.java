/*
 * Ignores the key and the extras and returns a new DefaultInstance on every call.
 */
package unnamed;

public final class TypefaceFactory implements InstanceFactory {
    @Override
    public ManagedInstance create(InstanceType key, InstanceExtras inputBuffer) {
        return new DefaultInstance();
    }
}
