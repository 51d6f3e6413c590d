/*
 * Decides from an Observer3 and a value whether to accept it.
 */
package unnamed;

public interface ItemFilter2<T, U> {
    boolean accepts(Observer3 observer, Object v);
}
