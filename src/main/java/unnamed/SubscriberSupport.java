/*
 * The supertype that DefaultObjectSubscriber names; the first commit does not hold it. DefaultObjectSubscriber calls no member of it,
 * so it has none.
 */
package unnamed;

final class SubscriberSupport {

    static class BaseSubscriber<T> {
    }
}
