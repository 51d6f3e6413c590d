/*
 * Singleton that holds the shared upgrade strategy and a flag for each run. Each entry point sets
 * up the strategy lazily. It then uses updateVersion directly when that is non-empty; otherwise it
 * requests the hdid from HiidoSDK and continues in a callback.
 */
package com.yy.yycampro.person.main.appupdate

import android.app.Activity
import android.widget.Toast
import com.yy.hiidostatis.api.HiidoSDK
import com.yy.mobile.util.taskexecutor.YYTaskExecutor
import com.yy.yycampro.baselib.framework.baseview.BaseActivity
import tv.athena.klog.api.KLog
import unnamed.AppContextHolder
import unnamed.MultiTypeCallback
import unnamed.UpgradeState

object AppUpgradeManager {
    /**
     * Created once with an empty updateVersion, so the first checks go through the hdid callback
     * path.
     */
    val strategy = DefaultUpgradeStrategy().apply {
        updateVersion = ""
    }

    /**
     * Kept only in memory, so it resets when the process restarts.
     */
    var checkedThisRun = false
    fun checkNewVersion(activity: BaseActivity, function: Function2<*, *, *>) {
        strategy.apply {
            if (!initialized) {
                KLog.i("DefaultUpgradeStrategy", "init sdk when checkNewVersion")
                initConfig()
            }
            if (updateVersion.isNotEmpty()) {
                // The caller's function is passed on unchanged on both paths.
                DefaultUpgradeStrategy.checkNewVersion(updateVersion, activity, function)
            } else {
                HiidoSDK.instance().getHdid(activity, MultiTypeCallback(this, 1, activity, function))
            }
        }
    }

    fun checkNormalUpgrade(activity: Activity) {
        KLog.d("AppUpgradeMgr", "autoCheckNormalUpgrade")
        // The about-us path always uses Manual as the type and ABOUT_US as the source.
        checkNormalUpgrade(UpgradeStrategy.CheckUpdateType.Manual, UpgradeStrategy.CheckSource.ABOUT_US, activity)
    }

    private fun checkNormalUpgrade(
        type: UpgradeStrategy.CheckUpdateType,
        from: UpgradeStrategy.CheckSource,
        activity: Activity
    ) {
        strategy.apply {
            if (!initialized) {
                KLog.i("DefaultUpgradeStrategy", "init sdk when checkNormalUpgrade")
                initConfig()
            }
            val isUpgrading = UpgradeState.isUpgrading
            KLog.i("DefaultUpgradeStrategy", "checkNormalUpgrade#isUpgrading:$isUpgrading from:${from.name} activity:$activity")
            // While a download is running, a toast is shown through the app context rather than
            // the activity, and no check is made.
            if (isUpgrading) {
                val msg = "正在下载更新中..."
                Toast.makeText(AppContextHolder.getAppContext(), msg, Toast.LENGTH_SHORT).show()
                return
            }
            if (updateVersion.isNotEmpty()) {
                // type.value passes the enum's code, for example 1 for Manual.
                realCheckNormalUpgrade(updateVersion, activity, type.value, from)
            } else {
                HiidoSDK.instance().getHdid(activity) { hdid ->
                    YYTaskExecutor.postToMainThread { realCheckNormalUpgrade(hdid, activity, type.value, from) }
                }
            }
        }
    }

}
