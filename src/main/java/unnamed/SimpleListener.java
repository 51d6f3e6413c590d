/*
 * An empty Callback2 implementation that adds no fields or methods of its own.
 */
package unnamed;

public final class SimpleListener implements Callbacks.Callback2 {}
