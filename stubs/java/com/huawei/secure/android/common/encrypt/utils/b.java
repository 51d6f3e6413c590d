/*
 * Stand-in for the Huawei secure-encrypt library's logger b: b(tag, msg) writes an
 * error line to logcat.
 */
package com.huawei.secure.android.common.encrypt.utils;

import android.util.Log;

public class b {
    public static void b(String tag, String msg) {
        Log.e(tag, msg);
    }
}
