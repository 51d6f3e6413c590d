/*
 * Timer task that sends a report built from its context, key, type and tag. It sends at once when
 * ReportState.loadStatus returns status 1, and otherwise only after the deadline has passed;
 * before that, each run returns and waits for the next tick.
 */
package unnamed;

import android.content.Context;
import android.util.Log;
import android.util.Pair;

import java.util.TimerTask;

public class DelayedReportTask extends TimerTask {
    public final Context context;
    public final String key;
    public final int type;
    public final String tag;
    /**
     * Compared with System.currentTimeMillis(), so it holds an absolute epoch time in
     * milliseconds.
     */
    public final long deadline;

    public DelayedReportTask(Context context, int type, long deadline, String key, String tag) {
        this.context = context;
        this.key = key;
        this.type = type;
        this.tag = tag;
        this.deadline = deadline;
    }

    @Override
    public final void run() {
        try {
            Pair<Integer, String> info = ReportState.loadStatus(context);
            if (info != null && info.first == 1) {
                String json = ReportState.buildReport(context, key, type, tag);
                ReportState.sendReport(info.first, json, "");
            } else if (System.currentTimeMillis() > deadline) {
                String json = ReportState.buildReport(context, key, type, tag);
                if (info != null) {
                    ReportState.sendReport(info.first, json, info.second);
                } else {
                    // With no status loaded, -1 and an empty string are sent.
                    ReportState.sendReport(-1, json, "");
                }
            } else {
                return;
            }
            // After a send, the shared timer is cancelled and cleared under ReportState.lock, so
            // later ticks of that timer stop.
            synchronized (ReportState.lock) {
                if (ReportState.timer != null){
                    ReportState.timer.cancel();
                    ReportState.timer = null;
                }
            }
        } catch (Throwable e) {
            int logLevel = ReportLogger.level;
            Log.e("DelayedReportTask", "Report task failed", e);
        }
    }
}
