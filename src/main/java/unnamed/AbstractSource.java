/*
 * Abstract base implementing Source for any element type, declaring no members itself.
 */
package unnamed;

public abstract class AbstractSource<T> implements Source<T> {
}
