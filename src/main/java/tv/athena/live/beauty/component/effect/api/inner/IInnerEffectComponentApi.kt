/*
 * Declares the internal API that other beauty components use to query the effect component. It
 * reports whether makeup, touch-screen or 3D effects are active, exposes flows for the
 * touch-effect tip and the common-emoji state, clears the emoji effect, and dispatches events.
 */
package tv.athena.live.beauty.component.effect.api.inner

import androidx.fragment.app.Fragment
import kotlinx.coroutines.flow.StateFlow
import unnamed.Event
import unnamed.EventDispatcher

interface IInnerEffectComponentApi : EventDispatcher {

    /**
     * 当前输出的视频帧中是否有萌妆效果
     */
    fun hasMakeUpEmoji(): Boolean

    /**
     * 当前是否已经在应用触屏类的特效
     */
    fun isCurTouchScreenEffect() : Boolean

    /**
     * 当前是否已经在应用 3D 类的特效
     */
    fun isCurThreeDimenEffectWorking() : Boolean

    val curTouchScreenEffectTipShownFlow : StateFlow<Boolean>

    suspend fun clearEmojiEffect()

    fun getEffectTipFragment() : Fragment

    fun getCurEmojiExpandJson() : String?

    fun isCommonEmojiFlow(): StateFlow<Boolean>

    override fun dispatchEvent(event: Event): Boolean
}
