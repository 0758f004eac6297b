/*
 * A mutable reference shared between a builder and the listeners it creates before the value
 * they need exists (an item, a button, a mode string or a list of views).
 */
package unnamed;

public final class DialogListener {
    public Object value;
}
