/*
 * Static helpers that build strings with StringBuilder and send them to several logging back ends.
 * Most take a caller's builder and append to it, so that builder is changed and its full contents
 * are logged or returned. Other helpers add to unsigned or range values, fill maps, and close a
 * resource.
 */
package unnamed;

import android.content.res.TypedArray;

import com.huawei.hms.support.log.HMSLog;
import com.tencent.mm.opensdk.utils.Log;
import com.yy.mediaframework.utils.YMFLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.TimeUnit;

import kotlin.ResultKt;
import kotlin.UInt;
import kotlin.ranges.IntRange;

public abstract class LogUtils {
    /**
     * Appends to the caller's builder, so everything already in it is logged as part of this
     * message.
     */
    public static void logInteger(StringBuilder builder, Integer value, String tag) {
        builder.append(value);
        BeautyLog.logInfo(tag, builder.toString());
    }

    public static void logBoolean(StringBuilder builder, boolean value, String tag) {
        builder.append(value);
        BeautyLog.logInfo(tag, builder.toString());
    }

    /**
     * Uses toString, which includes the exception class. logSecureError and logException use
     * getMessage, which can append "null".
     */
    public static void logIoError(IOException error, StringBuilder message, Object owner, String tag) {
        message.append(error.toString());
        YMFLog.error(owner, tag, message.toString());
    }

    public static void logSecureError(Exception error, StringBuilder message, String tag) {
        message.append(error.getMessage());
        com.huawei.secure.android.common.encrypt.utils.b.b(tag, message.toString());
    }

    public static int addUInt(UInt value, int other) {
        // Unsigned addition wraps modulo 2^32: 4294967295u + 1 gives 0.
        return Integer.parseUnsignedInt(value.toString()) + other;
    }

    public static int addRangeEnd(IntRange range, int other) {
        // Adds to the inclusive end: for 0..9 and other 1, the result is 10.
        return range.getEndInclusive().intValue() + other;
    }

    /**
     * joinInts(3, 4, "x", ")", builder) appends "3x4)" and returns the builder's whole text.
     */
    public static String joinInts(int first, int second, String firstSuffix, String closeSuffix, StringBuilder builder) {
        builder.append(first);
        builder.append(firstSuffix);
        builder.append(second);
        builder.append(closeSuffix);
        return builder.toString();
    }

    public static String exceptionMessage(Exception error, StringBuilder builder) {
        builder.append(error.getMessage());
        return builder.toString();
    }

    public static String joinObject(Object value, String suffix, StringBuilder builder) {
        builder.append(value);
        builder.append(suffix);
        return builder.toString();
    }

    public static String concat(String first, String part) {
        return first + part;
    }

    public static String concat4(String a, String b, String c, String d) {
        return new StringBuilder(a).append(b).append(c).append(d).toString();
    }

    public static String appendIntChar(StringBuilder builder, int value, char separator) {
        builder.append(value);
        builder.append(separator);
        return builder.toString();
    }

    public static String appendBoolString(StringBuilder builder, boolean value, String suffix) {
        builder.append(value);
        builder.append(suffix);
        return builder.toString();
    }

    /**
     * The order is first, second, third, value, fourth: the int goes fourth even though it is the
     * first parameter.
     */
    public static StringBuilder newBuilderInt(int value, String first, String second, String third, String fourth) {
        return new StringBuilder(first).append(second).append(third).append(value).append(fourth);
    }

    /**
     * The order is first, value, second, third.
     */
    public static StringBuilder newBuilderLong(long value, String first, String second, String third) {
        return new StringBuilder(first).append(value).append(second).append(third);
    }

    /**
     * throwOnFailure rethrows the exception held by a failed Kotlin Result; only a success reaches
     * the new builder.
     */
    public static StringBuilder newCheckedBuilder(Object result, String prefix) {
        ResultKt.throwOnFailure(result);
        return new StringBuilder(prefix);
    }

    public static StringBuilder newBuilderFrom(String first) {
        return new StringBuilder().append(first);
    }

    /**
     * Floats use Java's float text form, so 1f appears as "1.0".
     */
    public static StringBuilder newBuilderFloat(String first, float second, String third, float fourth, String fifth) {
        return new StringBuilder(first).append(second).append(third).append(fourth).append(fifth);
    }

    public static StringBuilder newBuilderWithLong(String first, long second, String third) {
        return new StringBuilder(first).append(second).append(third);
    }

    public static StringBuilder newBuilderPair(String first, String header, String second) {
        return new StringBuilder(first).append(header).append(second);
    }

    /**
     * The boolean is appended after third and before fourth.
     */
    public static StringBuilder newBuilderBool(String first, String second, String third, String fourth, boolean value) {
        return new StringBuilder(first).append(second).append(third).append(value).append(fourth);
    }

    /**
     * Puts a fresh list under key, replacing any list already there, and returns it for filling.
     */
    public static ArrayList newListIn(Map map, Object key) {
        ArrayList list = new ArrayList();
        map.put(key, list);
        return list;
    }

    /**
     * If key1 equals key2, the map holds one entry with value2.
     */
    public static HashMap newHashMapPair(String key1, String value1, String key2, String value2) {
        HashMap map = new HashMap();
        map.put(key1, value1);
        map.put(key2, value2);
        return map;
    }

    public static void appendPairInts(int first, int second, String firstSuffix, String closeSuffix, StringBuilder builder) {
        builder.append(first);
        builder.append(firstSuffix);
        builder.append(second);
        builder.append(closeSuffix);
    }

    public static void logInt(int value, String first, String tag) {
        HMSLog.i(tag, new StringBuilder(first).append(value).toString());
    }

    public static void logIoErrorYmf(IOException error, StringBuilder message, Object owner, String tag) {
        message.append(error.toString());
        com.yy.videoplayer.utils.YMFLog.error(owner, tag, message.toString());
    }

    public static void closeQuietly(AutoCloseable closeable) throws Exception {
        boolean shutdownNow = false;
        // Any non-null argument is an AutoCloseable here, so close() runs and the method returns;
        // close() exceptions propagate to the caller.
        if (closeable instanceof AutoCloseable) {
            closeable.close();
            return;
        }
        if (closeable instanceof ExecutorService) {
            ExecutorService service = (ExecutorService) closeable;
            if (service != ForkJoinPool.commonPool()) {
                boolean terminated = service.isTerminated();
                if (!terminated) {
                    service.shutdown();
                    while (!terminated) {
                        try {
                            terminated = service.awaitTermination(1, TimeUnit.DAYS);
                        } catch (InterruptedException e) {
                            if (shutdownNow) {
                                continue;
                            }
                            service.shutdownNow();
                            shutdownNow = true;
                        }
                    }
                    if (shutdownNow) {
                        Thread.currentThread().interrupt();
                    }
                }
            }
            return;
        }
        if (closeable instanceof TypedArray) {
            ((TypedArray) closeable).recycle();
            return;
        }
        // Reached only for null, which passes no instanceof check.
        SdkCallbackAdapter.throwIllegalArgument();
    }

    public static void logException(Exception error, StringBuilder message, String tag) {
        message.append(error.getMessage());
        Log.e(tag, message.toString());
    }

    public static void logPair(String first, String second, String tag) {
        BeautyLog.logInfo(tag, new StringBuilder(first).append(second).toString());
    }

    /**
     * The list is appended via its toString, e.g. "[a, b]".
     */
    public static void logList(String first, String tag, List second) {
        BeautyLog.logInfo(tag, new StringBuilder(first).append(second).toString());
    }

    // Tag-and-message forms, and value-appending forms, that callers use.
    public static void info(String tag, String msg) {
        BeautyLog.logInfo(tag, msg);
    }

    public static void log(String tag, String msg) {
        BeautyLog.logInfo(tag, msg);
    }

    public static void warn(String tag, String msg) {
        BeautyLog.logWarn(tag, msg);
    }

    public static void w(String tag, String msg) {
        BeautyLog.logWarn(tag, msg);
    }

    public static void error(String tag, String msg) {
        BeautyLog.logError(tag, msg);
    }

    public static void e(String tag, String msg) {
        BeautyLog.logError(tag, msg);
    }

    public static void exception(String tag, String msg, Throwable t) {
        BeautyLog.logError(tag, msg, t);
    }

    public static void log(String first, Object value, String tag) {
        BeautyLog.logInfo(tag, first + value);
    }

    public static void logWithValue(String first, Object value, String tag) {
        BeautyLog.logInfo(tag, first + value);
    }

    public static void logWithFlag(String first, String tag, boolean flag) {
        BeautyLog.logInfo(tag, first + flag);
    }

    public static void appendAndLog(StringBuilder builder, Object value, String tag) {
        builder.append(value);
        BeautyLog.logInfo(tag, builder.toString());
    }

    public static StringBuilder builderOf(String first, Object value, String last) {
        return new StringBuilder(first).append(value).append(last);
    }
}
