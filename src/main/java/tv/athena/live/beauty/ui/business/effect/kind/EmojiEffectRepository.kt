/*
 * Keeps the currently applied emoji-style effect and a list of followed effects as state flows,
 * and turns a server effect picked from a group into an applied EmojiEffect. applyEffect first
 * settles conflicts with the matting and beauty components and rejects 3D effects while a matting
 * background is active. It then picks a material type from the group bid and hands off to
 * applyEmojiEffect, which builds the effect through buildEffect and publishes it through
 * updateEmojiEffect. changeFollowEffect toggles the follow state of the current effect, keeping
 * followEffectIds, the effectList flow and the effect's own hasFollow flow in step. The previous
 * value of curEmojiEffect drives cancel reporting and use-time caching before each new value is
 * emitted.
 */
package tv.athena.live.beauty.ui.business.effect.kind

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import org.json.JSONObject
import tv.athena.live.beauty.component.beauty.api.inner.IInnerBeautyComponentApi
import tv.athena.live.beauty.component.matting.api.inner.IInnerMattingComponentApi
import tv.athena.live.beauty.core.api.bean.BeautyMode
import tv.athena.live.beauty.core.bean.NamePolicy
import tv.athena.live.beauty.core.bean.PackSource
import tv.athena.live.beauty.core.tempdata.EffectGroup
import tv.athena.live.beauty.core.tempdata.ServerEffect
import tv.athena.live.beauty.ui.bridge.commonSingleService
import tv.athena.live.beauty.ui.business.utils.LoadEffectUtils
import tv.athena.live.beauty.ui.cache.LiveBeautyCacheHelper
import tv.athena.live.beauty.utils.FlowUtils
import unnamed.ApiResult
import unnamed.BeautyLog
import unnamed.BeautyManager
import unnamed.EmojiStatisticsReporter
import unnamed.CacheDir
import unnamed.EffectConverter
import unnamed.EffectDefaults
import unnamed.EffectPaths
import unnamed.EffectStatisticsReport
import unnamed.EffectUtils
import unnamed.EmojiEffect
import unnamed.NameFormatter
import unnamed.ResourceUtils
import unnamed.SharedPrefsUtils
import unnamed.findLiveRepository
import unnamed.getLiveState

/**
 * Holds per-instance state only. The scope is used only by curEmojiHasFollow to keep its derived
 * flow alive. When statsReporter is null, the follow click report is skipped.
 */
class EmojiEffectRepository(
    private val scope: CoroutineScope,
    private val beautyContext: BeautyManager,
    private val statsReporter: EmojiStatisticsReporter?,
) {

    /**
     * Effect currently applied, or null for none. applyEmojiEffect compares its id with the
     * incoming effect to skip a repeat apply.
     */
    val curEmojiEffect = MutableStateFlow<EmojiEffect?>(null)

    /**
     * Ids, as strings, of followed effects. updateEmojiEffect reads it to seed a new effect's
     * hasFollow flag.
     */
    val followEffectIds = mutableSetOf<String>()

    /**
     * Snapshot of the followed effect list. While it is null, changeFollowEffectList returns
     * without touching it.
     */
    internal val effectList = MutableStateFlow<List<ServerEffect>?>(null)

    var pendingTag: String? = null
    var pendingId: Int? = null

    /**
     * Group bid a promotion asks the next emoji panel to open on; the component's showPanel reads
     * it and then clears it.
     */
    var promotionDialogEffectBid: String? = null

    /** Receives each live state the component forwards; the emoji repository only logs it. */
    fun onLiveStateChanged(state: Any?) {
        BeautyLog.logInfo(TAG, "[onLiveStateChanged] state:$state")
    }
    private var initEffectItemHeight: Boolean = false

    init {
        BeautyLog.logInfo(TAG, "new EmojiEffectRepository:$this")
    }

    /**
     * The matting and style-up flags computed here only feed the logs. The result comes from the
     * 3D check, which can fail early, or from applyEmojiEffect. Matting is notified before the 3D
     * check runs, so that notification stands even when the method then returns a Failure.
     */
    suspend fun applyEffect(group: EffectGroup, emojiEffect: ServerEffect?): ApiResult<*> {
        BeautyLog.logInfo(TAG, "[applyEffect] group bid:${group.bid}, effect:$emojiEffect")
        var result = false
        var holdOnMatting = false
        if (emojiEffect != null) {
            val emotionType = EffectUtils.getExpandJsonEmotionType(emojiEffect.expandJson)
            BeautyLog.logInfo(TAG, "handleCoverEffectMutexWithMatting emotionType=$emotionType")
            // An emotion type equal to 6 calls handleCurMattingWithCoverEffect(true). Any other
            // type calls it with false. When the matting component is absent, only a warning is
            // logged.
            if (emotionType == 6) {
                val mattingApi = getMattingComponentApi()
                mattingApi?.handleCurMattingWithCoverEffect(true)
                if (mattingApi == null) {
                    BeautyLog.logWarn(TAG, "handleCoverEffectMutexWithMatting1 error mattingApi null")
                }
                result = mattingApi != null
                holdOnMatting = result
            } else {
                val mattingApi = getMattingComponentApi()
                mattingApi?.handleCurMattingWithCoverEffect(false)
                if (mattingApi == null) {
                    BeautyLog.logWarn(TAG, "handleCoverEffectMutexWithMatting2 error mattingApi null")
                }
                result = mattingApi != null
            }
        }
        BeautyLog.logInfo(
            TAG,
            "handleCoverEffectMutexWithMatting result=$result holdOnMatting=$holdOnMatting effect=$emojiEffect"
        )

        // On a 3D effect the method shows a toast and returns a Failure, so no material type is
        // chosen and nothing is applied.
        val is3dEffect = checkIfThreeDimenEffectMutexWithMatting(emojiEffect)
        BeautyLog.logInfo(TAG, "checkIfThreeDimenEffectMutexWithMatting is3Deffect=$is3dEffect emojiEffect=$emojiEffect")
        if (is3dEffect) {
            commonSingleService().showToast(ResourceUtils.getString(2131887038))
            return ApiResult.Failure(errorMessage = "抠图背景无法与该特效共用,如需使用,请先取消抠图背景!")
        }

        var styleUpResult = false
        var holdOnStyleUp = false
        if (emojiEffect != null) {
            // needHoldOn is true only when a style-up effect is active and the effect is both a
            // makeup and a level-locked type. Any other combination passes false, which releases a
            // previous hold.
            val hasStyleUp = getBeautyComponentApi()?.hasStyleUpEffect() == true
            val needHoldOn = hasStyleUp && emojiEffect.isMakeUpType() && emojiEffect.isLevelLockedType()
            val api = getBeautyComponentApi()
            api?.holdOnStyleUpEffectRender(needHoldOn)
            if (api == null) {
                BeautyLog.logWarn(
                    TAG,
                    if (needHoldOn) "handleLockedEffectMutexWithStyleUp1 error beautyComponentApi null" else "handleLockedEffectMutexWithStyleUp2 error beautyComponentApi null"
                )
            }
            styleUpResult = api != null
            holdOnStyleUp = styleUpResult && needHoldOn
        }
        BeautyLog.logInfo(
            TAG,
            "handleLockedEffectMutexWithStyleUp result=$styleUpResult holdOnStyleUp=$holdOnStyleUp emojiEffect=$emojiEffect"
        )

        // Maps the bid to a material type: "makeup" gives "makeUp", "moodeffect" gives
        // "atmosphere", and any other bid gives "emoji". Every call passes isExternalApply =
        // false.
        if (emojiEffect == null) return updateEmojiEffect(effect = null)
        val res = when (group.bid) {
            "makeup" -> {
                applyEmojiEffect(emojiEffect!!, effectType = MATERIAL_TYPE_MAKE_UP, isExternalApply = false)
            }

            "moodeffect" -> {
                applyEmojiEffect(emojiEffect!!, effectType = MATERIAL_TYPE_ATMOSPHERE, isExternalApply = false)
            }

            else -> {
                applyEmojiEffect(emojiEffect!!, effectType = MATERIAL_TYPE_EFFECT, isExternalApply = false)
            }
        }
        BeautyLog.logInfo(TAG, "[applyEffect] result:$res")
        return res
    }

    /**
     * Returns false, after a toast, in two cases: the switch flow is true and the effect does not
     * support landscape, or a makeup effect meets an active style-up in a live, non-default mode.
     * Otherwise it returns true, but may first clear the style-up filter as a side effect.
     */
    fun checkCanUseMakeUp(effect: ServerEffect): Boolean {
        val isPortrait = beautyContext.store.getTimerHelper().isPortrait.value
        if (isPortrait && !EffectUtils.isSupportLandscape(beautyContext.provider, effect.id)) {
            commonSingleService().showToast(ResourceUtils.getString(2131886958))
            return false
        }

        if (effect.isMakeUpType()) {
            val isLive = beautyContext.findLiveRepository() != null
            val isNotDefaultMode = beautyContext.config.beautyMode != BeautyMode.Default
            if (isLive && isNotDefaultMode) {
                val hasStyleUpEffect = getBeautyComponentApi()?.hasStyleUpEffect() == true
                if (hasStyleUpEffect) {
                    commonSingleService().showToast(ResourceUtils.getString(2131887016))
                    return false
                }
            }

            // A level-locked makeup outside a live room leaves style-up untouched. Every other
            // makeup case clears an active style-up filter. Example: live room, default mode,
            // style-up active: the check above is skipped because the mode is default, so this
            // branch clears the filter and the method returns true.
            val playEffect = effect.isMakeUpType() && effect.isLevelLockedType()
            val isLiveRoom = beautyContext.findLiveRepository() != null
            if (playEffect && !isLiveRoom) {
                BeautyLog.logInfo(TAG, "ensureCanNotUseMakeUp ignore serverEffect:$effect")
            } else {
                val isStyleUp = getBeautyComponentApi()?.hasStyleUpEffect() == true
                BeautyLog.logInfo(TAG, "ensureCanNotUseMakeUp isStyleUp:$isStyleUp")
                if (isStyleUp) {
                    getBeautyComponentApi()?.clearFilterEffect(true)
                }
            }
        }

        return true
    }

    /**
     * Returns Success when the effect is already current or is the empty effect. Returns Failure
     * only when buildEffect yields null.
     */
    suspend fun applyEmojiEffect(
        effect: ServerEffect,
        effectType: String,
        isExternalApply: Boolean,
    ): ApiResult<*> {
        BeautyLog.logInfo(TAG, "[applyEmojiEffect] effect=$effect, isExternalApply=$isExternalApply")
        // The preference key ends in the current live's elapsedTime, and in "null" when there is
        // no live. The write happens before the same-id check, so a repeat pick is still recorded.
        SharedPrefsUtils.getDefaultPreferences().edit()
            .putString("sp_key_last_emoji_id_${beautyContext.store.getStickerManager().elapsedTime}", "${effect.id}")
            .apply()
        val oldEmojiEffect = curEmojiEffect.value
        if (oldEmojiEffect?.id == effect.id) {
            BeautyLog.logInfo(TAG, "[applyEmojiEffect][applyEffect] same effect return")
            return ApiResult.Success(Unit)
        }
        // The empty effect is treated as choosing none, so the current effect is cleared rather
        // than built.
        if (EffectDefaults.isEmptyEffect(effect)) {
            BeautyLog.logInfo(TAG, "[applyEmojiEffect][applyEffect] empty effect return")
            updateEmojiEffect(effect = null)
            return ApiResult.Success(Unit)
        }

        val newEmojiEffect = buildEffect(effect, effectType, isExternalApply)
        if (newEmojiEffect == null) {
            return ApiResult.Failure(errorMessage = "资源加载出错~")
        }
        updateEmojiEffect(effect = newEmojiEffect)
        return ApiResult.Success(Unit)
    }

    /**
     * Returns null when the primary config files fail to load. A landscape variant is loaded only
     * when channelDisplaySupport is non-empty and not "0" and url2 is non-empty. If the landscape
     * load fails, landscapeEffectFile stays null and landscapeResPath is "", but the build still
     * succeeds.
     */
    suspend fun buildEffect(
        effect: ServerEffect,
        effectType: String,
        isExternalApply: Boolean,
    ): EmojiEffect? {
        val specialEffectCache = CacheDir.SpecialEffectCache
        val effectPack = EffectConverter.toEffectPack(effect)
        val effectFile = LoadEffectUtils.loadMultipleEffectConfigFile(
            cacheDir = specialEffectCache,
            pack = effectPack,
            service = beautyContext.store.getVideoEffectService(),
            provider = beautyContext.config.fileDownloadProvider!!,
        ) ?: return null
        val resPath = EffectPaths.getResourcePath(
            specialEffectCache,
            effect.id.toString(),
            effect.name,
            effect.md5,
            effect.useType
        )
        val channelDisplaySupport = effect.channelDisplaySupport
        val landscapeEffectFile = if (channelDisplaySupport.isNullOrEmpty() || channelDisplaySupport == "0" || effect.url2.isNullOrEmpty()){
            null
        } else {
            BeautyLog.logInfo(TAG, "[applyEmojiEffect] landscape load id:${effect.id}, url2:${effect.url2}")
            val effectPack = EffectConverter.toEffectPack(effect, firstPack = PackSource.SECONDARY, namePolicy = NamePolicy.LANDSCAPE_SUFFIX)
            LoadEffectUtils.loadMultipleEffectConfigFile(
                cacheDir = specialEffectCache,
                pack = effectPack,
                service = beautyContext.store.getVideoEffectService(),
                provider = beautyContext.config.fileDownloadProvider!!,
            ).also {
                BeautyLog.logInfo(TAG, "[applyEmojiEffect] landscape id:${effect.id} effectFile.size:${it?.size}")
            }
        }
        // The landscape path uses the name with "_landscape" appended and md52, or "" when md52 is
        // null. The path is computed only when landscape files were loaded.
        val landscapeResPath = landscapeEffectFile?.let {
            EffectPaths.getResourcePath(
                specialEffectCache,
                effect.id.toString(),
                effect.name + "_landscape",
                effect.md52 ?: "",
                effect.useType
            )
        } ?: ""
        // EmojiEffect names its slots differently: name is the title, previewUrl the thumb,
        // iconUrl the download url, groupBid the md5, tags the effect files, localDir the
        // resource path, makeUp the colour flag, subItems the landscape files and description the
        // landscape resource path.
        val newEmojiEffect = EmojiEffect(
            id = effect.id,
            name = effect.name,
            previewUrl = effect.thumb ?: "",
            iconUrl = effect.url,
            groupBid = effect.md5,
            tags = effectFile,
            localDir = resPath,
            effectType = effectType,
            makeUp = effect.isMakeUpType(),
            subItems = landscapeEffectFile,
            description = landscapeResPath,
            expandJson = effect.expandJson,
            serverEffect = effect
        )
        // These fields are set after construction. applying mirrors isExternalApply, which is
        // false on every call from applyEffect.
        newEmojiEffect.statusText = effect.getClickTip()
        newEmojiEffect.downloaded = effect.getSupportClick()
        newEmojiEffect.type = effect.getEmotionType()
        newEmojiEffect.applying = isExternalApply
        BeautyLog.logInfo(TAG, "[applyEmojiEffect] prepare update emojiEffect:${newEmojiEffect.id}")
        return newEmojiEffect
    }

    /**
     * Does nothing when no effect is applied. Otherwise it flips the current effect's hasFollow
     * flag and updates the list flow, the id set and the flag in that order.
     */
    suspend fun changeFollowEffect() {
        val curEffect = curEmojiEffect.value ?: return
        val isFollow = !curEffect.hasFollow.value
        changeFollowEffectList(curEffect, isFollow)
        if (isFollow) {
            // mutableSetOf keeps insertion order, so the new id goes first and duplicates
            // collapse. Example: followed {"7","3"}, following 9 gives {"9","7","3"}.
            val tmpSet = mutableSetOf<String>().apply {
                add(curEffect.id.toString())
                addAll(followEffectIds)
            }
            followEffectIds.clear()
            followEffectIds.addAll(tmpSet)
        } else {
            followEffectIds.remove(curEffect.id.toString())
        }
        BeautyLog.logInfo(TAG, "[changeFollowEffect] isFollow=$isFollow , mFollowEffectIds=$followEffectIds")
        curEffect.hasFollow.emit(isFollow)
        statsReporter?.let { reporter ->
            BeautyLog.logDebug("[statistics-report]", "collowEmojiEffectClick: $curEffect, $isFollow")
            // The report sends button type "1" for a follow and "2" for an unfollow.
            val buttonType = if (isFollow) "1" else "2"
            reporter.reporter.reportEvent(
                "bty51003",
                "0010",
                mapOf(
                    "butn_type" to buttonType,
                    "live_ste" to getLiveState(reporter.context),
                    "mtr_id" to curEffect.id.toString(),
                    "mtr_name" to NameFormatter.format(curEffect.name)
                )
            )
        }
    }

    /**
     * A follow adds the effect at the front only if no entry has its id. An unfollow removes the
     * matching entry if one exists. In every other case the unchanged copy is still republished.
     */
    private suspend fun changeFollowEffectList(curEffect: EmojiEffect, isFollow: Boolean) {
        val curEffectList = effectList.value?.toMutableList() ?: return
        val existedEffect = curEffectList.firstOrNull { it.id == curEffect.id }
        if (isFollow && null == existedEffect) {
            curEffectList.add(0, curEffect.serverEffect)
        } else if (!isFollow && null != existedEffect) {
            curEffectList.remove(existedEffect)
        }
        BeautyLog.logDebug(TAG, "[changeFollowEffectList] curEffect:$curEffect, follow:$isFollow")
        updateFollowEffect(curEffectList)
    }

    private fun getBeautyComponentApi(): IInnerBeautyComponentApi? {
        return beautyContext.componentManager.getComponentApi(IInnerBeautyComponentApi::class.java)
    }

    /**
     * The derived value is the current effect's hasFollow value, or false when no effect is
     * applied.
     */
    fun curEmojiHasFollow(): StateFlow<Boolean> {
        return FlowUtils.mapState(curEmojiEffect, scope) {
            it?.hasFollow?.value ?: false
        }
    }

    private fun getMattingComponentApi(): IInnerMattingComponentApi? {
        return beautyContext.componentManager?.getComponentApi(IInnerMattingComponentApi::class.java)
    }

    /**
     * Checks only when the matting background resource is working and an effect is given. It reads
     * the "is3Deffect" boolean from expandJson. Null or empty JSON, a missing key, or a parse
     * error all give false.
     */
    private fun checkIfThreeDimenEffectMutexWithMatting(emojiEffect: ServerEffect?): Boolean {
        BeautyLog.logInfo(TAG, "checkIfThreeDimenEffectMutexWithMatting: emojiEffect=$emojiEffect")
        val isCurBgResWorking = getMattingComponentApi()?.isCurMattingBgResWorking() == true
        var isThreeDimenEffect = false
        if (isCurBgResWorking && emojiEffect != null) {
            try {
                val expandJson = emojiEffect.expandJson.takeIf { it?.isNotEmpty() == true }
                isThreeDimenEffect = if (expandJson != null) {
                    JSONObject(expandJson).optBoolean("is3Deffect")
                } else false
            } catch (e: Exception) {
                BeautyLog.logError("checkIfThreeDimenEffectMutexWithMatting", "parse expandJson json error")
            }
        }
        if (getMattingComponentApi() == null) {
            BeautyLog.logWarn(TAG, "checkIfThreeDimenEffectMutexWithMatting error mattingApi null")
        }
        return isThreeDimenEffect
    }

    /**
     * Only stores the flag and logs it. Nothing else in this class reads it.
     */
    fun setInitEffectItemHeight(init: Boolean) {
        this.initEffectItemHeight = init
        BeautyLog.logInfo(TAG, "set isInitEffectItemHeight=$init")
    }

    /**
     * Order matters here. The outgoing effect's use time is cached first. The new effect's
     * hasFollow is seeded from followEffectIds before publishing, so observers never see a stale
     * follow flag. The old effect's cancel is reported, with a flag saying whether a replacement
     * follows, before the new effect's apply. Then the flow is emitted and the new effect's use
     * time is cached. Always returns Success.
     */
    suspend fun updateEmojiEffect(effect: EmojiEffect?): ApiResult<Unit> {
        val lastEffect = this.curEmojiEffect.value
        if (lastEffect != null) {
            BeautyLog.logInfo(TAG, "[updateEmojiEffect] cacheEffectUseTime, mCurEmojiEffect:$lastEffect")
            LiveBeautyCacheHelper.cacheEffectUseTime(lastEffect.id)
        }

        var isFollow: Boolean
        if (effect != null) {
            isFollow = this.followEffectIds.contains(effect.id.toString())
            effect.hasFollow.emit(isFollow)
        }
        curEmojiEffect.value?.let {
            EffectStatisticsReport.reportEffectCancel(it, statsReporter, false, effect != null)
        }
        if (effect != null) {
            EffectStatisticsReport.reportEffectApply(effect, statsReporter)
        }
        BeautyLog.logInfo(
            TAG,
            "[updateEmojiEffect] effect=${effect}，curEmojiEffect:${curEmojiEffect.value}, repo:${hashCode()}"
        )
        curEmojiEffect.emit(effect)
        effect?.let {
            BeautyLog.logInfo(TAG, "[updateEmojiEffect] cacheEffectUseTime, effect:$it")
            LiveBeautyCacheHelper.cacheEffectUseTime(it.id)
        }
        return ApiResult.Success(Unit)
    }

    /**
     * Copies into a new ArrayList, so the emitted value is a separate instance from the caller's
     * mutable list.
     */
    private suspend fun updateFollowEffect(effects: List<ServerEffect>) {
        BeautyLog.logDebug(TAG, "[updateFollowEffect] effects:$effects")
        val newList = arrayListOf<ServerEffect>()
        newList.addAll(effects)
        effectList.emit(newList)
    }

    companion object {
        private const val TAG = "EmojiEffectRepository"
        /**
         * These strings become EmojiEffect.effectType, chosen by group bid in applyEffect.
         */
        private const val MATERIAL_TYPE_MAKE_UP = "makeUp"
        private const val MATERIAL_TYPE_ATMOSPHERE = "atmosphere"
        private const val MATERIAL_TYPE_EFFECT = "emoji"
    }
}
