/*
 * Generic Single that overrides only subscribeActual for a SingleObserver.
 */
package unnamed;

import io.reactivex.Single;
import io.reactivex.SingleObserver;

public final class DeferredSingle<T> extends Single<T> {

  @Override
  public final void subscribeActual(SingleObserver observer) {
    throw null;
  }
}
