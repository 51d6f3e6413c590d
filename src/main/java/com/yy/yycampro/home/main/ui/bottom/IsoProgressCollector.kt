/*
 * Moves the second row's slider to each received progress and logs it under the fragment's tag;
 * once the binding is cleared, only the log runs.
 */
package com.yy.yycampro.home.main.ui.bottom

import kotlinx.coroutines.flow.FlowCollector
import tv.athena.klog.api.KLog
import unnamed.IsoObservation

class IsoProgressCollector(private val fragment: CameraProSetFragment) : FlowCollector<IsoObservation> {
    override suspend fun emit(value: IsoObservation) {
        KLog.d(CameraProSetFragment.TAG, "setIsoProgress ${value.progress}")
        fragment.binding?.sliderTwo?.setProgress(value.progress)
    }
}
