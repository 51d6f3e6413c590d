/*
 * Static log front end that stamps each message with a per-thread formatted time and the thread
 * id, then hands it to the log callback. When none is set it prints a console notice instead.
 */
package unnamed;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class UsbLog {

    public static LogCallback logger;
    /**
     * One SimpleDateFormat per thread, because that class is not safe to share across threads.
     */
    public static final ThreadLocal<SimpleDateFormat> dateFormatter = new ThreadLocal<SimpleDateFormat>() {
        @Override
        public final SimpleDateFormat initialValue() {
            return new SimpleDateFormat("HH:mm:ss.SSS", Locale.US);
        }
    };

    public static void log(int level, String msg) {
        // Levels under 2 are dropped, so logUsbVerbose at level 1 never reaches the sink.
        if (level < 2) return;
        if (logger != null) {
            SimpleDateFormat simpleDateFormat = dateFormatter.get();
            String time = simpleDateFormat.format(new Date());
            logger.onLog(level, time, Thread.currentThread().getId(), msg);
        } else {
            System.out.println("mLogger is null");
        }
    }

    public static void logUsbVerbose(String msg) {
        log(1, "[usb] ".concat(msg));
    }

    public static void logDetail(String tag, String msg) {
        log(10, tag + " " + msg);
    }

    public static void logInfo(String tag, String msg) {
        log(2, tag + " " + msg);
    }

    public static void logUsbWarning(String msg) {
        log(3, "[usb] ".concat(msg));
    }

    public static void logError(String tag, String msg) {
        log(4, tag + " " + msg);
    }
}
