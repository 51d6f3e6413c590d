/*
 * Forwards multi-text sticker updates (texts, position, scale ratio and alpha) to the render
 * thread for the current effect. Every call first checks `released` and does nothing once the
 * renderer is released. If `effectInfo` is still null, the call is queued in `dispatcher` under
 * its method name instead. `onEffectCreated` replays the queue, and `saveInstanceState` drops
 * it.
 */
package unnamed

import com.orangefilterpub.OrangeFilter
import tv.athena.live.videoeffect.api.EffectInfo
import tv.athena.live.videoeffect.api.render.IMultiTextStickerRender

/**
 * 多文本
 */
class StickerTextRenderer(renderName: String, videoEffectProducer: VideoEffectProducer) :
    RenderEffectImpl(renderName, videoEffectProducer), IMultiTextStickerRender {

    override fun getLogTag(): String = "MultiTextStickerRenderImpl@${instanceId}[${renderName}]"


    /**
     * Holds calls made before effect info exists. They are replayed by `runAll` and discarded by
     * `clear`.
     */
    private val dispatcher: MethodPendingHandler = MethodPendingHandler()

    override fun saveInstanceState(token: Long) {
        super.saveInstanceState(token)
        // 清空挂起任务
        dispatcher.clear()
    }

    /**
     * Replays every update queued while `effectInfo` was null, now that effect info is available.
     */
    override fun onEffectCreated(effectInfo: EffectInfo?) {
        super.onEffectCreated(effectInfo)
        if (effectInfo != null) dispatcher.runAll()
    }

    override fun updateMultiTextSticker(firstText: Array<String>, secondText: Array<String>, extensionInfo: Array<String>) {
        if (released) {
            return
        }
        // Read once into a local, so the null check and the render-thread work both use the same
        // info instance.
        val info = effectInfo
        if (info == null) {
            dispatcher.enqueue("updateMultiTextSticker", DispatchRunnable(6, this, firstText, secondText, extensionInfo))
            return
        }
        postToRenderThread(buildLogTag("updateMultiTextSticker")) {
            // The effect is looked up again on the render thread. If it is gone by then, the
            // update is logged and dropped.
            val effect = EffectUtil.getEffect(info.effectId) ?: run {
                BeautyLog.logError("MultiTextStickerRenderImpl", "Destroyed effect.")
                return@postToRenderThread
            }

            for (filter in info.filterList) {
                val type = EffectUtil.getFilterSubType(effect, filter.filterIndex)
                // Only filters whose subtype is exactly "CustomLuaFilter" receive the texts. Each
                // matching filter gets its own async value update.
                if (!"CustomLuaFilter".equals(type)) {
                    continue
                }
                OrangeFilter.updateValueAsync(effect, filter.filterIndex, object : OrangeFilter.IValueUpdateAsyncReqData<StickerTextParam>(StickerTextParam()) {
                    override fun buildParamStruct(param: StickerTextParam) {
                        param.first_text = firstText
                        param.second_text = secondText
                        param.extension_info = extensionInfo
                    }
                })
            }
        }
    }

    override fun updateTextStickerPosition(positionX: Float, positionY: Float) {
        if (released) {
            return
        }
        val info = effectInfo
        if (info == null) {
            dispatcher.enqueue("updateTextStickerPosition", StickerPositionTask(this, positionX, positionY, 1))
            return
        }
        postToRenderThread(buildLogTag("updateTextStickerPosition", positionX, positionY), EffectTranslateTask(this, info, positionX, positionY))
    }

    override fun updateTextStickerScaleRatio(ratio: Float) {
        if (released) {
            return
        }
        val info = effectInfo
        if (info == null) {
            // Replaying re-enters this method, so the released and effectInfo checks run again.
            dispatcher.enqueue("updateTextStickerScaleRatio") { updateTextStickerScaleRatio(ratio) }
            return
        }
        postToRenderThread(buildLogTag("updateTextStickerScaleRatio", ratio), FilterParamUpdater(
            this, info, ratio, 0))
    }

    override fun updateAlpha(alpha: Float) {
        if (released) {
            return
        }
        val info = effectInfo
        if (info == null) {
            dispatcher.enqueue("updateAlpha") { updateAlpha(alpha) }
            return
        }
        postToRenderThread(buildLogTag("updateAlpha", alpha), FilterParamUpdater(
            this, info, alpha, 1))
    }

    companion object {
        /**
         * Returns the index of the first filter whose subtype is "CustomLuaFilter". Returns null
         * when the effect no longer exists or when no filter matches.
         */
        fun findCustomLuaFilterId(info: EffectInfo): Int? {
            val map = EffectUtil.effectMap
            val effect = EffectUtil.getEffect(info.effectId) ?: return null
            return info.filterList.find {
                val type = OrangeFilter.getFilterSubType(effect, it.filterIndex)
                "CustomLuaFilter" == type
            }?.filterIndex
        }
    }

}
