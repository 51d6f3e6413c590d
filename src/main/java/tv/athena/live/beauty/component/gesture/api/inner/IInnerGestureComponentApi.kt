/*
 * Internal gesture API: dispatches events and exposes an optional flow telling whether the gesture
 * panel is open, plus the last gesture dev config string.
 */
package tv.athena.live.beauty.component.gesture.api.inner

import kotlinx.coroutines.flow.StateFlow
import unnamed.Event
import unnamed.EventDispatcher

/**
 * 美颜内部Api，Gesture专用
 *
 */
interface IInnerGestureComponentApi : EventDispatcher
{

    override fun dispatchEvent(event: Event): Boolean

    /**
     * 是否显示了的Gesture的Panel
     */
    val gesturePanelOpenFlow : StateFlow<Boolean>?

    /**
     * 上次设置过的Gesture开发配置
     */
    val lastGestureDevConfig : String
}
