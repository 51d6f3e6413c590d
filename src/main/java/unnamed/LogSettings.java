/*
 * The log level that ThrowableTracker reads when recording a trace fails; nothing sets it.
 */
package unnamed;

public final class LogSettings {
    public static int level;
}
