/*
 * Subscriber that keeps the first item, disposes its subscription and counts down once.
 */
package unnamed;

public final class FirstValueSubscriber<T> extends CountDownSubscriber<T> {
  @Override
  public final void onNext(Object t) {
    // first element only
    if (value == null) {
      value = t;
      subscription.dispose();
      countDown();
    }
  }
}
