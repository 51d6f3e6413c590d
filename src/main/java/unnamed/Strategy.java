/*
 * The supertype that DefaultStrategy names; the first commit does not hold it. DefaultStrategy calls no member of it,
 * so it has none.
 */
package unnamed;

interface Strategy {
}
