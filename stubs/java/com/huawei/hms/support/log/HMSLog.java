/*
 * Stand-in for the Huawei SDK's logger: writes to logcat.
 */
package com.huawei.hms.support.log;

import android.util.Log;

public class HMSLog {
    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}
