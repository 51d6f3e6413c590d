/*
 * The supertype that EmptyLabel names; the first commit does not hold it. A provider of a label
 * text, which EmptyLabel overrides.
 */
package unnamed;

public abstract class TextProvider {

    public abstract String getLabel();
}
