/*
 * Converts each upstream value into an EntryInfo for the delegate: null gives EntryInfo(true,
 * null), and any other value is cast to NoticeResource and contributes its iconUrl.
 */
package tv.athena.live.beauty.component.common.promotion

import kotlinx.coroutines.flow.FlowCollector
import tv.athena.live.beauty.core.tempdata.NoticeResource
import unnamed.EntryInfo

internal class PromotionStateCollector<T> constructor(private val delegate: FlowCollector<EntryInfo>) : FlowCollector<T> {

    override suspend fun emit(value: T) {
        val entryInfo = if (value != null) {
            EntryInfo(false, (value as NoticeResource).iconUrl)
        } else {
            EntryInfo(true, null)
        }
        delegate.emit(entryInfo)
    }

}
