package com.yy.mobile.proxy.mirror.android.app;

import android.os.IInterface;

import com.yy.mobile.proxy.reflect.RefClass;
import com.yy.mobile.proxy.reflect.RefStaticMethod;
import com.yy.mobile.proxy.reflect.RefStaticObject;

public class ActivityManagerNative {
    /**
     * Looked up by name. If the class is absent, TYPE and every Ref field stay null.
     */
    public static Class<?> TYPE = RefClass.load(ActivityManagerNative.class, "android.app.ActivityManagerNative");
    public static RefStaticMethod<IInterface> getDefault;
    public static RefStaticObject<Object> gDefault;

}
