/*
 * Passes the fragment's context and the toggle state to the capture-replace image helper.
 */
package com.yy.yycampro.home.main.ui.debug

import com.yy.yycampro.baselib.utils.CaptureReplaceImageHelper

suspend fun refreshBitmapPublish(fragment: DebugViewFragment, isChecked: Boolean) {
    // requireContext throws if the fragment is not attached.
    CaptureReplaceImageHelper.instance.refreshCaptureReplaceImage(fragment.requireContext(), isChecked)
}
