/*
 * The key base that RootIdentifier extends; it declares no members.
 */
package unnamed;

public abstract class RootKey {
}
