/*
 * Package-private final subclass of TypeBase that adds no members.
 */
package unnamed;

final class TypeBaseSubclass extends TypeBase {
}
