/*
 * The video tab of the shared resource library. Adding opens the host activity's video picker for
 * the slots left below maxItemCount, at most 9 per pick, and clicking an item previews its local
 * path in a dialog.
 */
package unnamed

import android.os.Bundle
import com.yy.yycampro.baselib.api.home.resourcelibrary.data.ResourceItem
import com.yy.yycampro.baselib.api.home.resourcelibrary.data.ResourceType
import com.yy.yycampro.home.main.HomeActivity
import com.yy.yycampro.home.main.resourcelibrary.ResourceItemCallback
import com.yy.yycampro.home.main.resourcelibrary.ResourceLibrarySharedFragment
import com.yy.yycampro.home.main.resourcelibrary.official.MaterialVideoPlayDialog
import tv.athena.klog.api.KLog

class VideoResourceFragment : ResourceLibrarySharedFragment() {

    companion object {
        private const val TAG = "ResourceLibraryVideoFragment"
    }

    override fun getResourceType(): ResourceType {
        return ResourceType.VideoType
    }

    override fun addItem() {
        val activity = activity
        // Picking needs HomeActivity; with any other activity the request is only logged.
        if (activity !is HomeActivity) {
            KLog.e(TAG, "activity is not HomeActivity; return")
        } else {
            val currentItemCount = ResourceListHolder.getItems(ResourceType.VideoType)?.size ?: 0
            // A missing list counts as 0. For example, with maxItemCount 20 and 4 stored videos 16
            // are allowed, which is cut to 9; with 15 stored, 5 are allowed.
            var canPickCount = maxItemCount - currentItemCount
            if (canPickCount >= 9) {
                canPickCount = 9
            }
            activity.pickVideo(canPickCount, ResourceItemCallback(this, activity, 1))
        }
        // This runs in both branches, so visibility is refreshed even when no picker opens.
        super.updateRecycleViewVisible()
    }

    override fun onItemClick(item: ResourceItem) {
        val path = (item as? ResourceItem.VideoItem)?.path ?: ""
        // A dialog already shown under this tag makes repeat clicks do nothing.
        if (childFragmentManager.findFragmentByTag("MaterialVideoPlayDialog") != null) return
        KLog.i(TAG, "onPreviewClicked: play local video id=${item.id}, path=$path")
        val playDialog = MaterialVideoPlayDialog()
        Bundle().apply {
            putString("key_path", path)
        }.also {
            playDialog.arguments = it
        }
        playDialog.show(childFragmentManager, "MaterialVideoPlayDialog")
    }

}
