/*
 * Collects force-update configuration. When the configured overseas minimum version is newer than
 * the installed one, it shows a single-button dialog whose action exits the app. Versions are
 * compared by major, then minor, then patch. Errors inside the check are logged and swallowed, so
 * collection continues. One shared instance typed Any serves as the collector.
 */
package com.yy.yycampro.home.impl.privacy

import androidx.fragment.app.FragmentActivity
import com.yy.yycampro.baselib.utils.publessconfig.ForceUpdateForAndroidData
import kotlinx.coroutines.flow.FlowCollector
import tv.athena.klog.api.KLog
import unnamed.ActivityTracker
import unnamed.AppContextHolder
import unnamed.DialogHelper
import unnamed.ExitAppAction
import unnamed.VersionUtils

/**
 * 强更策略检测
 */
internal class ForceUpdateCollector<T> : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // This cast sits outside the try block, so a value of another type throws out of emit
        // instead of being logged.
        value as ForceUpdateForAndroidData
        try {
            // A null or empty minimum version skips the whole check.
            value.overseaMinVersion?.takeIf { it.isNotEmpty() }?.let {
                val config = VersionUtils.parseVersion(it)
                val local = VersionUtils.getLocalVersion(AppContextHolder.getAppContext())
                // Example: config 2.1.0 against local 2.0.5 has equal majors and minor 1 > 0, so
                // the result is true. Config 2.0.9 against local 2.1.0 is false despite the larger
                // patch. An unparsable config gives false.
                val upgrade = config?.let { config ->
                    config.major > local.major ||
                            (config.major == local.major && config.minor > local.minor) ||
                            (config.major == local.major && config.minor == local.minor && config.patch > local.patch)
                } ?: false
                KLog.i(
                    PrivacyImpl.TAG,
                    "doAfterPrivacyAgree: publessConfig configVer =$config, localVer=${local}, needUpgrade=${upgrade}"
                )
                // The dialog appears only when the current activity is a FragmentActivity;
                // otherwise nothing is shown and no retry is scheduled.
                if (upgrade) {
                    (ActivityTracker.currentActivity as? FragmentActivity)?.let { activity ->
                        DialogHelper.showOneButtonDialog(
                            activity.supportFragmentManager,
                            "",
                            activity.getString(com.yy.yycampro.baselib.R.string.server_data_error2),
                            btnString = activity.getString(com.yy.yycampro.baselib.R.string.server_data_exit),
                            confirmRunnable = { ExitAppAction(activity, 1).invoke() }
                        )
                    }
                }
            }
        } catch (e: Exception) {
            // Parse or dialog failures are logged at info level and swallowed, so emit returns
            // normally.
            KLog.i(PrivacyImpl.TAG, "upgrade exception ", e)
        }
    }

    companion object {
        val instance = ForceUpdateCollector<Any>()
    }
}
