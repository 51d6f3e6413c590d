/*
 * Sends debug lines to Logcat under the BS2LOG tag, with a fixed prefix.
 */
package com.yy.yycloud.bs2;

import android.util.Log;

public class BS2Logger {

    public static void log(String log) {
        Log.d("BS2LOG", "BosUploadImpl " + log);
    }

    public interface IBS2Logger {
    }
}
