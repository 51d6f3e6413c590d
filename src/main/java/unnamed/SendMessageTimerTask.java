/*
 * Timer job that clears the target's timerScheduled flag, sends a message with what 2 to its
 * receiver handler, and cancels the timer. The send has its own catch, so a failed send still
 * reaches the cancel and the task runs once.
 */
package unnamed;

import android.os.Message;

import java.util.Timer;
import java.util.TimerTask;

/**
 * One-shot task that clears the scheduled flag, posts message 2 and cancels its timer.
 */
public class SendMessageTimerTask extends TimerTask {

    public final Timer timer;

    public final SofireManager target;

    public SendMessageTimerTask(SofireManager target, Timer timer) {
        super();
        this.target = target;
        this.timer = timer;
    }

    @Override
    public final void run() {
        try {
            this.target.timerScheduled = false;
            try {
                Message msg = new Message();
                msg.what = 2;
                this.target.receiverHolder.handler.sendMessage(msg);
            }
            catch(Throwable sendError) {
                int logLevel = Constants.logLevel;
            }

            this.timer.cancel();
        }
        catch(Throwable error) {
            int logLevel = Constants.logLevel;
        }
    }
}
