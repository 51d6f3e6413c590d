/*
 * Holds the class that RefClass loads for the name libcore.io.Os.
 */
package unnamed;

import com.yy.mobile.proxy.reflect.RefClass;

public class OsTypeHolder {
    public static Class<?> TYPE = RefClass.load(OsTypeHolder.class, "libcore.io.Os");
}
