/*
 * Integers from first to last, both included, counting up by one.
 */
package unnamed;

public final class IntRange extends StepRange {

    public IntRange(int first, int last) {
        super(first, last, 1);
    }
}
