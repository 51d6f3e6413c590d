package tv.athena.live.videoeffect.api

import tv.athena.live.videoeffect.api.bean.OfpPlayerTextureFrame

/**
 * Takes the player's texture frames so effects can be drawn on them on the GL thread.
 */
interface IPlayerTextureListener {
    fun onInit()

    fun onFrameConfig(frame: OfpPlayerTextureFrame)

    fun onFrameDraw(frame: OfpPlayerTextureFrame?)

    fun onDestroy()
}
