/*
 * While the intelligent shape calculation waits for a usable face, checks the camera direction
 * every second: the calculation measures the front camera's face, so a lens turned to the back
 * meanwhile is switched to the front again.
 */
package unnamed

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import tv.athena.live.beauty.ui.business.effect.viewmodel.intelligent.IntelligentShapeViewModel

class CameraDirectionTimer(private val viewModel: IntelligentShapeViewModel) {
    private var job: Job? = null

    fun start() {
        job?.cancel()
        job = viewModel.viewModelScope.launch {
            while (isActive) {
                delay(INTERVAL_MS)
                val camera = viewModel.cameraApi ?: continue
                if (!camera.isFrontCamera()) {
                    BeautyLog.logInfo("IntelligentShape", "[CameraDirectionTimer] back camera, switch to front")
                    camera.switchCamera()
                }
            }
        }
    }

    fun cancel() {
        job?.cancel()
        job = null
    }

    companion object {
        private const val INTERVAL_MS = 1000L
    }
}
