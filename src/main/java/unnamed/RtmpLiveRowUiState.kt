/*
 * Holds what one RTMP live row shows: its item, icon resource and URL, texts, status style, and
 * flags for loading, pushing, toggle visibility and OBS.
 */
package unnamed

import com.yy.yycampro.home.main.ui.startway.rtmp.data.RtmpItemData
import com.yy.yycampro.home.main.ui.startway.rtmp.newui.data.NewRtmpStatusStyle

data class NewRtmpLiveRowUiState(
    val item: RtmpItemData,
    val iconRes: Int,
    val remoteIconUrl: String,
    val name: String,
    val subText: String,
    val statusText: String?,
    val statusStyle: NewRtmpStatusStyle,
    val loading: Boolean,
    val pushing: Boolean,
    val showToggle: Boolean,
    val isObs: Boolean
)
