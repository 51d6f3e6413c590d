/*
 * Stand-in for the network stack's file helper: its delete-everything filter accepts every path.
 */
package org.chromium.base;

public class FileUtils {
    public static Boolean a(String path) {
        return Boolean.TRUE;
    }
}
