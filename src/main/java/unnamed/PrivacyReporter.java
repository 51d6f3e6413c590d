/*
 * Records each real read of a sensitive value by the privacy hooks (what kind, which call): in
 * debug mode it is written to the log; the value itself is not logged.
 */
package unnamed;

import com.yy.sec.yyprivacysdk.PrvControlManager;

import tv.athena.klog.api.KLog;

public final class PrivacyReporter {
    public static void report(String type, String value, String source) {
        if (PrvControlManager.getInstance().getPrivacyControlConfig().isDebug) {
            KLog.i(PrvControlManager.TAG, "read " + type + " by " + source);
        }
    }
}
