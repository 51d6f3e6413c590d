/*
 * Holds the token base that PlaceholderResult extends.
 */
package unnamed;

public final class TypeTokens {
    public static class Token<T> {
    }
}
