/*
 * Records the auth SDK's request and error entries. Each entry becomes one line of the app log,
 * with its fields in call order.
 */
package com.yy.udbauth.log;

import android.content.Context;

import tv.athena.klog.api.KLog;

public class LogHelper {
    private static final String TAG = "UDBAuthLog";
    private static final LogHelper INSTANCE = new LogHelper();
    private String packageName = "";

    public static LogHelper getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        packageName = context.getPackageName();
    }

    public void logToDBForCommon(String type, int level, String from, String account, String uid, String opCmd,
                                 String strategy, String context, String result, String extra) {
        write(level, type, from, account, uid, opCmd, strategy, context, result, extra);
    }

    /** Same entry with the kind of account (for example 10 for a third-party account) after it. */
    public void logToDBForCommon(String type, int level, String from, String account, int accountType, String uid,
                                 String opCmd, String strategy, String context, String result, String extra) {
        write(level, type, from, account, String.valueOf(accountType), uid, opCmd, strategy, context, result, extra);
    }

    public void logToDBWithDeviceError(int level, String deviceId, String appId, String account, String uid,
                                       String context, String message) {
        write(level, "device_error", packageName, deviceId, appId, account, uid, context, message);
    }

    /** One line of the SDK's own log, already formatted. */
    public void logToFile(String msg) {
        KLog.i(TAG, msg);
    }

    private void write(int level, String... fields) {
        StringBuilder line = new StringBuilder();
        for (String field : fields) {
            if (line.length() > 0) line.append('|');
            line.append(field);
        }
        if (level >= 3) {
            KLog.w(TAG, line.toString());
        } else {
            KLog.i(TAG, line.toString());
        }
    }
}
