/*
 * NotificationSubscriber keeps only the latest event, encoded by NotificationLite into one
 * volatile field, so each new event overwrites the last and other threads see the newest write.
 */
package unnamed;

import io.reactivex.internal.util.NotificationLite;

import java.util.Iterator;

public final class NotificationIterable<T> implements Iterable<T> {
  public static final class NotificationSubscriber<T> extends io.reactivex.subscribers.DisposableSubscriber<T> {
    /**
     * next, error and complete all share this single field.
     */
    public volatile Object notification;

    @Override
    public final void onComplete() {
      notification = NotificationLite.complete();
    }

    @Override
    public final void onError(Throwable e) {
      notification = NotificationLite.error(e);
    }

    @Override
    public final void onNext(T t) {
      notification = NotificationLite.next(t);
    }
  }

  @Override
  public final Iterator<T> iterator() {
    NotificationLite.next(null);
    throw null;
  }
}
