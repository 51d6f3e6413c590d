/*
 * "Open settings" on the permission dialog: the app's settings page opens so the user can grant
 * the permission there, the request counts as denied for now, and its explanation card goes away.
 */
package unnamed

import android.content.Intent
import android.net.Uri
import android.provider.Settings
import com.yy.yycampro.baselib.framework.baseview.MediaPermissionActivity
import tv.athena.klog.api.KLog

class PermissionRationaleClickListener(
    private val type: String?,
    private val activity: MediaPermissionActivity,
    private val callback: ((Boolean) -> Unit)?,
    private val title: String
) : () -> Unit {
    override fun invoke() {
        KLog.i("MediaPermissionActivity", "open permission settings: type=$type")
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.packageName, null))
        try {
            activity.startActivity(intent)
        } catch (e: Exception) {
            KLog.e("MediaPermissionActivity", "open permission settings failed", e)
        }
        callback?.invoke(false)
        activity.removeCard(title)
    }
}
