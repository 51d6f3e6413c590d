/*
 * Mirror of ApplicationInfo. getAllApkPaths has no parameter annotation, so it binds to the first
 * declared method of that name.
 */
package com.yy.mobile.proxy.mirror.android.content.pm;

import android.content.pm.ApplicationInfo;

import com.yy.mobile.proxy.reflect.RefClass;
import com.yy.mobile.proxy.reflect.RefMethod;

public class MirrorApplicationInfo {
    public static Class<?> TYPE = RefClass.load(MirrorApplicationInfo.class, ApplicationInfo.class);
    public static RefMethod<String[]> getAllApkPaths;
}
