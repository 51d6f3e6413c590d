/*
 * The image page of the shared resource library. Adding opens the host activity's image picker,
 * limited by the remaining capacity. Tapping an item opens one full preview of its local path.
 */
package unnamed

import com.yy.yycampro.baselib.api.home.resourcelibrary.data.ResourceItem
import com.yy.yycampro.baselib.api.home.resourcelibrary.data.ResourceType
import com.yy.yycampro.home.main.HomeActivity
import com.yy.yycampro.home.main.resourcelibrary.ResourceItemCallback
import com.yy.yycampro.home.main.resourcelibrary.ResourceLibrarySharedFragment
import com.yy.yycampro.home.main.resourcelibrary.official.MaterialImagePreviewDialog
import tv.athena.klog.api.KLog

class ImageResourceFragment : ResourceLibrarySharedFragment() {
    override fun getResourceType(): ResourceType {
        return ResourceType.ImageType
    }

    override fun addItem() {
        val activity = activity as? HomeActivity
        if (activity == null) {
            KLog.e(TAG, "activity is not HomeActivity; return")
        } else {
            val selectItemId = ResourceListHolder.selectItemId
            var resourceSize = ResourceListHolder.getResList(ResourceType.ImageType)?.size ?: 0
            // For example, with maxItemCount 20 and 15 images, 5 may be picked. With no images,
            // the count is capped at 9.
            val ordSize = maxItemCount - resourceSize
            val imageLimit = if (ordSize >= 9) 9 else ordSize
            activity.pickImage(imageLimit, ResourceItemCallback(this@ImageResourceFragment, activity, 0))
        }
        // Runs even when the host is not a HomeActivity.
        updateRecycleViewVisible()
    }

    override fun onItemClick(item: ResourceItem) {
        // Items that are not images get an empty path.
        val path = (item as? ResourceItem.ImageItem)?.path ?: ""
        // Ignores the tap while a preview with this tag is still attached, so repeated taps cannot
        // stack dialogs.
        if (childFragmentManager.findFragmentByTag("MaterialImagePreviewDialog") != null) return
        KLog.i("ResourceLibraryImageFragment", "onPreviewClicked: preview local image id=${item.id}, path=$path")
        MaterialImagePreviewDialog.Factory.newInstance("", path).show(childFragmentManager, "MaterialImagePreviewDialog")
    }

    companion object {
        private const val TAG = "ResourceLibraryImageFragment"
    }
}
