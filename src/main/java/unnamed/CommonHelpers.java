/*
 * Small stateless static helpers used in place of repeated inline code: string and StringBuilder
 * assembly, list access from the end, Bundle and view creation, map and list insertion, and
 * closing of resources. Helpers that take a builder append to it in place, so the caller's builder
 * keeps the added text.
 */
package unnamed;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.sapi2.dto.PassNameValuePair;
import com.yy.mobile.util.javascript.ResultData;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import kotlin.jvm.functions.Function1;

import kotlinx.coroutines.flow.MutableStateFlow;

/**
 * Shared one-line helper methods.
 */
public abstract class CommonHelpers {
    public static void appendFloatPairs(StringBuilder sb, float a, String s1, float b, String s2) {
        sb.append(a); sb.append(s1); sb.append(b); sb.append(s2);
    }

    /**
     * Whether path names a file or folder on disk or, like the Venus models' assets path "vn2", a
     * folder that the app's assets hold.
     */
    public static boolean isFileExists(String path) {
        if (new File(path).exists()) return true;
        try {
            String[] names = AppContextHolder.getAppContext().getAssets().list(path);
            return names != null && names.length > 0;
        } catch (IOException e) {
            return false;
        }
    }

    public static void appendMixed(StringBuilder sb, String s0, String s1, int i, String s2) {
        sb.append(s0); sb.append(s1); sb.append(i); sb.append(s2);
    }

    public static void logFlowValue(MutableStateFlow flow, StringBuilder sb, String tag) {
        sb.append(flow.getValue());
        BeautyLog.logInfo(tag, sb.toString());
    }

    /**
     * String concatenation turns a null argument into the text null, whereas the
     * StringBuilder-based helpers below throw NullPointerException when their first argument is
     * null.
     */
    public static String concat3(String a, String b, String c) { return a + b + c; }

    /**
     * Maps value relative to pivot, scales, then shifts; for value 10, pivot 4, scale 2 and offset
     * 1 the result is (10 - 4) * 2 + 1 = 13.
     */
    public static float scaleAndOffset(float value, float pivot, float scale, float offset) {
        return (value - pivot) * scale + offset;
    }

    /**
     * int arithmetic wraps silently on overflow, so large hashes or multipliers may give negative
     * results.
     */
    public static int hashFloat(float f, int seed, int mult) { return (Float.hashCode(f) + seed) * mult; }

    public static int hashString(int seed, int mult, String s) { return (s.hashCode() + seed) * mult; }

    public static Bundle createIntBundle(int value, String key) {
        Bundle bundle = new Bundle();
        bundle.putInt(key, value);
        return bundle;
    }

    /**
     * The inflater uses parent's context but inflates into root; when attach is true and root is
     * not null, LayoutInflater returns root rather than the new view.
     */
    public static View inflateView(ViewGroup parent, int layoutId, ViewGroup root, boolean attach) {
        return LayoutInflater.from(parent.getContext()).inflate(layoutId, root, attach);
    }

    public static ResultData newResultData(String text) {
        // Throws NullPointerException for null text before any result object is created.
        text.getClass(); // null check
        return new ResultData();
    }

    /**
     * offset counts back from the end: offset 1 returns the last element of a three-item list
     * (index 2), while 0 or a value above the size throws IndexOutOfBoundsException.
     */
    public static Object getListFromEnd(int offset, List<?> list) { return list.get(list.size() - offset); }
    public static Object getArrayListFromEnd(ArrayList<?> list, int offset) { return list.get(list.size() - offset); }

    public static String buildIntString(int val, int extra, String prefix, String mid, String suffix) {
        StringBuilder sb = new StringBuilder(prefix);
        return sb.append(val).append(mid).append(extra).append(suffix).toString();
    }
    /**
     * The flag is written as true or false; num 42, prefix id=, mid ,on= and flag true give
     * id=42,on=true.
     */
    public static String buildLongString(long num, String prefix, String mid, boolean flag) {
        StringBuilder sb = new StringBuilder(prefix);
        return sb.append(num).append(mid).append(flag).toString();
    }
    public static String concatTwo(String a, String b) { return new StringBuilder(a).append(b).toString(); }
    public static String concatThreeStrings(String a, String b, String c) { return new StringBuilder(a).append(b).append(c).toString(); }
    public static String concatFive(String a, String b, String c, String d, String e) {
        return new StringBuilder(a).append(b).append(c).append(d).append(e).toString();
    }

    public static String appendCharAndGet(StringBuilder sb, String name, char extra) {
        sb.append(name); sb.append(extra);
        return sb.toString();
    }
    public static String appendThreeAndGet(StringBuilder sb, String a, String b, String c) {
        sb.append(a); sb.append(b); sb.append(c);
        return sb.toString();
    }
    /**
     * getAndIncrement appends the value from before the increment: a counter at 5 appends 5 and is
     * left at 6, so concurrent callers each get a distinct number.
     */
    public static String appendNextId(AtomicInteger counter, StringBuilder sb) {
        sb.append(counter.getAndIncrement());
        return sb.toString();
    }
    public static StringBuilder buildMixedBuilder(int val, int extra, String prefix, String mid, String suffix) {
        StringBuilder sb = new StringBuilder(prefix);
        return sb.append(val).append(mid).append(extra).append(suffix);
    }
    public static StringBuilder buildStringBuilder(String a, String b, String c, String d, String e) {
        StringBuilder sb = new StringBuilder(a);
        return sb.append(b).append(c).append(d).append(e);
    }

    /** Creates ArrayList with one element. */
    public static ArrayList<String> newSingletonList(String item) {
        // A mutable ArrayList is built, unlike Collections.singletonList, so callers may add
        // further items.
        ArrayList<String> list = new ArrayList<>();
        list.add(item);
        return list;
    }

    public static Iterator iteratorOf(Iterable<?> iterable, Function1<?, ?> transform) {
        iterable.getClass(); // null checks
        transform.getClass();
        return iterable.iterator();
    }

    public static <T> CompletableFuture<T> failedFuture(Throwable t) {
        // The future is already failed when returned, so join or get on it throws with t as the
        // cause.
        CompletableFuture<T> f = new CompletableFuture<>();
        f.completeExceptionally(t);
        return f;
    }

    public static void putTwoEntries(int value, HashMap<String, Integer> map, String name, int priority, String key) {
        // If name and key are equal, the second put wins and the map holds priority for that key.
        map.put(name, value);
        map.put(key, priority);
    }

    public static void appendLongAndString(long num, String s1, String s2, StringBuilder sb) {
        sb.append(s1); sb.append(num); sb.append(s2);
    }

    public static void closeResource(Object o) throws Exception {
        // Types are checked in the order AutoCloseable, ExecutorService, TypedArray; anything else
        // throws IllegalArgumentException.
        if (o instanceof AutoCloseable) {
            ((AutoCloseable) o).close();
        } else if (o instanceof ExecutorService) {
            ExecutorService es = (ExecutorService) o;
            // The shared common pool is never shut down, and an already terminated executor needs
            // no further work.
            if (es == ForkJoinPool.commonPool() || es.isTerminated()) return;
            es.shutdown();
            boolean interrupted = false;
            boolean terminated = false;
            // Waits in one-day slices until termination; the first interrupt escalates to
            // shutdownNow once, later interrupts just keep waiting, and the interrupt flag is
            // restored at the end so callers still see it.
            while (!terminated) {
                try { terminated = es.awaitTermination(1, TimeUnit.DAYS); }
                catch (InterruptedException ex) { if (!interrupted) { es.shutdownNow(); interrupted = true; } }
            }
            if (interrupted) Thread.currentThread().interrupt();
        } else if (o instanceof TypedArray) {
            ((TypedArray) o).recycle();
        } else throw new IllegalArgumentException();
    }

    public static void appendToPrivacyLog(String penString, String message) {
        StringBuilder sb = new StringBuilder(penString);
        tv.athena.klog.api.KLog.i(message, sb.toString());
    }

    public static void addNameValuePair(String key, String value, ArrayList<PassNameValuePair> list) {
        list.add(new PassNameValuePair(key, value));
    }
}
