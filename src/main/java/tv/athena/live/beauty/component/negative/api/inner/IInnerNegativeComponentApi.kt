/*
 * Inner API through which other components pass user events to the negative-feedback component,
 * read its debug text and turn that collection on or off.
 */
package tv.athena.live.beauty.component.negative.api.inner

import kotlinx.coroutines.flow.StateFlow
import unnamed.EventDispatcher
import unnamed.UserEvent

@Suppress("unused")
interface IInnerNegativeComponentApi : EventDispatcher {

    override fun dispatchEvent(event: UserEvent): Boolean

    fun getCurDevConfig(): StateFlow<String>

    /**
     * 是否收集负反馈信息
     */
    fun enableDevConfigCollect(enable: Boolean)


}
