/*
 * Returns null for a null context. Otherwise, on first use, it creates the shared AlipayReporter
 * with the given key, stores it as ReportManager.reporter and creates the ReportManager singleton.
 * The key only takes effect on the call that creates the reporter.
 */
package unnamed;

import android.content.Context;

/**
 * provide manager
 */
public class ThunderManagerProvider {

    public static ReportManager getManager(Context context, String key) {
        if(context == null) {
            return null;
        }
        else {
            if(ReportManager.instance == null) {
                synchronized(AlipayReporter.class) {
                    if(AlipayReporter.instance == null) {
                        AlipayReporter.instance = new AlipayReporter(context, key);
                    }

                    ReportManager.reporter = AlipayReporter.instance;

                    if(ReportManager.instance == null) {
                        ReportManager.instance = new ReportManager();
                    }
                }
            }

            return ReportManager.instance;
        }
    }
}
