/*
 * Gives grid span sizes for the resource library. In image or video lists the item at position 0
 * spans two columns and every other item spans one.
 */
package unnamed

import androidx.recyclerview.widget.GridLayoutManager
import com.yy.yycampro.baselib.api.home.resourcelibrary.data.ResourceType
import com.yy.yycampro.home.main.resourcelibrary.ResourceLibrarySharedFragment

class ResourceSpanSizeLookup(val fragment: ResourceLibrarySharedFragment) : GridLayoutManager.SpanSizeLookup() {

    override fun getSpanSize(position: Int): Int {
        val adapter = fragment.adapter ?: return 1
        // With no adapter, or while the adapter is editing, every cell spans one column.
        if (adapter.isEditing) return 1
        return when (adapter.resourceType) {
            ResourceType.ImageType, ResourceType.VideoType -> {
                when (position) {
                    0 -> 2
                    else -> 1
                }
            }
            else -> 1
        }
    }
}
