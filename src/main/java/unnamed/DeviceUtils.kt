/*
 * Device helpers: getCountryCode reads the SIM country ISO code through TelephonyManager, and
 * openNotificationSettings opens the app's notification settings from the current activity,
 * falling back to the app details screen.
 */
package unnamed

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.telephony.TelephonyManager

import tv.athena.klog.api.KLog

object DeviceUtils {

    private const val TAG = "DeviceUtils"

    /**
     * 获取国家码
     */
    fun getCountryCode(): String {
        var country = ""
        try {
            KLog.i(TAG, "getCountryCode: 从手机卡, country=$country")
            val tm = AppContextHolder.getAppContext().getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            // TelephonyManager.getSimCountryIso gives the SIM provider's ISO country code; if any
            // step throws, the initial value is logged and returned.
            country = tm.simCountryIso
        } catch (e: Exception) {
            LogHelper.logJoined("getCountryCode: error e=", e.message, TAG)
        }

        KLog.i(TAG, "getCountryCode: country=$country")
        return country
    }

    fun openNotificationSettings() {
        val activity: Activity? = ActivityTracker.currentActivity
        // Nothing happens when no activity is current.
        if (activity != null) {
            try {
                val intent = Intent()
                intent.action = Settings.ACTION_APP_NOTIFICATION_SETTINGS
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.packageName)
                intent.putExtra(Settings.EXTRA_CHANNEL_ID, activity.applicationInfo.uid)
                // The package and uid are sent both under platform keys and under these plain
                // string keys.
                intent.putExtra("app_package", activity.packageName)
                intent.putExtra("app_uid", activity.applicationInfo.uid)
                activity.startActivity(intent)
            } catch (e: Exception) {
                e.printStackTrace()
                // Fallback to app details settings
                val intent = Intent()
                // Reached when the first start throws; opens the app details page via a package
                // URI, and an exception here propagates to the caller.
                intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                intent.data = Uri.fromParts("package", activity.packageName, null)
                activity.startActivity(intent)
            }
        }
    }
}
