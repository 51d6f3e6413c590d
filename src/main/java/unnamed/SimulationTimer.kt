/*
 * The intelligent shape calculation's progress once a usable face was measured: the view model's
 * progress climbs from where it stands to 100 in steps of STEP every STEP_MS, and at 100 the view
 * model finishes the calculation with the measured shape.
 */
package unnamed

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import tv.athena.live.beauty.ui.business.effect.viewmodel.intelligent.IntelligentShapeViewModel

class SimulationTimer(private val viewModel: IntelligentShapeViewModel) {
    private var job: Job? = null

    fun start() {
        job?.cancel()
        job = viewModel.viewModelScope.launch {
            var progress = viewModel.progressFlow.value ?: 0
            while (progress < 100) {
                delay(STEP_MS)
                progress = minOf(100, progress + STEP)
                viewModel.progressFlow.value = progress
            }
            BeautyLog.logInfo("IntelligentShape", "[SimulationTimer] done")
            viewModel.finishCalculate()
        }
    }

    fun cancel() {
        job?.cancel()
        job = null
    }

    companion object {
        private const val STEP = 10
        private const val STEP_MS = 100L
    }
}
