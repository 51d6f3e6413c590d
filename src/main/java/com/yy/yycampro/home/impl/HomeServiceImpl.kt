/*
 * Opens HomeActivity from another activity, hands privacy-dialog and stop-all-live requests to
 * their helpers, keeps an in-memory flag for the start-mode chooser, and frees the home camera for
 * another user. The camera path has three checks in order: the current start type, then the
 * activity ActivityTracker reports as current, and only then the HomeActivity view model's
 * stopCamera. Its result is delivered on the main coroutine scope.
 */
package com.yy.yycampro.home.impl

import android.app.Activity
import android.content.Intent
import com.yy.yycampro.baselib.api.home.IHomeService
import com.yy.yycampro.baselib.api.home.IStartWayService
import com.yy.yycampro.home.main.HomeActivity
import com.yy.yycampro.home.main.ui.startway.StartModeRepo
import kotlinx.coroutines.launch
import tv.athena.annotation.ServiceRegister
import tv.athena.klog.api.KLog
import unnamed.ActivityTracker
import unnamed.AxisCenter
import unnamed.ConsumerAdapter
import unnamed.CoroutineScopes
import unnamed.LogUtil
import unnamed.PrivacyDialogHelper
import unnamed.CompletionDispatcher

@ServiceRegister(serviceInterface = IHomeService::class)
class HomeServiceImpl : IHomeService {
    private val TAG = "HomeServiceImpl"
    /**
     * Written only by setStartModeShowing and read only by isStartModeShowing. It starts as false
     * and has no synchronization.
     */
    private var isStartModeShowing = false //是否展示着开播模式选择弹窗
    override fun jumpBackToHomeActivity(activity: Activity, flag: Int?) {
        val intent = Intent(activity, HomeActivity::class.java)
        // A null flag keeps the intent's default flags; a non-null value replaces all flags
        // instead of adding to them.
        flag?.let {
            intent.flags = it
        }
        activity.startActivity(intent)
    }

    /**
     * 显示隐私弹窗
     */
    override fun showPrivacyDialog(
        activity: Activity,
        okRunnable: Runnable,
        cancelRunnable: Runnable
    ) {
        PrivacyDialogHelper.showPrivacyDialog(activity, okRunnable, cancelRunnable)
    }

    override fun stopAllLive(from: String?) {
        LogUtil.logWithValue("stopAllLive: from ",from, TAG)
        StartModeRepo.holder.instance().stopAllLive(from)
    }

    override fun setStartModeShowing(isShow: Boolean) {
        LogUtil.logWithFlag("setStartModeShowing ", TAG, isShow)
        isStartModeShowing = isShow
    }

    override fun isStartModeShowing() = isStartModeShowing

    /**
     * 停止首页相机，让给外部使用。
     *  - 录屏模式（currentStartLiveType==1）首页没占用相机，直接 true
     *  - 当前页面不是 HomeActivity → 直接 true
     *  - 否则停止首页相机，返回码为 0 或 -2 且无异常视为已停止，在协程中回调结果
     */
    override fun stopHomeCameraForExclusiveUse(onResult: (stopped: Boolean) -> Unit) {
        val startWayService = AxisCenter.serviceLookup.getService(IStartWayService::class.java)
        val startType = startWayService?.currentStartLiveType?.value
        if (startType == 1) { // RECORD_SCREEN
            KLog.i(TAG, "stopHomeCameraForExclusiveUse: 录屏模式，首页未占用相机")
            onResult.invoke(true)
            return
        }

        // Only the activity ActivityTracker reports as current counts. A HomeActivity that is not
        // current is treated as absent, and onResult gets true.
        val homeActivity = ActivityTracker.currentActivity as? HomeActivity
        if (homeActivity == null) {
            KLog.i(TAG, "stopHomeCameraForExclusiveUse: 首页不存在，无需停止")
            onResult.invoke(true)
            return
        }

        KLog.i(TAG, "stopHomeCameraForExclusiveUse: 开始停止首页相机")
        homeActivity.viewModel.stopCamera().whenComplete(ConsumerAdapter(19, CompletionDispatcher(19, this, onResult)))

    }

    companion object {
        /**
         * The camera stop's outcome for stopHomeCameraForExclusiveUse (CompletionDispatcher kind 19).
         */
        @JvmStatic
        fun onStartResult(service: HomeServiceImpl, onResult: (Boolean) -> Unit, stopCode: Int?, error: Throwable?) {
            val ok = error == null && (stopCode == 0 || stopCode == -2)
            LogUtil.logBuilder(
                StringBuilder("stopHomeCameraForExclusiveUse: code=").append(stopCode).append(", stopped=").append(ok)
                    .append(", error="), error?.message, service.TAG
            )
            // The early returns call onResult on the calling thread. This path posts it to the
            // main scope because whenComplete can run on whichever thread completes the future.
            CoroutineScopes.mainScope.launch {
                onResult.invoke(ok)
            }
        }
    }
}
