/*
 * Abstract subtype of CompareUtils that adds no members.
 */
package unnamed;

public abstract class AbstractTask extends CompareUtils {
}
