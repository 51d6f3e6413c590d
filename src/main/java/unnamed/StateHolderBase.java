/*
 * The supertype that DefaultStateHolder names; the first commit does not hold it. DefaultStateHolder calls no member of it,
 * so it has none.
 */
package unnamed;

public class StateHolderBase {
}
