/*
 * Stands in for the network stack's (Cronet build's) log callback that an app supplies: one method
 * per level, with and without a Throwable.
 */
package org.chromium.net;

public abstract class ILogDelegate {
    public abstract void debug(String tag, String msg);

    public abstract void debug(String tag, String msg, Throwable t);

    public abstract void error(String tag, String msg);

    public abstract void error(String tag, String msg, Throwable t);

    public abstract void info(String tag, String msg);

    public abstract void info(String tag, String msg, Throwable t);

    public abstract void verbose(String tag, String msg);

    public abstract void verbose(String tag, String msg, Throwable t);

    public abstract void warn(String tag, String msg);

    public abstract void warn(String tag, String msg, Throwable t);
}
