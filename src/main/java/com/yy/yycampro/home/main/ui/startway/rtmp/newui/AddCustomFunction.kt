/*
 * Builds the custom-stream picker list and opens it as a platform picker dialog. The list holds,
 * in order, every preset platform as a form-filling entry, each local OBS scan device (the
 * catalogue's OBS entry while none is saved) as a scan entry, and one fixed custom RTMP entry.
 * PickerEntryHandler routes the chosen entry; the dialog is shown on the fragment's child manager.
 */
package com.yy.yycampro.home.main.ui.startway.rtmp.newui

import com.yy.yycampro.home.R
import com.yy.yycampro.home.main.ui.startway.rtmp.newui.data.NewRtmpPickerAction
import unnamed.NewRtmpPickerItem
import unnamed.RtmpPlatforms
import com.yy.yycampro.baselib.R as sR

/** 直播页 RTMP 侧栏：自定义 RTMP 推流 */
internal class AddCustomFunction(
    private val receiver: NewRtmpLiveFragment
) : Function0<Unit> {

    override fun invoke() = with(receiver) {
        // 自定义推流：平台列表 + OBS 推流设备 + 自定义 RTMP
        val customItems = buildList {
            // Each preset platform gets its originalIcon and originalStreamUrl when they are
            // non-null, and otherwise its icon and streamUrl. The URL becomes the form's default,
            // and RTMP (no SRT address) is the default protocol.
            RtmpPlatforms.rtmpItems.forEach { item ->
                add(
                    NewRtmpPickerItem(
                        platform = item.id,
                        title = item.streamName,
                        iconRes = item.originalIcon ?: item.icon,
                        iconUrl = "",
                        statusText = getString(sR.string.new_rtmp_timed_hint),
                        action = NewRtmpPickerAction.FILL_FORM,
                        streamUrl = item.originalStreamUrl ?: item.streamUrl,
                        srtUrl = null,
                        target = null
                    )
                )
            }
            // OBS 推流设备
            scanItems(false).ifEmpty { listOf(RtmpPlatforms.obsItem) }.forEach { item ->
                add(
                    NewRtmpPickerItem(
                        platform = item.id,
                        title = item.streamName,
                        iconRes = item.originalIcon ?: item.icon,
                        iconUrl = "",
                        statusText = "\u8fde\u63a5 OBS",
                        action = NewRtmpPickerAction.OBS_SCAN,
                        streamUrl = null,
                        srtUrl = null,
                        target = item
                    )
                )
            }
            // The custom entry always comes last and has no default URL, so its form starts with
            // only the RTMP protocol filled in.
            add(
                NewRtmpPickerItem(
                    platform = "custom_rtmp",
                    title = getString(sR.string.rtmp_custom),
                    iconRes = R.drawable.ic_rtmp_custom,
                    iconUrl = "",
                    statusText = getString(sR.string.new_rtmp_timed_hint),
                    action = NewRtmpPickerAction.FILL_FORM,
                    streamUrl = null,
                    srtUrl = null,
                    target = null
                )
            )
        }

        // All picker fields are set before showDialog shows it.
        val onPlatformSelected = PickerEntryHandler(receiver)
        val picker = NewRtmpPlatformPickerDialog()
        picker.items = customItems
        picker.onPlatformSelected = { onPlatformSelected(it) }
        showDialog(picker, "NewRtmpPlatformPicker")
    }
}
