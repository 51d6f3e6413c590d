/*
 * Stand-in for the network stack's one-argument callback.
 */
package org.chromium.base;

public interface Callback<T> {
    void onResult(T result);
}
