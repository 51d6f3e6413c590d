/*
 * Turns JSON messages from the render callback into IntelligentCorrection values, which it emits
 * on the renderer's shapeState flow. While the renderer is inactive, every message emits an
 * all-zero correction marked invalid. While it is active, messages are throttled to one per second
 * through the renderer's lastUpdateTime, which this listener both reads and writes. Only messages
 * whose msgtype is IntelligentShapingParams are parsed. Their correction ratios and angles, params
 * map and points are combined into one emitted value.
 */
package unnamed

import org.json.JSONObject
import tv.athena.live.beauty.ui.business.effect.render.IntelligentShapeRender

class IntelligentShapeListener(
    val renderer: IntelligentShapeRender
) : RenderCallback() {

    override fun onMessage(data: String) {
        val settlementState = renderer.shapeState

        // The invalid emission runs before the throttle check, so an inactive renderer gets one
        // emission per incoming message.
        if (!renderer.isActive) {
            settlementState.tryEmit(
                IntelligentCorrection(
                    mouthRatio = 0.0,
                    leftEyeRatio = 0.0,
                    rightEyeRation = 0.0,
                    faceCenterDeviate = 0.0,
                    faceAreaRatio = 0.0,
                    rollAngle = 0.0,
                    pitchAngle = 0.0,
                    yawAngle = 0.0,
                    userParams = HashMap<String, Double>(),
                    faceData = ""
                ).apply { valid = false }
            )

            return
        }

        // 采样间隔
        val now = System.currentTimeMillis()
        // Example: a message 999 ms after the last accepted one is dropped, and one at 1000 ms is
        // processed. The timestamp is updated before parsing, so a message with another msgtype or
        // broken JSON still uses up the slot.
        if (now - renderer.lastUpdateTime < 1000) return
        renderer.lastUpdateTime = System.currentTimeMillis()
        try {
            val json = JSONObject(data)
            val msgType = json.optString("msgtype", "")
            if (msgType == "IntelligentShapingParams") {
                val correction = json.optJSONObject("correction")
                // A missing correction object and a missing key both fall back to 0.0.
                val mouthRatio = correction?.optDouble("MouthRatio", 0.0) ?: 0.0
                val leftEyeRatio = correction?.optDouble("LeftEyeRatio", 0.0) ?: 0.0
                val rightEyeRatio = correction?.optDouble("RightEyeRatio", 0.0) ?: 0.0
                val faceCenterDeviate = correction?.optDouble("FaceCenterDeviate", 0.0) ?: 0.0
                val faceAreaRatio = correction?.optDouble("FaceAreaRatio", 0.0) ?: 0.0
                val rollAngle = correction?.optDouble("RollAngle", 0.0) ?: 0.0
                val pitchAngle = correction?.optDouble("PitchAngle", 0.0) ?: 0.0
                val yawAngle = correction?.optDouble("YawAngle", 0.0) ?: 0.0

                val params = json.optJSONObject("params")
                val paramsMap = HashMap<String, Double>()
                if (null != params) {
                    val keys = params.keys()
                    keys?.forEach { key ->
                        val value = params.optDouble(key)
                        paramsMap[key] = value
                    }
                }
                val results = paramsMap
                // When every correction value is exactly zero, nothing is emitted for this
                // message; a single nonzero field is enough to emit.
                if (0.0 == mouthRatio
                    && 0.0 == leftEyeRatio
                    && 0.0 == rightEyeRatio
                    && 0.0 == faceCenterDeviate
                    && 0.0 == faceAreaRatio
                    && 0.0 == rollAngle
                    && 0.0 == pitchAngle
                    && 0.0 == yawAngle
                ) return

                val points = json.optJSONObject("points")

                // config is a new SmoothDeformation message holding the correcting and tuning
                // entries copied from points; without points it holds only the msgtype.
                val jsonObject = JSONObject()
                jsonObject.put("msgtype", "SmoothDeformation")
                if (null != points) {
                    jsonObject.put("correcting", points.opt("correcting"))
                    jsonObject.put("tuning", points.opt("tuning"))
                }
                val config = jsonObject.toString()
                settlementState.tryEmit(
                    IntelligentCorrection(
                        mouthRatio = mouthRatio,
                        leftEyeRatio = leftEyeRatio,
                        rightEyeRation = rightEyeRatio,
                        faceCenterDeviate = faceCenterDeviate,
                        faceAreaRatio = faceAreaRatio,
                        rollAngle = rollAngle,
                        pitchAngle = pitchAngle,
                        yawAngle = yawAngle,
                        userParams = results,
                        faceData = config
                    )
                )
            }
        } catch (e: Exception) {
            // On a parse failure the error is logged and nothing is emitted for that message.
            BeautyLog.logInfo("IntelligentShape", "[IntelligentShapeRender] [handleMessage] error ${e.message}")
        }
    }
}
