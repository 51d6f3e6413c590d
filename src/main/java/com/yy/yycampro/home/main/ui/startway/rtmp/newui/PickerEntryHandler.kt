/*
 * Routes a picker entry by its action. Except for OBS_SCAN, every action first passes a cap on
 * configured items. Then it opens the guide screen, opens the edit dialog, or starts platform
 * authorization for the entry's item.
 */
package com.yy.yycampro.home.main.ui.startway.rtmp.newui

import com.yy.yycampro.baselib.utils.ext.toast
import com.yy.yycampro.home.main.ui.startway.rtmp.data.RtmpItemData
import com.yy.yycampro.home.main.ui.startway.rtmp.data.RtmpItemType
import com.yy.yycampro.home.main.ui.startway.rtmp.newui.data.NewRtmpPickerAction
import tv.athena.klog.api.KLog
import unnamed.AuthServices
import unnamed.LogUtil
import unnamed.NewRtmpPickerItem
import unnamed.RtmpObsGuideFragment

internal class PickerEntryHandler(private val fragment: NewRtmpLiveFragment) {
    operator fun invoke(e: NewRtmpPickerItem) {
        val action = e.action
        val item = e.target
        // The limit of 25 streaming configs is checked for every action
        // except OBS_SCAN.
        if (action != NewRtmpPickerAction.OBS_SCAN) {
            val rtmpViewModel = fragment.rtmpViewModel
            // Rows of type Add are not counted, so with 24 other rows currentCount is 24 and the
            // action goes ahead, while with 25 it is refused.
            val currentCount = rtmpViewModel.items.value
                .count { it.type != RtmpItemType.Add }
            val canAdd = currentCount < 25
            KLog.i(rtmpViewModel.tag, "canAddNewItem: currentCount=$currentCount, max=25, canAdd=$canAdd")
            if (!canAdd) {
                "最多只能添加 25 个推流配置".toast(false)
                // Returning here skips the whole when block, so UNBIND, FILL_FORM and AUTH all
                // stop at the cap.
                return
            }
        }
        when (action) {
            NewRtmpPickerAction.OBS_SCAN -> {
                // A null item makes OBS_SCAN do nothing.
                item?.let {
                    // The item is recorded as the clicked one before the guide fragment is shown;
                    // its confirm opens the scan view.
                    fragment.rtmpViewModel.updateClickItem(it)
                    val guide = RtmpObsGuideFragment()
                    guide.onConfirm = { guide.dismissAllowingStateLoss(); fragment.showScanView() }
                    fragment.showDialog(guide, "NewRtmpObsGuide")
                }
            }
            // UNBIND does nothing here, but it is still subject to the cap check above.
            NewRtmpPickerAction.UNBIND -> { /* no-op for Manual rows */ }
            NewRtmpPickerAction.FILL_FORM -> {
                // The whole entry, not just its item, becomes the dialog's draft; the saved target
                // joins the selection.
                fragment.showDialog(
                    NewRtmpTargetEditDialog().apply {
                        draft = e
                        onSaved = { saved: RtmpItemData ->
                            fragment.selectionViewModel.setSelectedIds(fragment.selectionViewModel.selectedIds.value + saved.id)
                        }
                    },
                    "NewRtmpTargetEdit"
                )
            }
            NewRtmpPickerAction.AUTH -> {
                // Without an item or an attached activity, authorization is skipped without any
                // message.
                val ox = item ?: return
                val hostActivity = fragment.activity ?: return
                LogUtil.log("startPlatformAuth: ", ox.id, fragment.logTag)
                AuthServices.platformAuth()
                    ?.startPlatformAuth(hostActivity, ox.authUrl, ox.redirectUri, ox.id)
            }
        }
    }
}
