/*
 * The supertype that DoubleProvider and ItemDataLoader names; the first commit does not hold it. DoubleProvider and ItemDataLoader calls no member of it,
 * so it has none.
 */
package unnamed;

public interface DataLoader<T> {
}
