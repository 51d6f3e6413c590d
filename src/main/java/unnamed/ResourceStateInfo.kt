/*
 * Runtime resource state of a saved beauty history entry, with the error that caused an ERROR state.
 */
package unnamed

import tv.athena.live.beauty.component.ui.newui.effect.entity.BeautyHistoryItemResourceState

data class ResourceStateInfo(val state: BeautyHistoryItemResourceState, val error: Throwable?)

typealias ResourceState = ResourceStateInfo
