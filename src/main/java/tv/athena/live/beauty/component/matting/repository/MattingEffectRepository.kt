/*
 * Keeps the current matting selection as three state flows: the background resource, the
 * composition effect and the segmentation effect. It also keeps the followed-resource ids and
 * list. A selection enters through applyMattingResFile, which first blocks it when a cover emoji
 * or 3D effect is active. A 3D effect is then published directly. Any other effect goes through
 * applyMattingBgResFile, where applyMattingEffectRes picks the composition and segmentation packs
 * by pack type from virBgEffectResList, and applyEffectToBgRes loads the background files and
 * publishes them via updateMattingBgResFile. Collectors started in init mirror the store's virtual
 * background list and swap between green-screen and regular packs whenever the green matting
 * switch changes.
 */
package tv.athena.live.beauty.component.matting.repository

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.launch
import tv.athena.live.beauty.R
import tv.athena.live.beauty.component.effect.api.inner.IInnerEffectComponentApi
import tv.athena.live.beauty.core.effect.SpecialEffectsPackType
import tv.athena.live.beauty.core.tempdata.EffectGroup
import tv.athena.live.beauty.core.tempdata.ServerEffect
import tv.athena.live.beauty.ui.bridge.getCommonSingleService
import tv.athena.live.beauty.ui.business.utils.LoadEffectUtils
import tv.athena.live.beauty.ui.matting.model.MattingResType
import tv.athena.live.beauty.utils.VirBgResFileUtils
import tv.athena.live.beauty.utils.isMattingBgVideoRes
import tv.athena.live.beauty.utils.mapToStateFlow
import tv.athena.live.beauty.utils.parseSpecialEffectsPackType
import tv.athena.live.beauty.utils.parseUseBgEffectType
import unnamed.ApiResult
import unnamed.BeautyLog
import unnamed.BeautyManager
import unnamed.BgResFile
import unnamed.CacheDir
import unnamed.EffectCacheType
import unnamed.EffectConverter
import unnamed.EffectUtils
import unnamed.EmotionParser
import unnamed.FileUtils
import unnamed.MattingEffect
import unnamed.MattingStatistics
import unnamed.MattingStatisticsReporter
import unnamed.NameFormatter
import unnamed.ResourceHelper
import unnamed.ServerEffectUtils
import unnamed.ServerEffectWrapper
import unnamed.hasLiveRepository

/**
 * # 抠图组件效果数据仓库
 *
 * 1. 管理抠图组件数据流
 *   - 管理底层抠图组件设置数据和设置api
 * 2. 管理两个特效：背景特效（包括视频背景效果、视频替换背景效果 两个子类型） 和合成特效
 */
class MattingEffectRepository(
    private val scope: CoroutineScope,
    private val dependencies: BeautyManager,
    private val statReporter: MattingStatisticsReporter?,
    private val greenMattingState: GreenMattingRepository,
) {

    /**
     * Kotlin runs initializers and init blocks in declaration order, so this block runs before the
     * flows below exist; it only logs and reads no field.
     */
    init {
        BeautyLog.logInfo(TAG, "new MattingEffectRepository:$this")
    }

    /**
     * Created on first access and handed this repository, so its construction is deferred until
     * something actually asks for mine data.
     */
    val mineDataRepo by lazy {
        MattingMineDataRepository(
            dependencies.store.getStickerManager().stateFlow.value?.uid ?: 0L, scope,
            dependencies.store.getCoreData().imageContentAuditRepo, dependencies.config.imageUploadProvider, statReporter
        )
    }
    var promotionDialogEffectBid: String? = null
    private var isInitEffectItemHeight = false

    /**
     * Null means the followed list has not been loaded yet; changeFollowEffectList and
     * removeFollowEffectIfExist then leave it untouched instead of creating one.
     */
    val followEffectList = MutableStateFlow<List<ServerEffectWrapper>?>(null)
    // 与后台配置的虚拟背景效果列表一致
    val virBgEffectResList = MutableStateFlow<List<ServerEffect>?>(null)

    // 当前选中的抠图资源
    val curMattingBgRes = MutableStateFlow<MattingEffect?>(null)
    /**
     * Holds the segmentation pack with resType SEGMENT_EFFECT or GREEN_SEGMENT_EFFECT;
     * applyMattingEffectRes compares that resType to skip reloading the same kind.
     */
    val curMattingSegmentEffect = MutableStateFlow<MattingEffect?>(null)
    /**
     * Holds the composition pack with resType GREEN_BG_EFFECT, VIDEO_EFFECT or IMAGE_EFFECT; a
     * GREEN_BG_EFFECT value survives when updateMattingBgResFile clears the background.
     */
    val curMattingBgEffect = MutableStateFlow<MattingEffect?>(null)

    // 关注逻辑
    var followBgResIds = mutableSetOf<String>()

    /**
     * Declared after all fields, so the collectors below can safely emit into them; both launches
     * collect for the life of scope.
     */
    init {
        BeautyLog.logInfo(TAG, "init@${hashCode()}")
        scope.launch {
            greenMattingState.switchInfoFlow.collect {
                // A null switch info gives open null, which applyGreenMattingStateChange handles
                // like a closed switch because only true turns green matting on.
                applyGreenMattingStateChange(it?.open)
            }
        }
        scope.launch {
            dependencies.provider.getMattingFlow().collect { groups ->
                // applyMattingEffectRes suspends until this forwarding delivers the first non-null
                // list: the effects of the special_effects_pack group.
                virBgEffectResList.emit(groups?.firstOrNull { it.bid == "special_effects_pack" }?.emoticonsList)
            }
        }
    }

    /**
     * Returns false and shows a toast when matting is disabled, i.e. the publess black list holds
     * "matting" (the same flag the bubble and promotion managers read); otherwise the effect goes
     * through. The effect argument is only logged.
     */
    fun applyEffectCheck(effect: ServerEffect): Boolean {
        if (dependencies.provider.getPublessConfigManager().getBlackListFlow().value?.contains("matting") == true) {
            getCommonSingleService().showToast(0, ResourceHelper.getString(2131886958))
            BeautyLog.logInfo(TAG, "applyEffectCheck not support serverEffect=$effect")
            return false
        }
        return true
    }

    /**
     * Toggles follow on the current background resource. The followed list is updated first, then
     * the id set, then the resource's hasFollow flow, and last the statistics event. With nothing
     * selected it returns without any change.
     */
    suspend fun changeFollowEffect() {
        val curEffect = curMattingBgRes.value ?: return

        val isFollow = !curEffect.hasFollow.value
        changeFollowEffectList(curEffect, isFollow)
        // The set is rebuilt in insertion order with the new id first, e.g. ids {"5","7"} plus
        // following 9 gives {"9","5","7"}; an id already present just moves to the front.
        if (isFollow) {
            val updateIds = linkedSetOf<String>()
            updateIds.add(curEffect.effectId.toString())
            updateIds.addAll(followBgResIds)
            followBgResIds.clear()
            followBgResIds.addAll(updateIds)
        } else {
            // Removing an id that is not in the set leaves the set unchanged.
            followBgResIds.remove(curEffect.effectId.toString())
        }
        BeautyLog.logInfo(
            TAG,
            "[changeFollowEffect] isFollow=$isFollow , mFollowBgResIds=$followBgResIds"
        )
        // Emitted after the id set is updated, so anything reading followBgResIds when reacting to
        // this value finds it consistent.
        curEffect.hasFollow.emit(isFollow)
        // The event is sent only when a reporter was supplied; butn_type is "1" for follow and "2"
        // for unfollow.
        statReporter?.let { reporter ->
            BeautyLog.logDebug("MattingStatisticsReport", "followMattingEffectClick: $curEffect, $isFollow")
            val buttonType = if (isFollow) "1" else "2"
            val switchState = reporter.getGreenMattingOpenState()
            val reportProvider = reporter.reportProvider
            reportProvider.reportEvent(
                "60134129",
                "n2212",
                mapOf(
                    "butn_type" to buttonType,
                    "live_ste" to reporter.component.hasLiveRepository(),
                    "mtr_id" to curEffect.effectId.toString(),
                    "mtr_name" to NameFormatter.format(curEffect.name),
                    "swth_ste" to switchState.toString()
                )
            )
        }
    }

    /**
     * Works on a mutable copy so the published list is never mutated in place. A follow inserts
     * the wrapper at index 0 only when no entry has the same id, so a duplicate is not added; an
     * unfollow removes only an existing entry.
     */
    suspend fun changeFollowEffectList(curEffect: MattingEffect, isFollow: Boolean) {
        val currentList: MutableList<ServerEffectWrapper> =
            followEffectList.value?.toMutableList() ?: run {
                BeautyLog.logError(TAG, "changeFollowEffectList: ignore, target not exist on ovo list")
                return
            }
        val hasFollowResItem =
            currentList.firstOrNull { it.effect.id == curEffect.effectId }
        if (isFollow && hasFollowResItem == null) {
            currentList.add(
                0,
                ServerEffectWrapper(
                    curEffect.serverEffect,
                    curEffect.resType
                )
            )
        } else if (!isFollow && hasFollowResItem != null) {
            currentList.remove(hasFollowResItem)
        }
        BeautyLog.logInfo(
            TAG,
            "[changeFollowEffectList] curEffect:$curEffect, follow:${isFollow}"
        )
        // Runs even when neither branch changed anything. The copy then equals the current value,
        // and StateFlow skips values equal to the current one, so collectors are not notified.
        updateFollowBgResList(currentList)
    }


    suspend fun updateFollowBgResList(effects: List<ServerEffectWrapper>) {
        BeautyLog.logDebug(TAG, "[updateFollowBgResList] effects:$effects")
        // Copying into a new ArrayList decouples the published value from the caller's list, so
        // later changes to that list cannot alter what collectors hold.
        val list = ArrayList(effects)
        followEffectList.emit(list)
    }

    // 当前是否关注 "当前选中界面"不会改变
    fun curMattingHasFollow(): StateFlow<Boolean> {
        // The mapping reads hasFollow.value once for each curMattingBgRes value and does not
        // subscribe to hasFollow. A null selection maps to false.
        return curMattingBgRes.mapToStateFlow(scope) { curEffect ->
            curEffect?.hasFollow?.value == true
        }
    }

    // 应用绿幕开关带入的改变背景资源
    suspend fun applyGreenMattingStateChange(isOpenGreenMatting: Boolean?) {
        // 当前是否为有绿幕的抠图资源
        val currentResType = curMattingBgRes.value?.resType
        // VIDEO_RES and IMAGE_RES are the only types buildBgResFile produces; a 3D effect or no
        // selection counts as a resource without green matting.
        val hasGreenMattingBgResType =
            currentResType == MattingResType.VIDEO_RES || currentResType == MattingResType.IMAGE_RES
        BeautyLog.logInfo(
            TAG,
            "[applyGreenMattingStateChange] openGreenMatting:${isOpenGreenMatting}" +
                " hasGreenMattingBgResType:$hasGreenMattingBgResType " +
                "mCurMattingBgRes:${curMattingBgRes.value}"
        )

        // Only an explicit true enters the green branch; false and null both take the else branch.
        if (isOpenGreenMatting == true) {
            // 如果目前不是有绿幕抠图资源，加载默认绿幕资源
            if (hasGreenMattingBgResType) {
                // The current resource is flagged first, then the green packs are loaded. Passing
                // a null effect is enough because hasGreenMatting alone fixes the pack type as
                // green_bg_replacement.
                updateCurMattingBgResGreenState(isOpenGreenMatting)
                applyMattingEffectRes(null, hasGreenMatting = true)
            } else {
                // 加载绿幕资源的合成关联特效
                BeautyLog.logInfo(TAG, "applyDefaultGreenMattingBgRes")
                // Launched separately so the switch collector is not suspended while the effect
                // files download.
                scope.launch {
                    // Reads the current snapshot rather than waiting, so a list that has not
                    // arrived yet ends this attempt.
                    val effectConfig = virBgEffectResList.value ?: run {
                        BeautyLog.logInfo(
                            "MattingEffectRepository",
                            "applyDefaultGreenMattingBgRes error:effect resource not found in app list"
                        )
                        return@launch
                    }
                    var resEffect: ServerEffect? = null
                    // 先判断绿幕资源，再使用普通资源虚拟背景位，再使用默认背景
                    if (resEffect == null) {
                        // Fallback order is a green replacement pack, then a common segment keying
                        // effect, then the default one. For example, a list with no
                        // green_bg_replacement pack but with a common keying effect selects that
                        // effect.
                        resEffect = effectConfig.firstOrNull {
                            it.parseSpecialEffectsPackType() == SpecialEffectsPackType.green_bg_replacement
                        }
                    }
                    if (resEffect == null) {
                        // Green-screen keying pack (type green_segment_keying).
                        resEffect = effectConfig.firstOrNull {
                            it.parseSpecialEffectsPackType() == SpecialEffectsPackType.green_segment_keying
                        }
                    }
                    if (resEffect == null) {
                        // Plain portrait keying pack (type segment_keying).
                        resEffect = effectConfig.firstOrNull {
                            it.parseSpecialEffectsPackType() == SpecialEffectsPackType.segment_keying
                        }
                    }

                    if (resEffect == null) {
                        BeautyLog.logError("MattingEffectRepository", "applyDefaultGreenMattingBgRes error:no effect resource")
                        return@launch
                    }
                    // The background is applied only after the composition and segmentation packs
                    // load; a failure result here is dropped and the background stays as it was.
                    val mattingEffectRes = applyMattingEffectRes(resEffect, hasGreenMatting = true)
                    if (mattingEffectRes is ApiResult.Success) {
                        applyEffectToBgRes(
                            resEffect,
                            hasGreenMatting = true,
                            isDefaultGreenMattingBgRes = true
                        )
                    }
                }
            }
        } else {
            // 如果目前是有绿幕抠图资源，立刻响应原有的效果
            if (hasGreenMattingBgResType) {
                // The green flag is cleared first, then the resource's own server effect is
                // reapplied, so parseUseBgEffectType chooses its regular composition pack again.
                updateCurMattingBgResGreenState(isOpenGreenMatting)
                val curBgRes = curMattingBgRes.value ?: return
                applyMattingEffectRes(curBgRes.serverEffect, hasGreenMatting = false)
            } else {
                // 如果目前使用的即是 非绿幕资源，需要将合成关联数据置空
                BeautyLog.logInfo(TAG, "[applyGreenMattingStateChange] reset null")
                // With no green-capable background selected, no composition or segmentation should
                // stay active, so both are cleared.
                updateCurMattingBgEffect(null, null)
                updateCurMattingSegmentEffect(null, null)
            }
        }
    }

    // 加载背景虚拟资源包，替换掉它以加载视频资源，或者就是替换掉它本身
    suspend fun applyMattingBgResFile(
        curGroup: EffectGroup,
        effect: ServerEffect,
        hasGreenMatting: Boolean,
        isDefaultGreenMattingBgRes: Boolean
    ): ApiResult<*> {
        // curGroup is only logged. A composition failure is returned at once, leaving the
        // background unchanged; otherwise the background result becomes the return value.
        BeautyLog.logInfo(
            TAG,
            "[applyMattingBgResFile] openGreenMatting:$hasGreenMatting group bid:${curGroup.bid}" +
                ", isDefaultGreenMattingBgRes:$isDefaultGreenMattingBgRes" +
                " effect:${effect}"
        )
        val mattingEffectRes = applyMattingEffectRes(effect, hasGreenMatting = hasGreenMatting)
        if (mattingEffectRes !is ApiResult.Success) {
            return mattingEffectRes
        }
        val bgResFile: ApiResult<*> = applyEffectToBgRes(
            effect,
            hasGreenMatting = hasGreenMatting,
            isDefaultGreenMattingBgRes = isDefaultGreenMattingBgRes
        )
        BeautyLog.logInfo("MattingEffectRepository", "[applyMattingBgResFile] bgResFile:$bgResFile")
        return bgResFile
    }

    /**
     * Selecting the effect that is already current returns Success without rebuilding; a change of
     * green state for that same effect is handled by updateCurMattingBgResGreenState instead.
     */
    suspend fun applyEffectToBgRes(
        effect: ServerEffect,
        hasGreenMatting: Boolean,
        isDefaultGreenMattingBgRes: Boolean
    ): ApiResult<*> {
        BeautyLog.logInfo(
            TAG,
            "[applyMattingBgResFile] hasGreenMatting=$hasGreenMatting isDefaultGreenMattingBgRes=$isDefaultGreenMattingBgRes effect=$effect"
        )

        if (effect.id == curMattingBgRes.value?.effectId) {
            BeautyLog.logInfo("MattingEffectRepository", "[applyMattingBgResFile][applyEffect] same effect return")
            return ApiResult.Success(Unit)
        }
        // 没有mapping的，都是本地资源
        val isLocalEffect = effect.id < 0
        // Negative ids are local files read straight from effect.url; a server effect with an
        // invalid id clears the background and still reports Success.
        if (!isLocalEffect && ServerEffectUtils.isIdInvalid(effect)) {
            BeautyLog.logInfo("MattingEffectRepository", "[applyMattingBgResFile][applyEffect] empty effect return")
            updateMattingBgResFile(null)
            return ApiResult.Success(Unit)
        }
        // Whether the background is video or image is decided only by isMattingBgVideoRes.
        val isBgVideoRes = if (effect.isMattingBgVideoRes()) {
            MattingResType.VIDEO_RES
        } else {
            MattingResType.IMAGE_RES
        }
        // A null build turns into Failure and leaves curMattingBgRes unchanged, although the
        // composition applied earlier by applyMattingBgResFile stays in place.
        val bgResFile = buildBgResFile(
            effect,
            isBgVideoRes,
            isLocalEffect,
            hasGreenMatting,
            isDefaultGreenMattingBgRes
        ) ?: return ApiResult.Failure(errorMessage = "背景资源加载出错~")

        updateMattingBgResFile(bgResFile)
        return ApiResult.Success(Unit)
    }

    /**
     * 加载对应的合成配置文件，隐藏掉不属于相同合成方式的效果
     */
    suspend fun applyMattingEffectRes(
        effect: ServerEffect?,
        hasGreenMatting: Boolean
    ): ApiResult<*> {
        // Green matting forces green_bg_replacement whatever the effect is; otherwise the pack
        // type comes from the effect, and a null effect then yields null and a Failure.
        val useBgEffectPackPackType = if (hasGreenMatting) SpecialEffectsPackType.green_bg_replacement
        else effect?.parseUseBgEffectType()
        if (useBgEffectPackPackType == null) {
            BeautyLog.logError(
                TAG, "[applyMattingEffectRes] error effectPackType null " +
                    "openGreenMatting=$hasGreenMatting effect=$effect"
            )
            return ApiResult.Failure(errorMessage = "找不到合适的合成背景特效类型~")
        }

        BeautyLog.logInfo(
            TAG,
            "[applyMattingEffectRes] waiting mVirBgEffectResList start effectPackType=$useBgEffectPackPackType openGreenMatting=$hasGreenMatting"
        )
        // 等待虚拟背景特效列表就绪
        virBgEffectResList.firstOrNull { it != null }

        // After the wait the list is normally non-null; the first entry whose pack type matches
        // wins, so list order decides between duplicates.
        val targetEffect = virBgEffectResList.value?.firstOrNull {
            it.parseSpecialEffectsPackType() == useBgEffectPackPackType
        }
        BeautyLog.logInfo(
            TAG,
            "[applyMattingEffectRes] effectPackType:${useBgEffectPackPackType} targetEffect:$targetEffect"
        )
        if (targetEffect == null) {
            return ApiResult.Failure(errorMessage = "找不到合成特效包资源~")
        }

        // Composition is updated before segmentation, so a later segmentation failure leaves this
        // new composition effect in place.
        val updateResult = updateCurMattingBgEffect(targetEffect, hasGreenMatting)
        if (updateResult !is ApiResult.Success) {
            return updateResult
        }

        // Green matting pairs green_segment_keying with GREEN_SEGMENT_EFFECT; otherwise it pairs
        // segment_keying with SEGMENT_EFFECT.
        val segmentPackType =
            if (hasGreenMatting.not()) SpecialEffectsPackType.segment_keying else SpecialEffectsPackType.green_segment_keying
        val mattingResType =
            if (hasGreenMatting.not()) MattingResType.SEGMENT_EFFECT else MattingResType.GREEN_SEGMENT_EFFECT
        BeautyLog.logInfo(
            TAG,
            "[applyMattingEffectRes] segmentEffectPackType:$segmentPackType mattingResType:$mattingResType"
        )
        // 当前相同
        if (curMattingSegmentEffect.value?.resType == mattingResType) {
            // The check is by resType rather than id, so switching between two regular backgrounds
            // keeps the loaded segmentation pack without a reload.
            return ApiResult.Success(Unit)
        }
        val segmentEffect = virBgEffectResList.value?.firstOrNull {
            it.parseSpecialEffectsPackType() == segmentPackType
        } ?: run {
            return ApiResult.Failure(errorMessage = "找不到抠图特效包资源配置~")
        }

        // updateCurMattingSegmentEffect ignores an effect whose id equals the current one, so a
        // repeated request is cheap.
        val updateSegmentResult = updateCurMattingSegmentEffect(segmentEffect, mattingResType)
        if (updateSegmentResult !is ApiResult.Success) {
            return updateSegmentResult
        }
        return ApiResult.Success(Unit)
    }

    /**
     * Local effects wrap effect.url as a single BgResFile after a file existence check. Server
     * effects are fetched through VirBgResFileUtils into the background resource cache, and a null
     * from that load makes the whole method return null.
     */
    suspend fun buildBgResFile(
        effect: ServerEffect,
        bgResType: MattingResType,
        isLocalEffect: Boolean,
        hasGreenMatting: Boolean,
        isDefaultGreenMattingBgRes: Boolean
    ): MattingEffect? {
        val bgResFile: List<BgResFile>? = if (isLocalEffect) {
            val resItem = effect.url
            if (FileUtils.fileExists(resItem).not()) {
                BeautyLog.logError(
                    "VirBgResFileUtils",
                    "loadMineMultipleVirBgResFile: error, local file not exist: $resItem"
                )
                null
            } else {
                arrayListOf(BgResFile(resItem))
            }
        } else {
            VirBgResFileUtils.loadMultipleVirBgResFile(
                CacheDir.VirBgResCache,
                EffectConverter.toEffectBean(effect),
                dependencies.config.fileDownloadProvider!!,
            ) ?: return null
        }
        // Background resources carry only bgResFiles, so effectFiles stays null; a missing
        // thumbnail becomes an empty subtitle.
        val result = MattingEffect(
            effectId = effect.id,
            name = effect.name,
            subtitle = effect.thumb ?: "",
            folderPath = effect.url,
            cacheKey = effect.md5,
            resType = bgResType,
            effectFiles = null,
            bgResFiles = bgResFile,
            serverEffect = effect,
            hasGreenMatting = hasGreenMatting,
            isDefaultGreenMattingBgRes = isDefaultGreenMattingBgRes
        )
        BeautyLog.logInfo(TAG, "[buildBgResFile] prepare update mattingEffect:${result.effectId}")
        return result
    }

    /**
     * Entry point for choosing a matting resource. The cover emoji check and the 3D check run
     * first and show the shared mutex tip when they block.
     */
    suspend fun applyMattingResFile(
        curGroup: EffectGroup,
        effect: ServerEffect,
        resType: MattingResType,
        isDefaultGreenMattingBgRes: Boolean
    ): ApiResult<*> {
        if (checkIfMutexWithCoverEffectMutex(effect, showToast = true)) {
            return ApiResult.Failure(errorMessage = "遮挡特效无法与抠图背景共用,如需使用,请先取消特效!")
        }
        if (checkIfMutexWithThreeDimenEffect(effect, showToast = true)) {
            return ApiResult.Failure(errorMessage = "3D特效无法与抠图背景共用,如需使用,请先取消特效!")
        }
        // The green state is read once from the switch flow at call time and then passed down the
        // whole chain.
        val openedGreenMatting = greenMattingState.switchInfoFlow.value?.open == true
        BeautyLog.logInfo(
            TAG,
            "applyMattingResFile openGreenMatting=$openedGreenMatting resType:$resType"
        )
        //背景替换
        return if (resType == MattingResType.THREED_EFFECT) {
            // 3D effects skip composition and segmentation entirely and are published as the
            // background resource.
            BeautyLog.logInfo(
                TAG,
                "[applyMattingThreeDimenBgEffect] group bid:${curGroup.bid}, effect:${effect}"
            )
            updateCurMattingThreeDimenBgEffect(effect)
        } else {
            // isDefaultGreenMattingBgRes is passed through unchanged to the MattingEffect that
            // gets built.
            applyMattingBgResFile(curGroup, effect, openedGreenMatting, isDefaultGreenMattingBgRes)
        }
    }

    /**
     * A null effect clears the background through updateMattingBgResFile, which also drops a
     * non-green composition and segmentation.
     */
    suspend fun updateCurMattingThreeDimenBgEffect(effect: ServerEffect?): ApiResult<*> {
        if (effect == null) {
            updateMattingBgResFile(null)
            BeautyLog.logInfo("MattingEffectRepository", "[updateCurMattingThreeDimenBgEffect] set null")
            return ApiResult.Success(Unit)
        }
        val resType = MattingResType.THREED_EFFECT
        // 3D packs load through their own cache type, separate from the background effect cache.
        val mattingEffect = buildEffect(
            effect, CacheDir.VirThreeDimenEffectCache, resType
        ) ?: return ApiResult.Failure(errorMessage = "抠图3D特效包资源加载出错~")
        updateMattingBgResFile(mattingEffect)
        BeautyLog.logInfo(
            "MattingEffectRepository",
            "[updateCurMattingThreeDimenBgEffect] mattingThreeDimenEffect:$mattingEffect"
        )
        return ApiResult.Success(Unit)
    }

    /**
     * Null clears the segmentation. An effect with the current id is ignored. A non-null effect
     * with a null resType returns Success without any change.
     */
    suspend fun updateCurMattingSegmentEffect(
        effect: ServerEffect?,
        resType: MattingResType?
    ): ApiResult<*> {
        if (effect == null) {
            // tryEmit on a MutableStateFlow always succeeds because the flow simply keeps the
            // latest value.
            curMattingSegmentEffect.tryEmit(null)
            BeautyLog.logInfo("MattingEffectRepository", "[updateCurMattingSegmentEffect] mCurMattingSegmentEffect set null")
            return ApiResult.Success(Unit)
        }
        if (effect.id == curMattingSegmentEffect.value?.effectId) {
            BeautyLog.logInfo(
                TAG,
                "[updateCurMattingSegmentEffect] ignore effect:$effect cur:${curMattingSegmentEffect.value}"
            )
            return ApiResult.Success(Unit)
        }
        if (resType == null) {
            return ApiResult.Success(Unit)
        }

        // Loading goes through buildEffect; a null result becomes Failure and leaves the previous
        // segmentation in place.
        val mattingEffect = buildEffect(
            effect, CacheDir.VirBgEffectCache, resType
        ) ?: return ApiResult.Failure(errorMessage = "抠图特效包资源加载出错~")
        curMattingSegmentEffect.tryEmit(mattingEffect)
        BeautyLog.logInfo(
            "MattingEffectRepository",
            "[updateCurMattingSegmentEffect] create mattingSegmentEffect:$mattingEffect"
        )
        return ApiResult.Success(Unit)
    }

    /**
     * Null clears the composition, and an effect with the current id is ignored. Otherwise the
     * result type is chosen and the pack files are loaded before anything is emitted, so a load
     * failure keeps the old composition.
     */
    suspend fun updateCurMattingBgEffect(
        targetEffect: ServerEffect?,
        hasGreenMatting: Boolean?
    ): ApiResult<*> {
        if (targetEffect == null) {
            curMattingBgEffect.tryEmit(null)
            BeautyLog.logInfo("MattingEffectRepository", "[updateCurMattingBgEffect] mCurMattingBgEffect set null")
            // 已经置空无需处理
            return ApiResult.Success(Unit)
        }
        if (targetEffect.id == curMattingBgEffect.value?.effectId) {
            BeautyLog.logInfo(
                TAG,
                "[updateCurMattingBgEffect] ignore effect:$targetEffect cur:${curMattingBgEffect.value}"
            )
            return ApiResult.Success(Unit)
        }

        // For example, green matting true gives GREEN_BG_EFFECT even for a video pack; false or
        // null with a background_replacement_video pack gives VIDEO_EFFECT; anything else gives
        // IMAGE_EFFECT.
        val mattingResType = when {
            hasGreenMatting == true -> MattingResType.GREEN_BG_EFFECT
            targetEffect.parseSpecialEffectsPackType() == SpecialEffectsPackType.background_replacement_video -> MattingResType.VIDEO_EFFECT
            else -> MattingResType.IMAGE_EFFECT
        }
        val mattingBgEffect = buildEffect(
            targetEffect, CacheDir.VirBgEffectCache, mattingResType
        ) ?: return ApiResult.Failure(errorMessage = "合成特效包资源加载出错~")

        curMattingBgEffect.tryEmit(mattingBgEffect)
        BeautyLog.logInfo(
            "MattingEffectRepository",
            "[updateCurMattingBgEffect] update hasGreenMatting:$hasGreenMatting mattingBgEffect:$mattingBgEffect"
        )
        return ApiResult.Success(Unit)
    }

    suspend fun buildEffect(
        effect: ServerEffect,
        effectCacheType: EffectCacheType,
        resType: MattingResType
    ): MattingEffect? {
        // Loads the pack's config files through the video effect service and the configured
        // download provider; any failure returns null, which callers turn into a Failure.
        val bgEffectFiles = LoadEffectUtils.loadMultipleEffectConfigFile(
            effectCacheType,
            EffectConverter.toEffectBean(effect),
            dependencies.store.getVideoEffectService(),
            dependencies.config.fileDownloadProvider!!,
        ) ?: return null

        // Effect packs carry only effectFiles, the mirror image of buildBgResFile.
        val result = MattingEffect(
            effectId = effect.id,
            name = effect.name,
            subtitle = effect.thumb ?: "",
            folderPath = effect.url,
            cacheKey = effect.md5,
            resType = resType,
            effectFiles = bgEffectFiles,
            bgResFiles = null,
            serverEffect = effect,
        )
        BeautyLog.logInfo(TAG, "[buildEffect] prepare update mattingEffect:${result.effectId}")
        return result
    }

    /**
     * Changes the green flag by emitting a rebuilt MattingEffect with the new flag rather than
     * mutating the current one. It acts only on VIDEO_RES and IMAGE_RES selections and returns
     * early when the flag is already equal.
     */
    fun updateCurMattingBgResGreenState(hasGreenMatting: Boolean?) {
        BeautyLog.logInfo("MattingEffectRepository", "[updateCurMattingBgResGreenState] hasGreenMatting:$hasGreenMatting")
        val cur = curMattingBgRes.value ?: return
        if (cur.resType == MattingResType.VIDEO_RES || cur.resType == MattingResType.IMAGE_RES) {
            if (cur.hasGreenMatting == hasGreenMatting) {
                return
            }
            // Copies the identifying and file fields of the current resource so only the green
            // flag differs.
            val result = MattingEffect(
                effectId = cur.effectId,
                name = cur.name,
                subtitle = cur.subtitle ?: "",
                folderPath = cur.folderPath,
                cacheKey = cur.cacheKey,
                resType = cur.resType,
                effectFiles = cur.effectFiles,
                bgResFiles = cur.bgResFiles,
                serverEffect = cur.serverEffect,
                hasGreenMatting = hasGreenMatting,
                isDefaultGreenMattingBgRes = cur.isDefaultGreenMattingBgRes,
            )
            BeautyLog.logInfo("MattingEffectRepository", "[updateCurMattingBgResGreenState] newMattingBgRes:$result")
            curMattingBgRes.tryEmit(result)
        }
    }

    /**
     * Publishes a new background resource or none. First it syncs the new resource's hasFollow
     * from followBgResIds, then reports cancel for the old resource and apply for the new one,
     * then clears unused packs, and finally emits. It always returns Success.
     */
    suspend fun updateMattingBgResFile(effect: MattingEffect?): ApiResult<*> {
        curMattingBgRes.value?.let {
            BeautyLog.logInfo(TAG, "[updateMattingBgResFile] cacheEffectUseTime, mCurMattingBgRes:$it")
        }
        // 关注状态
        effect?.apply {
            // Follow ids are stored as strings, so the Int id is converted before the lookup.
            val isFollow = followBgResIds.contains(effectId.toString())
            hasFollow.emit(isFollow)
        }
        // 埋点
        curMattingBgRes.value?.let {
            // The cancel report uses the value still current, before the emit at the end replaces
            // it.
            MattingStatistics.reportBgResEffectCancel(it, statReporter, isLive = false)
        }
        effect?.let {
            MattingStatistics.reportBgResEffectApply(it, statReporter)
        }
        BeautyLog.logInfo("MattingEffectRepository",
            "[updateMattingBgResFile] effect=$effect，mCurMattingBgRes:${curMattingBgRes.value}, repo:${hashCode()}")

        // Clearing the background drops composition and segmentation unless a green composition is
        // active, so the green screen keeps working with no background selected.
        if (effect == null && curMattingBgEffect.value?.resType != MattingResType.GREEN_BG_EFFECT) {
            curMattingBgEffect.value = null
            curMattingSegmentEffect.value = null
            BeautyLog.logInfo(
                "MattingEffectRepository",
                "[updateMattingBgResFile] clear unused segment and composition effects"
            )
        }
        // Emitted last, so collectors of curMattingBgRes see the composition and segmentation
        // state already settled.
        curMattingBgRes.emit(effect)
        if (effect != null) {
            BeautyLog.logInfo(TAG, "[updateMattingBgResFile] cacheEffectUseTime, effect:$effect")
        }
        return ApiResult.Success(Unit)
    }

    /**
     * emoji状态下的特效是排斥的，放到这里可统一处理
     */
    fun checkIfMutexWithCoverEffectMutex(effect: ServerEffect?, showToast: Boolean): Boolean {
        BeautyLog.logInfo(
            TAG,
            "checkIfMutexWithCoverEffectMutex effect=$effect showToast=$showToast"
        )
        var isCurCoverEffectWorking = false
        // A missing component manager or effect component API is logged and treated as no cover
        // effect working.
        if (dependencies.componentManager?.getComponentApi(IInnerEffectComponentApi::class.java) != null) {
            val effectComponentApi = dependencies.componentManager?.getComponentApi(
                IInnerEffectComponentApi::class.java
            )
            val expandJson = effectComponentApi?.getCurEmojiExpandJson()
            // The emotion value is parsed from the effect component's current emoji expand JSON.
            val emotionValue = EmotionParser.parseEmotionValue(expandJson)
            // 6 表示当前为遮挡类表情特效
            isCurCoverEffectWorking = emotionValue == 6
            BeautyLog.logInfo(
                TAG,
                "[isCurCoverEffectMutex] expandJson=$expandJson emotionValue=$emotionValue isCurCoverEffectWorking=$isCurCoverEffectWorking"
            )
        } else {
            BeautyLog.logError(TAG, "isCurCoverEffectMutex error effectComponentApi null")
        }
        // applyMattingResFile calls this with showToast true, so an active cover effect shows the
        // shared mutex tip and blocks the matting background.
        if (isCurCoverEffectWorking && showToast) {
            getCommonSingleService().showToast(
                0,
                ResourceHelper.getString(R.string.beauty_kit_360_single_mutex_with_matting_tips)
            )
            return true
        }
        return false
    }

    /**
     * 3D特效和抠图背景是排斥的，放到这里可统一处理
     */
    fun checkIfMutexWithThreeDimenEffect(effect: ServerEffect?, showToast: Boolean): Boolean {
        BeautyLog.logInfo(
            TAG,
            "checkIfMutexWithThreeDimenEffect effect=$effect showToast=$showToast"
        )
        // A null component API is logged and then counts as no 3D effect working, since the
        // null-safe call compares to true.
        val effectComponentApi =
            dependencies.componentManager?.getComponentApi(IInnerEffectComponentApi::class.java)
        if (effectComponentApi == null) {
            BeautyLog.logError(TAG, "checkIfMutexWithThreeDimenEffect error effectComponentApi null")
        }
        val isCurThreeEffectWorking = effectComponentApi?.isCurThreeDimenEffectWorking() == true
        BeautyLog.logInfo(
            TAG,
            "checkIfMutexWithThreeDimenEffect isCurThreeDimenEffectWorking=$isCurThreeEffectWorking"
        )
        // Uses the same tip string as the cover check; applyMattingResFile relies on the true
        // result to refuse the background.
        if (isCurThreeEffectWorking && showToast) {
            getCommonSingleService().showToast(
                0,
                ResourceHelper.getString(R.string.beauty_kit_360_single_mutex_with_matting_tips)
            )
            return true
        }
        return false
    }

    /**
     * 记录ui的item高度是否已初始化
     */
    fun setInitEffectItemHeight(value: Boolean) {
        // Stores the flag and logs it.
        isInitEffectItemHeight = value
        BeautyLog.logInfo(TAG, "set isInitEffectItemHeight=$value")
    }

    /**
     * Acts only when the id is in followBgResIds. The id is removed from the set even if the
     * followed list is still null, and the list is re-emitted only when at least one entry with
     * that id was removed.
     */
    suspend fun removeFollowEffectIfExist(effectId: Int) {
        BeautyLog.logInfo(
            TAG,
            "removeFollowEffectIfExist: $effectId"
        )
        // 凡是不在关注id里的没有必要动
        if (followBgResIds.contains(effectId.toString()).not()) {
            return
        }
        followBgResIds.remove(effectId.toString())
        val list = followEffectList.value?.toMutableList() ?: return
        // removeAll drops every entry with the id, so duplicates are cleared together.
        val removeResult =
            list.removeAll { it.effect.id == effectId }

        if (removeResult) {
            BeautyLog.logInfo(TAG, "removeFollowEffectIfExist: flush list: $list")
            updateFollowBgResList(list)
        }
    }

    companion object {
        /**
         * Shared log tag for this repository.
         */
        private const val TAG = "MattingEffectRepository"
    }
}
