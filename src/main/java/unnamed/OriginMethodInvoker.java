/*
 * Single-method contract: invokeOriginMethod takes no arguments and returns the original call's
 * result, of type T.
 */
package unnamed;

public interface OriginMethodInvoker<T> {
    T invokeOriginMethod();
}
