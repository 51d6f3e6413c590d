/*
 * The resource library's tabs and their items. The tab order is image, video, text, widget,
 * audio; the items of a type are the resource library service's current list of that type, or
 * none while the service is missing.
 */
package unnamed

import com.yy.yycampro.baselib.api.home.resourcelibrary.IResourceLibraryService
import com.yy.yycampro.baselib.api.home.resourcelibrary.data.ResourceItem
import com.yy.yycampro.baselib.api.home.resourcelibrary.data.ResourceType

object ResourceListHolder {
    private val types = listOf(
        ResourceType.ImageType,
        ResourceType.VideoType,
        ResourceType.TextType,
        ResourceType.WidgetType,
        ResourceType.AudioType,
    )

    private val service: IResourceLibraryService?
        get() = AxisCenter.getService(IResourceLibraryService::class.java)

    @JvmStatic fun resourceTypes(): List<ResourceType> = types
    @JvmStatic fun typeList(): List<ResourceType> = types
    @JvmStatic fun getList(): List<ResourceType> = types
    @JvmStatic val resourceList: List<ResourceType> get() = types

    /** Ids of the items in use, by type. */
    @JvmStatic val selectItemId: Map<ResourceType, List<Long>> get() = service?.currentUseItemsMap ?: emptyMap()

    /** The service's list of [type], or null while there is no service. */
    @JvmStatic
    fun listFor(type: ResourceType): List<ResourceItem>? {
        val s = service ?: return null
        return when (type) {
            ResourceType.ImageType -> s.imageItems
            ResourceType.VideoType -> s.videoItems
            ResourceType.TextType -> s.textItems
            ResourceType.AudioType -> s.audioItems
            ResourceType.WidgetType -> s.widgetItems
        }
    }

    @JvmStatic fun getResList(type: ResourceType): List<ResourceItem>? = listFor(type)
    @JvmStatic fun getItems(type: ResourceType): List<ResourceItem>? = listFor(type)
    @JvmStatic fun itemsFor(type: ResourceType): List<ResourceItem> = listFor(type) ?: emptyList()
    @JvmStatic fun itemsOf(type: ResourceType): List<ResourceItem> = itemsFor(type)
}
