/*
 * The base that RestrictedSubclass extends; it declares no members.
 */
package unnamed;

public class BaseType {
}
