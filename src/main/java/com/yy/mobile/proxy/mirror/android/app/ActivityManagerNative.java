/*
 * Mirror of android.app.ActivityManagerNative, found by its name string. If that class cannot be
 * loaded, TYPE is null and both accessor fields stay null.
 */
package com.yy.mobile.proxy.mirror.android.app;

import android.os.IInterface;

import com.yy.mobile.proxy.reflect.RefClass;
import com.yy.mobile.proxy.reflect.RefStaticMethod;
import unnamed.StaticFieldAccessor;

public class ActivityManagerNative {
    public static Class<?> TYPE = RefClass.load(ActivityManagerNative.class, "android.app.ActivityManagerNative");
    public static RefStaticMethod<IInterface> getDefault;
    public static StaticFieldAccessor<Object> gDefault;

}
