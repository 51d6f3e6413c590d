/*
 * Extends Holder with no state and no members of its own.
 */
package unnamed;

public final class EmptyHolder extends Holder {
}
