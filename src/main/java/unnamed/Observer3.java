package unnamed;

public interface Observer3<T> {

    void onSubscribe(vp4 subscription);

    void onNext(T t);

    void onError(Throwable throwable);

    void onComplete();
}
