/*
 * Receives the smart fill-light identification result and publishes the identified light type on
 * the repository's identify-type flow, where it replaces LightIdentifyType.Initial. The flow is a
 * StateFlow, so a repeated type reaches its collectors only once.
 */
package unnamed

import tv.athena.live.beauty.ui.light.LightIdentifyRepository
import tv.athena.live.videoeffect.api.identifier.light.ILightIdentifierListener

internal class LightIdentifierListener(
    private val repository: LightIdentifyRepository
) : ILightIdentifierListener {
    override fun onIdentifyLight(lightType: Int) {
        BeautyLog.logInfo("LightIdentifyRepository", "onIdentifyLight: lightType=$lightType")
        repository.identifyTypeFlow.tryEmit(lightType)
    }
}
