/*
 * Keeps ActivityTracker's shared state current from lifecycle events. That state is a stack of
 * weak references to created activities, the current top activity, and the latest created activity
 * implementing DeviceSupport. Creation pushes an activity and resumption marks it top. Destruction
 * prunes the stack and falls back to its newest entry. The other callbacks only log, and none of
 * this runs until the instance is registered with the Application.
 */
package unnamed

import android.app.Activity
import android.app.Application
import android.os.Bundle

import java.lang.ref.WeakReference

import tv.athena.klog.api.KLog

internal class ActivityTrackerCallbacks : Application.ActivityLifecycleCallbacks {
	
	override fun onActivityPaused(activity: Activity) {
		KLog.i("YyCamActivityManager", "onActivityPaused: $activity")
	}
	
	override fun onActivityStarted(activity: Activity) {
		KLog.i("YyCamActivityManager", "onActivityStarted: $activity")
	}
	
	override fun onActivityDestroyed(activity: Activity) {
		KLog.i("YyCamActivityManager", "onActivityDestroyed: $activity")
		// Removes the destroyed activity by identity. It also drops entries whose activity has
		// already been garbage-collected, so stale references do not build up.
		ActivityTracker.activityStack.removeIf { it.get() == null || it.get() === activity }
		// Top falls back to the newest remaining entry, or to null when the stack is empty. For
		// example, with stack [A, B], destroying B makes A the top activity.
		ActivityTracker.topActivity = ActivityTracker.activityStack.lastOrNull()?.get()
	}
	
	override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
	}
	
	override fun onActivityStopped(activity: Activity) {
		KLog.i("YyCamActivityManager", "onActivityStopped: $activity")
	}
	
	override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
		KLog.i("YyCamActivityManager", "onActivityCreated: $activity")
		// The stack holds weak references, so it never keeps a finished activity from being
		// garbage-collected.
		ActivityTracker.topActivity = activity
		ActivityTracker.activityStack.add(WeakReference<Activity>(activity))
		// Set only here and never cleared in this class. A later DeviceSupport activity replaces
		// the earlier one.
		if (activity is DeviceSupport) {
			ActivityTracker.deviceSupportActivity = activity
		}
	}
	
	override fun onActivityResumed(activity: Activity) {
		KLog.i("YyCamActivityManager", "onActivityResumed: $activity")
		// Resuming an earlier activity, for example after returning from another screen, makes it
		// top again without reordering the stack.
		ActivityTracker.topActivity = activity
	}
}
