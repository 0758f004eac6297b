/*
 * One tile of the status card: the big value, its label and the value's colour.
 */
package unnamed;

public final class StatRow {
    public final String value;
    public final String label;
    public final Integer color;

    public StatRow(String value, String label, Integer color) {
        this.value = value;
        this.label = label;
        this.color = color;
    }
}
