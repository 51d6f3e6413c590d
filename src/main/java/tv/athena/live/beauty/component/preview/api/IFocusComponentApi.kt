package tv.athena.live.beauty.component.preview.api

import tv.athena.live.base.arch.IComponentApi

/**
 * The public API of the camera focus component.
 */
interface IFocusComponentApi : IComponentApi {
    fun enableCameraFocus(enable: Boolean)

    fun enableCameraZoom(enable: Boolean)

    fun updateLastExpose(float: Float)
}
