/*
 * Applies externally requested atmosphere and emoji effects through the effect component's emoji
 * repository while remembering the user's own emoji. A collector launched at construction tracks
 * that choice. startEffectRender resolves ids through a lazily filled group cache, then renders
 * atmospheres through a multi-effect render and applies emojis. clearAndRestoreBefore releases the
 * render and reapplies the remembered emoji unless it is still current.
 */
package tv.athena.live.beauty.ui

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import tv.athena.live.beauty.component.beauty.api.inner.IInnerBeautyComponentApi
import tv.athena.live.beauty.component.effect.EffectComponentViewModel
import tv.athena.live.beauty.core.tempdata.EffectGroup
import tv.athena.live.beauty.core.tempdata.ServerEffect
import tv.athena.live.beauty.ui.api.IExternalEffectHandler
import tv.athena.live.beauty.ui.bridge.toastBridge
import tv.athena.live.beauty.ui.business.effect.kind.EmojiEffectRepository
import tv.athena.live.videoeffect.api.IVideoEffectService
import tv.athena.live.videoeffect.api.render.IMultiVideoEffectRender
import unnamed.AxisCenter
import unnamed.BeautyLog
import unnamed.BeautyManager
import unnamed.LogUtils
import unnamed.RenderParams
import unnamed.RenderResult

/**
 * 外部道具处理
 */
class ExternalEffectHandlerImpl(
    private val context: BeautyManager,
    private val effectComponent: EffectComponentViewModel,
) : IExternalEffectHandler {
    /**
     * Emoji the user picked, written by UserEffectCollector and startEffectRender and restored by
     * clearAndRestoreBefore.
     */
    var userEffectId: Int? = null
    var render: IMultiVideoEffectRender? = null
    /**
     * Filled from the provider's group list only when empty and never cleared, so later list
     * changes are not picked up.
     */
    val effectGroupCache by lazy { ArrayList<EffectGroup>() }
    /**
     * Keeps the repository present at first access in init, while kindStore rereads the flow on
     * every use.
     */
    private val emojiViewModel by lazy { kindStore }

    private val kindStore: EmojiEffectRepository? get() = effectComponent.effectKindFlow.value

    val scope = CoroutineScope(Dispatchers.Default + SupervisorJob())

    init {
        scope.launch {
            // With no repository at construction nothing is collected, and userEffectId then only
            // changes in startEffectRender.
            emojiViewModel?.curEmojiEffect?.collect(UserEffectCollector(this@ExternalEffectHandlerImpl))
        }
    }

    override suspend fun clearAndRestoreBefore() {
        val curId = kindStore?.curEmojiEffect?.value?.id
        BeautyLog.logInfo(TAG, "clearAndRestoreBefore: curEffectId=$curId, beforeEffectId=$userEffectId, atmosphereEffectId=null, emojiEffectId=null")
        // 先停旧的渲染，再考虑新的
        render?.release()
        render = null

        // Example: the user picked 5 and an external emoji 7 is applied; curId 7 differs from 5,
        // so 7 is cleared and 5 reapplied. The render is released before this check so it stops
        // either way.
        if (curId != null && curId == userEffectId) {
            // 没有被用户修改过这个值，原样返回即可
            return
        }

        // 停当前道具
        kindStore?.updateEmojiEffect(null)
        // 恢复之前的道具
        userEffectId?.let {
            // An id absent from the cache restores nothing, leaving no emoji applied.
            findEffectPair(it, effectGroupCache)?.apply {
                kindStore?.applyEmojiEffect(first, resolveEffectKind(second), false)
            }
        }
    }

    override suspend fun startEffectRender(atmosphereEffectId: Int?, emojiEffectId: Int?): RenderResult {
        BeautyLog.logInfo(TAG, "startEffectRender: atmosphereEffectId=$atmosphereEffectId, emojiEffectId=$emojiEffectId")
        // Every path returns an empty RenderResult, whether or not anything was started.
        kindStore ?: return RenderResult()

        // 缓存为空时先从数据源填充
        if (effectGroupCache.isEmpty()) {
            effectGroupCache.addAll(context.provider.getEmojiFlow().value ?: emptyList())
        }

        if (effectGroupCache.isEmpty()) {
            return RenderResult()
        }

        val emojiPair = findEffectPair(emojiEffectId, effectGroupCache)
        val atmospherePair = findEffectPair(atmosphereEffectId, effectGroupCache)

        if (emojiPair == null && atmospherePair == null) {
            return RenderResult()
        }

        // Recorded before applying anything: no current emoji clears userEffectId, an effect not
        // mid-apply is recorded, and one still applying leaves the old value.
        if (kindStore?.curEmojiEffect?.value == null) {
            userEffectId = null
        } else if (kindStore?.curEmojiEffect?.value.let { it != null && !it.applying }) {
            userEffectId = kindStore?.curEmojiEffect?.value?.id
            LogUtils.appendAndLog(StringBuilder("startEffectRender: try to record userEffectId="), userEffectId, TAG)
        }

        atmospherePair?.let { startRenderAtmosphere(it) }
        emojiPair?.let { startRenderEmoji(it) }
        return RenderResult()
    }

    private suspend fun startRenderAtmosphere(pair: Pair<ServerEffect, EffectGroup>): RenderResult {
        // Created once and reused until clearAndRestoreBefore releases it; without the video
        // effect service nothing is rendered.
        if (render == null) {
            render = (AxisCenter.instance.getService(IVideoEffectService::class.java))
                ?.createMultiEffectRender("External氛围")
        }
        val rdContext = render ?: return RenderResult()
        val store = kindStore ?: return RenderResult()
        store.buildEffect(pair.first, resolveEffectKind(pair.second), true)?.apply {
            tags.forEach {
                rdContext.addEffect(it, RenderParams(900, true))
            }
        }
        return RenderResult()
    }


    private suspend fun startRenderEmoji(pair: Pair<ServerEffect, EffectGroup>): RenderResult {
        // 美妆表情与风格妆冲突时，提示并跳过
        if (pair.first.isMakeUpType()) {
            // A missing beauty component API counts as no style makeup.
            val style =
                context.componentManager.getComponentApi(IInnerBeautyComponentApi::class.java)?.hasStyleUpEffect()
                    ?: false
            if (style) {
                toastBridge().showToast(0, "如需使用美妆表情，请先取消风格妆")
                return RenderResult()
            }
        }

        kindStore?.applyEmojiEffect(pair.first, resolveEffectKind(pair.second), true)
        return RenderResult()
    }

    companion object {
        internal const val TAG = "ExternalEffectHandlerImpl"

        private fun findEffectPair(
            id: Int?,
            groups: ArrayList<EffectGroup>
        ): Pair<ServerEffect, EffectGroup>? {
            for (group in groups) {
                // First match wins, so an id present in several groups resolves to the earliest.
                val effect = group.emoticonsList.firstOrNull { it.id == id }
                if (effect != null) {
                    return Pair(effect, group)
                }
            }
            return null
        }

        /**
         * Any bid other than the two listed falls back to emoji.
         */
        private fun resolveEffectKind(group: EffectGroup): String = when (group.bid) {
            "makeup" -> "makeUp"
            "moodeffect" -> "atmosphere"
            else -> "emoji"
        }
    }
}
