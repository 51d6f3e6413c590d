/*
 * Mirror of android.app.ActivityManager: initializing TYPE runs RefClass.load, which gives each
 * RefStaticInt field an accessor for the same-named static int.
 */
package com.yy.mobile.proxy.mirror.android.app;

import com.yy.mobile.proxy.reflect.RefClass;
import com.yy.mobile.proxy.reflect.RefStaticInt;

public class ActivityManager {
    public static Class<?> TYPE = RefClass.load(ActivityManager.class, android.app.ActivityManager.class);
    public static RefStaticInt START_INTENT_NOT_RESOLVED;
    public static RefStaticInt START_NOT_CURRENT_USER_ACTIVITY;
    public static RefStaticInt START_TASK_TO_FRONT;

}
