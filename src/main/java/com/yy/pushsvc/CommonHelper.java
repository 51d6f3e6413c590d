/*
 * Shared settings of the push SDK: its version, the option values the app chose (kept in the
 * SDK's preferences), the push token the push server gave this device, and the broadcast actions
 * the SDK uses towards the app.
 */
package com.yy.pushsvc;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

public class CommonHelper {
    public static final String HIIDO_APP_KEY = "YOUR_PUSH_HIIDO_APP_KEY";
    private static final String SDK_VERSION = "1.0.0";
    private static final int SDK_VERSION_CODE = 1;
    private static final String PREFS = "yypush_common";
    private static final String KEY_TEST_MODEL = "opt_test_model";
    private static final String KEY_DELAY_PUSH = "opt_delay_push";
    private static final String KEY_CLICK_FROM_SVC = "opt_click_from_svc";

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static String getSdkVersion() {
        return SDK_VERSION;
    }

    /** Name of the push SDK's own folder in the app's cache (its log goes there). */
    public static String getPushIdentification() {
        return "yypush";
    }

    public static int getVersion() {
        return SDK_VERSION_CODE;
    }

    public static String getAppVer(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public static void setPushOptionCfg(Context context, int testModel, int delayPush, int clickFromSvc) {
        prefs(context).edit()
                .putInt(KEY_TEST_MODEL, testModel)
                .putInt(KEY_DELAY_PUSH, delayPush)
                .putInt(KEY_CLICK_FROM_SVC, clickFromSvc)
                .apply();
    }

    /** Drops the options of an earlier run, test mode included. */
    public static void clearDebugData(Context context) {
        prefs(context).edit()
                .remove(KEY_TEST_MODEL)
                .remove(KEY_DELAY_PUSH)
                .remove(KEY_CLICK_FROM_SVC)
                .apply();
    }

    /** True while the app runs the SDK in test mode (optTestModle other than 0). */
    public static boolean getTestFlag(Context context) {
        return prefs(context).getInt(KEY_TEST_MODEL, 0) != 0;
    }

    /** True when the app asked for notification clicks to be handed to its service (optClickFromSvc). */
    public static boolean getOptClickFromSvc(Context context) {
        return prefs(context).getInt(KEY_CLICK_FROM_SVC, 0) != 0;
    }

    public static String getYYToken(Context context, String hdid) {
        return prefs(context).getString("yytoken_" + hdid, "");
    }

    public static void setYYToken(Context context, String hdid, String token) {
        prefs(context).edit().putString("yytoken_" + hdid, token).apply();
    }

    /** Action of the SDK's own token broadcasts (PushEventReceiver). */
    public static String getPushMgrTokenReceiverAction() {
        return "com.yy.pushsvc.action.PUSH_MGR_TOKEN";
    }

    /**
     * Data of the notification intents towards the app: none, since the app's push receiver and
     * click service match on the action alone (an intent with data would miss their filters).
     */
    public static Uri getUri() {
        return null;
    }

    /** Action of the broadcasts to the app's push receiver, one per push app key. */
    public static String getAppKeyStringByAppID(int appKey) {
        return "com.yy.pushsvc.action.APP_" + appKey;
    }
}
