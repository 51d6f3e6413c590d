/*
 * Single-method contract: invokeOriginMethod takes no arguments and returns an untyped Object.
 */
package unnamed;

public interface OriginMethodInvoker {
    Object invokeOriginMethod();
}
