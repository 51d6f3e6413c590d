/*
 * Screen lock state for the banner notifications.
 */
package com.yy.pushsvc.facknotification;

import android.app.KeyguardManager;
import android.content.Context;

public class ScreenManager {
    private static volatile ScreenManager sInstance;
    private final Context mContext;

    private ScreenManager(Context context) {
        // Keeps the application context, so the singleton holds no activity.
        mContext = context.getApplicationContext();
    }

    /**
     * Double-checked locking on the volatile field; only the first caller's context is used, and
     * later ones are ignored.
     */
    public static ScreenManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (ScreenManager.class) {
                if (sInstance == null) sInstance = new ScreenManager(context);
            }
        }
        return sInstance;
    }

    public boolean isUnLock() {
        KeyguardManager km = (KeyguardManager) mContext.getSystemService(Context.KEYGUARD_SERVICE);
        // Counts as unlocked when no KeyguardManager is available.
        return km == null || !km.isKeyguardLocked();
    }
}
