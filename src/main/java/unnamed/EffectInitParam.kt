/*
 * Bundles what an effect engine needs at start-up, and overrides hashCode and toString so that
 * both still account for a notInitIdentify value fixed at false.
 */
package unnamed

import android.content.Context
import android.os.Looper
import tv.athena.live.videoeffect.api.FaceDetectionThreadMode

data class EffectInitParam(
    val context: Context,
    val thunderEngineAdapter: RenderProducerHolder,
    val detectionThreadMode: FaceDetectionThreadMode,
    val logDelegate: LogDelegate?,
    val eventLooper: Looper?,
    /**
     * ab 配置值
     */
    val vn2ABValue: Int
) {
    override fun hashCode(): Int {
        // Fields are combined in declaration order with the usual 31 multiplier, and a null
        // nullable field adds 0.
        var result = context.hashCode()
        result = 31 * result + thunderEngineAdapter.hashCode()
        result = 31 * result + detectionThreadMode.hashCode()
        result = 31 * result + (logDelegate?.hashCode() ?: 0)
        result = 31 * result + (eventLooper?.hashCode() ?: 0)
        // notInitIdentify is always false and contributes 0
        result = 31 * result
        return 31 * result + vn2ABValue.hashCode()
    }

    override fun toString(): String {
        // Generated equals still compares only the declared properties, and hashCode uses the same
        // properties, so equal instances share a hash.
        return "EffectInitParam(context=$context, thunderEngineAdapter=$thunderEngineAdapter, " +
            "detectionThreadMode=$detectionThreadMode, logDelegate=$logDelegate, eventLooper=$eventLooper, " +
            "notInitIdentify=false, vn2ABValue=$vn2ABValue)"
    }
}
