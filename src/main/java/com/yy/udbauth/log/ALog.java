/*
 * Builds log lines under the tag "udbauthJ" that carry the calling class, file, line and method,
 * and sends them to logcat and, for every level except debug, to the file logger through
 * LogHelper. Each public d, i, w, v and e method reads the caller's location from a fixed depth in
 * the current thread's stack, so the getCaller helpers must be called directly from those methods.
 * The text comes from getMsgForTextLog, or from getMsgForException when a Throwable is logged.
 * Both output switches are constants set to true, so every guard passes. Format errors, and in e
 * and w any Exception, are printed instead of reaching the caller.
 */
package com.yy.udbauth.log;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.IllegalFormatException;

import unnamed.LogFormatter;
import unnamed.LogUtil;

public class ALog {

    public static final String TAG = "udbauthJ";

    /**
     * These levels run from 1 for assert to 6 for verbose and do not match android.util.Log's
     * priority numbers; here they pick a letter in convertLevelInt2String and are passed to
     * writeToFile.
     */
    public static final int LOG_LEVEL_INFO = 4;
    public static final int LOG_LEVEL_DEBUG = 5;
    public static final int LOG_LEVEL_WARM = 3;
    public static final int LOG_LEVEL_VERBOSE = 6;
    public static final int LOG_LEVEL_ERROR = 2;
    public static final int LOG_LEVEL_ASSERT = 1;
    private static final boolean OUTPUT_TO_FILE = true;
    private static final boolean OUTPUT_TO_LOGCAT = true;

    public static String convertLevelInt2String(int logLevel) {
        if (LOG_LEVEL_ERROR == logLevel) {
            return "E";
        }

        if (LOG_LEVEL_WARM == logLevel) {
            return "W";
        }

        if (LOG_LEVEL_INFO == logLevel) {
            return "I";
        }

        if (LOG_LEVEL_DEBUG == logLevel) {
            return "D";
        }

        if (LOG_LEVEL_VERBOSE == logLevel) {
            return "V";
        }

        if (LOG_LEVEL_ASSERT == logLevel) {
            return "A";
        }

        // Any value outside 1 to 6 yields an empty string; for example 3 gives "W" and 7 gives "".
        return "";
    }

    public static void d(Object from, String format, Object... args) {
        try {
            // d writes only to logcat, never to the file; a format string that does not match its
            // args throws IllegalFormatException, which is printed and the message is dropped.
            String msg = String.format(format, args);
            int line = getCallerLineNumber();
            String filename = getCallerFilename();
            if (OUTPUT_TO_LOGCAT) {
                Log.d(TAG, getMsgForTextLog(from, getCallerMethodName(), filename, line, msg));
            }

        } catch (IllegalFormatException e) {
            e.printStackTrace();
        }

    }


    public static void e(Object from, String format, Object... args) {
        try {
            String msg = String.format(format, args);
            int line = getCallerLineNumber();
            String filename = getCallerFilename();

            msg = getMsgForTextLog(from, getCallerMethodName(), filename, line, msg);
            if (OUTPUT_TO_LOGCAT) {
                Log.e(TAG, msg);
            }
            if (OUTPUT_TO_FILE) {
                writeToFile(LOG_LEVEL_ERROR, msg);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private static String getCallerFilename() {
        // Index 4 skips the frames of the stack walk itself, this helper and the public ALog
        // method, landing on ALog's caller; adding one more wrapper layer in between would report
        // the wrong frame.
        return Thread.currentThread().getStackTrace()[4].getFileName();
    }

    private static int getCallerLineNumber() {
        return Thread.currentThread().getStackTrace()[4].getLineNumber();
    }

    private static String getCallerMethodName() {
        return Thread.currentThread().getStackTrace()[4].getMethodName();
    }

    private static String getMsgForException(Object from, String callerMethodName, String callerFilename, int callerLineNumber) {
        // Only the location goes into this text; e(Object, Throwable) supplies the throwable
        // separately.
        StringBuilder logStr = new StringBuilder(" Exception occurs at (P/T:").append(android.os.Process.myPid()).append("/").append(Thread.currentThread().getId()).append(",");
        LogUtil.append(logStr, objClassName(from), ",", callerFilename, ":");
        logStr.append(callerLineNumber).append(",").append(callerMethodName).append("())");
        return logStr.toString();
    }

    private static String getMsgForTextLog(Object from, String callerMethodName, String callerFilename, int callerLineNumber, String msg) {
        // After the message, the builder receives the process id, the thread id, the name from
        // objClassName, the caller's file, line and method, closed by "())".
        StringBuilder logStr = LogFormatter.start(msg, "\t(P/T:").append(android.os.Process.myPid()).append("/").append(Thread.currentThread().getId()).append(",");
        LogUtil.append(logStr, objClassName(from), ",", callerFilename, ":");
        logStr.append(callerLineNumber).append(",").append(callerMethodName).append("())");
        return logStr.toString();
    }

    public static void i(Object from, String format, Object... args) {
        try {
            String msg = String.format(format, args);
            int line = getCallerLineNumber();
            String filename = getCallerFilename();

            msg = getMsgForTextLog(from, getCallerMethodName(), filename, line, msg);
            if (OUTPUT_TO_LOGCAT) {
                Log.i(TAG, msg);
            }
            if (OUTPUT_TO_FILE) {
                writeToFile(LOG_LEVEL_INFO, msg);
            }

        } catch (IllegalFormatException e) {
            e.printStackTrace();
        }

    }

    private static String objClassName(Object o) {
        // null gives "null" and a String is used as given, so callers can pass a label; any other
        // object gives its simple class name, for example an ArrayList gives "ArrayList".
        return o == null ? "null" : (o instanceof String) ? (String) o : o.getClass().getSimpleName();
    }

    public static String stackTraceOf(Throwable tr) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        // Writes the full trace, including causes, into memory instead of standard error, so it
        // can be returned as text.
        tr.printStackTrace(pw);
        return sw.toString();
    }

    public static String threadStack() {
        StringWriter s = new StringWriter();
        PrintWriter p = new PrintWriter(s);
        // The list starts with the frames of the stack walk and of threadStack itself, before the
        // caller's frames.
        for (StackTraceElement stack : Thread.currentThread().getStackTrace()) {
            p.println(stack.toString());
        }
        return s.toString();
    }

    public static void v(Object from, String format, Object... args) {
        try {
            String msg = String.format(format, args);
            int line = getCallerLineNumber();
            String filename = getCallerFilename();

            msg = getMsgForTextLog(from, getCallerMethodName(), filename, line, msg);
            if (OUTPUT_TO_LOGCAT) {
                Log.v(TAG, msg);
            }
            if (OUTPUT_TO_FILE) {
                writeToFile(LOG_LEVEL_VERBOSE, msg);
            }
        } catch (IllegalFormatException e) {
            e.printStackTrace();
        }
    }


    /**
     * Unlike d, i and v, this catches any Exception, so a failure while building the location text
     * is also printed instead of thrown.
     */
    public static void w(Object from, String format, Object... args) {
        try {
            String msg = String.format(format, args);
            int line = getCallerLineNumber();
            String filename = getCallerFilename();

            msg = getMsgForTextLog(from, getCallerMethodName(), filename, line, msg);

            if (OUTPUT_TO_LOGCAT) {
                Log.w(TAG, msg);
            }
            if (OUTPUT_TO_FILE) {
                writeToFile(LOG_LEVEL_WARM, msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private static void writeToFile(int logLevel, String msg) {
        // All levels go to the same LogHelper singleton, which receives the already formatted
        // text.
        LogHelper.getInstance().logToFile(msg);
    }

    /**
     * Java picks this overload over the varargs one when no args are given, so msg never goes
     * through String.format and a '%' in it is logged unchanged; the same holds for i and w below.
     */
    public static void e(Object from, String msg) {
        try {
            int line = getCallerLineNumber();
            String filename = getCallerFilename();

            msg = getMsgForTextLog(from, getCallerMethodName(), filename, line, msg);
            if (OUTPUT_TO_LOGCAT) {
                Log.e(TAG, msg);
            }
            if (OUTPUT_TO_FILE) {
                writeToFile(LOG_LEVEL_ERROR, msg);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void i(Object from, String msg) {
        try {
            int line = getCallerLineNumber();
            String filename = getCallerFilename();

            msg = getMsgForTextLog(from, getCallerMethodName(), filename, line, msg);
            if (OUTPUT_TO_LOGCAT) {
                Log.i(TAG, msg);
            }
            if (OUTPUT_TO_FILE) {
                writeToFile(LOG_LEVEL_INFO, msg);
            }

        } catch (IllegalFormatException e) {
            e.printStackTrace();
        }

    }

    public static void w(Object from, String msg) {
        try {
            int line = getCallerLineNumber();
            String filename = getCallerFilename();

            msg = getMsgForTextLog(from, getCallerMethodName(), filename, line, msg);
            if (OUTPUT_TO_LOGCAT) {
                Log.w(TAG, msg);
            }
            if (OUTPUT_TO_FILE) {
                writeToFile(LOG_LEVEL_WARM, msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Logcat receives the location text together with the throwable's stack trace through Log.e,
     * while the file receives only the location text.
     */
    public static void e(Object from, Throwable throwable) {
        try {
            int line = getCallerLineNumber();
            String filename = getCallerFilename();
            String msg = getMsgForException(from, getCallerMethodName(), filename, line);
            if (OUTPUT_TO_LOGCAT) {
                Log.e(TAG, msg, throwable);
            }
            if (OUTPUT_TO_FILE) {
                writeToFile(LOG_LEVEL_ERROR, msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


}
