/*
 * Routes Cronet log calls either to an app-supplied delegate or, when none is set, to
 * android.util.Log, prefixing every tag with crn_. The delegate is installed once through
 * initialization and is shared by all the level methods, each of which comes in a form with and
 * without a Throwable. Every method first rejects a null tag or message, writing a warning under
 * its own tag instead of the message.
 */
package org.chromium.net.impl;

import android.util.Log;

import androidx.annotation.Nullable;

import unnamed.CommonHelpers;

public final class CronetLog {
    /**
     * Volatile so the lock-free reads see a fully published delegate; once non-null it is never
     * reassigned, so a value seen in a check stays valid for the call that follows.
     */
    private static volatile VersionSafeCallbacks.LogDelegateWrapper mBusinessLog = null;

    private static String TAG = "CronetLog";

    /**
     * The prefix is added to caller tags only; the null-parameter warnings use TAG as it is.
     */
    private static String cronetTag(String tag) {
        return CommonHelpers.concatTwo("crn_", tag);
    }

    /**
     * Double-checked locking keeps the first non-null delegate: later calls are ignored, while a
     * call with null leaves the field empty so a later call can still set it.
     */
    public static void initialization(@Nullable VersionSafeCallbacks.LogDelegateWrapper businessLog) {
        if (mBusinessLog == null) {
            synchronized (CronetLog.class) {
                if (mBusinessLog == null) {
                    mBusinessLog = businessLog;
                }
            }
        }
    }

    /**
     * tr may be null; it is passed on unchanged to the delegate or to Log.d.
     */
    public static void debug(@Nullable String tag, @Nullable String msg, @Nullable Throwable tr) {
        // A null tag or message drops the entry entirely; only a generic warning is logged, so its
        // content is lost.
        if (tag == null || msg == null) {
            Log.w(TAG, "params is null error!!!");
        } else if (mBusinessLog != null) {
            mBusinessLog.debug(cronetTag(tag), msg, tr);
        } else {
            Log.d(cronetTag(tag), msg, tr);
        }
    }

    public static void error(@Nullable String tag, @Nullable String msg, @Nullable Throwable tr) {
        if (tag == null || msg == null) {
            Log.w(TAG, "params is null error!!!");
        } else if (mBusinessLog != null) {
            mBusinessLog.error(cronetTag(tag), msg, tr);
        } else {
            Log.e(cronetTag(tag), msg, tr);
        }
    }

    public static void info(@Nullable String tag, @Nullable String msg, @Nullable Throwable tr) {
        if (tag == null || msg == null) {
            Log.w(TAG, "params is null error!!!");
        } else if (mBusinessLog != null) {
            mBusinessLog.info(cronetTag(tag), msg, tr);
        } else {
            Log.i(cronetTag(tag), msg, tr);
        }
    }

    public static void verbose(@Nullable String tag, @Nullable String msg, @Nullable Throwable tr) {
        if (tag == null || msg == null) {
            Log.w(TAG, "params is null error!!!");
        } else if (mBusinessLog != null) {
            mBusinessLog.verbose(cronetTag(tag), msg, tr);
        } else {
            Log.v(cronetTag(tag), msg, tr);
        }
    }

    public static void warn(@Nullable String tag, @Nullable String msg, @Nullable Throwable tr) {
        if (tag == null || msg == null) {
            Log.w(TAG, "params is null error!!!");
        } else if (mBusinessLog != null) {
            mBusinessLog.warn(cronetTag(tag), msg, tr);
        } else {
            Log.w(cronetTag(tag), msg, tr);
        }
    }

    /**
     * These two-argument overloads follow the same routing but call the delegate's and Log's forms
     * without a Throwable.
     */
    public static void debug(String tag, String msg) {
        if (tag == null || msg == null) {
            Log.w(TAG, "params is null error!!!");
        } else if (mBusinessLog != null) {
            mBusinessLog.debug(cronetTag(tag), msg);
        } else {
            Log.d(cronetTag(tag), msg);
        }
    }

    public static void error(String tag, String msg) {
        if (tag == null || msg == null) {
            Log.w(TAG, "params is null error!!!");
        } else if (mBusinessLog != null) {
            mBusinessLog.error(cronetTag(tag), msg);
        } else {
            Log.e(cronetTag(tag), msg);
        }
    }

    public static void info(String tag, String msg) {
        if (tag == null || msg == null) {
            Log.w(TAG, "params is null error!!!");
        } else if (mBusinessLog != null) {
            mBusinessLog.info(cronetTag(tag), msg);
        } else {
            Log.i(cronetTag(tag), msg);
        }
    }

    public static void verbose(String tag, String msg) {
        if (tag == null || msg == null) {
            Log.w(TAG, "params is null error!!!");
        } else if (mBusinessLog != null) {
            mBusinessLog.verbose(cronetTag(tag), msg);
        } else {
            Log.v(cronetTag(tag), msg);
        }
    }

    /**
     * Both the null warning and the fallback go to Log.w, but under different tags: CronetLog for
     * the warning, the prefixed caller tag otherwise.
     */
    public static void warn(String tag, String msg) {
        if (tag == null || msg == null) {
            Log.w(TAG, "params is null error!!!");
        } else if (mBusinessLog != null) {
            mBusinessLog.warn(cronetTag(tag), msg);
        } else {
            Log.w(cronetTag(tag), msg);
        }
    }
}
