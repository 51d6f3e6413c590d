/*
 * Holds the emoji page state derived from the shared effect component: whether any follow ids
 * exist, the current emoji effect, the emoji groups for the pager and a dialog cache wrapper. Both
 * derived flows read effectKindFlow and give false or null whenever the current kind is not an
 * EmojiEffectRepository. Two observers start at construction, and the reset, group-bid and
 * follow-collection methods act on the repository's current value.
 */
package tv.athena.live.beauty.ui.business.effect.viewmodel.emoji

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.launch
import tv.athena.live.beauty.component.effect.EffectComponentViewModel
import tv.athena.live.beauty.core.tempdata.EffectGroup
import tv.athena.live.beauty.core.tempdata.ServerEffect
import tv.athena.live.beauty.ui.business.effect.kind.EmojiEffectRepository
import tv.athena.live.beauty.utils.mapStateIn
import unnamed.AppPrefs
import unnamed.BeautyEnvironment
import unnamed.BeautyLog
import unnamed.PanelDialogCache

/**
 *  fun: 表情道具数据计算
 */
class EmojiEffectViewPageViewModel(
    val env: BeautyEnvironment,
    val effectComponent: EffectComponentViewModel
) : ViewModel() {

    val dialogCache = PanelDialogCache(effectComponent.panelDialogCache?.cache)

    //是否包含了关注的id
    val cueEmojiHasFollow = effectComponent.effectKindFlow.mapStateIn(viewModelScope) {
        (it as? EmojiEffectRepository)?.followEffectIds?.any() == true
    }

    /**
     * The emoji groups for the pager, with the group bid to select (the last chosen one).
     */
    val emojiList = MutableStateFlow<Pair<List<EffectGroup>, String?>>(Pair(emptyList(), null))

    val cueEmojiEffect = effectComponent.effectKindFlow.mapStateIn(viewModelScope) {
        (it as? EmojiEffectRepository)?.curEmojiEffect
    }

    /**
     * Each observer runs in its own coroutine, so one suspending does not block the other, and
     * both are cancelled with viewModelScope.
     */
    init {
        viewModelScope.launch {
            observeEffectKind(this@EmojiEffectViewPageViewModel)
        }
        viewModelScope.launch {
            observeFollowList(this@EmojiEffectViewPageViewModel)
        }
    }

    /** 面板视图创建后刷新表情分组数据 */
    suspend fun onViewCreated() {
        env.provider.getAndUpdateEmojiEffectData()
    }

    /** 表情仓库变化时，按当前分组重建它的关注列表 */
    private suspend fun observeEffectKind(vm: EmojiEffectViewPageViewModel) {
        vm.effectComponent.effectKindFlow.collect { vm.refreshFollowList(it, vm.env.provider.getEmojiFlow().value) }
    }

    /**
     * 分组列表变化时发布给面板（带上次选中的分组），并重建关注列表; the pager's first page is the
     * follow list, so the follow group (id 0, bid emoji_follow) leads the server's groups.
     */
    private suspend fun observeFollowList(vm: EmojiEffectViewPageViewModel) {
        vm.env.provider.getEmojiFlow().filterNotNull().collect { groups ->
            val followGroup = EffectGroup(0, "emoji_follow", "", null, null, null, null, null, null, null)
            vm.emojiList.value = Pair(listOf(followGroup) + groups, vm.dialogCache.getCacheData().name)
            vm.refreshFollowList(vm.getEmojiKind(), groups)
        }
    }

    private fun refreshFollowList(repository: EmojiEffectRepository?, groups: List<EffectGroup>?) {
        repository ?: return
        val list = ArrayList<ServerEffect>()
        collectFollowEffects(list, groups)
        repository.effectList.value = list
    }

    fun getEmojiKind(): EmojiEffectRepository? {
        return effectComponent.effectKindFlow.value as EmojiEffectRepository?
    }


    /**
     * Clears the stored last emoji under this user's uid key, then sets the repository's current
     * emoji to none and stops the locked-effect use timer; apply() writes the preference
     * asynchronously.
     */
    suspend fun resetEmojiEffect() {
        BeautyLog.logDebug(TAG, "[resetEmojiEffect]")
        AppPrefs.getDefaultPreferences()
            .edit()
            .putString("sp_key_last_emoji_id_${env.store.getStickerManager().elapsedTime}", "")
            .apply()
        getEmojiKind()?.updateEmojiEffect(null)
        effectComponent.stopLockedEffectUseTimer()
    }

    fun setEmojiLastChooseGroupBid(bid: String?) {
        BeautyLog.logDebug("PanelDialogCacheUtils", "[setEmojiLastChooseGroupBid] bid:$bid")
        dialogCache.getCacheData().name = bid
    }

    /**
     * 获取关注列表数据中含有的道具
     */
    fun collectFollowEffects(targetList: ArrayList<ServerEffect>, groups: List<EffectGroup>?) {
        // Appends to targetList without clearing it, and adds nothing when there are no follow ids
        // or no groups. The first pass gathers each matching effect once, even if several groups
        // hold it. The second pass appends in follow-id order: follow ids ["7","3"] with groups
        // listing 3 then 7 give findEffects [3,7] and append 7 then 3.
        getEmojiKind()?.followEffectIds?.let {
            val findEffects = ArrayList<ServerEffect>()
            groups?.forEach { group ->
                group.emoticonsList.forEach { effect ->
                    it.firstOrNull { it == effect.id.toString() }?.let {
                        BeautyLog.logDebug(TAG, "addFollowEffect effect=$effect ")
                        if (findEffects.none { it.id == effect.id }) {
                            findEffects.add(effect)
                        }
                    }
                }
            }
            for (followId in it) {
                val effect = findEffects.firstOrNull { it.id.toString() == followId }
                effect?.let {
                    targetList.add(it)
                    // Removing the found effect means a follow id listed twice adds its effect
                    // only once.
                    findEffects.remove(it)
                }
            }
        }
    }

    companion object {
        private const val TAG = "EmojiEffectViewModel"
    }
}
