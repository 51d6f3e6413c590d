/*
 * Shows a privacy consent dialog over an Activity, with a positive action and an optional cancel
 * action. It does nothing for a finishing activity. When no cancel action is given, the cancel
 * action defaults to finishing the activity. Both actions reach a PrivacyDialogManager through an
 * ActivityActionSheet. Any throwable while building or showing the dialog, out-of-memory included,
 * is logged and treated as a decline.
 */
package unnamed

import android.app.Activity
import android.content.Context
import android.app.AlertDialog
import java.lang.ref.WeakReference
import tv.athena.klog.api.KLog

object PrivacyDialogHelper {
    /**
     * 显示隐私弹框
     * @param activity 当前上下文
     */
    fun showPrivacyDialog(activity: Activity, positiveRunnable: Runnable, cancelRunnable: Runnable?) {
        if (activity.isFinishing) {
            KLog.i("PrivacyDialogV2Manager", "activity：$activity is finishing")
            return
        }
        KLog.i("PrivacyDialogV2Manager", "showPrivacyDialog.., activity:$activity")
        // Without a cancel action, declining closes the screen that asked.
        val finalCancelRunnable: Runnable = cancelRunnable ?: Runnable { activity.finish() }

        try {
            var privacyDialogManager = PrivacyDialogManager()
            // The manager holds the activity only through a WeakReference, together with a new
            // AlertDialog created from it.
            privacyDialogManager.contextRef = WeakReference<Context>(activity)
            privacyDialogManager.dialog = AlertDialog.Builder(activity).create()
            privacyDialogManager.showClickableDialog(
                ActivityActionSheet(
                    activity,
                    positiveRunnable,
                    finalCancelRunnable
                )
            )
        } catch (oomOrOther: Throwable) {
            KLog.e("PrivacyDialogV2Manager", "", oomOrOther)
            // Both branches run a cancel action: the caller's when given, otherwise finishing the
            // activity.
            if (cancelRunnable == null) {
                finalCancelRunnable.run()
            } else {
                cancelRunnable.run()
            }
        }
    }
}
