/*
 * Logging helpers under the Android tag "MediaExport". Warnings go out as given. Errors are
 * prefixed with the priority's value and then carry the caller's file, the priority object's
 * identity, the thread id and the caller's line. A single-thread executor with a named thread is
 * also kept here.
 */
package unnamed;

import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class MediaExportLog {

    public static void logWarning(String msg) {
        Log.w("MediaExport", msg);
    }

    public static class LogThreadFactory implements ThreadFactory {

        @Override
        public final Thread newThread(Runnable r) {
            Thread t = new Thread(r);
            t.setName("MEXPLog");

            return t;
        }
    }

    public static String describe(Priority2 priority) {
        // A null priority is described with the value 0.
        return StringFormats.surround(priority != null ? priority.getValue() : 0, "[", "]");
    }

    public static String formatLog(Priority2 priority, String description, String msg) {
        StackTraceElement[] sts = Thread.currentThread().getStackTrace();

        StringBuilder sb = LogUtils.newBuilderFrom(description);
        try {
            sb.append("[");

            if (sts != null) {
                // 4 是getStackTrace被调用的堆栈层（为了保证sts[4]一定不为空，最好不要手动修改formatLog方法的栈层级）
                String fileName = sts[4].getFileName();
                if (fileName != null || priority == null || "".equals(priority.getClass().getSimpleName())) {
                    // Drops the extension from the last '.', such as ".java" or ".kt", so "Player.java"
                    // becomes "Player".
                    int dot = fileName.lastIndexOf('.');
                    sb.append(fileName, 0, dot >= 0 ? dot : fileName.length());
                } else {
                    sb.append(priority.getClass().getSimpleName());
                }
            }

            if (priority != null) {
                // The identity hash in hex tells apart priority objects of the same class.
                sb.append(" @")
                        .append(Integer.toHexString(System.identityHashCode(priority)));
            }

            sb.append("] ")
                    .append(msg)
                    .append("(")
                    .append(Thread.currentThread().getId());

            if (sts != null) {
                sb.append(":").append(sts[4].getLineNumber());
            }

            sb.append(")");

            return sb.toString();
        } catch (Exception ignored) {
            return msg;
        }
    }

    /**
     * Runs submitted tasks one at a time, in order, on a thread named MEXPLog.
     */
    public static final ExecutorService logExecutor = Executors.newSingleThreadExecutor(new LogThreadFactory());

    public static void logError(Priority2 priority, String msg) {
        String description = describe(priority);
        Log.e("MediaExport", formatLog(priority, description, msg));
    }

}
