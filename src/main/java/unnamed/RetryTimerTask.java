/*
 * Timer job for a ReportConnector that clears its retryScheduled flag. If the static pendingCount
 * is positive, it marks the connector active and resumes it; otherwise it marks the connector
 * inactive. Cancelling the timer afterwards makes the task run once, and a throw before that point
 * skips the cancel.
 */
package unnamed;

import java.util.Timer;
import java.util.TimerTask;

/**
 * One-shot task that clears the retry flag, then resumes or stops reporting and cancels its timer.
 */
public class RetryTimerTask extends TimerTask {

    public final ReportConnector.RetryCallback owner;

    public final Timer timer;

    public RetryTimerTask(ReportConnector.RetryCallback owner, Timer timer) {
        super();
        this.owner = owner;
        this.timer = timer;
    }

    @Override
    public final void run() {
        ReportConnector connector = this.owner.outer;
        try {
            connector.retryScheduled = false;
            if(ReportConnector.pendingCount > 0) {
                ReportConnector.setActive(connector, true);
                ReportConnector.resume(connector);
            }
            else {
                ReportConnector.setActive(connector, false);
            }

            this.timer.cancel();
        }
        catch(Throwable error) {
            int logLevel = Constants.logLevel;
        }
    }
}
