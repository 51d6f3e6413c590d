/*
 * Backs the matting panel (MattingEffectViewPageDialogFragment). It publishes the matting tab
 * groups from the provider's matting flow, the current background resource and whether it is
 * followed, and keeps the repository's follow list in step with the groups: each new group list
 * rebuilds the followed resources in followed-id order (server effects plus local "mine" effects
 * with negative ids) and pushes them to the repository. The last chosen tab bid lives in the
 * component's panel cache.
 */
package tv.athena.live.beauty.ui.matting.viewmodel

import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.launch
import tv.athena.live.beauty.component.matting.MattingComponentViewModel
import tv.athena.live.beauty.component.matting.repository.MattingEffectRepository
import tv.athena.live.beauty.core.tempdata.EffectGroup
import tv.athena.live.beauty.ui.matting.model.MattingResType
import tv.athena.live.beauty.utils.flatMapState
import tv.athena.live.beauty.utils.isMattingBgVideoRes
import unnamed.BeautyLog
import unnamed.BeautyManager
import unnamed.LogUtils
import unnamed.MattingEffect
import unnamed.MattingPanelCache
import unnamed.ServerEffectWrapper

class MattingEffectViewPageViewModel(
    val mattingData: BeautyManager,
    private val component: MattingComponentViewModel
) : ViewModel() {

    companion object {
        private const val TAG = "MattingEffectViewPageViewModel"
    }

    /** The matting tab groups shown by the pager; empty until the provider has data. */
    val effects = MutableStateFlow<List<EffectGroup>>(emptyList())

    /** The repository's current background resource; null without a repository. */
    val curMattingEffectFlow: StateFlow<MattingEffect?> =
        component.mattingRepositoryFlow.flatMapState(viewModelScope, null) { it?.curMattingBgRes }

    /** Whether the current background resource is followed; false without a repository. */
    val hasFollowFlow: StateFlow<Boolean> =
        component.mattingRepositoryFlow.flatMapState(viewModelScope, false) { it?.curMattingHasFollow() }

    val panelCache = MattingPanelCache(component.panelCache)

    init {
        // Every new group list (or repository) replaces the tabs and rebuilds the follow list.
        viewModelScope.launch {
            combine(mattingData.provider.getMattingFlow(), component.mattingRepositoryFlow) { groups, _ -> groups }.collect { groups ->
                effects.value = groups.orEmpty()
                updateFollowEffects(groups)
            }
        }
    }

    /** Re-publishes the provider's current matting groups to the pager. */
    fun refreshEffectGroups() {
        val groups = mattingData.provider.getMattingFlow().value
        BeautyLog.logInfo(TAG, "refreshEffectGroups: size=${groups?.size}")
        effects.value = groups.orEmpty()
    }

    /**
     * Asks the provider to refresh the matting groups (it may keep its cache while on air), then
     * publishes them and rebuilds the follow list.
     */
    suspend fun updateMattingData() {
        BeautyLog.logInfo(TAG, "updateMattingData")
        val groups = mattingData.provider.getAndUpdateMattingEffectData()
        effects.value = groups.orEmpty()
        updateFollowEffects(groups)
    }

    /** Builds the followed resources from [groups] and hands them to the repository. */
    private suspend fun updateFollowEffects(groups: List<EffectGroup>?) {
        val repo = getRepository()
        if (repo == null) {
            BeautyLog.logWarn(TAG, "collectFollowEffects: repository is null")
            return
        }
        val newEffectList = ArrayList<ServerEffectWrapper>()
        addFollowEffect(newEffectList, groups)
        repo.updateFollowBgResList(newEffectList)
    }

    /**
     * Returns null when there is no green-matting repository or the repository gives no answer,
     * which keeps "unknown" apart from true or false.
     */
    suspend fun checkLiveRoomHasGreenBg(effect: MattingEffect, fragmentManager: FragmentManager): Boolean? {
        val repo = component.greenMattingRepoFlowAlias.value
        if (repo == null) {
            BeautyLog.logError(TAG, "checkLiveRoomHasGreenBg: ignore, repo is null")
            return null
        }
        val hasGreenBg = repo.checkLiveRoomHasGreenBg(effect, fragmentManager)
        if (hasGreenBg == null) {
            BeautyLog.logError(TAG, "checkLiveRoomHasGreenBg: ignore, repo is null")
        }
        return hasGreenBg
    }

    private fun getRepository(): MattingEffectRepository? {
        return component.mattingRepositoryFlow.value
    }

    /**
     * The value goes into the name of the component's panel cache payload.
     */
    fun setMattingLastChooseGroupBid(lastGroupKey: String?) {
        BeautyLog.logInfo("MattingPanelDialogCache", "[setMattingLastChooseGroupBid] bid:$lastGroupKey")
        panelCache.cache.name = lastGroupKey
    }

    /** The tab bid stored by [setMattingLastChooseGroupBid]; null until one is stored. */
    fun getMattingLastChooseGroupBid(): String? = panelCache.cache.name

    /**
     * Matches server effects against the followed ids and classifies each one. It then adds local
     * mine effects for negative ids and drops followed ids whose mine effect is gone. Finally it
     * appends the results to flowList in followed-id order.
     */
    private suspend fun addFollowEffect(flowList: ArrayList<ServerEffectWrapper>, mList: List<EffectGroup>?) {
        val idList = getRepository()?.followBgResIds
        if (idList == null) {
            BeautyLog.logWarn(TAG, "addFollowEffect: ignore, user flow ids is null")
            return
        }
        val wrapperList = ArrayList<ServerEffectWrapper>()
        if (null != mList) {
            for (group in mList) {
                for (effect in group.emoticonsList) {
                    // Ids are compared as strings, so effect id 15 matches the followed id "15".
                    val resId = idList.firstOrNull { it == effect.id.toString() }
                    if (resId != null) {
                        // A group bid of "backgroundeffect" wins over the video check; anything
                        // else that is not a video is treated as an image.
                        val resType = if (group.bid == "backgroundeffect") {
                            MattingResType.THREED_EFFECT
                        } else if (effect.isMattingBgVideoRes()) {
                            MattingResType.VIDEO_RES
                        } else {
                            MattingResType.IMAGE_RES
                        }
                        BeautyLog.logInfo(TAG, "addFollowEffect resType=$resType effect=${effect.toSimpleString()}")
                        // An effect listed in several groups is wrapped only once, using the first
                        // group's type.
                        if (wrapperList.firstOrNull { it.effect.id == effect.id } == null) {
                            wrapperList.add(ServerEffectWrapper(effect, resType))
                        }
                    }
                }
            }
        }
        val localMineList = getRepository()?.mineDataRepo?.itemsFlow?.firstOrNull()
        val notExistLocalIds = LinkedHashSet<String>()
        // Negative ids refer to locally stored mine effects
        for (flowId in idList) {
            // Only numeric negative ids are used here: "-3" is looked up as -3, while "15" or
            // "abc" is skipped.
            val flowIntId = flowId.toIntOrNull()?.takeIf { it < 0 } ?: continue
            val mineEffect = localMineList?.firstOrNull { it.serverEffect.id == flowIntId }
            if (mineEffect != null) {
                wrapperList.add(ServerEffectWrapper(mineEffect.serverEffect, mineEffect.resType))
            } else {
                // A negative id with no matching local mine effect is collected for removal from
                // the followed ids.
                notExistLocalIds.add(flowId)
            }
        }
        BeautyLog.logInfo(TAG, "addFollowEffect: all ids=$idList, localMineIds=${localMineList?.map { it.serverEffect.id }}, notExistLocalIds=$notExistLocalIds")
        getRepository()?.apply {
            BeautyLog.logInfo("MattingEffectRepository", "removeInvalidMineFlowIds: $notExistLocalIds")
            followBgResIds.removeAll(notExistLocalIds)
        }
        // The output follows idList order, and each wrapper is taken out once it is used. For ids
        // ["7", "-2"] the result is [7, -2], and a repeated id adds only one entry.
        idList.forEach { id ->
            wrapperList.firstOrNull { it.effect.id.toString() == id }?.let {
                flowList.add(it)
                wrapperList.remove(it)
            }
        }
        LogUtils.logList("addFollowEffect: finish, flowIds=", TAG, flowList)
    }

    /**
     * When no matting repository exists, this logs an error and does nothing.
     */
    suspend fun changeFollowEffect() {
        val repo = getRepository()
        if (repo == null) {
            BeautyLog.logError(TAG, "changeFollowEffect: ignore, repo is null")
            return
        }
        repo.changeFollowEffect()
    }

    /** Builds the view model from the beauty context and the matting component, whatever class is asked for. */
    class Factory(
        private val beautyManager: BeautyManager,
        private val component: MattingComponentViewModel
    ) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T = MattingEffectViewPageViewModel(beautyManager, component) as T
    }
}
