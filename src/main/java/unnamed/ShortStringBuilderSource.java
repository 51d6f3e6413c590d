/*
 * Builds its label from a fresh, empty StringBuilder, so the label is always empty.
 */
package unnamed;

public final class ShortStringBuilderSource extends LabelBase {
    @Override // unnamed.LabelBase
    public final String describe() {
        return new StringBuilder(100).toString();
    }
}
