/*
 * Bridges the green-background identification into a suspended coroutine. The sampled colour, as a
 * "#rrggbb" string, is stored in the repository's identifyFlow (a non-null value means a green
 * background was identified) and true is resumed; if building the colour or resuming fails, false
 * is resumed and identifyFlow is left as it was.
 */
package unnamed

import android.graphics.Color
import kotlin.coroutines.resume
import tv.athena.live.beauty.component.matting.repository.GreenMattingRepository
import tv.athena.live.beauty.utils.ContinuationCallback
import tv.athena.live.videoeffect.api.greenmatting.IKeyingResultListener

class GreenMattingIdentifyCallback(
    val repository: GreenMattingRepository,
    val owner: ContinuationCallback<Boolean>
) : IKeyingResultListener {
    override fun onStartRequest() {
        BeautyLog.logInfo("GreenMattingRepository", "startGreenBgIdentify onStartRequest:${hashCode()}")
    }

    override fun onResult(r: Int, g: Int, b: Int, a: Int, similarityThreshold: Float, posParams: IntArray?) {
        try {
            val hexColor = "#${Integer.toHexString(Color.argb(a, r, g, b)).substring(2)}"
            repository.identifyFlow.value = hexColor
            owner.continuation?.run {
                resume(true)
            }
            BeautyLog.logInfo("GreenMattingRepository", "startGreenBgIdentify onResult:$r,$g,$b,$a,$similarityThreshold hexColor:$hexColor")
        } catch (e: Exception) {
            owner.continuation?.run {
                resume(false)
            }
            BeautyLog.logError("GreenMattingRepository", "startGreenBgIdentify onResult:$r,$g,$b,$a,$similarityThreshold exception:${e.localizedMessage}")
        }
    }

    override fun toString(): String {
        return "startGreenBgIdentify:${hashCode()}"
    }
}
