/*
 * Exposes the effect view model through the public and inner component APIs. Most queries take the
 * selected emoji from effectKindFlow.value?.curEmojiEffect?.value. When any link in that chain is
 * null, they fall back to false or null. Rendering and event commands go straight to the view
 * model's renderer and its injectEventHandlers map.
 */
package tv.athena.live.beauty.component.effect

import androidx.fragment.app.Fragment
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import org.json.JSONObject
import tv.athena.live.beauty.component.effect.api.IEffectComponentApi
import tv.athena.live.beauty.component.effect.api.inner.IInnerEffectComponentApi
import tv.athena.live.beauty.ui.api.IExternalEffectHandler
import tv.athena.live.beauty.ui.newui.effect.preview.EffectPreviewFragment
import tv.athena.live.beauty.utils.FlowUtils
import unnamed.BeautyLog
import unnamed.BeautyLogUtils
import unnamed.Event
import unnamed.PanelShowParams

class EffectComponentApiImpl(private val viewModel: EffectComponentViewModel) : IEffectComponentApi,
    IInnerEffectComponentApi {
    override fun showPanel(params: PanelShowParams): Boolean {
        // The result does not depend on what the view model does with the request.
        viewModel.showPanel(params, null)
        return true
    }

    override val curTouchScreenEffectTipShownFlow: StateFlow<Boolean>
        get() {
        return viewModel.enabledFlow
    }

    override fun getEffectTipFragment(): Fragment {
        // The cast is nullable, so without a component the fragment gets a null context instead of
        // throwing.
        return EffectPreviewFragment((viewModel.component as EffectComponent?)?.manager, viewModel)
    }

    override fun getCurEmojiExpandJson(): String? {
        val curEmojiEffect = viewModel.effectKindFlow.value?.curEmojiEffect?.value
        BeautyLog.logDebug(TAG, "[getCurEmojiExpandJson] curEmojiEffect:$curEmojiEffect")
        return curEmojiEffect?.expandJson
    }

    override fun hasMakeUpEmoji(): Boolean {
        val isMakeUp = viewModel.effectKindFlow.value?.curEmojiEffect?.value?.makeUp
        BeautyLog.logDebug(TAG, "[hasMakeUpEmoji] isMakeUp emoji:$isMakeUp")
        return isMakeUp == true
    }

    override fun isCurTouchScreenEffect(): Boolean {
        // Returns the downloaded flag of the selected emoji, and false when nothing is selected.
        return viewModel.effectKindFlow.value?.curEmojiEffect?.value?.let {
            it.downloaded.also { downloaded ->
                BeautyLogUtils.logBoolean("disableShowFocusView: ", "EffectComponentViewModel", downloaded)
            }
        } ?: false
    }

    override fun reset() {
        viewModel.reset()
    }

    override suspend fun clearEmojiEffect() {
        BeautyLog.logDebug(TAG, "[clearEmojiEffect]")
        // If the view model has no effect kind yet, nothing is cleared.
        viewModel.effectKindFlow.value?.let {
            BeautyLog.logDebug("EmojiEffectRepository", "[clearEmojiEffect] ")
            it.updateEmojiEffect(null)
        }
    }

    override val externalEffectHandler: IExternalEffectHandler
        get() {
        return viewModel.externalEffectHandler!!
    }

    override fun isCurThreeDimenEffectWorking(): Boolean {
        val emojiEffectFlow = viewModel.effectKindFlow.value?.curEmojiEffect
        // An empty or missing expandJson, or a missing key, gives false; malformed JSON is caught,
        // logged and also gives false. For example, {"is3Deffect":true} gives true.
        val is3Deffect = kotlin.runCatching {
            emojiEffectFlow?.value?.expandJson?.let { json ->
                json.takeIf { it.isNotEmpty() }?.let { it ->
                    JSONObject(it).optBoolean("is3Deffect")
                } ?: false
            } ?: false
        }.onFailure { _ ->
            BeautyLog.logWarn("isCurThreeDimenEffectWorking", "parse expandJson json error")
        }.getOrNull() ?: false
        BeautyLog.logDebug(TAG, "[isCurThreeDimenEffectWorking] is3Deffect:$is3Deffect curEmojiEffect:$emojiEffectFlow")
        return is3Deffect
    }

    override fun isCommonEmojiFlow(): StateFlow<Boolean> {
        // Each call builds a new StateFlow. It starts collecting only on its first subscriber and
        // reads false until then. Without a user scope it stays false forever, and an emoji whose
        // effectType is "atmosphere" also maps to false.
        return viewModel.userScope?.let {
            FlowUtils.mapState(viewModel.effectKindFlow, it) { kind ->
                kind?.curEmojiEffect?.value
            }.map { emoji ->
                // everything except atmosphere effects counts as a common emoji
                emoji != null && emoji.effectType != "atmosphere"
            }.stateIn(
                it, SharingStarted.Lazily, false
            )
        } ?: MutableStateFlow(false)
    }

    override fun holdOnRender(holdOn: Boolean) {
        BeautyLogUtils.logBoolean("[holdOnRender] holdOn:", TAG, holdOn)
        viewModel.effectRenderer?.also {
            BeautyLogUtils.logBoolean("[EmojiEffectRender] [holdOn] ", "EmojiEffectRender", holdOn)
            // Does nothing when there is no renderer or it has no effectRender.
            it.effectRender?.holdOnAll(holdOn)
        }
    }

    override fun dispatchEvent(event: Event): Boolean {
        BeautyLog.logDebug("EffectComponentViewModel", "[dispatchEvent] event:$event")
        // A cmd with no registered handler gives false, so callers can tell the event was not
        // handled.
        return viewModel.injectEventHandlers[event.cmd]?.invoke(event.eventParam) as? Boolean ?: false
    }

    private companion object {
        const val TAG = "EffectComponentApiImpl"
    }
}
