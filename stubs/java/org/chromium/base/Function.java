/*
 * Stand-in for the network stack's one-argument function.
 */
package org.chromium.base;

public interface Function<T, R> {
    R apply(T input);
}
