/*
 * Stand-in for the network stack's hook that installs a test double for a native interface.
 */
package org.chromium.base;

public interface JniStaticTestMocker<T> {
    void setInstanceForTesting(T instance);
}
