/*
 * Bridges the renderer's size callback to a suspended caller. When the measured size arrives, it
 * builds an image sticker from the stored id, path, name and flip flag, then applies the saved
 * location to the render. It registers the render and resumes the waiting continuation only if
 * that continuation is still active, so a cancelled request still gets positioned but is never
 * stored or resumed.
 */
package unnamed

import kotlin.coroutines.resume
import tv.athena.live.beauty.ui.business.effect.data.StickerLocation
import tv.athena.live.beauty.ui.business.effect.render.StickerEffectRender
import tv.athena.live.beauty.utils.ContinuationCallback
import tv.athena.live.videoeffect.api.render.IDynamicStickerRender

class StickerSizeCallback(
        private val holder : ContinuationCallback<ApiResult<out StickerItem>?>,
        private val stickerId : Int,
        private val stickerPath : String,
        private val stickerName : String,
        private val flipx : Boolean,
        private val location : StickerLocation,
        private val render : IDynamicStickerRender,
        private val listener : StickerEffectRender,
    ) : IDynamicStickerRender.IStickerSizeCallback {
        override fun onStickerSize(w: Int, h: Int) {
            // The active state is read once up front, so the log line and the later branch agree
            // even if cancellation happens during the call.
            val isActive = holder.continuation?.isActive == true
            BeautyLog.logInfo("StickerEffectRender", "onStickerSize: w=$w, h=$h, holderIsActive=$isActive")
            val sticker = StickerItem.ImageSticker(
                stickerId, stickerPath, stickerName, ImageProperty(w, h), flipx
            )
            sticker.location = location
            BeautyLog.logInfo("StickerEffectRender", "updateStickerPosition: [${location.locationX}, ${location.locationY}]")
            render.updateStickerPosition(location.locationX, location.locationY)
            if(isActive) {
                listener.renderStore.add(
                    StickerEffectRender.StickerRender(
                        sticker,
                        render,
                        sticker.startTime
                    )
                )
                // The render is added to renderStore before resuming, so the store already holds
                // the entry by the time the waiting caller continues; the position list is
                // refreshed afterwards.
                holder.continuation?.resume(ApiResult.Success(sticker))
                listener.updateStickerPositionList()
            }
        }
    }
