/*
 * Callback interface taking a subscription, each item, an error and completion.
 */
package unnamed;

public interface Observer3<T> {

    void onSubscribe(org.reactivestreams.Subscription subscription);

    void onNext(T t);

    void onError(Throwable throwable);

    void onComplete();
}
