/*
 * The beauty module's log handed to the video effect service: its messages go to BeautyLog.
 */
package unnamed

import tv.athena.live.videoeffect.api.IEffectLog

class EffectDelegate : IEffectLog {
    override fun d(tag: String, msg: String) = BeautyLog.logDebug(tag, msg)

    override fun i(tag: String, msg: String) = BeautyLog.logInfo(tag, msg)

    override fun w(tag: String, msg: String) = BeautyLog.logWarn(tag, msg)

    override fun e(tag: String, msg: String) = BeautyLog.logError(tag, msg)
}
