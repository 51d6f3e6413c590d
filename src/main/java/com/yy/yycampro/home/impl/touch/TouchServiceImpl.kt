/*
 * Holds two pieces of touch-related UI state behind ITouchService. One is a clean-screen flag
 * published as a StateFlow, and the other is a plain flag that enables vertical swiping. Callers
 * either read the clean-screen value directly or collect the shared flow.
 */
package com.yy.yycampro.home.impl.touch

import com.yy.yycampro.baselib.api.home.ITouchService
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import tv.athena.annotation.ServiceRegister
import tv.athena.klog.api.KLog
import unnamed.CoroutineScopes
import unnamed.LogUtil

@ServiceRegister(serviceInterface = ITouchService::class)
class TouchServiceImpl : ITouchService {
    companion object {
        private const val TAG = "TouchServiceImpl"
    }

    private var isVerticalEnable = false
    private var mCleanScreenFlow: MutableStateFlow<Boolean> = MutableStateFlow(false)

    override fun cleanScreen(cleanup: Boolean) {
        KLog.i(TAG, "clean screen: $cleanup, current: ${mCleanScreenFlow.value}")
        // Equal values are skipped. The emit is launched on the main scope, so isScreenClean may
        // still return the old value right after this call.
        if (mCleanScreenFlow.value != cleanup) {
            CoroutineScopes.mainScope.launch {
                mCleanScreenFlow.emit(cleanup)
            }
        }
    }

    override fun getScreenCleanFlow(): MutableStateFlow<Boolean> = mCleanScreenFlow

    override fun isEnableSwipeVertical(): Boolean {
        return isVerticalEnable
    }

    override fun isScreenClean(): Boolean {
        return mCleanScreenFlow.value
    }

    override fun setSwipeVerticalEnable(isEnable: Boolean) {
        LogUtil.logBoolean("setSwipeVerticalEnable: ", TAG, isEnable)
        isVerticalEnable = isEnable
    }

}
