/*
 * Exposes the first entry of Themes.THEMES as the default Provider, set once when the class
 * initializes.
 */
package unnamed;

public abstract class DefaultHolder {
    public static Provider defaultProvider;

    static {
        Provider provider = (Provider) Themes.THEMES.get(0);
        defaultProvider = provider;
    }
}
