/*
 * Callback contract for server effects: load, update and remove events carry the effect and a data
 * string.
 */
package unnamed

import tv.athena.live.beauty.core.tempdata.ServerEffect

interface ServerEffectListener {
    fun onEffectLoaded(effect: ServerEffect?, data: String?)
    fun onEffectUpdated(effect: ServerEffect?, data: String?)
    fun onEffectRemoved(effect: ServerEffect?, data: String?)
    fun getEffectState(effectId: Int): PromotionReportEntity?
    fun reset()
    fun onEffectError(tipsMessage: String)
}
