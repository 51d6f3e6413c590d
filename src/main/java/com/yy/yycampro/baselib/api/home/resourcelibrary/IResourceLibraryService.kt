/*
 * Defines the resource library contract: read-only lists of audio, video, image, text and widget
 * items, flows that carry edit state and change notices, and methods that select, reorder, add,
 * remove and configure items. Most updateX methods pair with a flow of the same name and are its
 * write side. The edit states use StateFlow and so always hold a current value. The change and
 * event streams use SharedFlow.
 */
package com.yy.yycampro.baselib.api.home.resourcelibrary

import com.yy.yycampro.baselib.api.home.resourcelibrary.data.ResourceItem
import com.yy.yycampro.baselib.api.home.resourcelibrary.data.ResourceType
import com.yy.yycampro.baselib.api.home.resourcelibrary.data.SimpleItem
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow

interface IResourceLibraryService {

    // 当前使用的所有元素列表
    fun getCurrentUseItemList(): List<SimpleItem>
    /**
     * The values are Long, the same type as the id taken by selectItem, unselectItem and
     * reorderUseItem, and they are grouped by ResourceType.
     */
    val currentUseItemsMap: Map<ResourceType, List<Long>>

    val audioItems: List<ResourceItem.AudioItem>
    val videoItems: List<ResourceItem.VideoItem>
    val imageItems: List<ResourceItem.ImageItem>
    val textItems: List<ResourceItem.TextItem>
    // 资源库窗口资源编辑状态流
    fun getResourceLibEditFlow(): StateFlow<Boolean>
    val widgetItems: List<ResourceItem.WidgetItem>

    //遥控挂件列表
    fun getRemoteWidgetItems(): List<ResourceItem.WidgetItem>
    // 文本编辑状态流
    val textEditState: StateFlow<Boolean>

    // 资源项进入编辑模式时的事件流
    val manageStatusFlow: SharedFlow<Boolean>

    /**
     * Carries a Long id, matching the argument of updateReEditText.
     */
    val reEditText: SharedFlow<Long>
    val imageItemsChangedFlow: SharedFlow<Boolean>

    val videoItemsChangedFlow: SharedFlow<Boolean>
    val textItemsChangedFlow: SharedFlow<Boolean>


    // 统一监听资源变化通知
    val useItemsChangedFlow: SharedFlow<Unit>

    /**
     * The Int keys have the same type as the selectedEvents ids passed to updateTriggerConfig.
     * Each key maps to a Set, so an item appears at most once under a key.
     */
    val eventToResourceMap: Map<Int, Set<ResourceItem>>

    val widgetItemStateFlow: SharedFlow<Boolean>
    /**
     * 初始化资源数据
     */
    fun init()
    fun updateResourceLibEdit(edit: Boolean)
    fun updateWidgetItemStateFlow(edit: Boolean)
    fun updateTextEditState(edit: Boolean)
    fun updateManageStatusFlow(managed: Boolean)
    fun updateReEditText(id: Long)

    /**
     * 刷新指定类型的资源
     * @param type 资源类型
     */
    fun updateItems(type: ResourceType, isAll: Boolean = false)

    /**
     * 更新选中资源
     */
    fun updateSelectedItems()

    /**
     * 更新资源触发配置
     * @param type 资源类型
     * @param item 资源项
     * @param selectedEvents 选中的触发事件ID列表
     * @param delayTime 延迟时间
     * @param showTime 显示时长
     */
    fun updateTriggerConfig(
        type: ResourceType,
        item: ResourceItem,
        selectedEvents: Set<Int>,
        delayTime: Int,
        showTime: Int
    )
    /**
     * index defaults to -1 here, but the add methods below default to 0, so callers that leave it
     * out get different placement values.
     */
    fun selectItem(type: ResourceType, id: Long, index: Int = -1): Boolean
    fun unselectItem(type: ResourceType, id: Long): Boolean
    fun reorderUseItem(type: ResourceType, id: Long, newIndex: Int): Boolean
    /**
     * Takes any Collection and returns an Int, while the single-item select, unselect and reorder
     * calls return a Boolean.
     */
    fun removeResourceItems(type: ResourceType, items: Collection<ResourceItem>): Int
    fun bringItemToFront(item: ResourceItem)
    fun bringItemToBack(item: ResourceItem)
    fun addAudioItems(items: List<ResourceItem.AudioItem>, index: Int = 0)
    fun addVideoItems(items: List<ResourceItem.VideoItem>, index: Int = 0)
    fun addImageItems(items: List<ResourceItem.ImageItem>, index: Int = 0)
    fun addTextItem(item: ResourceItem.TextItem, index: Int = 0)
    fun addWidgetItem(item: ResourceItem.WidgetItem, index: Int = 0)

    fun recoveryData()

    /**
     * Remote widgets share the WidgetItem type with widgetItems but have their own add method and
     * their own remove-by-id method, and they are listed in remoteWidgetItems.
     */
    fun addRemoteWidgets(items: List<ResourceItem.WidgetItem>)
    fun removeRemoteWidgetsByIds(ids: Collection<Long>): Int
}
