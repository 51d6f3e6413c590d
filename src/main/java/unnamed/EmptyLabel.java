/*
 * Provider whose label is always null, yielding no text.
 */
package unnamed;

public final class EmptyLabel extends TextProvider {
    @Override
    public final String getLabel() {
        return null;
    }
}
