/*
 * Stand-in for the video player's logger: writes to logcat, tagged with the caller object.
 */
package com.yy.videoplayer.utils;

import android.util.Log;

public class YMFLog {
    public static void error(Object owner, String tag, String msg) {
        Log.e(tag, (owner == null ? "" : owner.getClass().getSimpleName() + " ") + msg);
    }
}
