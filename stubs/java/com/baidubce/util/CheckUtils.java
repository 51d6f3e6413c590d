/*
 * Stand-in for the cloud storage SDK's argument checks.
 */
package com.baidubce.util;

public class CheckUtils {
    public static void a(String message, boolean expression) {
        if (!expression) throw new IllegalArgumentException(message);
    }

    public static void b(boolean expression, String format, Object... args) {
        if (!expression) throw new IllegalArgumentException(String.format(format, args));
    }

    public static void c(Object value, String message) {
        if (value == null) throw new NullPointerException(message);
    }
}
