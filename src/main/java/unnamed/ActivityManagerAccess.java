/*
 * Holds reflective handles for android.app.ActivityManagerNative. The class itself is loaded by
 * name when this class initializes, while the method and field accessors are declared here but
 * never assigned in this class.
 */
package unnamed;

import android.os.IInterface;

public class ActivityManagerAccess {
    public static StaticMethodAccessor<IInterface> getDefault;
    public static Class<?> TYPE = ReflectiveLoader.load(ActivityManagerAccess.class, "android.app.ActivityManagerNative");
    public static StaticFieldAccessor<Object> gDefault;
}
