/*
 * Describes itself with null instead of text.
 */
package unnamed;

public final class NullTextProvider extends LabelBase {
    @Override
    public final String describe() {
        return null;
    }
}
