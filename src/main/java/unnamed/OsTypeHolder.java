/*
 * Holds the class that ReflectiveLoader loads for the name libcore.io.Os.
 */
package unnamed;

public class OsTypeHolder {
    public static Class<?> TYPE = ReflectiveLoader.load(OsTypeHolder.class, "libcore.io.Os");
}
