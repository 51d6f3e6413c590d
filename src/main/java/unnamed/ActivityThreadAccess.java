/*
 * Holds reflective handles for android.app.ActivityThread: the class, loaded through
 * ReflectiveLoader, and typed accessor fields for its current thread and package manager.
 */
package unnamed;

import android.os.IInterface;

public class ActivityThreadAccess {
  public static Class<?> TYPE = ReflectiveLoader.load(ActivityThreadAccess.class, "android.app.ActivityThread");

  public static StaticMethodAccessor<Object> currentActivityThread;

  public static StaticFieldAccessor<Object> sPackageManager;

  public static StaticMethodAccessor<IInterface> getPackageManager;
}
