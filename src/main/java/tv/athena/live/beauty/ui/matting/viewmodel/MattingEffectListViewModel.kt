/*
 * Backs the three matting list pages (followed, mine, and a plain effect group). It exposes the
 * repository's follow list, the user's own ("mine") items with their single-item updates and the
 * audit switch, and the id of the background resource in use. A tap applies the item's resource
 * through the repository's applyMattingResFile with the page's group; a long press on a mine item
 * removes it, and picked local files are submitted to the mine repository for upload and audit.
 * Every flow is empty (or null/false) while the component has no repository.
 */
package tv.athena.live.beauty.ui.matting.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import tv.athena.live.beauty.component.matting.MattingComponentViewModel
import tv.athena.live.beauty.component.matting.repository.MattingEffectRepository
import tv.athena.live.beauty.core.tempdata.EffectGroup
import tv.athena.live.beauty.core.tempdata.ServerEffect
import tv.athena.live.beauty.ui.matting.model.MattingResType
import tv.athena.live.beauty.utils.flatMapState
import tv.athena.live.beauty.utils.isMattingBgVideoRes
import tv.athena.live.beauty.utils.stateInScope
import unnamed.BeautyLog
import unnamed.BeautyManager
import unnamed.EffectDownloadState
import unnamed.MattingEffect
import unnamed.MineMattingItem
import unnamed.ServerEffectWrapper

@OptIn(ExperimentalCoroutinesApi::class)
class MattingEffectListViewModel(
    beautyManager: BeautyManager,
    private val componentViewModel: MattingComponentViewModel
) : ViewModel() {

    companion object {
        private const val TAG = "MattingEffectListViewModel"

        /** Id used when no background resource is in use; no list item carries it. */
        const val NO_SELECTED_EFFECT_ID = Int.MIN_VALUE

        /**
         * The resource type of an effect listed in [group]: "backgroundeffect" groups hold 3D
         * effects, otherwise an .mp4-style resource is a video and anything else an image.
         */
        fun resTypeOf(group: EffectGroup?, effect: ServerEffect): MattingResType = when {
            group?.bid == "backgroundeffect" -> MattingResType.THREED_EFFECT
            effect.isMattingBgVideoRes() -> MattingResType.VIDEO_RES
            else -> MattingResType.IMAGE_RES
        }
    }

    /**
     * Each value is mapped from the repository flow and is null whenever the repository is null.
     */
    val followBgResList: StateFlow<List<ServerEffectWrapper>?> = componentViewModel.mattingRepositoryFlow.flatMapState(viewModelScope, null) {
        it?.followEffectList
    }

    val curMattingBgRes: StateFlow<MattingEffect?> = componentViewModel.mattingRepositoryFlow.flatMapState(viewModelScope, null) {
        it?.curMattingBgRes
    }

    /** Id of the background resource in use, [NO_SELECTED_EFFECT_ID] when there is none. */
    val curSelectedEffectId: StateFlow<Int> = curMattingBgRes.stateInScope(viewModelScope) {
        it?.effectId ?: NO_SELECTED_EFFECT_ID
    }

    /** The followed resources as list items, in followed order; empty without a repository. */
    val followItems: Flow<List<EffectDownloadState>> = followBgResList.map { list ->
        list.orEmpty().map { EffectDownloadState(it.effect, it.resType) }
    }

    /**
     * The user's own items, newest first; replays the latest lists of the current repository. Each
     * is a copy: the repository emits its live list, which its worker changes while the grid shows it.
     */
    val dataList: Flow<List<MineMattingItem>> = componentViewModel.mattingRepositoryFlow.flatMapLatest {
        it?.mineDataRepo?.historyList?.map { list -> ArrayList(list) } ?: emptyFlow()
    }

    /** Single mine items whose state changed (upload/audit progress). */
    val itemUpdate: Flow<MineMattingItem> = componentViewModel.mattingRepositoryFlow.flatMapLatest {
        it?.mineDataRepo?.itemUpdateFlow ?: emptyFlow()
    }

    /** The image-audit switch; any change redraws the mine rows. */
    val auditSwitchStatus: Flow<Boolean> = componentViewModel.mattingRepositoryFlow.flatMapLatest {
        it?.mineDataRepo?.audioSwitchFlowWrapper ?: flowOf(false)
    }

    private fun getRepository(): MattingEffectRepository? = componentViewModel.mattingRepositoryFlow.value

    /** The items of a plain effect group, typed by [resTypeOf]; empty for a null group. */
    fun loadEffectList(group: EffectGroup?): List<EffectDownloadState> {
        val items = group?.emoticonsList.orEmpty().map { EffectDownloadState(it, resTypeOf(group, it)) }
        BeautyLog.logInfo(TAG, "loadEffectList: bid=${group?.bid}, size=${items.size}")
        return items
    }

    /**
     * Applies the tapped item's resource as the matting background. Nothing happens without a
     * repository or a group (the page's group is required by the repository).
     */
    fun onItemClick(group: EffectGroup?, item: EffectDownloadState) {
        val repo = getRepository()
        if (repo == null || group == null) {
            BeautyLog.logError(TAG, "onItemClick: ignore, repo=$repo, group=${group?.bid}, item=${item.serverEffect.id}")
            return
        }
        BeautyLog.logInfo(TAG, "onItemClick: group=${group.bid}, effect=${item.serverEffect.id}, resType=${item.resType}")
        viewModelScope.launch {
            val result = repo.applyMattingResFile(group, item.serverEffect, item.resType, isDefaultGreenMattingBgRes = false)
            BeautyLog.logInfo(TAG, "onItemClick: result=$result")
        }
    }

    /** A long press removes the user's own item from the mine list and its local cache. */
    fun onMineItemLongClick(item: MineMattingItem) {
        val mineRepo = getRepository()?.mineDataRepo
        BeautyLog.logInfo(TAG, "onMineItemLongClick: item=$item, mineRepo=$mineRepo")
        mineRepo?.removeItems(item)
    }

    /**
     * Submits picked local files for upload and audit: the paths of the files the host's picker
     * resolved and checked.
     */
    fun addLocalFiles(paths: List<String>) {
        val mineRepo = getRepository()?.mineDataRepo
        BeautyLog.logInfo(TAG, "addLocalFiles: paths=$paths, mineRepo=$mineRepo")
        if (paths.isNotEmpty()) {
            mineRepo?.submitFile(*paths.toTypedArray())
        }
    }

    /** Builds the view model from the beauty context and the matting component, whatever class is asked for. */
    class Factory(
        private val beautyManager: BeautyManager,
        private val component: MattingComponentViewModel
    ) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T = MattingEffectListViewModel(beautyManager, component) as T
    }
}
