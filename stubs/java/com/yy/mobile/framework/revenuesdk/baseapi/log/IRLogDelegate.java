/*
 * Stand-in for the payment SDK's log sink, set by the app to route SDK logs.
 */
package com.yy.mobile.framework.revenuesdk.baseapi.log;

public interface IRLogDelegate {
    void verbose(Object tag, String message);
    void verbose(Object tag, String format, Object... args);
    void debug(Object tag, String message);
    void debug(Object tag, String format, Object... args);
    void debug(Object tag, String message, Throwable t);
    void info(Object tag, String message);
    void info(Object tag, String format, Object... args);
    void warn(Object tag, String message);
    void warn(Object tag, String format, Object... args);
    void error(Object tag, String format, Object... args);
    void error(Object tag, String message, Throwable t);
}
