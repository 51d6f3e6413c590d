/*
 * Exposes matting state to the effect pager by deriving state flows from the component's matting
 * repository flow. In init, two collectors run in viewModelScope. The first pairs followed effects
 * with the resource repository, pushes them into BeautyManager2 state, and builds a wrapper list
 * ordered by the followed ids. The second compares the followed ids with BeautyManager2's cued ids
 * and asks the repository to re-cue when they differ. The remaining public methods forward to the
 * provider, the green-matting repository or the panel cache.
 */
package tv.athena.live.beauty.ui.matting.viewmodel

import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.launch
import tv.athena.live.beauty.component.matting.MattingComponentViewModel
import tv.athena.live.beauty.component.matting.repository.MattingEffectRepository
import tv.athena.live.beauty.core.tempdata.EffectGroup
import tv.athena.live.beauty.ui.matting.model.MattingResType
import tv.athena.live.beauty.utils.isMattingBgVideoRes
import tv.athena.live.beauty.utils.mapStateIn
import unnamed.BeautyLog
import unnamed.BeautyManager2
import unnamed.LogUtils
import unnamed.MattingEffect
import unnamed.MattingPanelCache
import unnamed.ServerEffectWrapper

class MattingEffectViewPageViewModel(
    private val dataDeps: BeautyManager2,
    private val component: MattingComponentViewModel
) : ViewModel() {

    companion object {
        private const val TAG = "MattingEffectViewPageViewModel"
    }

    val effects = MutableStateFlow<ArrayList<ServerEffectWrapper>>(arrayListOf())

    /**
     * distinctBy keeps the first entry for each effectId, so followed [A(1), B(2), A'(1)] becomes
     * [A, B].
     */
    val cueMattingHasFollow = component.mattingRepositoryFlow.mapStateIn(viewModelScope) {
        cueMattingHasFollow().distinctBy { it.effectId }
    }

    val curMattingEffect = component.mattingRepositoryFlow.mapStateIn(viewModelScope) {
        curMattingEffect()
    }

    val panelCache = MattingPanelCache(component.panelCache)

    init {
        viewModelScope.launch {
            // combine runs again whenever either flow emits; a null on either side skips only that
            // round.
            cueMattingHasFollow.combine(component.resRepoFlow) { followEffects, effects ->
                if (followEffects == null || effects == null) {
                    BeautyLog.logWarn(TAG, "collectFollowEffects: followEffects or reps is null")
                    return@combine
                }
                BeautyLog.logInfo(TAG, "collectFollowEffects flowEffects=${followEffects.map { it.effectId }}")
                // Every new followed list replaces the cued effects and resets mattingOffset to 0.
                syncBeautyManager{
                    it.copy(
                        cuedMattingEffects = followEffects,
                        mattingOffset = 0
                    )
                }
                val newEffectList = ArrayList<ServerEffectWrapper>()
                addFollowEffect(newEffectList, effects.list.toList())
            }.launchIn(this)
        }
        viewModelScope.launch {
            // Nothing is compared until a current matting effect exists.
            curMattingEffect.combine(cueMattingHasFollow) { curBeautyEffect, followEffect ->
                val curEffect = curBeautyEffect ?: return@combine
                if (followEffect == null) {
                    BeautyLog.logWarn(TAG, "collectCurMattingEffect, followEffect is null")
                    return@combine
                }
                // Null ids map to "" so the list compares element by element with cuedMattingIds;
                // order counts, so [1, 2] against [2, 1] triggers a re-cue.
                val followResList = followEffect.map { it.effectId?.toString() ?: "" }
                if (followResList != BeautyManager2.realInstance.curState.cuedMattingIds) {
                    BeautyLog.logInfo(TAG, "collectCurMattingEffect not equal " +
                        "followResList=$followResList" +
                        "old=${BeautyManager2.realInstance.curState.cuedMattingIds}")
                    getRepository()?.apply {
                        reCueEffect()
                    }
                }
            }.launchIn(this)
        }
    }

    /**
     * Reloads provider data first, then syncs resources, so the sync works on freshly loaded data.
     */
    suspend fun loadMattingEffectList() {
        BeautyLog.logInfo(TAG, "loadMattingEffectList")
        dataDeps.provider.reloadData()
        dataDeps.provider.syncResources()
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
     * The value goes into a MattingPanelCache that wraps the component's panelCache.
     */
    fun setMattingLastChooseGroupBid(lastGroupKey: String) {
        BeautyLog.logInfo("MattingPanelDialogCache", "[setMattingLastChooseGroupBid] bid:$lastGroupKey")
        panelCache.cacheData().lastChooseGroupBid = lastGroupKey
    }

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
        private val beautyManager: BeautyManager2,
        private val component: MattingComponentViewModel
    ) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T = MattingEffectViewPageViewModel(beautyManager, component) as T
    }
}
