/*
 * A function object bound to the resource library fragment, with taskType choosing its action.
 * Type 0 removes the selected items from the adapter. It then sends each removed item either to
 * the library service or to local and widget deletion, and reports the ids before leaving manage
 * mode. Type 1 adds an item if the list is under its limit. Any other type opens the official
 * material screen.
 */
package unnamed

import com.yy.yycampro.baselib.api.home.resourcelibrary.IRemoteWidgetService
import com.yy.yycampro.baselib.api.home.resourcelibrary.IResourceLibraryService
import com.yy.yycampro.baselib.api.home.resourcelibrary.data.ResourceItem
import com.yy.yycampro.baselib.api.home.resourcelibrary.data.ResourceType
import com.yy.yycampro.baselib.utils.ImageProcessor
import com.yy.yycampro.baselib.utils.OfficialMaterialCache
import com.yy.yycampro.baselib.utils.ext.toast
import com.yy.yycampro.home.main.resourcelibrary.ResourceLibrarySharedFragment
import tv.athena.klog.api.KLog

/**
 * Implementing () -> Unit lets the task be handed over anywhere a no-argument function is
 * expected.
 */
class ResourceTask(private val adapter: ResourceLibrarySharedFragment, private val taskType: Int) :
    () -> Unit {

    override fun invoke() {
        when (taskType) {
            DELETE_RESOURCE_ITEM -> {
                // Selections are copied so that removing from the adapter's set during the loop
                // leaves the iterated collection untouched. With no adapter or no selection, the
                // method returns without leaving manage mode.
                val copySelectedPositions = adapter.adapter?.selectedPositions?.toHashSet()
                    ?: hashSetOf<Int>()
                if (copySelectedPositions.isEmpty()) {
                    return
                }
                adapter.adapter?.let { essentialAdapter ->
                    val items = essentialAdapter.items
                    val resourceType = essentialAdapter.resourceType
                    val materialIDs = ArrayList<String>()
                    val resourceService = AxisCenter.serviceLookup.getService(IResourceLibraryService::class.java)
                    val webMaterials = ArrayList<ResourceItem>()
                    for (i in copySelectedPositions.sortedDescending()) {
                        val nowItem = items[i]
                        // 将已删除的资源id从使用中的资源id中移除
                        if (essentialAdapter.selectedIds.contains(nowItem.id)) {
                            KLog.i("ResourceAdapter", "the removed id:${nowItem.id} is used id")
                            essentialAdapter.itemClickListener.invoke(nowItem.id, false, nowItem)
                        }
                        when (resourceType) {
                            // Image and video paths are queued for local deletion only if they are
                            // not official cache files, while audio paths are always queued. Every
                            // media item also goes to the library service for removal.
                            ResourceType.ImageType,
                            ResourceType.VideoType,
                            ResourceType.AudioType -> {
                                when (nowItem) {
                                    is ResourceItem.ImageItem -> {
                                        if (!OfficialMaterialCache.isCacheFile(nowItem.path)) {
                                            materialIDs.add(nowItem.path)
                                        }
                                    }
                                    is ResourceItem.VideoItem -> {
                                        if (!OfficialMaterialCache.isCacheFile(nowItem.path)) {
                                            materialIDs.add(nowItem.path)
                                        }
                                    }
                                    is ResourceItem.AudioItem -> {
                                        materialIDs.add(nowItem.path)
                                    }
                                    else -> {}
                                }

                                webMaterials.add(nowItem)
                            }
                            ResourceType.TextType -> {
                                if(nowItem is ResourceItem.TextItem) {
                                    materialIDs.add(nowItem.path)
                                }
                                webMaterials.add(nowItem)
                            }
                            // Widgets of type CLIENT_WEB_URL go to the library service. All other
                            // widgets queue their numeric id for deletion through the widget
                            // service.
                            ResourceType.WidgetType -> {
                                if (nowItem is ResourceItem.WidgetItem) {
                                    if (nowItem.type == "CLIENT_WEB_URL") {
                                        webMaterials.add(nowItem)
                                    } else {
                                        materialIDs.add(nowItem.id.toString())
                                    }
                                }
                            }
                        }
                        items.removeAt(i)
                        essentialAdapter.selectedPositions.remove(i)
                        // Outside editing mode, adapter positions are offset by one from items, so
                        // item 3 is notified as position 4.
                        if (!essentialAdapter.isEditing) {
                            essentialAdapter.notifyItemRemoved(i + 1)
                        } else {
                            essentialAdapter.notifyItemRemoved(i)
                        }
                    }

                    // Service removal is skipped quietly if no IResourceLibraryService is
                    // registered.
                    if (webMaterials.isNotEmpty() && resourceService != null) {
                        resourceService.removeResourceItems(resourceType, webMaterials)
                    }
                    if (materialIDs.isNotEmpty()) {
                        // Queued widget ids go to the widget service. Queued paths of every other
                        // type, including audio and text, go to ImageProcessor.
                        if (resourceType == ResourceType.WidgetType) {
                            val widgetService = AxisCenter.serviceLookup.getService(IRemoteWidgetService::class.java)
                            widgetService?.deleteWidgetList(materialIDs)
                        } else {
                            ImageProcessor.deleteImages(materialIDs)
                        }
                    }
                    // Reported ids are the comma-joined ids of the service-removed items, followed
                    // for widgets by the other widget ids. For example, web widgets 7 and 9 plus
                    // widget 12 give "7,9,12" with a count of 3.
                    val objectIDs = StringBuilder()
                    objectIDs.append(webMaterials.joinToString(",") { item ->
                        when (item) {
                            is ResourceItem.ImageItem -> item.id.toString()
                            is ResourceItem.VideoItem -> item.id.toString()
                            is ResourceItem.AudioItem -> item.id.toString()
                            is ResourceItem.TextItem -> item.id.toString()
                            is ResourceItem.WidgetItem -> item.id.toString()
                            else -> ""
                        }
                    })
                    if (resourceType==ResourceType.WidgetType && materialIDs.isNotEmpty()) {
                        if (objectIDs.isNotEmpty()) {
                            objectIDs.append(",")
                        }
                        objectIDs.append(materialIDs.joinToString(","))
                    }
                    val id = objectIDs.toString()
                    // For non-widget types, the locally deleted paths are not part of the reported
                    // id string.
                    StatisticsReporter2.reportEvent("60142622", hashMapOf("mtr_id" to id))
                    MetricsReportUtils.reportReturnCodeWithDefaults(
                        6,
                        "mtrl/material/delete",
                        0L,
                        null,
                        hashMapOf(
                            "materialIDs" to id,
                            "materialType" to resourceType.toTypeString(),
                            "count" to (if (id.isNotEmpty()) id.split(",").size else 0).toString()
                        )
                    )
                }
                // This runs only after a non-empty selection was processed, because an empty
                // selection returns earlier.
                adapter.exitManageMode()
                adapter.updateRecycleViewVisible()
            }
            CLICK_ADD_ITEM -> {
                // If there is no list for the current resource type, nothing happens. At or above
                // maxItemCount, a toast is shown instead of adding.
                val list = ResourceListHolder.listFor(adapter.getResourceType())
                if (list != null) {
                    if (list.size >= adapter.maxItemCount) {
                        // tip shown when the item limit is reached
                        toast(2131886394)
                    } else {
                        adapter.addItem()
                    }
                }
            }
            else -> {
                // Every taskType other than the two constants falls through to opening official
                // material.
                adapter.openOfficialMaterial()
            }
        }
    }

    private companion object {
        /**
         * Task type codes accepted by invoke.
         */
        const val DELETE_RESOURCE_ITEM = 0
        const val CLICK_ADD_ITEM = 1
    }

}
