/*
 * Holds one byte value.
 */
package unnamed;

public final class ByteWrapper {
    public final byte value;

    public ByteWrapper(byte value) {
        this.value = value;
    }
}
