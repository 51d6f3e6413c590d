/*
 * Static reflection holders for ApplicationInfo; TYPE is resolved once when the class initializes.
 */
package unnamed;

import android.content.pm.ApplicationInfo;

public class ApkPathReflector {

    public static MethodRef<String[]> getAllApkPaths;
    public static Class<?> TYPE = ReflectiveLoader.load(ApkPathReflector.class, ApplicationInfo.class);
}
