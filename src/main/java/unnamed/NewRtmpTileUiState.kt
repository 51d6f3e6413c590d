/*
 * Immutable display state for one RTMP tile: the item, its section, selection, status text and
 * style, and edit, red-dot, OBS and loading flags.
 */
package unnamed

import com.yy.yycampro.home.main.ui.startway.rtmp.data.RtmpItemData
import com.yy.yycampro.home.main.ui.startway.rtmp.newui.data.NewRtmpSection
import com.yy.yycampro.home.main.ui.startway.rtmp.newui.data.NewRtmpStatusStyle

data class NewRtmpTileUiState(
    val item: RtmpItemData,
    val selected: Boolean,
    val section: NewRtmpSection,
    val statusText: String?,
    val statusStyle: NewRtmpStatusStyle,
    val subText: String?,
    val editEnabled: Boolean,
    val showRedDot: Boolean,
    val isObs: Boolean,
    val loading: Boolean,
)
