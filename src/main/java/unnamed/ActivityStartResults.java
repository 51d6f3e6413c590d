/*
 * TYPE is resolved for ActivityManager through ReflectiveLoader.load at class initialization; the
 * three result fields are not assigned in this class.
 */
package unnamed;

import android.app.ActivityManager;

public class ActivityStartResults {

    public static Class<?> TYPE = ReflectiveLoader.load(ActivityStartResults.class, ActivityManager.class);


    public static StartResult START_TASK_TO_FRONT;

    public static StartResult START_NOT_CURRENT_USER_ACTIVITY;

    public static StartResult START_INTENT_NOT_RESOLVED;
}
