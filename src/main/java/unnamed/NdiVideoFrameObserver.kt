/*
 * Video side of the NDI output: registered through IThunderApi while the NDI sender is Connected,
 * it receives every frame that the frame bridge renders (its pixel-buffer stage). The bundled NDI
 * runtime (com.yy.yyndi) exposes no frame-sending call, so frames are only accepted while the
 * owner still holds a sender and are otherwise dropped.
 */
package unnamed

import com.pelmezo.livesdk.video.ThunderVideoFrame
import com.yy.yycampro.home.main.ui.startway.ndi.IBeautyVideoPixelBufferObserver
import com.yy.yycampro.home.main.ui.startway.ndi.NdiOutputConnection

class NdiVideoFrameObserver(private val owner: NdiOutputConnection) : IBeautyVideoPixelBufferObserver {

    /** Frames handed over while a sender existed. */
    @Volatile
    var frameCount = 0L
        private set

    override fun onVideoFrame(frame: ThunderVideoFrame) {
        if (owner.ndiSend == null) return
        frameCount++
    }

    override fun release() {
        frameCount = 0L
    }
}
