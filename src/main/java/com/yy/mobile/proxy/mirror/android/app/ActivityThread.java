/*
 * Mirror of android.app.ActivityThread. When TYPE is initialized, RefClass.load gives each of the
 * three static fields a helper built from the target class and that field, matched by the field's
 * name.
 */
package com.yy.mobile.proxy.mirror.android.app;

import android.os.IInterface;

import com.yy.mobile.proxy.reflect.RefClass;
import com.yy.mobile.proxy.reflect.RefStaticMethod;
import unnamed.StaticFieldAccessor;

public class ActivityThread {
    public static Class<?> TYPE = RefClass.load(ActivityThread.class, "android.app.ActivityThread");
    public static RefStaticMethod<Object> currentActivityThread;
    public static RefStaticMethod<IInterface> getPackageManager;
    public static StaticFieldAccessor<Object> sPackageManager;

}
