/*
 * Empty subclass of TypeTokens.Token with Object as its type argument.
 */
package unnamed;

class PlaceholderResult extends TypeTokens.Token<Object> {
    PlaceholderResult() {
    }
}
