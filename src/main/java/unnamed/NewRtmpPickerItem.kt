/*
 * One row of the start-live screen's platform picker: a platform to connect (AUTH) or to unbind
 * (UNBIND), the OBS scan entry, or a form to fill. The picker adapter reads it as a PickerItem: a
 * bound platform is the authorized row that only offers revoke.
 */
package unnamed

import com.yy.yycampro.home.main.ui.startway.rtmp.data.PublishProtocol
import com.yy.yycampro.home.main.ui.startway.rtmp.data.RtmpItemData
import com.yy.yycampro.home.main.ui.startway.rtmp.newui.data.NewRtmpPickerAction

data class NewRtmpPickerItem(
    val platform: String,
    val title: String,
    val iconRes: Int,
    val iconUrl: String,
    val statusText: String,
    val action: NewRtmpPickerAction,
    val streamUrl: String?,
    val srtUrl: String?,
    val target: RtmpItemData?,
    val userNickName: String = "",
) {
    val authorized: Boolean get() = action == NewRtmpPickerAction.UNBIND
    val displayName: String get() = title
    val protocol: PublishProtocol get() = if (srtUrl != null) PublishProtocol.SRT else PublishProtocol.RTMP
}

typealias PickerItem = NewRtmpPickerItem

/** A tap on a picker row's action. */
fun interface ItemActionListener {
    fun onClick(item: PickerItem)
}
