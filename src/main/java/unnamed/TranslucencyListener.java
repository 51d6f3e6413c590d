/*
 * Listener that TranslucentProxyHandler hands each translucent conversion result to.
 */
package unnamed;

public interface TranslucencyListener {
    void onTranslucent(boolean translucent);
}
