/*
 * Mirror of android.app.ActivityManager that holds a RefStaticMethod for getService and a
 * StaticFieldAccessor for IActivityManagerSingleton, both filled by RefClass.load.
 */
package com.yy.mobile.proxy.mirror.android.app;

import android.os.IInterface;

import com.yy.mobile.proxy.reflect.RefClass;
import com.yy.mobile.proxy.reflect.RefStaticMethod;
import unnamed.StaticFieldAccessor;

public class ActivityManagerOreo {
    public static Class<?> TYPE = RefClass.load(ActivityManagerOreo.class, "android.app.ActivityManager");
    public static RefStaticMethod<IInterface> getService;
    public static StaticFieldAccessor<Object> IActivityManagerSingleton;
}
