/*
 * Same call as refreshBitmapPublish, but always passes true, so this path only turns the
 * replacement on.
 */
package com.yy.yycampro.home.main.ui.debug

import com.yy.yycampro.baselib.utils.CaptureReplaceImageHelper

suspend fun refreshBitmapPublishOn(fragment: DebugViewFragment) {
    CaptureReplaceImageHelper.instance.refreshCaptureReplaceImage(fragment.requireContext(), true)
}
