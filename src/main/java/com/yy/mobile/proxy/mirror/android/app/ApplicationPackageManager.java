/*
 * Mirror of android.app.ApplicationPackageManager. Its RefObject mPM reads and writes the declared
 * mPM field of a given instance.
 */
package com.yy.mobile.proxy.mirror.android.app;

import com.yy.mobile.proxy.reflect.RefClass;
import com.yy.mobile.proxy.reflect.RefObject;

public class ApplicationPackageManager {
    public static Class<?> TYPE = RefClass.load(ApplicationPackageManager.class, "android.app.ApplicationPackageManager");
    public static RefObject<Object> mPM;

}
