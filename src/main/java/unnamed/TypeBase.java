/*
 * The base class that TypeBaseSubclass extends; it declares no members.
 */
package unnamed;

class TypeBase {
}
