/*
 * Runs the vivo PushClient subscribe dialog flow for the trigger. request checks the channel count
 * and activity, asks the engine whether it supports the feature, then runs the async precheck;
 * when the precheck passes, it posts show to the main thread. Dialog and user-operation outcomes
 * are saved as handled channels in SubscribeStateStore, reported, and mapped to trigger result
 * codes through SubscribeChannelTrigger.onSubscribeResult. request returns false only after a
 * synchronous failure has already been sent through onFail, so the trigger starts its request
 * timeout only for async flows.
 */
package com.yy.pushsvc.thirdparty;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.vivo.push.PushClient;
import com.vivo.push.listener.IPushSubscribeDialogCallback;
import com.vivo.push.subscribedialog.ChannelDisplay;
import com.vivo.push.subscribedialog.ChannelOperation;
import com.yy.pushsvc.PushMgr;
import com.yy.pushsvc.report.PushReporter;
import com.yy.pushsvc.util.PushLog;
import com.yy.pushsvc.util.StringUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 封装 vivo VPush 渠道订阅弹窗逻辑。
 * <p>
 * 流程：
 * 1) checkCanShowSubscribeDialog(context, channelIds, callback)
 * 2) callback code=0 → showSubscribeDialog
 * 3) showSubscribeDialog 的回调结果由 handleDialogResult 处理；用户操作结果经 onUserOperateResult 回传
 */
final class VivoSubscribeHelper {

    private static final String TAG = "VivoSubscribeHelper";
    private static final String VENDOR = "vivo";

    /** checkCanShowSubscribeDialog 失败时的 stage 标识：前置错误拦截 */
    private static final String STAGE_PRECHECK = "precheck";
    /** showSubscribeDialog 结果的 stage 标识：弹窗显示阶段 */
    private static final String STAGE_SHOW = "show";

    /**
     * isPushSupport 查询的订阅通道弹窗功能标识。
     */
    private static final int FEATURE_SUBSCRIBE_DIALOG = 0x200000;

    /** 订阅通道都已创建的错误码。 */
    private static final int CODE_ALL_CHANNEL_CREATED = 6048;

    /** 订阅通道弹窗操作结果类型-允许通知 */
    private static final int OPERATE_ALLOW = 1;
    /** 订阅通道弹窗操作结果类型-取消通知 */
    private static final int OPERATE_REJECT = 2;

    /**
     * show is always posted through this main-looper handler, so the dialog is created on the main
     * thread whichever thread delivers the precheck callback.
     */
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    private VivoSubscribeHelper() {
    }

    /**
     * 请求展示弹窗订阅功能。
     *
     * @return true: 已成功提交 vendor 层请求（checkCanShow 或 show）；false: 前置错误已回写 trigger。
     */
    public static boolean request(Activity activity, final List<String> channelIds) {
        // The joined string is only for logs. An empty list or more than three channels counts as
        // a permanent error, which persists a stop until the signature changes.
        String vipIds = TextUtils.join(",", channelIds);
        if (channelIds.isEmpty() || channelIds.size() > 3) {
            PushLog.log(TAG, "request invalid channel size: " + vipIds);
            onFail("invalid channelIds", null, SubscribeChannelTrigger.RESULT_PERMANENT_ERROR);
            return false;
        }
        // A missing activity counts as a temporary error, which uses one retry of the trigger's
        // retry count.
        if (activity == null || activity.isFinishing()) {
            PushLog.log(TAG, "request no foreground activity");
            onFail("no foreground activity", null, SubscribeChannelTrigger.RESULT_TEMP_ERROR);
            return false;
        }
        final Context appContext = activity.getApplicationContext();
        final PushClient client = PushClient.getInstance(appContext);
        // Only a definite false from the support check stops the flow; an exception from it is
        // logged and the flow continues.
        try {
            // 检查push引擎所在的apk是否支持订阅功能
            if (!client.isPushSupport(FEATURE_SUBSCRIBE_DIALOG)) {
                PushLog.log(TAG, "request vpush not support subscribe dialog");
                onFail("engine not support", null, SubscribeChannelTrigger.RESULT_PERMANENT_ERROR);
                return false;
            }
        } catch (Throwable t) {
            // 检查异常时仍继续后续流程
            PushLog.log(TAG, "request isPushSupport error: " + t);
        }
        PushLog.log(TAG, "checkCanShowSubscribeDialog channels=" + vipIds);
        // Held weakly so the pending callback does not keep the activity alive; show falls back to
        // the top activity if it was cleared.
        final WeakReference<Activity> activityRef = new WeakReference<>(activity);
        // 检查三方应用端是否可以触发弹窗ui
        try {
            client.checkCanShowSubscribeDialog(appContext, channelIds,
                    new IPushSubscribeDialogCallback() {
                        @Override
                        public void onDialogResult(int code, String msg, List<ChannelDisplay> displays) {
                            PushLog.log(TAG, "checkCanShowSubscribeDialog result=" + code + ", message=" + msg);
                            // Every non-zero precheck code goes through handleDialogResult,
                            // including the all-channels-created code.
                            if (code != 0) {
                                // 预检失败，按错误码处理
                                dispatchDialogResult(STAGE_PRECHECK, code, msg, displays, channelIds);
                            } else {
                                // 预检通过，切主线程展示弹窗
                                postShow(client, activityRef, channelIds);
                            }
                        }
                    });
        } catch (Throwable t) {
            // If the precheck call itself throws, the precheck is skipped and the dialog is shown
            // directly.
            PushLog.log(TAG, "checkCanShowSubscribeDialog error: " + t);
            // 预检异常时直接尝试展示弹窗
            postShow(client, activityRef, channelIds);
        }

        // Returns true even though the outcome is still pending; the trigger then blocks new
        // requests until a result or its timeout.
        return true;
    }

    /**
     * 展示订阅弹窗
     */
    private static void show(final PushClient client, Activity activity, final List<String> channelIds) {
        try {
            // Falls back to the current top activity when the original one is gone or finishing.
            if (activity == null || activity.isFinishing()) {
                activity = PushMgr.getTopActivity();
            }
            if (activity == null || activity.isFinishing()) {
                onFail("no foreground activity", null, SubscribeChannelTrigger.RESULT_TEMP_ERROR);
                return;
            }

            final List<String> channels = channelIds;
            PushLog.log(TAG, "showSubscribeDialog channels=" + channels);
            client.showSubscribeDialog(activity, channels, new IPushSubscribeDialogCallback() {
                @Override
                public void onDialogResult(int code, String msg, List<ChannelDisplay> displays) {
                    PushLog.log(TAG, "showSubscribeDialog result=" + code
                            + ", message=" + msg + ", displays=" + displays);
                    dispatchDialogResult(STAGE_SHOW, code, msg, displays, channels);
                }
            });
        } catch (Throwable t) {
            // RESULT_OTHER is only logged by the trigger, so a show exception causes neither a
            // retry nor a backoff.
            PushLog.log(TAG, "show error: " + StringUtil.exception2String(t));
            onFail("show exception", null, SubscribeChannelTrigger.RESULT_OTHER);
        }
    }

    /**
     * vivo 弹窗结果统一处理入口。
     * stage 标识来源：预检 stage=precheck；弹窗展示 stage=show。
     */
    public static void dispatchDialogResult(String stage, int code, String msg,
                                            List<ChannelDisplay> displays, List<String> channelIds) {
        handleDialogResult(stage, code, msg, displays, channelIds);
    }

    private static void postShow(final PushClient client, final WeakReference<Activity> activityRef,
                                 final List<String> channelIds) {
        sMainHandler.post(new Runnable() {
            @Override
            public void run() {
                VivoSubscribeHelper.show(client, activityRef.get(), channelIds);
            }
        });
    }

    private static void handleDialogResult(String stage, int code, String message,
                                           List<ChannelDisplay> displays, List<String> channelIds) {
        // Null if tryTrigger never stored a context; handled channels are then not saved, but the
        // result is still posted.
        Context ctx = SubscribeChannelTrigger.getAppContext();
        if (code == 0) {
            ArrayList<String> handledChannelIds = new ArrayList<>();
            if (displays != null) {
                for (ChannelDisplay channel : displays) {
                    if (channel == null) {
                        continue;
                    }
                    // Only displays with status 1 are recorded as handled; the other requested
                    // channels stay pending.
                    if (channel.getDisplayStatus() == 1) {
                        handledChannelIds.add(channel.getChannelId());
                    }
                }
            }
            if (ctx != null) {
                SubscribeStateStore.addHandledChannels(ctx, VENDOR, handledChannelIds);
            }
            reportSuc(null);
            // Posts success as soon as the dialog result arrives; a user rejection comes
            // separately through onUserOperateResult.
            SubscribeChannelTrigger.onSubscribeResult(VENDOR, SubscribeChannelTrigger.RESULT_SUCCESS, null);
            return;
        }
        // Every non-zero code is reported, even the one treated as success below.
        reportFail("", stage + " fail:" + code, message);
        // Example: precheck returns 6048, all requested channels are marked handled, and the next
        // checkCondition finds nothing pending and ends.
        if (code == CODE_ALL_CHANNEL_CREATED) {
            // 所有渠道都已创建：全部记为已处理
            if (ctx != null) {
                SubscribeStateStore.addHandledChannels(ctx, VENDOR, channelIds);
            }
            SubscribeChannelTrigger.onSubscribeResult(VENDOR, SubscribeChannelTrigger.RESULT_SUCCESS, String.valueOf(code));
            return;
        }
        // The code and message form the detail, which is logged and shown in the permanent-error
        // log.
        SubscribeChannelTrigger.onSubscribeResult(VENDOR, classify(code), code + "," + message);
    }

    /**
     * Vivo 错误码 → 本地 result 分类。
     */
    private static int classify(int code) {
        // Codes not listed map to RESULT_OTHER, which the trigger only logs.
        switch (code) {
            case 6043:
                return SubscribeChannelTrigger.RESULT_FREQ_CONTROL;
            case 6044:
            case 6046:
            case 6050:
            case 6051:
            case 6052:
            case 6053:
            case 8111:
                return SubscribeChannelTrigger.RESULT_TEMP_ERROR;
            case 6047:
            case 6049:
            case 8108:
            case 8109:
            case 8112:
            case 8113:
            case 8114:
                return SubscribeChannelTrigger.RESULT_PERMANENT_ERROR;
            default:
                return SubscribeChannelTrigger.RESULT_OTHER;
        }
    }

    /**
     * msgCode serves both as the reported cause and as the result detail sent to the trigger.
     */
    private static void onFail(String msgCode, String msg, int result) {
        reportFail("", msgCode, msg);
        SubscribeChannelTrigger.onSubscribeResult(VENDOR, result, msgCode);
    }

    /**
     * 用户操作结果回调：上报结果并记录已处理的 channel，operateResult=2 时回写用户拒绝。
     */
    public static void onUserOperateResult(int operateResult, List<ChannelOperation> operations) {
        ArrayList<String> handledChannelIds = new ArrayList<>();
        StringBuilder detail = new StringBuilder();
        if (operations != null) {
            for (ChannelOperation op : operations) {
                if (op == null) {
                    continue;
                }
                detail.append(op.getChannelId()).append(':').append(op.getOperation()).append(';');
                // Channels with operation 1 or 3 are recorded as handled; OPERATE_REJECT channels
                // stay pending for later dialogs.
                if (op.getOperation() == OPERATE_ALLOW || op.getOperation() == 3) {
                    // 操作结果为 1 或 3 的 channel 记为已处理
                    handledChannelIds.add(op.getChannelId());
                }
            }
        }
        PushLog.log(TAG, "onUserOperateResult operateResult=" + operateResult + ", operations=" + detail);
        // operateResult 1 is reported as a success; any other value, including 2, is reported as a
        // failure with it as the native result code.
        if (operateResult == 1) {
            reportSuc(detail.toString());
        } else {
            reportFail(String.valueOf(operateResult), detail.toString(), null);
        }

        Context ctx = SubscribeChannelTrigger.getAppContext();
        if (ctx == null) {
            PushLog.log(TAG, "onUserOperateResult context is null, ignore");
            return;
        }
        SubscribeStateStore.addHandledChannels(ctx, VENDOR, handledChannelIds);
        // Only operateResult 2 reaches the trigger; other values just record handled channels.
        if (operateResult == 2) {
            SubscribeChannelTrigger.onSubscribeResult(VENDOR, SubscribeChannelTrigger.RESULT_USER_REJECT, detail.toString());
        }
    }

    /**
     * Report errors are logged and swallowed, so reporting never interrupts the result flow.
     */
    private static void reportSuc(String content) {
        try {
            PushReporter.getInstance().newReportSucEvtToHiido(0L, "VivoSubscribeEvt", content);
        } catch (Throwable t) {
            PushLog.log(TAG, "reportSuc error: " + t);
        }
    }

    private static void reportFail(String nativeResultCode, String shortCause, String msg) {
        try {
            // Example: cause "show fail:6043" with msg "x" gives "show fail:6043,x"; with a null
            // msg, only the cause is used.
            String content = msg != null ? shortCause + "," + msg : shortCause;
            PushReporter.getInstance().newReportFailEvtToHiido(0L, "VivoSubscribeEvt",
                    nativeResultCode, content, "");
        } catch (Throwable t) {
            PushLog.log(TAG, "reportFail error: " + t);
        }
    }
}
