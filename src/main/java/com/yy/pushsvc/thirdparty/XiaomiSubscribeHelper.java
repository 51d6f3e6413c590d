/*
 * Asks the Xiaomi push SDK to subscribe the user to one to three channels and relays the outcome
 * to SubscribeChannelTrigger.onSubscribeResult as an integer result code. request runs local
 * prechecks first: channel count, registration, SDK support, a live activity, then a 30 second
 * debounce. Each check that fails reports a failure event and returns false without calling the
 * SDK. The SDK answers asynchronously through relayResult into handleResult, which parses the
 * per-channel JSON, records the channels to remember in SubscribeStateStore and reports success.
 * sLastRequestTime is the only mutable state and is shared by every call.
 */
package com.yy.pushsvc.thirdparty;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;

import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.SubscribeRemindManager;
import com.yy.pushsvc.report.PushReporter;
import com.yy.pushsvc.util.PushLog;
import com.yy.pushsvc.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.LogFormatter;
import unnamed.TextUtils2;

/**
 * 小米系统消息订阅能力封装器
 */
final class XiaomiSubscribeHelper {

    private static final String TAG = "XiaomiSubscribeHelper";

    /** 信道订阅最短间隔（毫秒） */
    private static final long MIN_REQUEST_INTERVAL_MS = 30 * 1000L;

    // 小米订阅结果 code
    private static final int CHANNEL_EXIST_ON     = -300;
    private static final int CHANNEL_EXIST_OFF    = -400;
    private static final int CHANNEL_USER_REJECT  = -200;
    private static final int CHANNEL_INVALID      = -500;
    private static final int CHANNEL_CREATED      =  100;

    private static final String KEY_OPEN_CHANNEL_RESULT = "open_channel_result";

    private static final String VENDOR = "Xiaomi";

    /** 上次请求时间戳，用于防抖 */
    private static long sLastRequestTime;

    private XiaomiSubscribeHelper() {}

    /**
     * 发起小米信道订阅请求（最多3个信道）
     *
     * @param activity   前台 Activity
     * @param channelIds 信道 ID 列表（1~3 个）
     * @return true 表示已触发 SDK 订阅请求
     */
    public static boolean request(Activity activity, List<String> channelIds) {
        // Built once so every failure report and the async callback log the same text, e.g. "[a,
        // b]" for a typical list.
        String channels = String.valueOf(channelIds);
        // Only 1 to 3 ids pass; an empty list or four ids is reported with result code 4.
        if (channelIds.isEmpty() || channelIds.size() > 3) {
            PushLog.log(TAG, "request invalid channel size: " + channels);
            onFail("invalid channelIds", channels, 4);
            return false;
        }

        // Any exception from the SDK prechecks is turned into result code 5 rather than
        // propagating to the caller.
        try {
            if (!isRegistered(activity)) {
                PushLog.log(TAG, "request mipush not registered");
                onFail("mipush not registered", channels, 5);
                return false;
            }
            if (!MiPushClient.checkSubscribeChannelSupport(activity)) {
                PushLog.log(TAG, "request checkSubscribeChannelSupport false");
                onFail("not support", channels, 4);
                return false;
            }
        } catch (Throwable t) {
            PushLog.log(TAG, TextUtils2.concatThrowable("request precheck error: ", t));
            onFail("precheck exception", channels, 5);
            return false;
        }

        if (activity == null || activity.isFinishing()) {
            PushLog.log(TAG, "request no foreground activity");
            onFail("no foreground activity", channels, 1);
            return false;
        }

        // 防抖：30秒内不重复请求
        long now = SystemClock.elapsedRealtime();
        // Example: if the previous request passed at 100000 ms and now is 110000 ms, the gap of
        // 10000 is below 30000, so the request is dropped with result code 1.
        if (sLastRequestTime > 0 && (now - sLastRequestTime) < MIN_REQUEST_INTERVAL_MS) {
            PushLog.log(TAG, "request too frequently, ignore");
            onFail("local freq limit", channels, 1);
            return false;
        }
        // The timestamp is set before the SDK call, so a request whose SDK call throws still
        // starts a new 30 second window. Requests rejected by the earlier checks do not.
        sLastRequestTime = now;

        PushLog.log(TAG, "requestSubscribeChannel activity=" + activity.getClass().getName()
                + ", channels=" + channels);

        try {
            MiPushClient.requestSubscribeChannel(
                activity,
                new ArrayList<>(channelIds),
                new SubscribeRemindManager.Callback() {
                    @Override
                    public void onResult(int code, Bundle result) {
                        relayResult(code, result, channels);
                    }
                }
            );
            // true only means the request was handed to the SDK; the real outcome arrives later
            // through the callback.
            return true;
        } catch (Throwable t) {
            PushLog.log(TAG, "requestSubscribeChannel error: " + StringUtil.exception2String(t));
            onFail("request exception", channels, 5);
            return false;
        }
    }

    /**
     * Public entry for SDK results, also used by the anonymous callback, with the request's
     * channel string kept for failure reports.
     */
    public static void relayResult(int code, Bundle result, String requestChannels) {
        handleResult(code, result, requestChannels);
    }

    /**
     * 判断小米推送是否成功注册（以 regId 是否为空判断）
     */
    public static boolean isRegistered(Context context) {
        try {
            // A null or empty regId counts as not registered; an exception also yields false.
            String regId = MiPushClient.getRegId(context);
            return !TextUtils.isEmpty(regId);
        } catch (Throwable t) {
            PushLog.log(TAG, TextUtils2.concatThrowable("isRegistered error: ", t));
            return false;
        }
    }

    /**
     * 解析 code/result 并按小米返回 code 语义传播原因码
     */
    private static void handleResult(int code, Bundle result, String requestChannels) {
        String resultJson = result == null ? null
                : result.getString(KEY_OPEN_CHANNEL_RESULT);
        PushLog.log(TAG, LogFormatter.format(
                code, "onResult code=", ", result=", resultJson));

        // A non-zero code is a request-level failure: nothing is parsed or stored, and classify
        // maps the code to a result code.
        if (code != 0) {
            // 请求级失败：按 code 归类后回调
            onFail(String.valueOf(code), requestChannels, classify(code));
            return;
        }

        reportSuc(resultJson);

        // 解析每个信道结果
        ArrayList<String> handledChannels = new ArrayList<>();
        boolean userReject = false;

        // Each array element is expected to be an object with "channelId" and "code". Elements
        // that are not objects are skipped, and missing fields read as "" and 0.
        if (!TextUtils.isEmpty(resultJson)) {
            try {
                JSONArray arr = new JSONArray(resultJson);
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject item = arr.optJSONObject(i);
                    if (item == null) continue;
                    String channelId  = item.optString("channelId");
                    int    chanCode   = item.optInt("code");

                    // Created, already on, already off and invalid channels are all recorded as
                    // handled. A user rejection only sets the flag, and any other code is ignored.
                    if (chanCode == CHANNEL_CREATED
                            || chanCode == CHANNEL_EXIST_ON
                            || chanCode == CHANNEL_EXIST_OFF
                            || chanCode == CHANNEL_INVALID) {
                        handledChannels.add(channelId);
                    } else if (chanCode == CHANNEL_USER_REJECT) {
                        userReject = true;
                    }
                }
            } catch (Throwable t) {
                PushLog.log(TAG, TextUtils2.concatThrowable("parse channel result error: ", t));
            }
        }

        // 记录已处理的信道
        Context ctx = SubscribeChannelTrigger.getAppContext();
        // Without an application context the handled channels are not persisted, but the result
        // callback below still runs.
        if (ctx != null) {
            SubscribeStateStore.addHandledChannels(ctx, VENDOR, handledChannels);
        }

        // 回调上层：有信道被用户拒绝时结果码为 3，否则为 0
        SubscribeChannelTrigger.onSubscribeResult(
            VENDOR,
            userReject ? 3 : 0,
            resultJson);
    }

    // 将小米请求级返回 code 归类为上层结果码
    private static int classify(int code) {
        if (code == -900 || code == CHANNEL_EXIST_OFF || code == CHANNEL_EXIST_ON
                || code == -10003) {
            return 1;
        }
        if (code == CHANNEL_INVALID) {
            return 2;
        }
        if (code == -700) {
            return 3;
        }
        if (code == -600 || code == CHANNEL_USER_REJECT || code == -100
                || code == -10000 || code == -10001 || code == -10002) {
            return 4;
        }
        return 5;
    }

    /**
     * Every failure path sends both the analytics event and the upper-layer callback, with the
     * reason text used as the callback's detail.
     */
    private static void onFail(String reason, String requestChannels, int code) {
        reportFail(reason, requestChannels);
        SubscribeChannelTrigger.onSubscribeResult(VENDOR, code, reason);
    }

    private static void reportFail(String reason, String requestChannels) {
        try {
            // The detail is "reason,channels", e.g. "local freq limit,[a, b]".
            PushReporter.getInstance().newReportFailEvtToHiido(0L, "XiaomiSubscribeEvt", "",
                    reason + "," + requestChannels, "");
        } catch (Throwable t) {
            PushLog.log(TAG, TextUtils2.concatThrowable("reportFail error: ", t));
        }
    }

    private static void reportSuc(String resultJson) {
        try {
            PushReporter.getInstance().newReportSucEvtToHiido(0L, "XiaomiSubscribeEvt", resultJson);
        } catch (Throwable t) {
            PushLog.log(TAG, TextUtils2.concatThrowable("reportSuc error: ", t));
        }
    }
}
