/*
 * Keeps the start-way state shared by the home screen: the current start live type (0 camera
 * live, 1 screen record) as a state flow, and whether the start-mode chooser is done.
 */
package com.yy.yycampro.home.impl.startway

import com.yy.yycampro.baselib.api.home.IStartWayService
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import tv.athena.annotation.ServiceRegister
import tv.athena.klog.api.KLog

@ServiceRegister(serviceInterface = IStartWayService::class)
class StartWayServiceImpl : IStartWayService {
    private val TAG = "StartWayServiceImpl"

    private val startLiveType = MutableStateFlow(0)

    /** False only while the start-mode chooser is resumed. */
    private val chooseDone = MutableStateFlow(true)

    override fun getCurrentStartLiveType(): StateFlow<Int> = startLiveType

    override fun setCurrentStartLiveType(type: Int) {
        KLog.i(TAG, "setCurrentStartLiveType: $type")
        startLiveType.value = type
    }

    override fun setChooseDone(done: Boolean) {
        KLog.i(TAG, "setChooseDone: $done")
        chooseDone.value = done
    }
}
