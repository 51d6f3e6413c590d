/*
 * Reflective handles on android.app.ContextImpl: TYPE is that class as loaded by ReflectiveLoader,
 * the static references name its members, and MethodParams gives a Context parameter type.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;

import com.yy.mobile.proxy.reflect.MethodParams;

public class ContextReflect {
    public static Class<?> TYPE = ReflectiveLoader.load(ContextReflect.class, "android.app.ContextImpl");

    public static MethodRef<Context> getReceiverRestrictedContext;
    @MethodParams({Context.class})
    public static MethodRef<Void> setOuterContext;
    @MethodParams({Context.class})
    public static FieldRef<String> mBasePackageName;
    public static FieldRef<Object> mPackageInfo;
    public static FieldRef<PackageManager> mPackageManager;
}
