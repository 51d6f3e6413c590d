/*
 * The supertype that EmptyStrategy names; the first commit does not hold it. EmptyStrategy calls no member of it,
 * so it has none.
 */
package unnamed;

class BaseStrategy {
}
