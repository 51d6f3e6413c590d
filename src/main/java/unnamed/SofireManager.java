/*
 * Lazily created singleton that passes report work to a ReceiverHolder whose WorkHandler runs on
 * the looper of the WorkerThreads thread. Each entry point only posts a Message with a what code:
 * 5 after registering the receiver, 1 for a record sent at once, 10 for a throttled flush of
 * stored records, and 2 from scheduleDelayed. While timerScheduled is set, both deferred paths
 * return early.
 */
package unnamed;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Message;

import com.baidu.sofire.rp.receiver.Receiver;

import java.util.Timer;

public class SofireManager {

    public static SofireManager instance;//单例

    public final Context appContext;

    public boolean timerScheduled = false;

    public final ReceiverHolder receiverHolder;

    public SofireManager(Context context) {
        this.appContext = context.getApplicationContext();
        ReceiverHolder holder = new ReceiverHolder();
        Context holderContext = holder.context = context.getApplicationContext();
        // holder.new binds the WorkHandler, an inner class, to this holder instance.
        holder.handler = holder.new WorkHandler(WorkerThreads.instance.thread.getLooper());
        holder.config = SofireConfig.getInstance(holderContext);
        this.receiverHolder = holder;
    }

    /**
     * The first caller's context wins; later contexts are ignored once the instance exists.
     */
    public static synchronized SofireManager getInstance(Context context) {
        if (instance == null) {
            instance = new SofireManager(context);
        }
        return instance;
    }

    /**
     * 初始化receiver handler
     */
    public final void registerReceiver2() {
        ReceiverHolder holder = this.receiverHolder;
        Receiver receiver = holder.receiver;
        Context context = holder.context;

        // An existing receiver is reused; a new one is created only on the first call.
        if (receiver == null) {
            holder.receiver = new Receiver();
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.b.r.p");
        // Only senders that hold this package-specific permission can deliver the broadcast. From
        // API 33 on, the overload that takes a flags argument is used.
        String sb = context.getPackageName() + ".permission.sofire.SOFIRE_RECEIVE";
        if (Build.VERSION.SDK_INT >= 33) {
            context.getApplicationContext().registerReceiver(holder.receiver, intentFilter, sb, null, 4);
        } else {
            context.getApplicationContext().registerReceiver(holder.receiver, intentFilter, sb, null);
        }
        Message message = new Message();
        message.what = 5;
        holder.handler.sendMessage(message);
    }

    public final void dispatchMessage(ReportRecord message, boolean bReport) {
        Message msg = new Message();

        if (bReport || SofireUtils.canReportDirectly()) {
            msg.what = 1;
            msg.obj = message;
        } else {
            // The record is stored before either early return below, so throttling leaves it
            // queued instead of posting.
            PendingStore.getInstance(appContext).add(message);

            if (timerScheduled) {
                return;
            }

            // Limits flush requests to one per 180000 ms, tracked in a static on ReceiverHolder.
            // If the last flush was at t=0, a call at t=100000 only stores, while a call at
            // t=200000 resets the time and sends code 10.
            long tmp = System.currentTimeMillis() - ReceiverHolder.lastReportTime;
            if (tmp < 180000) {
                return;
            }
            ReceiverHolder.lastReportTime = System.currentTimeMillis();

            msg.what = 10;
        }

        ReceiverHolder holder = this.receiverHolder;
        Message msg2 = msg;
        holder.handler.sendMessage(msg2);
    }

    public final synchronized void scheduleDelayed(boolean z) {
        try {
            if (this.timerScheduled) {
                return;
            }
            // true sets timerScheduled first, so repeated calls do nothing, and starts a one-shot
            // Timer that runs SendMessageTimerTask after 10 seconds. false posts code 2 at once.
            // Any Throwable is swallowed.
            if (z) {
                this.timerScheduled = true;

                Timer timer = new Timer();
                SendMessageTimerTask task = new SendMessageTimerTask(this, timer);

                timer.schedule(task, 10 * 1000);
            } else {
                try {
                    Message message = new Message();
                    message.what = 2;
                    ReceiverHolder holder = this.receiverHolder;
                    Message msg = message;
                    holder.handler.sendMessage(msg);
                } catch (Throwable unused) {
                    int i = SofireLog.level;
                }
            }
        } catch (Throwable unused) {
            int i2 = SofireLog.level;
        }
    }
}
