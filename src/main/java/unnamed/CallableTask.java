/*
 * Callable subtype that adds no methods and only names a task type.
 */
package unnamed;

import java.util.concurrent.Callable;

public interface CallableTask<T> extends Callable<T> {
}
