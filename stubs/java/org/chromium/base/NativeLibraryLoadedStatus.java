/*
 * Stand-in for the network stack's check that its native library is loaded: it never is here,
 * so every native call is refused with an exception.
 */
package org.chromium.base;

public class NativeLibraryLoadedStatus {
    public static void checkLoaded(boolean isMainDex) {
        throw new IllegalStateException("network stack native library is not loaded");
    }
}
