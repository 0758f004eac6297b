/*
 * Serializable wrapper for a Throwable. Equality and hashing are delegated to the wrapped
 * exception.
 */
package unnamed;

import java.io.Serializable;

public final class Failure implements Serializable {
    public final Throwable exception;

    public Failure(Throwable exception) {
        this.exception = exception;
    }

    @Override
    public final boolean equals(Object o) {
        if (o instanceof Failure) {
            Throwable exception = ((Failure) o).exception;
            // Two wrappers are equal when their exceptions are equal, which for Throwable means
            // the same object unless a subclass overrides equals.
            return this.exception.equals(exception);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return this.exception.hashCode();
    }

    @Override
    public final String toString() {
        return "Failure(" + this.exception + ")";
    }
}
