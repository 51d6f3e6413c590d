/*
 * Final StateWrapper subclass that adds no members of its own.
 */
package unnamed;

public final class EmptyStateWrapper extends StateWrapper {
}
