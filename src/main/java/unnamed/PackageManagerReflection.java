/*
 * Holds the reflectively loaded ApplicationPackageManager class, resolved at class initialization,
 * and an mPM field.
 */
package unnamed;

public class PackageManagerReflection {
    public static Class<?> TYPE = ReflectiveLoader.load(PackageManagerReflection.class, "android.app.ApplicationPackageManager");
    public static RefObject<Object> mPM;
}
