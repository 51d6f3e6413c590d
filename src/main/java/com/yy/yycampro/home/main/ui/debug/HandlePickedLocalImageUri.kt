/*
 * Copies a picked local image to the cache on the IO dispatcher, then works on the main thread. It
 * saves the path as the custom image, shows it in the label and reloads the replacement image.
 */
package com.yy.yycampro.home.main.ui.debug

import android.net.Uri
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import com.yy.yycampro.baselib.utils.CaptureReplaceImageHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

fun DebugViewFragment.handlePickedLocalImageUri(uri: Uri) {
    viewLifecycleOwner.lifecycleScope.launch {
        // Launching in viewLifecycleOwner's scope cancels the copy when the fragment's view is
        // destroyed.
        val cachedPath = withContext(Dispatchers.IO) {
            cacheImageUri(uri)
        }
        if (cachedPath.isNullOrBlank()) {
            Toast.makeText(requireContext(), "图片导入失败", Toast.LENGTH_SHORT).show()
            return@launch
        }
        CaptureReplaceImageHelper.saveCustomImagePath(cachedPath)
        updateCurrentImageLabel(cachedPath)
        // The reload runs only while replacement is enabled.
        if (CaptureReplaceImageHelper.isReplaceEnabled()) {
            CaptureReplaceImageHelper.refreshCaptureReplaceImage(requireContext(), reload = true)
        }
        Toast.makeText(requireContext(), "本地图片已选择", Toast.LENGTH_SHORT).show()
    }
}
