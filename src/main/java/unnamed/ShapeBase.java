/*
 * The shape base that PlaceholderShape extends; it declares no members.
 */
package unnamed;

public abstract class ShapeBase {
}
