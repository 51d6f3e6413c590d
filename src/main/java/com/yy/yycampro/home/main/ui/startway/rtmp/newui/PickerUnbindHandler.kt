/*
 * Asks for confirmation before deleting an entry's item. It refuses while the selection is
 * confirmed, and on confirm it runs the delete in the fragment's lifecycle scope.
 */
package com.yy.yycampro.home.main.ui.startway.rtmp.newui

import androidx.lifecycle.lifecycleScope
import com.yy.yycampro.baselib.utils.ext.toast
import com.yy.yycampro.home.R
import kotlinx.coroutines.launch
import unnamed.DialogHelper
import unnamed.NewRtmpPickerEntry

internal class PickerUnbindHandler(private val fragment: NewRtmpLiveFragment) {
    operator fun invoke(f: NewRtmpPickerEntry) {
        // Entries without an item are ignored.
        val item = f.item ?: return
        // Unbinding is refused while live.
        if (fragment.selectionViewModel.confirmed.value) {
            "直播中暂不能解除授权".toast(false)
            return
        }
        val hostActivity = fragment.activity ?: return
        val pickerFragment = fragment.childFragmentManager.findFragmentByTag("NewRtmpAccountPicker")
        // The dialog is attached to the account picker's child manager when that picker is found
        // by tag, and otherwise to this fragment's own.
        val fm = pickerFragment?.childFragmentManager ?: fragment.childFragmentManager
        val dialogTitle = hostActivity.getString(R.string.str_home_rtmp_one_time_live_dialog_title)
        val dialogMessage = hostActivity.getString(R.string.str_home_rtmp_one_time_live_removed_dialog_desc)
            .replace("%@", f.label)
        // Because the delete is launched in lifecycleScope, it is cancelled if the fragment's
        // lifecycle is destroyed first.
        DialogHelper.showTwoButtonDialog(
            fm, dialogTitle, dialogMessage,
            onConfirmClickListener = { fragment.lifecycleScope.launch { fragment.rtmpViewModel.deleteRtmpItem(item) } },
        )
    }
}
