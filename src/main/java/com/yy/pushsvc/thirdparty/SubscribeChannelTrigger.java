/*
 * Decides when to show a vendor push SDK dialog that asks the user to subscribe to notification
 * channels, and turns the outcome into retry, backoff or stop decisions. Vendor and Xiaomi-token
 * events call tryTrigger, which checks conditions on the main thread and schedules a delayed
 * triggerSubscribe. That call runs checkCondition again, waits until the top activity has been
 * resumed long enough, and then passes the pending channels to the vendor helper. Helpers report
 * back through onSubscribeResult, which posts to the main handler so handleResult runs in sequence
 * with the scheduled triggers. State for the current launch lives in static fields, and state that
 * must survive a restart goes through SubscribeStateStore.
 */
package com.yy.pushsvc.thirdparty;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import androidx.core.app.NotificationManagerCompat;

import com.yy.pushsvc.PushMgr;
import com.yy.pushsvc.base.AppInfo;
import com.yy.pushsvc.util.AppPackageUtil;
import com.yy.pushsvc.util.PushLog;
import com.yy.pushsvc.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * 第三方渠道订阅弹窗触发器。
 * 所有前置条件检查、厂商区分、状态持久化、退避重试策略都由本类管理。
 */
public final class SubscribeChannelTrigger {

    private static final String TAG = "SubscribeChannelTrigger";

    /**
     * Zero means no flag bit: returned for an unsupported vendor, and the result when
     * optSubscribeChannel masks out the vendor's bit.
     */
    public static final int NONE = 0x00;

    /** 本地稳定化延时，确保 Activity 已 RESUMED */
    private static final long STABLE_RESUME_MS = 3 * 1000L;
    /** 请求超时兜底 */
    private static final long REQUEST_TIMEOUT_MS = 2 * 60 * 1000L;

    // result 枚举，由 handleResult 统一处理
    static final int RESULT_SUCCESS = 0;       // 成功完成
    static final int RESULT_TEMP_ERROR = 1;   // 临时故障，retryCount 未耗尽时继续本次启动
    static final int RESULT_FREQ_CONTROL = 2;   // 频控，设 freqBackoffMs 退避
    static final int RESULT_USER_REJECT = 3;   // 用户拒绝，本次启动不再重试
    static final int RESULT_PERMANENT_ERROR = 4;  // 永久错误，不重试
    static final int RESULT_OTHER = 5;   // 未知错误，不重试不退避

    /**
     * Scheduled triggers, tryTrigger checks and result handling are all posted to this main-looper
     * handler, so the runnables that touch the non-volatile static fields below run on one thread.
     */
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    // ===== 内部状态 =====
    private static volatile Context sAppContext;
    /**
     * Boxed so that null can mean not computed yet; the process check runs at most once per
     * process.
     */
    private static Boolean sIsMainProcess;
    private static volatile boolean sXiaomiTokenReady;
    private static volatile String sVendor;
    /**
     * True while a delayed trigger is pending; checkCondition returns null meanwhile, so repeated
     * tryTrigger calls do not stack several delayed posts.
     */
    private static boolean sScheduled;
    /**
     * Kept only in memory and never set back to false in this code, so once set it blocks triggers
     * until the process restarts.
     */
    private static boolean sStoppedThisLaunch;

    /** 发起请求时的时间戳，用于超时兜底检测 */
    private static long sRequestingSince;
    /**
     * Counts retries used in this launch against policy.maxRetryCount; only RESULT_SUCCESS resets
     * it to 0.
     */
    private static int sRetryCount;
    /**
     * elapsedRealtime deadline set by scheduleRetry; its initial 0 means no wait.
     */
    private static long sNextAllowedTime;

    private SubscribeChannelTrigger() {
    }

    public static Context currentAppContext() {
        return sAppContext;
    }

    public static void clearScheduled() {
        sScheduled = false;
    }

    /**
     * Raw-typed wrapper around checkCondition; null means no dialog should be shown now.
     */
    public static List getPendingChannels(Context context) {
        return checkCondition(context);
    }

    /**
     * 检查是否允许弹窗订阅。返回非 null 的 List<String>（至少 1 个未处理 channel）时可弹窗。
     */
    @SuppressWarnings("unchecked")
    private static List<String> checkCondition(Context context) {
        // Cheap in-memory gates come first and return null without logging; later gates call
        // finishSession, which only logs the reason.
        if (sScheduled || sStoppedThisLaunch) {
            return null;
        }
        // 请求超时兜底：SDK 回调丢失时防止永久阻塞
        if (sRequestingSince > 0 && SystemClock.elapsedRealtime() - sRequestingSince < REQUEST_TIMEOUT_MS) {
            return null;
        }
        // Reaching here means no request is outstanding or the outstanding one timed out, so the
        // timestamp is cleared.
        sRequestingSince = 0;
        // Uses elapsedRealtime so a change to the wall clock cannot shorten or stretch the retry
        // wait.
        if (SystemClock.elapsedRealtime() < sNextAllowedTime) {
            return null;
        }

        // Reads the volatile field once so every later check in this call uses the same vendor.
        String vendor = sVendor;
        if (vendor == null) {
            return null;
        }

        if (!PushMgr.isSubscribeActivity(PushMgr.getTopActivity())) {
            return null;
        }

        // Computed lazily on the first check and cached for the life of the process.
        if (sIsMainProcess == null) {
            sIsMainProcess = AppPackageUtil.isMainProcess(context);
        }
        if (!sIsMainProcess) {
            finishSession("not main process");
            return null;
        }

        int subscribeFlag = getSubscribeFlag(vendor);
        int optConfig = AppInfo.instance().getOptConfig().optSubscribeChannel;
        // Example: vivo has flag 2. With optConfig 1, 1 & 2 is 0 and the vendor is disabled; with
        // optConfig 3, 3 & 2 is 2 and the check passes.
        if (subscribeFlag == NONE || (optConfig & subscribeFlag) == NONE) {
            finishSession(vendor + " subscribe disabled, flags=" + optConfig);
            return null;
        }

        // Unlike the other gates, this one waits without finishing; onXiaomiTokenReceived sets the
        // flag and runs tryTrigger again.
        if ("Xiaomi".equals(vendor) && !sXiaomiTokenReady) {
            PushLog.log(TAG, "xiaomi token not ready yet, wait");
            return null;
        }

        String configKey = getChannelMetaKey(vendor);
        if (configKey == null) {
            finishSession("vendor not support subscribe: " + vendor);
            return null;
        }
        // An empty channel list from the vendor's config key ends the attempt.
        List<String> channels = AppPackageUtil.getSubscribeChannels(context, configKey);
        if (channels.isEmpty()) {
            finishSession("no channel config, vendor=" + vendor);
            return null;
        }

        // Must run before isStopped and getBackoffUntil, because a changed signature wipes those
        // persisted values and the reads must see the result.
        SubscribeStateStore.ensureSignature(context, vendor, channels);
        if (SubscribeStateStore.isStopped(context, vendor)) {
            finishSession("stopped, please check config, vendor=" + vendor + ", channels=" + channels);
            return null;
        }

        long backoffUntil = SubscribeStateStore.getBackoffUntil(context, vendor);
        // The backoff deadline is stored in wall-clock milliseconds, so it still holds after a
        // restart, when elapsedRealtime-based fields start again from zero.
        if (System.currentTimeMillis() < backoffUntil) {
            finishSession("in backoff until " + backoffUntil + ", vendor=" + vendor);
            return null;
        }

        if (!NotificationManagerCompat.from(context).areNotificationsEnabled()) {
            finishSession("notification disabled");
            return null;
        }

        // 计算待处理 channel = 全量 - 已处理
        Set<String> handled = SubscribeStateStore.getHandledChannels(context, vendor);
        // Keeps the configured channel order and drops channels already recorded as handled by
        // earlier dialog or user results.
        List<String> pending = new ArrayList<>();
        for (String ch : channels) {
            if (!handled.contains(ch)) {
                pending.add(ch);
            }
        }
        if (pending.isEmpty()) {
            finishSession("all channels handled, vendor=" + vendor);
            return null;
        }
        return pending;
    }

    /**
     * 判断当前是否应该触发弹窗订阅，满足条件时发起请求。
     */
    public static void triggerSubscribe(Context context) {
        doTrigger(context);
    }

    @SuppressWarnings("unchecked")
    private static void doTrigger(Context context) {
        try {
            // The conditions may have changed during the delay, so they are checked again; the
            // scheduled runnable clears sScheduled first so this check is not blocked by its own
            // schedule.
            List pending = checkCondition(context);
            if (pending == null) {
                return;
            }

            // Example: resumed for 1200 ms, so the trigger is rescheduled in 1800 ms; a negative
            // duration counts as 0 and gives the full 3000 ms.
            long resumedDuration = PushMgr.getTopActivityResumedDuration();
            if (resumedDuration < STABLE_RESUME_MS) {
                long delay = STABLE_RESUME_MS - Math.max(resumedDuration, 0);
                schedule(delay);
                return;
            }

            Activity activity = PushMgr.getTopActivity();
            // A missing or finishing activity ends this attempt silently, with no reschedule; a
            // later tryTrigger starts over.
            if (activity == null || activity.isFinishing()) {
                return;
            }

            String vendor = sVendor;
            PushLog.log(TAG, "doTrigger vendor=" + vendor
                    + ", channels=" + pending
                    + ", activity=" + activity.getClass().getName());

            // True only when the helper has started an async vendor request. That starts the
            // timeout window, which blocks further triggers until a result arrives or two minutes
            // pass.
            boolean requested;
            if ("Xiaomi".equals(vendor)) {
                requested = XiaomiSubscribeHelper.request(activity, pending);
            } else if ("vivo".equals(vendor)) {
                requested = VivoSubscribeHelper.request(activity, pending);
            } else {
                finishSession("vendor not support subscribe: " + vendor);
                return;
            }
            if (requested) {
                sRequestingSince = SystemClock.elapsedRealtime();
            }
        } catch (Throwable t) {
            // Any exception here is only logged; no retry, backoff or stop state is changed.
            finishSession("doTrigger error: " + StringUtil.exception2String(t));
        }
    }

    public static void dispatchResult(int result, String vendor, String detail) {
        handleResult(vendor, result, detail);
    }

    public static void scheduleTrigger() {
        schedule(STABLE_RESUME_MS);
    }

    /**
     * Only logs. Callers stop the current attempt by returning, and persistent or per-launch stops
     * are set separately where needed.
     */
    private static void finishSession(String reason) {
        PushLog.log(TAG, "finishSession: " + reason);
    }

    public static Context getAppContext() {
        return sAppContext;
    }

    /**
     * Keys passed to AppPackageUtil.getSubscribeChannels; vendor matching is case-sensitive, so
     * only exactly "Xiaomi" and "vivo" are recognised.
     */
    private static String getChannelMetaKey(String vendor) {
        if ("Xiaomi".equals(vendor)) {
            return "XIAOMI_SUBSCRIBE_CHANNELS";
        } else if ("vivo".equals(vendor)) {
            return "VIVO_SUBSCRIBE_CHANNELS";
        }
        return null;
    }

    /**
     * Bit matched against optSubscribeChannel in checkCondition; 0 also makes onVendorDetermined
     * ignore the vendor.
     */
    private static int getSubscribeFlag(String vendor) {
        if ("Xiaomi".equals(vendor)) {
            return 1;
        } else if ("vivo".equals(vendor)) {
            return 2;
        }
        return 0;
    }

    private static void handleResult(String vendor, int result, String detail) {
        PushLog.log(TAG, "onSubscribeResult vendor=" + vendor
                + ", result=" + result + ", detail=" + detail);
        // Cleared before the null-context check, so any result frees the timeout gate even when
        // nothing else can be recorded.
        sRequestingSince = 0;
        Context appContext = sAppContext;
        if (appContext == null) {
            PushLog.log(TAG, "onSubscribeResult context is null");
            return;
        }
        SubscribeBackoffPolicy policy = SubscribeBackoffPolicy.of(vendor);
        switch (result) {
            case RESULT_SUCCESS:
                // Success resets only the retry count; channels still pending can trigger again
                // later in the same launch.
                sRetryCount = 0;
                finishSession("result=" + result);
                break;
            case RESULT_TEMP_ERROR:
                scheduleRetry(policy, "temp error");
                break;
            case RESULT_FREQ_CONTROL:
                // A positive freqBackoffMs persists a wall-clock backoff; zero falls back to an
                // in-launch retry that counts against maxRetryCount.
                if (policy.freqBackoffMs > 0) {
                    SubscribeStateStore.setBackoff(appContext, vendor, policy.freqBackoffMs);
                    finishSession("freq control");
                } else {
                    scheduleRetry(policy, "freq control");
                }
                break;
            case RESULT_USER_REJECT:
                // Example: with maxRejectCount 3, the third reject reaches 3, sets a backoff of
                // rejectBackoffMs and resets the count to 0. With 0, rejects are not counted, but
                // this launch still stops.
                if (policy.maxRejectCount > 0) {
                    int count = SubscribeStateStore.increaseRejectCount(appContext, vendor);
                    PushLog.log(TAG, "user reject count=" + count);
                    if (count >= policy.maxRejectCount) {
                        SubscribeStateStore.setBackoff(appContext, vendor, policy.rejectBackoffMs);
                        SubscribeStateStore.resetRejectCount(appContext, vendor);
                    }
                }
                sStoppedThisLaunch = true;
                finishSession("user reject");
                break;
            case RESULT_PERMANENT_ERROR:
                // The persisted stop holds until ensureSignature sees a different app version or
                // channel list.
                SubscribeStateStore.setStopped(appContext, vendor);
                finishSession("permanent error, please check config: " + detail);
                break;
            default:
                finishSession("result=" + result);
                break;
        }
    }

    // ===== 对外接口 =====

    /**
     * SDK 回调转发入口，统一切到主线程串行处理。
     * <p>
     * result 枚举：
     * <ul>
     * <li>{@link #RESULT_SUCCESS} 成功，重置重试次数</li>
     * <li>{@link #RESULT_TEMP_ERROR} 临时故障，根据策略延时重试或等下次启动</li>
     * <li>{@link #RESULT_FREQ_CONTROL} 频控，设 freqBackoffMs 退避</li>
     * <li>{@link #RESULT_USER_REJECT} 用户拒绝，累计达到上限后退避，本次启动不再重试</li>
     * <li>{@link #RESULT_PERMANENT_ERROR} 永久错误，本地禁用提醒功能，需人工排查</li>
     * <li>{@link #RESULT_OTHER} 未知错误，不重试也不退避</li>
     * </ul>
     */
    public static void onSubscribeResult(final String vendor, final int result, final String detail) {
        // Posting keeps handleResult on the main thread, in sequence with the scheduled triggers
        // that read the same fields.
        sMainHandler.post(new Runnable() {
            @Override
            public void run() {
                dispatchResult(result, vendor, detail);
            }
        });
    }

    /**
     * 设置厂商类型。与 onXiaomiTokenReceived 共同作为触发源，
     * 触发 tryTrigger 重新评估弹窗条件。
     *
     * @param vendor 厂商标识名，如 "Xiaomi"、"vivo"
     */
    public static void onVendorDetermined(Context context, String vendor) {
        // An unsupported vendor is neither stored nor triggered, so sVendor keeps any earlier
        // value.
        if (getSubscribeFlag(vendor) == 0) {
            return; // 无需订阅的厂商直接忽略
        }
        sVendor = vendor;
        tryTrigger(context);
    }

    /**
     * 小米 token 就绪后重新评估弹窗条件。
     */
    public static void onXiaomiTokenReceived(Context context) {
        sXiaomiTokenReady = true;
        tryTrigger(context);
    }

    // ===== 内部实现 =====

    private static void schedule(long delayMs) {
        // The flag is set before posting so checks are blocked until the runnable clears it; the
        // runnable reads the stored app context because no caller context is captured.
        sScheduled = true;
        sMainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                clearScheduled();
                triggerSubscribe(currentAppContext());
            }
        }, delayMs);
    }

    /**
     * 统一重试入口：RESULT_TEMP_ERROR / RESULT_FREQ_CONTROL 无退避时都走这里。
     * retryCount < maxRetryCount 时，设置 sNextAllowedTime 为 elapsedRealtime + retryIntervalMs，
     * 到达后由下一次触发继续弹；否则 sStoppedThisLaunch=true 等下次冷启动。
     */
    private static void scheduleRetry(SubscribeBackoffPolicy policy, String reason) {
        // Example: with maxRetryCount 2 and retryIntervalMs 30000, the first two failures set
        // counts 1 and 2 and delay the next attempt by 30 s; the third stops this launch. Nothing
        // is scheduled here, so a retry needs a later trigger.
        if (sRetryCount < policy.maxRetryCount) {
            sRetryCount++;
            sNextAllowedTime = SystemClock.elapsedRealtime() + policy.retryIntervalMs;
            PushLog.log(TAG, reason + ", retry on next resume, retryCount=" + sRetryCount);
        } else {
            sStoppedThisLaunch = true;
            finishSession(reason + ", retry exhausted");
        }
    }

    /**
     * 主动触发尝试。条件满足时延时 STABLE_RESUME_MS，再由 triggerSubscribe 最终评估并发起请求。
     */
    public static void tryTrigger(Context context) {
        // A null context is ignored; the first non-null one supplies the stored application
        // context.
        if (context == null) {
            return;
        }
        if (sAppContext == null) {
            sAppContext = context.getApplicationContext();
        }
        // Passing the check only schedules a trigger; triggerSubscribe evaluates everything again
        // after STABLE_RESUME_MS before sending any request.
        sMainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    List pending = getPendingChannels(currentAppContext());
                    if (pending == null) {
                        return;
                    }
                    scheduleTrigger();
                } catch (Throwable t) {
                    PushLog.log(TAG, "tryTrigger error: " + StringUtil.exception2String(t));
                }
            }
        });
    }
}
