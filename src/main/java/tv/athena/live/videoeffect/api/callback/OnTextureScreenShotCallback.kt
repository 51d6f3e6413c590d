package tv.athena.live.videoeffect.api.callback

import android.graphics.Bitmap

/**
 * Receives a screenshot of the effect output texture.
 */
interface OnTextureScreenShotCallback {
    fun onScreenShot(bitmap: Bitmap?)
}
