/*
 * Imports a picked video on the IO dispatcher through importVideoUri and updates the debug screen.
 * On failure, the status text names the source label. On success, the path goes into
 * selectedVideoPath and the pref_video_debug preferences. Both branches refresh the video
 * controls.
 */
package com.yy.yycampro.home.main.ui.debug

import android.net.Uri
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

fun DebugViewFragment.handlePickedVideoUri(sourceLabel: String, uri: Uri) {
    viewLifecycleOwner.lifecycleScope.launch {
        val importedPath = withContext(Dispatchers.IO) {
            importVideoUri(uri)
        }
        // importing is cleared before either branch, so both refresh the controls with it already
        // false.
        importing = false
        if (importedPath.isNullOrBlank()) {
            binding!!.tvVideoStatus.text = "状态: $sourceLabel 导入失败"
            Toast.makeText(requireContext(), "视频导入失败", Toast.LENGTH_SHORT).show()
            updateVideoControls()
            return@launch
        }
        selectedVideoPath = importedPath
        // Mode 0 is Context.MODE_PRIVATE. apply writes to disk asynchronously.
        requireContext().getSharedPreferences("pref_video_debug", 0)
            .edit()
            .putString("pref_video_debug_last_path", importedPath)
            .apply()
        updateVideoControls()
        Toast.makeText(requireContext(), "$sourceLabel 视频已导入", Toast.LENGTH_SHORT).show()
    }
}
