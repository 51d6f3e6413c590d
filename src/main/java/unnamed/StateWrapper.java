/*
 * The supertype that EmptyStateWrapper names; the first commit does not hold it. EmptyStateWrapper calls no member of it,
 * so it has none.
 */
package unnamed;

public class StateWrapper {
}
