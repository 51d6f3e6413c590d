/*
 * Decides from a Subscriber and a value whether to accept it.
 */
package unnamed;

import org.reactivestreams.Subscriber;

public interface ItemFilter2<T, U> {
    boolean accepts(Subscriber observer, Object v);
}
