/*
 * Concrete final subclass of ShapeBase that adds and overrides nothing.
 */
package unnamed;

public final class PlaceholderShape extends ShapeBase {
}
