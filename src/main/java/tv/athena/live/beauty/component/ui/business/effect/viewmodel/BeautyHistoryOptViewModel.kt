/*
 * View model for one list of saved beauty history items, either auto-trial (itemIdType 0) or
 * manual-trial (1). It mirrors the matching list of the history component's repository into a
 * state flow, asks the repository to load it, applies a selected item's config through the history
 * component, and renames through the repository. The companion rebuilds the list when one item's resource state changes,
 * so collectors of items receive a new list instance.
 */
package tv.athena.live.beauty.component.ui.business.effect.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import tv.athena.live.beauty.component.history.HistoryComponentViewModel
import tv.athena.live.beauty.component.ui.newui.effect.cache.BeautyHistoryItemResourceManager
import tv.athena.live.beauty.component.ui.newui.effect.entity.BeautyHistoryItem
import tv.athena.live.beauty.component.ui.newui.effect.entity.BeautyHistoryItemResourceState
import tv.athena.live.beauty.component.ui.newui.effect.repo.BeautyHistoryRepository
import unnamed.BeautyManager
import unnamed.ResourceStateInfo
import unnamed.logInfo

class BeautyHistoryOptViewModel(
    private val itemIdType: Int,//0:自动试用 1:手动试用
    beautyComponentService: BeautyManager,
    historyManager: HistoryComponentViewModel
) : ViewModel() {

    private val historyManager:HistoryComponentViewModel

    init {
        this.historyManager = historyManager
    }

    /**
     * Selection always runs onItemSelectedBlock on the main dispatcher, so callers may invoke it
     * from any coroutine; it suspends until the block returns.
     */
    suspend fun onItemSelected(idType:Int,item: BeautyHistoryItem) {
        withContext(Dispatchers.Main) {
            applyItem(item, idType)
        }
    }

    /**
     * Applies the item's beauty config through the history component, synced to the server (which
     * records it as the last synced config the confirm button checks). An item without a config is
     * only logged.
     */
    private fun applyItem(item: BeautyHistoryItem, idType: Int) {
        logInfo(logTag(), "onItemSelected idType:$idType, $item")
        if (item.dataFlat.isEmpty()) {
            logInfo(logTag(), "onItemSelected ignore, empty config")
            return
        }
        historyManager.applyBeautyConfig(item.dataFlat, true)
    }

    private fun repository(): BeautyHistoryRepository? = historyManager.repositoryFlow.value
    private val mutableItems = MutableStateFlow<List<BeautyHistoryItem>>(emptyList())
    val items: StateFlow<List<BeautyHistoryItem>> = mutableItems

    private val resourceManager = BeautyHistoryItemResourceManager(beautyComponentService)
    fun queryData(){
        logInfo(logTag(),"queryData called")
        viewModelScope.launch {
            // Auto items load from the local cache on first access; named items are fetched from
            // the server.
            val repo = repository() ?: return@launch
            if (itemIdType == 0) repo.getLastBeautyItem() else repo.queryManualItems()
        }
    }

    /**
     * 开启监听
     */
    public fun startCollectData(){
        logInfo(logTag(),"startCollectData called")
        viewModelScope.launch {
            // Follows the repository the history component currently holds and mirrors its auto or
            // named list; a named list is fetched once each time a repository appears.
            historyManager.repositoryFlow.collectLatest { repo ->
                if (repo == null) {
                    mutableItems.value = emptyList()
                    return@collectLatest
                }
                if (itemIdType != 0) repo.queryManualItems()
                val source = if (itemIdType == 0) repo.autoItems else repo.manualItems
                source.collect { mutableItems.value = it }
            }
        }
    }

    /**
     * 重命名
     */
    fun renameBeautyItem(newName:String,item:BeautyHistoryItem){
        logInfo(logTag(),"renameBeautyItem newName:$newName, $item")
        // The repository is read from the flow's current value at call time; if none is set yet,
        // the rename does nothing.
        val disposable = historyManager.repositoryFlow.value as BeautyHistoryRepository?
        if (disposable != null){
            // Auto-trial items are addressed by localId and get a callback; manual ones are
            // addressed by server id without one.
            if (itemIdType == 0){
                disposable.updateAutoBeautyItemName(item.localId, newName) { renamed ->
                    logInfo(logTag(), "renameBeautyItem done: $renamed")
                }
            }else{
                disposable.updateManualBeautyItemName(item.id,newName)
            }

        }
    }

    /**
     * The tag includes itemIdType so logs from the two list instances can be told apart, e.g.
     * BeautyHistoryOptViewModel_1.
     */
    private fun logTag() = "BeautyHistoryOptViewModel_${itemIdType}"


    companion object {
        /**
         * 复制当前列表，替换匹配条目的资源状态
         */
        fun buildItemsWithResourceState(
            viewModel: BeautyHistoryOptViewModel,
            idType: Int,
            item: BeautyHistoryItem,
            state: BeautyHistoryItemResourceState
        ): ArrayList<BeautyHistoryItem> {
            val result = ArrayList<BeautyHistoryItem>()
            for (oldItem in viewModel.mutableItems.value) {
                // Key choice mirrors renameBeautyItem: idType 0 matches on localId and any other
                // value on id, so with idType 1 an item whose id equals item.id is replaced even
                // if its localId differs.
                val oldKey: Any? = if (idType == 0) oldItem.localId else oldItem.id
                val newKey: Any? = if (idType == 0) item.localId else item.id
                if (oldKey == newKey) {
                    // A copy is built instead of changing oldItem, so the current list stays
                    // untouched and the returned list differs from the flow's previous value.
                    val newItem = BeautyHistoryItem(oldItem.name, oldItem.dataFlat, oldItem.time,
                        oldItem.screenshotPic, oldItem.id, oldItem.localId, oldItem.screenshotPicUrl)
                    newItem.resourceState = oldItem.resourceState
                    newItem.resourceState = ResourceStateInfo(state, null)
                    result.add(newItem)
                    continue
                }
                result.add(oldItem)
            }
            viewModel.mutableItems.value = result
            return result
        }
    }
}
