/*
 * Builds the custom-stream picker list and opens it as a platform picker dialog. The list holds,
 * in order, every preset platform as a form-filling entry, each OBS scan device from
 * getScanItems(false) as a scan entry, and one fixed custom RTMP entry. The same selection and
 * confirm handlers as the account picker are then attached before the dialog is shown.
 */
package com.yy.yycampro.home.main.ui.startway.rtmp.newui

import com.yy.yycampro.home.R
import com.yy.yycampro.home.main.ui.startway.rtmp.data.PublishProtocol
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
            val platformIconIds = RtmpPlatforms.platformIconIds
            // Each preset platform gets its originalIcon and originalStreamUrl when they are
            // non-null, and otherwise its icon and streamUrl. The URL becomes the form's default,
            // and RTMP is the default protocol.
            RtmpPlatforms.rtmpItems.forEach { item ->
                add(
                    NewRtmpPickerItem(
                        id = item.id,
                        name = item.streamName,
                        iconRes = item.originalIcon ?: item.icon,
                        actions = getString(sR.string.new_rtmp_timed_hint),
                        nextAction = NewRtmpPickerAction.FILL_FORM,
                        defaultUrl = item.originalStreamUrl ?: item.streamUrl,
                        defaultProtocol = PublishProtocol.RTMP
                    )
                )
            }
            // OBS 推流设备
            getScanItems(false).forEach { item ->
                add(
                    NewRtmpPickerItem(
                        id = item.id,
                        name = item.streamName,
                        iconRes = item.originalIcon ?: item.icon,
                        actions = "\u8fde\u63a5 OBS",
                        nextAction = NewRtmpPickerAction.OBS_SCAN,
                        rtmpItem = item
                    )
                )
            }
            // The custom entry always comes last and has no default URL, so its form starts with
            // only the RTMP protocol filled in.
            add(
                NewRtmpPickerItem(
                    id = "custom_rtmp",
                    name = getString(sR.string.rtmp_custom),
                    iconRes = R.drawable.ic_rtmp_custom,
                    actions = getString(sR.string.new_rtmp_timed_hint),
                    nextAction = NewRtmpPickerAction.FILL_FORM,
                    defaultProtocol = PublishProtocol.RTMP
                )
            )
        }

        // Both handlers come from the same factories that AddAccountFunction uses, so choosing or
        // confirming behaves alike in both pickers.
        val onPlatformSelected = platformSelectedHandler(receiver)
        val onConfirm = platformConfirmHandler(receiver)
        // All picker fields are set before showPlatformPickerDialog reads them. The tag
        // "NewRtmpPlatformPicker" differs from the account picker's tag.
        val picker = PlatformPickerParams()
        picker.platforms = customItems
        picker.onPlatformSelected = onPlatformSelected
        picker.onConfirm = onConfirm
        showPlatformPickerDialog(picker, "NewRtmpPlatformPicker")
    }
}
