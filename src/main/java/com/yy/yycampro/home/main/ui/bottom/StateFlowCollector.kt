/*
 * Follows the pro-setting page state for the camera panel: entering SUB_WB_SET opens the white
 * balance preset picker once; the picker steps the state back itself when it is dismissed.
 */
package com.yy.yycampro.home.main.ui.bottom

import kotlinx.coroutines.flow.FlowCollector
import tv.athena.klog.api.KLog

class StateFlowCollector(private val fragment: CameraProSetFragment) : FlowCollector<State> {
    override suspend fun emit(value: State) {
        KLog.d("CameraProSetFragment", "page state: $value")
        if (value != State.SUB_WB_SET || !fragment.isAdded) return
        val fm = fragment.childFragmentManager
        if (fm.findFragmentByTag("CameraProWbSetFragment") == null) {
            CameraProWbSetFragment().show(fm, "CameraProWbSetFragment")
        }
    }
}
