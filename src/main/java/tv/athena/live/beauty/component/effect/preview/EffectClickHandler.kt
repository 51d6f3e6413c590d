/*
 * Handles touches on the preview for the current emoji effect. On finger-down it reads the
 * selected emoji effect from the effect view model. If that effect is downloaded, it logs a
 * single-click command, asks the renderer to send it and consumes the event. Any other action, or
 * no downloaded effect, returns false so the touch goes on to other handlers.
 */
package tv.athena.live.beauty.component.effect.preview

import android.view.MotionEvent
import tv.athena.live.beauty.ui.api.ITouchEventDelegate
import tv.athena.live.beauty.ui.business.effect.kind.EmojiEffectRepository
import unnamed.BeautyLog
import unnamed.LogUtil
import unnamed.PreviewElementManager

internal class EffectClickHandler(elementManager : PreviewElementManager) : ITouchEventDelegate {
    /**
     * Resolved lazily on the first touch, and after that the same view model is reused.
     */
    private val effectClickHandler by lazy { elementManager.effectComponent }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val viewModel = effectClickHandler

        if (event.action == MotionEvent.ACTION_DOWN) {
            // The cast is to a nullable type, so a null kind gives null, but a non-null kind of
            // another class throws ClassCastException.
            val repository = viewModel.effectKindFlow.value as EmojiEffectRepository?
            val curEffect = repository?.curEmojiEffect?.value
            // When no effect is selected, it counts as not downloaded, so no click is sent.
            val applyClick = if (curEffect != null) {
                val downloaded = curEffect.downloaded
                LogUtil.logBoolean("curApplyClickEffect: ", "EffectClickHandler", downloaded)
                downloaded
            } else {
                false
            }
            if (applyClick) {
                val cmd = "{\"clickType\":{\"singleClick\":true}}"
                BeautyLog.logInfo("EffectClickHandler", "sendClickCmd: $cmd")

                val renderer = viewModel.effectRenderer
                renderer?.sendEffectCmdJson()
                return true
            }
        }

        return false
    }
}
