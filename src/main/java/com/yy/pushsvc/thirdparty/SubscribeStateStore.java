/*
 * Persists subscribe state for each vendor in one private SharedPreferences file, with keys made
 * of the vendor name plus a suffix. ensureSignature compares the app version and the joined
 * channel list with the stored signature, and on any difference clears stopped, backoff, handled
 * channels and reject count. The trigger therefore calls it before reading any of those values.
 * Writes use apply(), which updates the in-memory preferences at once and writes to disk
 * asynchronously. The synchronized methods keep read-modify-write steps, such as adding channels
 * or counting rejects, whole within the process.
 */
package com.yy.pushsvc.thirdparty;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.yy.pushsvc.CommonHelper;
import com.yy.pushsvc.util.PushLog;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 订阅状态持久化存储。
 * 按 vendor 隔离（xiaomi / vivo 各自独立），key 使用 vendor 前缀区分。
 * <p>
 * signature 机制：记录上次评估时的 app 版本 + channel 列表，
 * 配置变更（版本升级或 channel 增删）时清除 stopped/backoff/handledChannels/rejectCount。
 * <p>
 * 并发安全：本类所有对外方法标记 synchronized，进程内互斥。
 */
final class SubscribeStateStore {

    private static final String TAG = "SubscribeStateStore";
    private static final String SP_NAME = "yypush_subscribe_state";

    private static final String KEY_STOPPED = "_stopped";
    private static final String KEY_BACKOFF_UNTIL = "_backoff_until";
    private static final String KEY_HANDLED_CHANNELS = "_handled_channels";
    private static final String KEY_REJECT_COUNT = "_reject_count";
    private static final String KEY_SIGNATURE = "_signature";

    private SubscribeStateStore() {
    }

    /**
     * Always resolves to the application context, so any context given by a caller reaches the
     * same file.
     */
    private static SharedPreferences sp(Context context) {
        return context.getApplicationContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 确保持久化状态与当前配置一致。若版本或 channel 列表发生变化，清除旧状态。
     */
    public static synchronized void ensureSignature(Context context, String vendor, List<String> channels) {
        String versionName = CommonHelper.getAppVer(context);
        // Example: version "1.2.0" with channels [a, b] gives "1.2.0|a,b". Reordering the list
        // gives a different signature and clears the state. On first run oldSig is null, which
        // also counts as a change.
        String newSig = versionName + "|" + TextUtils.join(",", channels);

        SharedPreferences sp = sp(context);
        String oldSig = sp.getString(vendor + KEY_SIGNATURE, null);

        if (!newSig.equals(oldSig)) {
            PushLog.log(TAG, "ensureSignature changed, vendor=" + vendor
                    + ", old=" + oldSig + ", new=" + newSig);
            sp.edit()
                    .remove(vendor + KEY_STOPPED)
                    .remove(vendor + KEY_BACKOFF_UNTIL)
                    .remove(vendor + KEY_HANDLED_CHANNELS)
                    .remove(vendor + KEY_REJECT_COUNT)
                    .putString(vendor + KEY_SIGNATURE, newSig)
                    .apply();
        }
    }

    public static synchronized boolean isStopped(Context context, String vendor) {
        return sp(context).getBoolean(vendor + KEY_STOPPED, false);
    }

    public static synchronized void setStopped(Context context, String vendor) {
        PushLog.log(TAG, "setStopped vendor=" + vendor);
        sp(context).edit().putBoolean(vendor + KEY_STOPPED, true).apply();
    }

    public static synchronized long getBackoffUntil(Context context, String vendor) {
        return sp(context).getLong(vendor + KEY_BACKOFF_UNTIL, 0);
    }

    public static synchronized void setBackoff(Context context, String vendor, long durationMs) {
        // Wall-clock deadline; example: durationMs 60000 gives now plus one minute. It overwrites
        // any earlier deadline, even a later one.
        long until = System.currentTimeMillis() + durationMs;
        PushLog.log(TAG, "setBackoff vendor=" + vendor + ", until=" + until);
        sp(context).edit().putLong(vendor + KEY_BACKOFF_UNTIL, until).apply();
    }

    /**
     * 获取已处理的 channelId 列表
     */
    public static synchronized Set<String> getHandledChannels(Context context, String vendor) {
        // A missing key yields an empty set, and the caller always gets its own mutable copy.
        Set<String> value = sp(context).getStringSet(vendor + KEY_HANDLED_CHANNELS, new HashSet<String>());
        // SharedPreferences 返回的 Set 内部值不可改，需要再拷一份，以便业务层修改
        return new HashSet<>(value);
    }

    /**
     * 追加新处理的 channelId 列表
     */
    public static synchronized void addHandledChannels(Context context, String vendor, Collection<String> channelIds) {
        if (channelIds == null || channelIds.isEmpty()) {
            return;
        }
        Set<String> handled = getHandledChannels(context, vendor);
        // addAll returns false when every id is already present, so no write happens then.
        if (handled.addAll(channelIds)) {
            PushLog.log(TAG, "addHandledChannels vendor=" + vendor + ", handled=" + handled);
            sp(context).edit().putStringSet(vendor + KEY_HANDLED_CHANNELS, handled).apply();
        }
    }

    /**
     * 用户拒绝次数加一，返回新值
     */
    public static synchronized int increaseRejectCount(Context context, String vendor) {
        SharedPreferences sp = sp(context);
        // A missing key counts as 0, so the first reject returns 1.
        int count = sp.getInt(vendor + KEY_REJECT_COUNT, 0) + 1;
        sp.edit().putInt(vendor + KEY_REJECT_COUNT, count).apply();
        return count;
    }

    /**
     * 重置用户拒绝次数
     */
    public static synchronized void resetRejectCount(Context context, String vendor) {
        // Removing the key makes the next increaseRejectCount start again from 1.
        sp(context).edit().remove(vendor + KEY_REJECT_COUNT).apply();
    }
}
