/*
 * Declares home operations: a start-mode showing flag with setter and getter, returning to the
 * home activity, stopping live, the privacy dialog, and freeing the camera for exclusive use.
 */
package com.yy.yycampro.baselib.api.home

import android.app.Activity

interface IHomeService {

    fun setStartModeShowing(isShow: Boolean)

    fun isStartModeShowing(): Boolean

    fun jumpBackToHomeActivity(
        activity: Activity,
        flag: Int?
    )

    fun stopAllLive(from: String? = null)

    fun showPrivacyDialog(activity: Activity, okRunnable: Runnable, cancelRunnable: Runnable)

    /**
     * 独占使用相机
     * @param onResult 结果回调，参数：是否停止相机成功
     */
    fun stopHomeCameraForExclusiveUse(onResult: (Boolean) -> Unit)
}
