/*
 * Inner API of the focus component, limited to dispatching user events.
 */
package tv.athena.live.beauty.component.preview.api.inner

import unnamed.EventDispatcher
import unnamed.UserEvent

@Suppress("unused")
interface IInnerFocusComponentApi : EventDispatcher {

    override fun dispatchEvent(event: UserEvent): Boolean

}
