/*
 * Polls the push database on its own HandlerThread for a delayed push message and broadcasts it to
 * this app once its delay has passed. A single Runnable rechecks the queue and reschedules itself.
 * While the queue is empty the wait between checks grows; revertTime resets it and forces an
 * immediate check. The constructor must run first, then onStart begins polling, and onStop ends it
 * for good by quitting the thread.
 */
package com.yy.pushsvc.template;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.yy.pushsvc.CommonHelper;
import com.yy.pushsvc.PushDBHelper;
import com.yy.pushsvc.base.AppInfo;
import com.yy.pushsvc.util.AppPackageUtil;
import com.yy.pushsvc.util.PushLog;
import com.yy.pushsvc.util.PushTimeCalculator;

final class PushDelayMsgWatcher {

    private static final String TAG = "PushDelayMsgWatcher";

    private final PushDBHelper dbHelper;
    private final Handler delayHandler;
    private final HandlerThread watchThread;
    private final Runnable delayRun;

    private static final long MIN_INTERVAL = 15;
    private static final long MAX_INTERVAL = 300;
    /**
     * Seconds between polls. It is volatile because revertTime can reset it from another thread
     * while the watcher thread reads and doubles it.
     */
    private volatile long watchInterval = MIN_INTERVAL;

    public PushDelayMsgWatcher(final Context ctx) {
        this.dbHelper = PushDBHelper.getInstance(ctx.getApplicationContext());
        this.watchThread = new HandlerThread("PushDelayMsgWatcher");
        this.delayRun = new Runnable() {
            @Override
            public void run() {
                try {
                    PushDBHelper.PushDelayMsg dbMsg = dbHelper.getPushDelayMsg();
                    if (dbMsg != null) {
                        handleDelayMsg(ctx, dbMsg);
                    } else {
                        // back off while nothing is queued
                        watchInterval = Math.min(2 * watchInterval, MAX_INTERVAL);
                        Log.d(TAG, "PopTopPushDelayMsg is null, Wait: " + watchInterval);
                    }

                } catch (Throwable ignore) {
                    Log.w(TAG, "delayHandle exception:" + Log.getStackTraceString(ignore));
                } finally {
                    // Reposting itself keeps one polling chain alive; when a message was found,
                    // the interval is left unchanged.
                    delayHandler.postDelayed(this, watchInterval * 1000);
                }
            }
        };

        watchThread.start();
        // The handler is created only after start(), because the thread's looper exists only once
        // the thread runs.
        delayHandler = new Handler(watchThread.getLooper());
    }

    private final void handleDelayMsg(Context ctx, PushDBHelper.PushDelayMsg dbMsg) {
        try {
            boolean isTimeUp = PushTimeCalculator.isLastTime(dbMsg.time, System.currentTimeMillis(), AppInfo.instance().getOptConfig().optMaxDelayShowTime);
            Log.d(TAG, ".watchdog popMsgToShow msgid=" + dbMsg.msgid + ", isTimeUp=" + isTimeUp);

            // The message is removed from the database only once its delay has passed, and the
            // broadcast is sent only if that removal succeeded.
            if (isTimeUp && dbHelper.delPushDelayMsgFromDB()) {
                PushLog.log(TAG, ".watchdog popMsgToShow:" + dbMsg);
                // The action comes from the app key, and setPackage limits delivery to this app.
                // transType 2 and isNeedShow 1 travel with the payload, message id, push id and
                // channel.
                Intent intent = new Intent(CommonHelper.getAppKeyStringByAppID(AppPackageUtil.getAppKey(ctx.getApplicationContext())));
                intent.putExtra("payload", dbMsg.payload.getBytes());
                intent.putExtra("MsgID", dbMsg.msgid);
                intent.putExtra("PushID", dbMsg.pushid);
                intent.putExtra("ChannelType", dbMsg.channel);
                intent.putExtra("transType", 2);
                intent.putExtra("isNeedShow", 1);
                intent.setPackage(ctx.getApplicationContext().getPackageName());
                ctx.sendBroadcast(intent);
            }
        } catch (Throwable e) {
            PushLog.log(TAG, ",handleDelayMsg ,erro =" + e);
        }
    }

    public void onStart() {
        if (null != delayHandler) {
            Log.d(TAG, "onStart !!");
            delayHandler.post(delayRun);
        }
    }

    public void onStop() {
        if (null != delayHandler) {
            Log.d(TAG, "onStop !!");
            delayHandler.removeCallbacks(delayRun);
        }
        // After the thread quits, revertTime no longer reposts, because the thread is no longer
        // alive.
        watchThread.quit();

    }

    public void revertTime() {
        try {
            watchInterval = MIN_INTERVAL;
            Log.d(TAG, "revertTime !!");
            if (watchThread != null && delayHandler != null && watchThread.isAlive()) {
                // Removing the pending run before posting keeps a single chain; the next poll
                // happens at once and then continues at 15 seconds.
                delayHandler.removeCallbacks(delayRun);
                delayHandler.post(delayRun);
            }
        } catch (Throwable e) {
            PushLog.log(TAG, ",revertTime ,erro =" + e);
        }
    }

}
