/*
 * Stand-in for the network stack's promise helper: a rejection that nobody handles is raised.
 */
package org.chromium.base;

public class Promise {
    public static void a(Exception reason) {
        throw new RuntimeException("Unhandled promise rejection", reason);
    }
}
