package tv.athena.live.beauty.ui.api

import unnamed.RenderResult

/**
 * Lets the host play an atmosphere or emoji effect on its own, and put back the effects that were
 * on before.
 */
interface IExternalEffectHandler {
    suspend fun startEffectRender(atmosphereEffectId: Int?, emojiEffectId: Int?): RenderResult

    suspend fun clearAndRestoreBefore()
}
