/*
 * Checks each correction result from the shape render's flow and either publishes up to two tip
 * strings or starts the success path. A null value is ignored. When no tip is produced, the view
 * model's direction timer is cancelled, the preview effect is replaced by the render effect with
 * the frame's params, and a SimulationTimer starts from progress 0.
 */
package tv.athena.live.beauty.ui.business.effect.viewmodel.intelligent

import kotlinx.coroutines.flow.FlowCollector
import unnamed.BeautyLog
import unnamed.IntelligentCorrection
import unnamed.ResourceUtils
import unnamed.SimulationTimer

internal class IntelligentShapeCollector(private val viewModel: IntelligentShapeViewModel) :
    FlowCollector<IntelligentCorrection?> {
    override suspend fun emit(value: IntelligentCorrection?) {
        value?.apply {
            val faceParams = userParams
            val faceBoxRatio = faceAreaRatio
            val pitch = pitchAngle

            val tips = mutableListOf<String>()
            // Each check runs only while fewer than two tips exist, so the list never holds more
            // than two; the eye check needs no size test because at most one tip exists before it.
            // For example, valid=false, pitch=25 and roll=10 give the invalid tip and the pitch
            // tip, and the roll tip is skipped.
            if (!valid && tips.size < 2) {
                tips += ResourceUtils.getString(2131886881)
            }
            // An eye ratio counts only when it is in (0, 0.2], so a ratio of 0 adds no tip, and
            // the left eye takes priority over the right.
            if (leftEyeRatio > 0 && leftEyeRatio <= 0.2) {
                tips += ResourceUtils.getString(2131886878)
            } else if (rightEyeRation > 0 && rightEyeRation <= 0.2 && tips.size < 2) {
                tips += ResourceUtils.getString(2131886878)
            }
            mouthRatio.let {
                if (it >= 0.05 && tips.size < 2) {
                    tips += ResourceUtils.getString(2131886882)
                }
            }
            if (pitch < 0 && tips.size < 2) {
                tips += ResourceUtils.getString(2131886884)
            }
            if (pitch >= 20 && tips.size < 2) {
                tips += ResourceUtils.getString(2131886883)
            }
            rollAngle.let {
                // A roll of -5 or 5 already triggers the tip; only values strictly between them
                // pass.
                if ((it <= -5 || it >= 5) && tips.size < 2) {
                    tips += ResourceUtils.getString(2131886886)
                }
            }
            // The face-box ratio passes only when it is strictly between 0.7 and 1.
            if (faceBoxRatio >= 1 && tips.size < 2) {
                tips += ResourceUtils.getString(2131886879)
            }
            if (faceBoxRatio <= 0.7 && tips.size < 2) {
                tips += ResourceUtils.getString(2131886880)
            }

            if (tips.isNotEmpty()) {
                BeautyLog.logInfo(
                    "IntelligentShape",
                    "[IntelligentShapeViewModel] [handleIntelligentCorrection] " + "size = ${tips.size}"
                )
                viewModel.correctionTipsFlow.value = tips
            } else {
                BeautyLog.logInfo(
                    "IntelligentShape",
                    "[IntelligentShapeViewModel] [handleIntelligentCorrection] success size = " + "${faceParams.size} ; params = $faceParams ;"
                )
                // Stopping the direction timer before rendering keeps the timer from acting on a
                // frame that has already passed.
                viewModel.updateTimer?.cancel()

                viewModel.getShapeRender()?.destroyEffect()
                // The render suspends until loading finishes, so faceParams and the progress reset
                // happen after the effect is applied or skipped.
                viewModel.renderIntelligentShapeEffect(this)
                viewModel.faceParams = this

                viewModel.progressFlow.value = 0
                viewModel.simulationTimer =
                    SimulationTimer(viewModel).apply { start() }

                BeautyLog.logInfo(
                    "IntelligentShape",
                    "[IntelligentShapeViewModel] [simulationUpdate]"
                )
            }
        }
    }
}
