/*
 * Keeps the user's resource library in memory and mirrors each list to CommonPrefs as JSON: text,
 * image, audio, video and widget items, plus a separate list of remote widgets. A "current use"
 * selection is held twice under useItemLock: currentUseItemMap groups ids by ResourceType, and
 * currentUseItemList keeps the (type, id) pairs in display order. currentUserEventToResource
 * indexes the selected items by the event ids in their playInfo. Every mutation persists a
 * snapshot through updateItems or updateSelectedItems, which write one at a time on the IO scope
 * under persistMutex, and signals listeners through the shared flows. init must run first to load
 * the lists; recoveryData then replays the saved selection to the device, local items at once and
 * remote widgets when they become ready.
 */
package com.yy.yycampro.home.impl.resourcelibrary

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken
import com.yy.yycampro.baselib.api.home.resourcelibrary.IRemoteWidgetService
import com.yy.yycampro.baselib.api.home.resourcelibrary.IResourceLibraryService
import com.yy.yycampro.baselib.api.home.resourcelibrary.data.PlayInfo
import com.yy.yycampro.baselib.api.home.resourcelibrary.data.ResourceItem
import com.yy.yycampro.baselib.api.home.resourcelibrary.data.ResourceItem.AudioItem
import com.yy.yycampro.baselib.api.home.resourcelibrary.data.ResourceItem.ImageItem
import com.yy.yycampro.baselib.api.home.resourcelibrary.data.ResourceItem.TextItem
import com.yy.yycampro.baselib.api.home.resourcelibrary.data.ResourceItem.VideoItem
import com.yy.yycampro.baselib.api.home.resourcelibrary.data.ResourceItem.WidgetItem
import com.yy.yycampro.baselib.api.home.resourcelibrary.data.ResourceType
import com.yy.yycampro.baselib.api.home.resourcelibrary.data.ShowType
import com.yy.yycampro.baselib.api.home.resourcelibrary.data.SimpleItem
import com.yy.yycampro.baselib.api.login.ILoginService
import java.lang.reflect.Type
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import tv.athena.annotation.ServiceRegister
import tv.athena.klog.api.KLog
import unnamed.ActivityTracker
import unnamed.AxisCenter
import unnamed.CommonPrefs
import unnamed.CoroutineScopes
import unnamed.LogUtil
import unnamed.LogUtils
import unnamed.RemoteWidgetServiceProvider

@ServiceRegister(serviceInterface = IResourceLibraryService::class)
class ResourceLibraryServiceImpl : IResourceLibraryService {
    companion object {
        /**
         * Preference keys under which each list is stored as a JSON array; whenever widgets
         * change, the widget key and the remote widget key are written together.
         */
        private const val SP_TEXT_KEY = "SP_TEXT_KEY"
        private const val SP_IMAGE_KEY = "SP_IMAGE_KEY"
        private const val SP_AUDIO_KEY = "SP_AUDIO_KEY"
        private const val SP_VIDEO_KEY = "SP_VIDEO_KEY"
        private const val SP_WIDGET_KEY = "SP_WIDGET_KEY"
        private const val SP_REMOTE_WIDGET_KEY = "SP_REMOTE_WIDGET_KEY"
        private const val SP_USE_ITEM_KEY = "SP_USE_ITEM_KEY"
        private const val TAG = "ResourceLibraryServiceImpl"

        /** The item is of the type and its id is in the set. */
        @JvmStatic
        fun itemTypeAndIdMatches(impl: ResourceLibraryServiceImpl, typeValue: Int, ids: HashSet<*>, item: ResourceItem): Boolean =
            impl.typeValueOf(item) == typeValue && ids.contains(item.id)

        /** The item is of the type and has the other item's id. */
        @JvmStatic
        fun itemTypeAndItemIdMatches(impl: ResourceLibraryServiceImpl, typeValue: Int, other: ResourceItem, item: ResourceItem): Boolean =
            impl.typeValueOf(item) == typeValue && item.id == other.id

        /** The item is of the type and its id is in the list. */
        @JvmStatic
        fun itemTypeAndListedItemIdMatches(impl: ResourceLibraryServiceImpl, typeValue: Int, ids: ArrayList<*>, item: ResourceItem): Boolean =
            impl.typeValueOf(item) == typeValue && ids.contains(item.id)
    }

    /**
     * Recovery progress: 0 before any restore, 1 after local items were replayed, 2 after remote
     * widgets were replayed. recoveryLocalData and recoveryRemoteWidget each check it so neither
     * runs out of order or twice.
     */
    var recoveryDataState = 0
    /**
     * Collector started by recoveryData when remote widgets are not ready yet;
     * recoveryRemoteWidget cancels it once recovery reaches state 2.
     */
    private var recoveryJob: Job? = null

    /**
     * The getters return these lists directly; because they are CopyOnWriteArrayList, each
     * iteration sees a fixed snapshot while writers on other threads insert or remove.
     */
    override val textItems = CopyOnWriteArrayList<TextItem>()
    override val imageItems = CopyOnWriteArrayList<ImageItem>()
    override val widgetItems = CopyOnWriteArrayList<WidgetItem>()
    override val audioItems = CopyOnWriteArrayList<AudioItem>()
    override val videoItems = CopyOnWriteArrayList<VideoItem>()

    /**
     * Ids of selected resources grouped by type. An entry is removed as soon as its list empties,
     * so a present key holds at least one id. It must hold the same (type, id) pairs as
     * currentUseItemList.
     */
    private val currentUseItemMap = mutableMapOf<ResourceType, MutableList<Long>>()

    /**
     * Selected resources in display order. bringItemToFront, bringItemToBack and reorderUseItem
     * only move entries here, and this order is what gets persisted under SP_USE_ITEM_KEY.
     */
    private val currentUseItemList = mutableListOf<SimpleItem>()
    /**
     * Monitor guarding the two selection structures and the event map in the methods that take it.
     */
    private val useItemLock = Any()

    /**
     * Remote widgets are kept apart from local widgets but share ResourceType.WidgetType, so
     * widget lookups check both lists.
     */
    private val remoteWidgetItems = CopyOnWriteArrayList<WidgetItem>()

    /**
     * StateFlow holding whether text editing is active; a new collector receives the current value
     * at once.
     */
    private var _currentEditState = MutableStateFlow<Boolean>(false)
    /**
     * Replays the last re-edit text id, so a collector that subscribes after updateReEditText
     * still receives it.
     */
    private var _currentReEditTextItem = MutableSharedFlow<Long>(1, 1)
    /**
     * Change signals with no replay: an emission made while nobody collects is lost. tryEmit lets
     * callers signal without suspending.
     */
    private val _textItemsChanged = MutableSharedFlow<Boolean>(0, 1)
    private val _imageItemsChanged = MutableSharedFlow<Boolean>(0, 1)
    private val _videoItemsChanged = MutableSharedFlow<Boolean>(0, 1)
    private val _useItemsChanged = MutableSharedFlow<Unit>(0, 1)
    private val _manageStatusChanged = MutableSharedFlow<Boolean>(0, 1)
    /**
     * A replay of one lets recoveryData's collector, started later, see a readiness signal that
     * was emitted before it subscribed.
     */
    private val _itemWidgetChanged = MutableSharedFlow<Boolean>(1, 1)
    private val _resourceLibEdit = MutableStateFlow(false)

    //items发生变化时的顺序写入
    private val persistMutex = Mutex()

    /**
     * Maps an event id to the selected resources whose playInfo lists that event; LinkedHashMap
     * keeps events in first-insertion order. It is derived from the selection and the items'
     * playInfo, is not written to prefs, and init rebuilds it.
     */
    private val currentUserEventToResource = LinkedHashMap<Int, MutableSet<ResourceItem>>()

    /**
     * Registered in gson for Int and its boxed form, so an integer field that is null, non-numeric
     * or otherwise unreadable deserializes as 0 instead of failing the whole list.
     */
    private class IntDeserializer : JsonDeserializer<Any> {
        override fun deserialize(
            json: JsonElement?,
            typeOfT: Type?,
            context: JsonDeserializationContext?
        ): Any? {
            return try {
                // A null argument yields 0; a value that cannot be read as a number throws and is
                // caught below.
                json?.asNumber?.toInt() ?: 0
            } catch (e: Exception) {
                e.printStackTrace()
                0
            }
        }
    }


    /**
     * Same fallback for Long fields, also accepting numbers stored as strings: a missing or
     * unreadable value becomes 0L.
     */
    private class LongDeserializer : JsonDeserializer<Any> {
        override fun deserialize(
            json: JsonElement?,
            typeOfT: Type?,
            context: JsonDeserializationContext?
        ): Any? {
            return try {
                if (json == null || json.isJsonNull) return 0L

                val primitive = json.asJsonPrimitive
                when {
                    // 1. 数字类型
                    primitive.isNumber -> {
                        // Plain integer text is parsed directly with toLong; decimal or exponent
                        // forms go through Number, so 1e3 becomes 1000. An integer beyond the Long
                        // range throws and ends as 0L.
                        val numStr = primitive.asString
                        // 包含小数点或科学计数法标志时，走 Number 转换
                        if (numStr.contains('.') || numStr.contains('e') || numStr.contains('E')) {
                            primitive.asNumber.toLong()
                        } else {
                            // 纯整数，直接 parse
                            numStr.toLong()
                        }
                    }

                    // 2. 如果是字符串类型（可能包含数字）
                    primitive.isString -> {
                        val str = primitive.asString
                        // A string such as "42" parses to 42, a blank string gives 0L, and text
                        // like "abc" throws and falls to the catch.
                        if (str.isNotBlank()) str.toLong() else 0L
                    }

                    else -> 0L
                }
            } catch (e: Exception) {
                e.printStackTrace()
                0L
            }
        }
    }

    /**
     * 删除后执行级联清理：从“当前使用”列表和“事件→资源”映射中移除已删除的 id。
     * 只有真正发生清理才写 SP。
     */
    private fun cascadeCleanup(type: ResourceType, removedIds: Collection<Long>) {
        // Only the selection is persisted here. The event map is cleaned in memory alone because
        // init rebuilds it from the persisted selection.
        if (removedIds.isEmpty()) return
        val useChanged = cleanCurrentUseItems(type, removedIds)
        if (useChanged) {
            updateSelectedItems()
            _useItemsChanged.tryEmit(Unit)
        }
        synchronized(useItemLock) {
            cleanCurrentUserEventToResource(type, removedIds)
        }
    }

    /**
     * Removes the ids of one type from both selection structures and reports whether either
     * changed. Example: map ImageType→[3,5] and removedIds [5,9] leaves [3], drops (ImageType,5)
     * from the list and returns true. Removing 3 as well would drop the ImageType key.
     */
    private fun cleanCurrentUseItems(type: ResourceType, removedIds: Collection<Long>): Boolean {
        synchronized(useItemLock) {
            if (removedIds.isEmpty()) return false

            // A hash set gives constant-time membership tests while both collections are scanned.
            val removedSet = removedIds.toHashSet()
            var changed = false

            val idMap = currentUseItemMap[type]
            if (idMap != null && idMap.removeAll { removedSet.contains(it) }) {
                if (idMap.isEmpty()) currentUseItemMap.remove(type)
                changed = true
            }

            val typeValue = type.value
            if (currentUseItemList.removeAll { it.type == typeValue && removedSet.contains(it.id) }) {
                changed = true
            }

            if (changed) {
                KLog.i(TAG, "cleanCurrentUseItems type=${type.value}, removedIds=$removedIds")
            }
            return changed
        }
    }

    /**
     * Removes, from every event's set, the resources of the given type whose id was removed;
     * events left with an empty set are deleted afterwards.
     */
    private fun cleanCurrentUserEventToResource(type: ResourceType, removedIds: Collection<Long>) {
        if (removedIds.isEmpty() || currentUserEventToResource.isEmpty()) return
        val typeValue = type.value
        val removedSet = removedIds.toHashSet()
        var changed = false
        val emptyEventKeys = mutableListOf<Int>()

        // Empty keys are collected and removed after the loop, because removing from the
        // LinkedHashMap inside forEach would throw ConcurrentModificationException.
        currentUserEventToResource.forEach { (eventKey, resources) ->
            if (resources.removeAll { typeValueOf(it) == typeValue && removedSet.contains(it.id) }) {
                changed = true
                if (resources.isEmpty()) emptyEventKeys.add(eventKey)
            }
        }
        emptyEventKeys.forEach { currentUserEventToResource.remove(it) }

        if (changed) {
            KLog.i(TAG, "cleanCurrentUserEventToResource type=${type.value}, removedIds=$removedIds, emptyEventKeys=$emptyEventKeys")
        }
    }

    /**
     * The index is clamped to 0..size, so -1 inserts at the front and 99 on a three-item list
     * appends at position 3. An empty batch writes nothing. Audio changes persist but emit no
     * changed flow.
     */
    override fun addAudioItems(items: List<ResourceItem.AudioItem>, index: Int) {
        if (items.isEmpty()) return
        val safeIndex = index.coerceIn(0, audioItems.size)
        audioItems.addAll(safeIndex, items)
        updateItems(ResourceType.AudioType)
    }

    /**
     * Image additions also signal _imageItemsChanged once the write has been scheduled.
     */
    override fun addImageItems(items: List<ResourceItem.ImageItem>, index: Int) {
        if (items.isEmpty()) return
        val safeIndex = index.coerceIn(0, imageItems.size)
        imageItems.addAll(safeIndex, items)
        updateItems(ResourceType.ImageType)
        _imageItemsChanged.tryEmit(true)
    }

    /**
     * Appends at the end; updateItems(WidgetType) rewrites both the local and the remote widget
     * keys.
     */
    override fun addRemoteWidgets(items: List<WidgetItem>) {
        if (items.isEmpty()) return
        remoteWidgetItems.addAll(items)
        updateItems(ResourceType.WidgetType)
    }

    /**
     * Unlike the batch adders, a single text item is always inserted, persisted and signalled,
     * with the index clamped as in addAudioItems.
     */
    override fun addTextItem(item: ResourceItem.TextItem, index: Int) {
        val safeIndex = index.coerceIn(0, textItems.size)
        textItems.add(safeIndex, item)
        updateItems(ResourceType.TextType)
        _textItemsChanged.tryEmit(true)
    }

    override fun addVideoItems(items: List<ResourceItem.VideoItem>, index: Int) {
        if (items.isEmpty()) return
        val safeIndex = index.coerceIn(0, videoItems.size)
        videoItems.addAll(safeIndex, items)
        updateItems(ResourceType.VideoType)
        _videoItemsChanged.tryEmit(true)
    }

    /**
     * Widget additions persist but emit no flow.
     */
    override fun addWidgetItem(item: ResourceItem.WidgetItem, index: Int) {
        val safeIndex = index.coerceIn(0, widgetItems.size)
        widgetItems.add(safeIndex, item)
        updateItems(ResourceType.WidgetType)
    }

    /**
     * Moves the matching entry to the end of the display order and persists it. No use-items
     * change is emitted, and a missing entry is only logged.
     */
    override fun bringItemToBack(item: ResourceItem) {
        val type = typeValueOf(item)
        synchronized(useItemLock) {
            // 用 id + type 双重匹配，避免跨类型/同 id 误伤（与 Set<SimpleItem> 语义一致）
            val index = currentUseItemList.indexOfFirst { it.id == item.id && it.type == type }
            if (index >= 0) {
                val removedItem = currentUseItemList.removeAt(index)
                currentUseItemList.add(removedItem)
                updateSelectedItems()
            } else {
                KLog.e(TAG, "(${item.id},$type) not found ")
            }
        }
    }

    /**
     * Because of index > 0, an entry already first, or one not selected, is a silent no-op.
     * Otherwise the entry moves to position 0 and the order is persisted, without a use-items
     * signal.
     */
    override fun bringItemToFront(item: ResourceItem) {
        val type = typeValueOf(item)
        synchronized(useItemLock) {
            val index = currentUseItemList.indexOfFirst { it.id == item.id && it.type == type }
            if (index > 0) {
                val removedItem = currentUseItemList.removeAt(index)
                currentUseItemList.add(0, removedItem)
                updateSelectedItems()
            }
        }
    }

    /**
     * 由具体类型计算对应的 type Int 值，与 selectItem/unselectItem 传入的 value 一致。
     * 要求 ResourceItem 能一一对应到 ResourceType。
     */
    private fun typeValueOf(item: ResourceItem): Int = when (item) {
        is TextItem -> ResourceType.TextType.value
        is ImageItem -> ResourceType.ImageType.value
        is WidgetItem -> ResourceType.WidgetType.value
        is AudioItem -> ResourceType.AudioType.value
        is VideoItem -> ResourceType.VideoType.value
    }


    /** 返回 currentUseItemList 的快照（线程安全，避免外部看到的是活对象） */
    override fun getCurrentUseItemList(): List<SimpleItem> {
        synchronized(useItemLock) {
            return currentUseItemList.toList()
        }
    }

    /** 返回 currentUseItemMap 的快照（线程安全） */
    override val currentUseItemsMap: Map<ResourceType, List<Long>>
        get() {
        // Inner lists are copied, so callers cannot change the selection. Ids within a type stay
        // in the order they were added, which reordering the display list does not change.
        synchronized(useItemLock) {
            return currentUseItemMap
                .mapValues { (_, value) -> value.toList() }
        }
    }

    /**
     * The sets are copied but the ResourceItem objects inside are shared, so changes to their
     * fields reach every holder.
     */
    override val eventToResourceMap: Map<Int, Set<ResourceItem>>
        get() {
        synchronized(useItemLock){
            return currentUserEventToResource
                .mapValues { (_, value) -> value.toMutableSet() }
        }
    }




    override val imageItemsChangedFlow: SharedFlow<Boolean>
        get() = _imageItemsChanged

    override val manageStatusFlow: SharedFlow<Boolean>
        get() = _manageStatusChanged

    override val reEditText: SharedFlow<Long>
        get() = _currentReEditTextItem

    override fun getRemoteWidgetItems(): List<WidgetItem> {
        return remoteWidgetItems
    }

    override fun getResourceLibEditFlow(): StateFlow<Boolean> {
        return _resourceLibEdit
    }

    override val textEditState: StateFlow<Boolean>
        get() = _currentEditState


    override val textItemsChangedFlow: SharedFlow<Boolean>
        get() = _textItemsChanged

    override val useItemsChangedFlow: SharedFlow<Unit>
        get() = _useItemsChanged


    override val videoItemsChangedFlow: SharedFlow<Boolean>
        get() = _videoItemsChanged

    override val widgetItemStateFlow: SharedFlow<Boolean>
        get() = _itemWidgetChanged



    /**
     * Built on first use. Int and Long adapters are registered for both primitive and boxed types
     * because Gson matches the registered type exactly. They affect reading only; serialization
     * uses Gson's defaults.
     */
    private val gson: Gson by lazy {
        GsonBuilder()
            .registerTypeAdapter(Int::class.javaPrimitiveType, IntDeserializer())
            .registerTypeAdapter(Int::class.javaObjectType, IntDeserializer())
            .registerTypeAdapter(Long::class.javaPrimitiveType, LongDeserializer())
            .registerTypeAdapter(Long::class.javaObjectType, LongDeserializer())
            .create()
    }

    /**
     * Reports how many UTF-8 bytes the string stored under key takes; a missing value or absent
     * preferences give 0.
     */
    fun getSpKeySize(key: String): Long {
        val prefs = CommonPrefs.getInstance()
        val value = prefs?.getString(key)?:""
        return value.toByteArray(Charsets.UTF_8).size.toLong()
    }

    /**
     * reified T lets the TypeToken capture the concrete element type at each call site, so
     * elements deserialize as TextItem, ImageItem and so on. Blank text, "[]", a JSON null and
     * malformed JSON all give an empty list.
     */
    private inline fun <reified T> parseJsonToList(json: String): List<T> {
        if (json.isBlank() || json == "[]") return emptyList()
        return try {
            val type = object : TypeToken<List<T>>() {}.type
            gson.fromJson(json, type) ?: emptyList()
        } catch (e: Exception) {
            e.printStackTrace()
            emptyList()
        }
    }

    /**
     * A serialization failure yields "[]", which init reads back as an empty list.
     */
    private fun convertListToJson(list: List<Any>): String {
        return try {
            gson.toJson(list) ?: "[]"
        } catch (e: Exception) {
            e.printStackTrace()
            "[]"
        }
    }



    /** 根据 typeValue 和 id 在资源列表中查找对应项 */
    private fun findResourceItem(typeValue: Int, id: Long): ResourceItem? {
        // Unknown type values return null. For widgets the local list is searched first, so a
        // local widget hides a remote one with the same id.
        val type = ResourceType.entries.find { it.value == typeValue } ?: return null
        return when (type) {
            ResourceType.TextType -> textItems.find { it.id == id }
            ResourceType.ImageType -> imageItems.find { it.id == id }
            ResourceType.AudioType -> audioItems.find { it.id == id }
            ResourceType.VideoType -> videoItems.find { it.id == id }
            ResourceType.WidgetType ->
                widgetItems.find { it.id == id } ?: remoteWidgetItems.find { it.id == id }
        }
    }

    /**
     * init calls this under useItemLock after loading the resource lists, which it reads. Selected
     * ids with no matching item, and items without playInfo, contribute nothing.
     */
    private fun rebuildCurrentUserEventToResource() {
        currentUserEventToResource.clear()
        currentUseItemList.forEach { simpleItem ->
            val item = findResourceItem(simpleItem.type, simpleItem.id) ?: return@forEach
            val eventSet = item.playInfo?.eventSet ?: emptySet()
            for (eventId in eventSet) {
                currentUserEventToResource.getOrPut(eventId) { mutableSetOf() }.add(item)
            }
        }
    }



    /**
     * Replaces all in-memory state with what CommonPrefs holds; missing preferences or keys read
     * as empty and give empty lists.
     */
    override fun init() {
        // 从 SP 读取各类资源数据
        val textJson = CommonPrefs.getInstance()?.getString(SP_TEXT_KEY) ?: ""
        val imageJson = CommonPrefs.getInstance()?.getString(SP_IMAGE_KEY) ?: ""
        val widgetJson = CommonPrefs.getInstance()?.getString(SP_WIDGET_KEY) ?: ""
        val audioJson = CommonPrefs.getInstance()?.getString(SP_AUDIO_KEY) ?: ""
        val videoJson = CommonPrefs.getInstance()?.getString(SP_VIDEO_KEY) ?: ""
        val remoteWidgetJson = CommonPrefs.getInstance()?.getString(SP_REMOTE_WIDGET_KEY) ?: ""
        val userJson = CommonPrefs.getInstance()?.getString(SP_USE_ITEM_KEY) ?: ""

        // Resource lists are loaded before the selection so that rebuildCurrentUserEventToResource
        // can resolve selected ids to items.
        textItems.clear()
        textItems.addAll(parseJsonToList<TextItem>(textJson))

        imageItems.clear()
        imageItems.addAll(parseJsonToList<ImageItem>(imageJson))

        widgetItems.clear()
        widgetItems.addAll(parseJsonToList<WidgetItem>(widgetJson))

        audioItems.clear()
        audioItems.addAll(parseJsonToList<AudioItem>(audioJson))

        videoItems.clear()
        videoItems.addAll(parseJsonToList<VideoItem>(videoJson))

        remoteWidgetItems.clear()
        remoteWidgetItems.addAll(parseJsonToList<WidgetItem>(remoteWidgetJson))

        synchronized(useItemLock) {
            currentUseItemMap.clear()
            currentUserEventToResource.clear()
            currentUseItemList.clear()

            // Duplicates, as judged by SimpleItem equality, are dropped and the first occurrence
            // is kept, so the list and the map start with the same pairs.
            val newList = HashSet<SimpleItem>()

            parseJsonToList<SimpleItem>(userJson).forEach { item ->
                if (newList.add(item)) currentUseItemList.add(item)
            }
            // 重建事件→资源映射
            rebuildCurrentUserEventToResource()

            // The per-type map is derived from the deduplicated list, so ids within each type
            // follow the saved display order.
            val tempMap = mutableMapOf<ResourceType, MutableList<Long>>()
            currentUseItemList.forEach { item ->
                val resourceType = ResourceType.fromValue(item.type)
                tempMap.getOrPut(resourceType) { mutableListOf() }.add(item.id)
            }
            currentUseItemMap.clear()
            currentUseItemMap.putAll(tempMap)
        }

        KLog.d(TAG, "init text:${textItems}; \nimage:${imageItems}; \nwidget:${widgetItems} \naudio:${audioItems} \nvideo:${videoItems} \nremoteWidget:${remoteWidgetItems} \ncurrent:${currentUseItemList}")

        // After a 2000 ms delay, every value from the login service's uidFlow tells the device
        // that the resource list changed, then goes to UidChangeCollector: a sign-in queries the
        // added remote widgets and replays them, a sign-out strips them from the workspace (after
        // the device's replay, so they stay stripped). Collection runs until mainScope is
        // cancelled or the flow completes.
        CoroutineScopes.mainScope.launch {
            delay(2000)
            AxisCenter.serviceLookup.getService(ILoginService::class.java)?.getUidFlow()?.collect {
               ActivityTracker.deviceSupport?.notifyResourceListChanged()
               UidChangeCollector(this@ResourceLibraryServiceImpl).emit(it)
            }
        }
    }

    /**
     * Runs once: any state other than 0 is logged and ignored. Local items are replayed
     * immediately. Remote widgets are replayed now if the remote service is ready; otherwise they
     * are replayed on each _itemWidgetChanged emission until recoveryRemoteWidget succeeds and
     * cancels the job.
     */
    override fun recoveryData() {
        if (recoveryDataState != 0) {
            KLog.e(TAG, "recoveryData has done")
            return
        }
        recoveryLocalData()
        val remoteWidgetService = RemoteWidgetServiceProvider.getRemoteWidgetService()
        if (remoteWidgetService != null && remoteWidgetService.isRemoteWidgetReady()) {
            recoveryRemoteWidget()
            verifySelectRemoteWidget()
        } else {
            // Cancelling first keeps a single collector. Because the flow replays its last value,
            // a readiness signal sent earlier triggers the collect straight away.
            recoveryJob?.cancel()
            recoveryJob = CoroutineScopes.mainScope.launch {
                _itemWidgetChanged.collect {
                    // recoveryRemoteWidget returns early until the service reports ready, and
                    // verifySelectRemoteWidget then prunes selected widget ids that match neither
                    // widget list. In the emission where recovery succeeds, the prune still runs,
                    // since cancelling the job does not stop code that never suspends.
                    recoveryRemoteWidget()
                    verifySelectRemoteWidget()
                }
            }
        }
    }

    /**
     * Walks a snapshot of the selection in display order and hands each item found locally to the
     * device. Ids with no matching item, remote widgets included, are skipped here.
     */
    private fun recoveryLocalData() {
        // 恢复已使用的本地资源并逐项下发
        if (recoveryDataState != 0) return
        KLog.i(TAG, "recovery local Data")
        getCurrentUseItemList().forEach { item ->
            when {
                item.type == ResourceType.TextType.value -> {
                    val textWidgetItem = textItems.find { it.id == item.id }
                    KLog.i(TAG, "add textWidget ${item.id}, ${textWidgetItem?.content}")
                    if (textWidgetItem != null) {
                        ActivityTracker.deviceSupport?.notifyItemRestored(textWidgetItem)
                    }
                }

                item.type == ResourceType.ImageType.value -> {
                    val imageWidgetItem = imageItems.find { it.id == item.id }
                    if (imageWidgetItem != null) {
                        KLog.i(TAG, "add imageWidget ${item.id}, ${imageWidgetItem.path}")
                        ActivityTracker.deviceSupport?.notifyItemRestored(imageWidgetItem)
                    }
                }

                item.type == ResourceType.WidgetType.value -> {
                    val widgetItem = widgetItems.find { it.id == item.id }
                    if (widgetItem != null) {
                        KLog.i(TAG, "add iTemWidget ${item.id}, ${widgetItem.type}, ${widgetItem.name}")
                        ActivityTracker.deviceSupport?.notifyItemRestored(widgetItem)
                    }
                }

                item.type == ResourceType.VideoType.value -> {
                    val videoItem = videoItems.find { it.id == item.id }
                    if (videoItem != null) {
                        KLog.i(TAG, "add videoItem ${item.id}, ${videoItem.path}")
                        ActivityTracker.deviceSupport?.notifyItemRestored(videoItem)
                    }
                }

                item.type == ResourceType.AudioType.value -> {
                    val audioItem = audioItems.find { it.id == item.id }
                    if (audioItem != null) {
                        KLog.i(TAG, "add audioItem ${item.id}, ${audioItem.path}")
                        ActivityTracker.deviceSupport?.notifyItemRestored(audioItem)
                    }
                }

                else -> {}
            }
        }
        // The state advances even if nothing was restored, which is what lets recoveryRemoteWidget
        // proceed.
        recoveryDataState = 1
        KLog.i(TAG, "recoveryLocalData success")
    }

    /**
     * Requires state 1 and a ready remote service; otherwise it returns without changing anything.
     * Widget ids come from the per-type map, and only those found in the remote list are replayed.
     */
    internal fun recoveryRemoteWidget() {
        // 远程控件就绪后，恢复已使用的远程控件并逐项下发
        if (recoveryDataState != 1) return
        val remoteWidgetService = AxisCenter.serviceLookup.getService(IRemoteWidgetService::class.java) ?: return
        if (!remoteWidgetService.isRemoteWidgetReady()) return
        val widgetItemIds = currentUseItemsMap[ResourceType.WidgetType]
        widgetItemIds?.forEach { id ->
            KLog.d(TAG, "user Widget: id = $id")
            val widgetItem = getRemoteWidgetItems().find { it.id == id }
            if (widgetItem != null) {
                KLog.i(TAG, "add remote iTemWidget ${widgetItem.id}, ${widgetItem.type}, ${widgetItem.name}")
                ActivityTracker.deviceSupport?.notifyItemRestored(widgetItem)
            }
        }

        // Reaching state 2 ends recovery, and later recoveryData or recoveryRemoteWidget calls
        // return early.
        recoveryDataState = 2
        recoveryJob?.cancel()
        KLog.i(TAG, "recoveryRemoteWidget success")
    }

    /**
     * Returns false, changing nothing, when the id is already selected for that type. An index of
     * -1 appends; any other value is clamped, so 5 on a two-item list inserts at 2 and -3 inserts
     * at 0. On success the selection is persisted and _useItemsChanged emitted.
     */
    override fun selectItem(type: ResourceType, id: Long, index: Int): Boolean {
        synchronized(useItemLock) {
            val ids = currentUseItemMap.getOrPut(type) { mutableListOf() }
            if (ids.contains(id)) {
                KLog.w(TAG, "selectUseItem repeat type=${type.value}, id=$id")
                return false
            }

            ids.add(id)
            val key = SimpleItem(type.value, id)
            // This check keeps a pair out of the list if the list already holds it, even when the
            // map had lost it.
            if (!currentUseItemList.contains(key)) {
                if (index == -1) {
                    currentUseItemList.add(key)
                } else {
                    val safeIndex = index.coerceIn(0, currentUseItemList.size)
                    currentUseItemList.add(safeIndex, key)
                }
            }
            // 将该资源的触发事件同步到事件→资源映射
            findResourceItem(type.value, id)?.let { item ->
                KLog.i(TAG, "addUseItem sync event type=${type.value}, id=$id, hash:${item.hashCode()}")
                // The item's events are indexed only when the item exists in a resource list; an
                // item without playInfo joins no event.
                item.playInfo?.eventSet?.forEach { eventId ->
                    currentUserEventToResource.getOrPut(eventId) { mutableSetOf() }.add(item)
                }
            }
            updateSelectedItems()
            _useItemsChanged.tryEmit(Unit)
        }
        return true
    }

    /**
     * Removes the pair from both structures and returns true if either side held it. A mismatch
     * between the two is logged but still counts as removed, and the event map and persisted
     * selection are then updated.
     */
    override fun unselectItem(type: ResourceType, id: Long): Boolean {
        synchronized(useItemLock) {
            val tv = type.value
            // 1. 从 map 移除
            val listRemoved = currentUseItemMap[type]?.let { list ->
                val removed = list.remove(id)
                if (removed && list.isEmpty()) currentUseItemMap.remove(type)
                removed
            } ?: false
            // 2. 从 list 移除（同 type + id）
            val listMatchRemoved = currentUseItemList.removeAll { it.type == tv && it.id == id }
            // 诊断：两端应该同进退
            if (listRemoved != listMatchRemoved) {
                KLog.e(TAG, "unselectItem 两端不一致: type=$tv, id=$id, mapHad=$listRemoved, listHad=$listMatchRemoved, useList=$currentUseItemList")
            } else if (listRemoved) {
                KLog.i(TAG, "remove use item type: $tv, id: $id")
            }
            val removed = listRemoved || listMatchRemoved
            // 3. 清理事件→资源映射
            if (removed) {
                cleanCurrentUserEventToResource(type, listOf(id))
            }
            if (removed) {
                updateSelectedItems()
                _useItemsChanged.tryEmit(Unit)
            }
            return removed
        }
    }

    /**
     * Ids present in the remote list are recorded before removeIf deletes them, so only ids that
     * really existed are cascaded. Example: ids {1, 2, 9} with remote widgets 1 and 2 removes
     * both, returns 2 and cleans 1 and 2 from the selection.
     */
    override fun removeRemoteWidgetsByIds(ids: Collection<Long>): Int {
        if (ids.isEmpty()) return 0
        val idSet = ids.toHashSet()
        // remoteWidgetItems 属于 widget 资源，被删除的 remote 项需级联清理使用列表与事件映射
        val selectedRemovedIds = remoteWidgetItems
            .filter { it.id in idSet }
            .map { it.id }
        val before = remoteWidgetItems.size
        remoteWidgetItems.removeIf { it.id in idSet }
        val after = remoteWidgetItems.size
        val removed = before - after
        if (removed > 0) {
            updateItems(ResourceType.WidgetType)
            cascadeCleanup(ResourceType.WidgetType, selectedRemovedIds)
        }
        return removed
    }

    /**
     * Matches by id only, so the other fields of the passed items do not matter. WidgetType covers
     * local widgets only; remote ones go through removeRemoteWidgetsByIds. Returns the number of
     * list entries removed, and returns 0 without writing anything when none matched.
     */
    override fun removeResourceItems(type: ResourceType, items: Collection<ResourceItem>): Int {
        if (items.isEmpty()) return 0
        val list: CopyOnWriteArrayList<out ResourceItem> = when (type) {
            ResourceType.TextType -> textItems
            ResourceType.ImageType -> imageItems
            ResourceType.VideoType -> videoItems
            ResourceType.AudioType -> audioItems
            ResourceType.WidgetType -> widgetItems
        }
        val idSet = items.mapTo(HashSet()) { it.id }
        // 扫描实际移除项的 id，这些 id 才需要级联清理
        val removedIds = list.filter { it.id in idSet }.map { it.id }
        if (removedIds.isEmpty()) return 0
        val removedIdSet = removedIds.toHashSet()
        list.removeIf { it.id in removedIdSet }
        updateItems(type)
        // Image/Video 另有独立的 ChangedFlow 需要通知
        when (type) {
            // Text, audio and widget removals persist and cascade but emit no list flow.
            ResourceType.ImageType -> _imageItemsChanged.tryEmit(true)
            ResourceType.VideoType -> _videoItemsChanged.tryEmit(true)
            else -> {}
        }
        cascadeCleanup(type, removedIds)
        return removedIds.size
    }

    /**
     * Under the lock, drops selected widget ids that exist in neither the local nor the remote
     * widget list from the map, the ordered list and the event map. The selection is persisted
     * only if the ordered list changed, and no use-items change is emitted.
     */
    internal fun verifySelectRemoteWidget() {
        synchronized(useItemLock) {
            val removedWidgetIds = mutableListOf<Long>()
            // removeIf filters the map and, as a side effect, collects the dropped ids for the
            // later steps.
            currentUseItemMap[ResourceType.WidgetType]?.removeIf { widgetId ->
                val existsLocal = widgetItems.any { it.id == widgetId }
                val existsRemote = remoteWidgetItems.any { it.id == widgetId }
                val missing = !existsLocal && !existsRemote
                if (missing) {
                    KLog.w(TAG, "verifySelectRemoteWidget id: $widgetId not found")
                    removedWidgetIds.add(widgetId)
                }
                missing
            }
            if (currentUseItemMap[ResourceType.WidgetType]?.isEmpty() == true) {
                currentUseItemMap.remove(ResourceType.WidgetType)
            }
            if (removedWidgetIds.isEmpty()) return
            val tv = ResourceType.WidgetType.value
            val listChanged = currentUseItemList.removeAll { it.type == tv && it.id in removedWidgetIds }
            // 同步清理映射：遍历所有事件，移除被删除的 widget 资源
            val emptyEventKeys = mutableListOf<Int>()
            currentUserEventToResource.forEach { (eventKey, resources) ->
                if (resources.removeAll { typeValueOf(it) == tv && it.id in removedWidgetIds } && resources.isEmpty()) {
                    emptyEventKeys.add(eventKey)
                }
            }
            emptyEventKeys.forEach { currentUserEventToResource.remove(it) }
            if (listChanged) {
                updateSelectedItems()
            }
            KLog.i(TAG, "verifySelectRemoteWidget cleaned invalidIds=$removedWidgetIds, listChanged=$listChanged, emptyEventKeys=$emptyEventKeys")
        }
    }

    /**
     * Moves a selected pair to newIndex, clamped to 0..size-1 because the entry is taken out
     * before it is reinserted. Example: with four items, newIndex 10 moves it to 3 and -2 moves it
     * to 0. Returns false without persisting when the pair is not selected or is already at that
     * index.
     */
    override fun reorderUseItem(type: ResourceType, id: Long, newIndex: Int): Boolean {
        synchronized(useItemLock) {
            val tv = type.value
            val oldIndex = currentUseItemList.indexOfFirst { it.type == tv && it.id == id }
            if (oldIndex < 0) {
                // 资源未被使用，无需调整
                KLog.w(TAG, "reorderUseItem not selected, type=$tv, id=$id")
                return false
            }
            val clampedIndex = newIndex.coerceIn(0, currentUseItemList.size - 1)
            if (clampedIndex == oldIndex) return false
            val item = currentUseItemList.removeAt(oldIndex)
            currentUseItemList.add(clampedIndex, item)
            KLog.i(TAG, "reorderUseItem type=$tv, id=$id, $oldIndex -> $clampedIndex")
            updateSelectedItems()
            _useItemsChanged.tryEmit(Unit)
            return true
        }
    }

    /**
     * The affected lists are copied with toList on the caller's thread, so the write reflects the
     * state at call time even if the lists change before the IO coroutine runs. isAll writes all
     * six keys; WidgetType writes both widget keys.
     */
    override fun updateItems(type: ResourceType, isAll: Boolean) {
        val updates: List<Pair<String, List<Any>>> = if (isAll) {
            listOf(
                SP_TEXT_KEY to textItems.toList(),
                SP_IMAGE_KEY to imageItems.toList(),
                SP_AUDIO_KEY to audioItems.toList(),
                SP_VIDEO_KEY to videoItems.toList(),
                SP_WIDGET_KEY to widgetItems.toList(),
                SP_REMOTE_WIDGET_KEY to remoteWidgetItems.toList()
            )
        } else {
            when (type) {
                ResourceType.TextType -> listOf(SP_TEXT_KEY to textItems.toList())
                ResourceType.ImageType -> listOf(SP_IMAGE_KEY to imageItems.toList())
                ResourceType.AudioType -> listOf(SP_AUDIO_KEY to audioItems.toList())
                ResourceType.VideoType -> listOf(SP_VIDEO_KEY to videoItems.toList())
                ResourceType.WidgetType -> listOf(SP_WIDGET_KEY to widgetItems.toList(), SP_REMOTE_WIDGET_KEY to remoteWidgetItems.toList())
            }
        }

        // persistMutex lets only one prefs write run at a time, a lock shared with
        // updateSelectedItems.
        CoroutineScopes.ioScope.launch {
            persistMutex.withLock {
                // 逐项写入 SP
                updates.forEach { (key, list) ->
                    val jsonString = convertListToJson(list)
                    KLog.d(TAG, "update $key json: $jsonString")
                    CommonPrefs.getInstance()?.putString(key, jsonString)
                }
            }
        }
    }

    override fun updateManageStatusFlow(managed: Boolean) {
        _manageStatusChanged.tryEmit(managed)
    }

    /**
     * Emits the id on the replayed re-edit flow and also signals a text-items change.
     */
    override fun updateReEditText(id: Long) {
        LogUtil.log("updateReEditText: ", id, TAG)
        _currentReEditTextItem.tryEmit(id)
        _textItemsChanged.tryEmit(true)
    }

    /**
     * A StateFlow ignores a value equal to its current one, so repeated calls with the same flag
     * notify no one.
     */
    override fun updateResourceLibEdit(edit: Boolean) {
        LogUtil.logFlag("updateResourceLibShow: ", TAG, edit)
        _resourceLibEdit.tryEmit(edit)
    }

    /**
     * Callers such as selectItem invoke this while already holding useItemLock; it only schedules
     * the write, whose snapshot is taken under persistMutex so the last write holds the newest list.
     */
    override fun updateSelectedItems() {
        // 在锁内抓取快照，锁外再写盘 —— 避免持锁做 IO
        CoroutineScopes.ioScope.launch {
            persistMutex.withLock {
                val snapshot: List<SimpleItem>
                synchronized(useItemLock) {
                    snapshot = currentUseItemList.toList()
                }
                val jsonString = convertListToJson(snapshot)
                KLog.d(TAG, "update UseItemList: $jsonString")
                CommonPrefs.getInstance()?.putString(SP_USE_ITEM_KEY, jsonString)
            }
        }

    }

    override fun updateTextEditState(edit: Boolean) {
        LogUtil.logFlag("updateTextEditState: ", TAG, edit)
        _currentEditState.tryEmit(edit)
    }

    /**
     * 更新资源的触发事件与延时/展示时长配置。
     *
     * 当该资源在使用列表中（inUse）时，按新旧事件差异维护 currentUserEventToResource 映射；
     * 否则将该资源从旧事件的映射中移除。
     */
    override fun updateTriggerConfig(
        type: ResourceType,
        item: ResourceItem,
        selectedEvents: Set<Int>,
        delayTime: Int,
        showTime: Int
    ) {
        // oldEvents is copied before playInfo is overwritten, because the diff below needs the
        // previous events.
        val tv = type.value
        val oldEvents: Set<Int> = (item.playInfo?.eventSet ?: emptySet()).toSet()
        // 1. 写入 playInfo 字段
        val info = item.playInfo ?: run {
            val p = PlayInfo()
            item.playInfo = p
            p
        }
        info.eventSet = selectedEvents
        info.delayTime = delayTime
        info.showTime = showTime
        // Non-empty events switch the show type to gesture-triggered, and an empty set switches it
        // back to direct on-screen display. The two flags are always changed as a pair, so after
        // this call exactly one of them is on.
        if (selectedEvents.isNotEmpty()) {
            info.addShowTypeFlag(ShowType.GestureTrigger.value)
            info.removeShowTypeFlag(ShowType.DirectOnScreen.value)
        } else {
            info.removeShowTypeFlag(ShowType.GestureTrigger.value)
            info.addShowTypeFlag(ShowType.DirectOnScreen.value)
        }

        // 2. 维护 currentUserEventToResource 映射
        val inUse: Boolean
        val eventsToAdd: Set<Int>
        val eventsToRemove: Set<Int>
        // Example: old {1, 2}, new {2, 3}. If the item is in use, event 1 loses it, event 3 gains
        // it and event 2 is untouched. If it is not in use, events 1 and 2 lose it and nothing is
        // added. Events whose sets become empty are removed.
        synchronized(useItemLock) {
            inUse = currentUseItemList.any { it.type == tv && it.id == item.id }
            if (inUse) {
                eventsToRemove = oldEvents - selectedEvents
                eventsToAdd = selectedEvents - oldEvents
            } else {
                eventsToRemove = oldEvents
                eventsToAdd = emptySet()
            }
            // 先从 oldEvents 中已被移除的事件删除该资源
            for (eventId in eventsToRemove) {
                currentUserEventToResource[eventId]?.let { set ->
                    set.removeAll { typeValueOf(it) == tv && it.id == item.id }
                    if (set.isEmpty()) currentUserEventToResource.remove(eventId)
                }
            }
            // 再为新增事件加入该资源（inUse 才建立）
            for (eventId in eventsToAdd) {
                currentUserEventToResource.getOrPut(eventId) { mutableSetOf() }.add(item)
            }
        }
        KLog.i(TAG, "updateTriggerConfig type=$tv, id=${item.id}, inUse=$inUse, " +
                "old=$oldEvents, new=$selectedEvents, toAdd=$eventsToAdd, toRemove=$eventsToRemove, " +
                "delayTime=$delayTime, showTime=$showTime, showType=${info.showType}")
        // The device is notified before the write. updateItems serializes the type's list as it
        // stands, so the new playInfo is saved only when item is the instance held in that list.
        ActivityTracker.deviceSupport?.notifyTriggerChanged(item)
        // 触发配置变化落盘（textItems/imageItems 等 playInfo 是引用，updateItems 会重新序列化整表）
        updateItems(type)
    }

    /**
     * The flow replays its last value, so recoveryData's collector sees this signal even if it
     * subscribes afterwards.
     */
    override fun updateWidgetItemStateFlow(edit: Boolean) {
        LogUtil.logFlag("updateResourceLibShow: ", TAG, edit)
        _itemWidgetChanged.tryEmit(edit)
    }

}
