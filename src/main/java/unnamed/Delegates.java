/*
 * Holds the delegate base that ObjectDelegate extends.
 */
package unnamed;

public final class Delegates {
    public static class Base<T> {
    }
}
