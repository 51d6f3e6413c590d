/*
 * Wraps a selection handler so each call runs the handler first, then mirrors the outcome into the
 * resource library service and logs it. The returned lambda passes back the handler's result
 * unchanged.
 */
package unnamed

import com.yy.yycampro.baselib.api.home.resourcelibrary.IResourceLibraryService
import com.yy.yycampro.baselib.api.home.resourcelibrary.data.ResourceItem
import com.yy.yycampro.baselib.api.home.resourcelibrary.data.ResourceType
import tv.athena.klog.api.KLog

/*
 * 选中 item
 */
fun doSelect(
    tab: ResourceType,
    resourceLibraryService: IResourceLibraryService?,
    onItemSelect: (Long, Boolean, ResourceItem) -> Boolean
): (itemId: Long, isSelespect: Boolean, item: ResourceItem) -> Boolean = { itemId, isSelespect, item ->
    val selected = onItemSelect(itemId, isSelespect, item)
    when {
        // 是选中态 并且 选中成功
        isSelespect && selected -> {
            resourceLibraryService?.selectItem(tab, itemId)
            KLog.i("ResourceLibraryHelper", "on itemSelect tab=${tab} id=${itemId}")
        }
        else -> {
            // This branch also runs when a select request is refused by the handler, so a failed
            // selection is recorded as unselected. A null service only skips the call.
            resourceLibraryService?.unselectItem(tab, itemId)
            KLog.i("ResourceLibraryHelper", "on itemUnSelect tab=${tab} id=${itemId}")
        }
    }

    selected
}
