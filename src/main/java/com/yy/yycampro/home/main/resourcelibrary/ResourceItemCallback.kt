/*
 * Turns a loaded resource list into background work: the type chooses between image and video, the
 * host and value are cast to the matching fragment and list type, and the add routine runs on the
 * IO dispatcher within that fragment's lifecycle scope.
 */
package com.yy.yycampro.home.main.resourcelibrary

import androidx.lifecycle.lifecycleScope
import com.yy.yycampro.home.main.HomeActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import unnamed.ImageResourceFragment
import unnamed.VideoResourceFragment
import android.net.Uri

class ResourceItemCallback(
  private val host: ResourceLibrarySharedFragment,
  private val activity: HomeActivity,
  private val type: Int, // 0：图片，其他：视频
) : (Any) -> Unit {
  override fun invoke(value: Any) {
    when (type) {
      0 -> {
        // Type 0 requires an ImageResourceFragment host, or this cast throws.
        val fragment = host as ImageResourceFragment
        val data = value as List<Uri>
        fragment.lifecycleScope.launch(Dispatchers.IO) {
          addImageItem(data, activity, fragment)
        }
      }

      else -> {
        val fragment = host as VideoResourceFragment
        val data = value as List<Uri>
        fragment.lifecycleScope.launch(Dispatchers.IO) {
          addVideoItem(activity, data, fragment)
        }
      }
    }
  }
}
