/*
 * Adds two matting calls for use inside the module, beyond event dispatch.
 */
package tv.athena.live.beauty.component.matting.api.inner

import unnamed.EventDispatcher

/**
 * 抠图模块内部使用的接口
 */
interface IInnerMattingComponentApi : EventDispatcher {
    fun handleCurMattingWithCoverEffect(holdOn: Boolean)
    fun isCurMattingBgResWorking(): Boolean
}
