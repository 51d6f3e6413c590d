/*
 * Resolves android.content.pm.IPackageManager into TYPE, or null when that class is absent.
 */
package com.yy.mobile.proxy.mirror.android.content.pm;

import com.yy.mobile.proxy.reflect.RefClass;

public class IPackageManager {
    public static Class<?> TYPE = RefClass.load(IPackageManager.class, "android.content.pm.IPackageManager");
}
