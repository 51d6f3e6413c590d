/*
 * Decides what happens to an incoming push while the app is in the background. It reports arrival,
 * then either launches NotificationActivity as an in-app banner or parks the entity in ScreenCache
 * to show later. One shared instance holds the FakeNotificationConfig that gates this, and
 * NotificationActivity reads the same config when it is created. A call with toScreen true skips
 * the arrival report, so a second pass for the same entity is not counted twice.
 */
package com.yy.pushsvc.facknotification;

import android.content.Context;
import android.content.res.Configuration;

import com.yy.hiidostatis.defs.obj.Property;
import com.yy.pushsvc.PushMgr;
import com.yy.pushsvc.report.PushReporter;
import com.yy.pushsvc.util.NotificationUtil;
import com.yy.pushsvc.util.PushLog;

public class FackManager {
    private static final String TAG = "FackManager";
    /**
     * Created lazily by getInstance with double-checked locking; volatile makes the fully built
     * object visible to other threads.
     */
    private static volatile FackManager instance ;
    /**
     * Starts as the default config and is replaced only through setFackConfig. While it is null,
     * showNotification does nothing past the foreground check.
     */
    private FakeNotificationConfig fackConfig = FakeNotificationConfig.getDefault();

    public static FackManager getInstance() {
        if (instance == null) {
            synchronized (FackManager.class) {
                if (instance == null)
                    instance = new FackManager();
            }
        }
        return instance;
    }


    /**
     * Sends a PushFackNotificationArrive event. Any failure, including one from the reporter, is
     * logged and swallowed so delivery carries on.
     */
    private void reportArrive(long msgId, String pushId, String channelType) {
        try {
            Property property = new Property();
            property.putString("msgid",String.valueOf(msgId));
            property.putString("pushid", String.valueOf(pushId));
            PushReporter.getInstance().reportNotificationEventToHiido(PushMgr.getInstace().getAccount(), "PushFackNotificationArrive", channelType, property);

        }catch (Throwable e){
            PushLog.log(TAG+",reportArrive ,erro ="+e);
        }
    }

    public FakeNotificationConfig getFackConfig() {
        return fackConfig;
    }
    public boolean isLandscape(Context context) {
        Configuration config = context.getResources().getConfiguration();
        return config.orientation == Configuration.ORIENTATION_LANDSCAPE;

    }

    public void setFackConfig(FakeNotificationConfig fackConfig) {
        this.fackConfig = fackConfig;
        PushLog.log(TAG, "- setFackConfig: " + fackConfig);
    }

    public void showNotification(final Context context, NotificationEntity entity, boolean toScreen) {
        try {
            PushLog.log(TAG, "- showNotification,context = " + context + ",entity=" +entity+",fromCache="+toScreen);
            // toScreen true marks a repeat pass, so arrival is counted only when it is false.
            if (!toScreen) {
                reportArrive(entity.msgId,entity.pushId,entity.channelType);
            }

            /*
             * in_foreground
             */
            if (!NotificationUtil.isAppIsInBackground(context)) {
                // While the app is in the foreground no banner is shown; the entity is cached
                // instead and the method returns before the config is consulted.
                ScreenCache.getInstance().saveEntity(entity, context);
                PushLog.log(TAG, "- showNotification" + " ,in_foreground");
                return;
            }
            // A null config, context or entity skips showing silently; the empty branch is that
            // null case.
            if (fackConfig == null || context == null || entity == null);
            else {
                boolean isEnable = fackConfig.isFakeNotificationEnble();
                PushLog.log(TAG, "- showNotification: isEnable=" + isEnable + ",isUnLock=" + ScreenManager.getInstance(context).isUnLock());

                if (isEnable) {
                    // With onlyUnlockShow set, a first delivery is always parked in the cache, and
                    // only a later call with toScreen true can reach the banner.
                    if (!toScreen && fackConfig.isOnlyUnlockShow()) {
                        PushLog.log(TAG, "- showNotification: do nothing");
                        ScreenCache.getInstance().saveEntity(entity, context);
                        return;
                    }else {
                        if (ScreenManager.getInstance(context).isUnLock()) {
                            // Example: enabled config, toScreen true, device unlocked and in
                            // landscape, landscapeEnable false. This logs a line and shows no
                            // banner, and the entity is not cached either.
                            if (isLandscape(context)&&!fackConfig.isLandscapeEnable()) {
                                PushLog.log(TAG, "- showNotification: current isLandscape, enable false");
                                return;
                            }
                            PushLog.log(TAG, "- showNotification: start NotificationActivity");
                            NotificationActivity.startMyself(context,entity);
                        }
                        else {
                            // The screen is locked, so the entity is kept in ScreenCache to be
                            // shown after unlock.
                            ScreenCache.getInstance().saveEntity(entity, context);
                            PushLog.log(TAG, "- showNotification: screen unlock");
                        }
                    }
                }
            }
        }
        catch(Throwable e){
            PushLog.log(TAG, ",showNotification(),erro="+e);
        }
    }


}
