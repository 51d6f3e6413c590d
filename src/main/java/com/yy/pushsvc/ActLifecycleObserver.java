/*
 * Tracks which activity of the app is in front and when it resumed, and reacts to the app
 * switching between background and foreground. register adds manifest-supplied names to the
 * subscribe whitelist and installs a single lifecycle callback. That callback counts started
 * activities to detect switches and updates the top activity on resume and pause. It also starts a
 * subscription when a whitelisted activity resumes. When register runs after an activity has
 * already resumed, the top activity is seeded by reflection. This state lives in static volatile
 * fields that getTopActivity and getTopResumedDuration read.
 */
package com.yy.pushsvc;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.SystemClock;

import com.yy.pushsvc.msg.TicketInfo;
import com.yy.pushsvc.report.PushTokenBindHdid;
import com.yy.pushsvc.report.PushTokenBindUid;
import com.yy.pushsvc.util.PushLog;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import unnamed.TextUtils2;
import unnamed.LogFormatter;

/**
 * App当前的Activity状态观察器。
 */
final class ActLifecycleObserver {

    private static final String TAG = "ActLifecycleObserver";
    private static final String KEY_SUBSCRIBE_ACTIVITY_WHITELIST = "SUBSCRIBE_ACTIVITY_WHITELIST";

    /**
     * Held weakly so a tracked activity can still be garbage-collected; a null or cleared
     * reference means there is no known top activity.
     */
    private static volatile WeakReference<Activity> sTopActivity;
    /**
     * SystemClock.elapsedRealtime() at the last resume, which is monotonic, so wall-clock changes
     * do not skew the duration.
     */
    private static volatile long sTopResumedAt;
    /**
     * Entries are compared with an activity class's simple name, not its qualified name. A
     * copy-on-write set lets register add names while callbacks read the set.
     */
    private static final Set<String> SUBSCRIBE_ACTIVITY_WHITELIST =
            new CopyOnWriteArraySet<>(Arrays.asList("MainActivity", "LiveTemplateActivity"));

    private static void setTopActivity(WeakReference<Activity> value) {
        sTopActivity = value;
    }

    private static void setTopResumedAt(long value) {
        sTopResumedAt = value;
    }

    /**
     * Reads the framework's ActivityThread.mActivities by reflection and returns the activity of
     * the first record whose paused flag is false, in map iteration order. Any reflective failure
     * is logged and yields null.
     */
    private static Activity findResumedActivity() {
        try {
            Class<?> activityThreadClz = Class.forName("android.app.ActivityThread");
            Object activityThread = activityThreadClz.getMethod("currentActivityThread").invoke(null);
            Field mActivitiesField = activityThreadClz.getDeclaredField("mActivities");
            mActivitiesField.setAccessible(true);
            Map<?, ?> activities = (Map<?, ?>) mActivitiesField.get(activityThread);
            if (null == activities) {
                return null;
            }
            for (Object activityRecord : activities.values()) {
                Class<?> activityRecordClz = activityRecord.getClass();
                Field pausedField = activityRecordClz.getDeclaredField("paused");
                pausedField.setAccessible(true);
                if (!pausedField.getBoolean(activityRecord)) {
                    Field activityField = activityRecordClz.getDeclaredField("activity");
                    activityField.setAccessible(true);
                    return (Activity) activityField.get(activityRecord);
                }
            }
        } catch (Throwable t) {
            PushLog.log(TAG, TextUtils2.concatThrowable("findResumedActivity failed: ", t));
        }
        return null;
    }

    public static Activity getTopActivity() {
        WeakReference<Activity> topActivity = sTopActivity;
        return topActivity == null ? null : topActivity.get();
    }

    /** @return -1 means no observed top activity exist. */
    public static long getTopResumedDuration() {
        // For example, a resume at 10000 ms elapsed read at 12500 ms gives 2500. The result is -1
        // whenever the reference is null or already cleared.
        return getTopActivity() == null ? -1 : SystemClock.elapsedRealtime() - sTopResumedAt;
    }

    /**
     * 是否为订阅场景Activity
     */
    public static boolean isSubscribeActivity(Activity activity) {
        // Because only the simple name is compared, same-named classes in different packages all
        // match.
        return activity != null && SUBSCRIBE_ACTIVITY_WHITELIST.contains(activity.getClass().getSimpleName());
    }

    /**
     * The meta-data value is converted with String.valueOf, split on commas and trimmed, and empty
     * pieces are dropped, so " A, ,B" gives [A, B]. Missing meta-data or a lookup failure gives an
     * empty list.
     */
    private static List<String> readSubscribeActivityWhitelist(Context ctx) {
        List<String> r = new ArrayList<>();
        try {
            Object v = null;
            Bundle md = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA).metaData;
            if (null != md) {
                v = md.get(KEY_SUBSCRIBE_ACTIVITY_WHITELIST);
            }
            if (v != null) {
                for (String s : String.valueOf(v).split(",")) {
                    s = s.trim();
                    if (!s.isEmpty()) {
                        r.add(s);
                    }
                }
            }
        } catch (Throwable t) {
            PushLog.log(TAG, TextUtils2.concatThrowable("readSubscribeActivityWhitelist error: ", t));
        }
        return r;
    }

    /**
     * Created once and reused, so every register call passes the same instance.
     */
    private static Application.ActivityLifecycleCallbacks activityLifecycleCallbacks;

    public static void register(Context ctx) {
        // The cast to Application below requires the application context to be an Application.
        final Context appCtx = ctx.getApplicationContext();

        // 读取【订阅Activity白名单】
        SUBSCRIBE_ACTIVITY_WHITELIST.addAll(readSubscribeActivityWhitelist(appCtx));
        PushLog.log(TAG, "register subscribe whitelist=" + SUBSCRIBE_ACTIVITY_WHITELIST);

        // 注册Activity生命周期监听
        if (activityLifecycleCallbacks == null) {
            activityLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {

                // Counts activities started but not yet stopped; going from 0 to 1 means
                // foreground and from 1 to 0 means background.
                private int activityCount = 0;
                // Set only when the app goes to background, so the first start at launch skips the
                // token upload and bind below; only a return from background runs them.
                private boolean isInBackToFore = false;

                @Override
                public void onActivityCreated(Activity activity, Bundle bundle) {
                }

                @Override
                public void onActivityStarted(Activity activity) {
                    activityCount++;
                    if (activityCount == 1) {
                        PushLog.log(TAG, "App switched to foreground");
                        if (isInBackToFore) {
                            isInBackToFore = false;
                            if (PushTokenBindHdid.getInstance().isNeedTryUploadTokenToPushServer()) {
                                PushLog.log(TAG, "token appBind hdid need try upload");
                                PushTokenBindHdid.getInstance().tryUploadDeviceInfoToPushServerByHttp(appCtx);
                            }

                            // appBind
                            final TicketInfo tickInfo = PushMgr.getInstace().getTiecketInfo();
                            // Without ticket info the uid bind is skipped; the onFinish callback
                            // below only logs.
                            if (null != tickInfo) {
                                PushLog.log(TAG, "token appBind tickInfo=" + tickInfo);
                                PushTokenBindUid.getinstance().asyncSubmitFrom(appCtx, tickInfo, new PushTokenBindUid.Callback() {
                                    @Override
                                    public void onFinish(int code, String errmsg, int retry) {
                                        PushLog.log(TAG, LogFormatter.format(retry, "- appBind#onFinish: "));
                                    }
                                });
                            }
                        }
                    }
                }

                @Override
                public void onActivityResumed(Activity activity) {
                    // Each resume replaces the top activity and restarts the duration clock.
                    setTopResumedAt(SystemClock.elapsedRealtime());
                    setTopActivity(new WeakReference<>(activity));

                    // 白名单中的Activity出现在前台时，尝试触发订阅
                    if (isSubscribeActivity(activity)) {
                        PushLog.log(TAG, "onActivityResumed subscribe activity=" + activity.getClass().getSimpleName());
                        PushMgr.tryTriggerSubscribe(activity);
                    }
                }

                @Override
                public void onActivityPaused(Activity activity) {
                    // The reference is cleared only when it still points to the paused activity,
                    // so a pause of an older activity leaves a newer one in place.
                    if (getTopActivity() == activity) {
                        setTopActivity(null);
                    }
                }

                @Override
                public void onActivityStopped(Activity activity) {
                    activityCount--;
                    if (activityCount == 0) {
                        PushLog.log(TAG, "App switched to background");
                        isInBackToFore = true;
                    }
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                }
            };
        }
        ((Application) appCtx).registerActivityLifecycleCallbacks(activityLifecycleCallbacks);

        // 初始化默认的Activity
        if (null == getTopActivity()) {
            // The callbacks only see events after registration, so an activity already resumed is
            // found here instead. Its resume time is taken as now, so its duration counts from
            // registration.
            Activity topActivity = findResumedActivity();
            if (topActivity != null) {
                setTopResumedAt(SystemClock.elapsedRealtime());
                setTopActivity(new WeakReference<>(topActivity));
            }
        }
    }

    /**
     * The callback instance is kept, and names added to the whitelist are not removed, so a later
     * register reuses both.
     */
    public static void unregister(Context ctx) {
        if (activityLifecycleCallbacks != null) {
            ((Application) ctx.getApplicationContext()).unregisterActivityLifecycleCallbacks(activityLifecycleCallbacks);
        }
    }
}
