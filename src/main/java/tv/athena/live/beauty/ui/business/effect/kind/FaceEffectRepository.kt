/*
 * Keeps the current face effect and a customised "self" copy of it as state flows, and decides
 * which server effect to load and apply. prepareEffect builds a candidate list from the current
 * server effect plus the server list, and loads the matching entry through LoadFaceEffectExt. It
 * then applies that entry, or the default when none is usable, and afterwards syncs
 * selfFaceEffect. applyFaceEffect is the one place that emits to curFaceEffect and forwards the
 * effect to the part-light state; for effect id -10086 it may first swap in a local skin file.
 * Self effects are clones that carry copied params, and editing a non-mixed item switches the
 * current effect to such a clone. Which map and server list is used depends on beautyMode and
 * the new-beauty switch.
 */
package tv.athena.live.beauty.ui.business.effect.kind

import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import tv.athena.live.beauty.component.beauty.BeautyComponentViewModel
import tv.athena.live.beauty.core.api.bean.BeautyEnv
import tv.athena.live.beauty.core.api.bean.BeautyMode
import tv.athena.live.beauty.core.tempdata.ServerEffect
import tv.athena.live.beauty.ui.business.utils.LoadFaceEffectExt
import tv.athena.live.beauty.utils.isWholeBodyEffect
import tv.athena.live.beauty.utils.shareStateFlow
import unnamed.ApiResult
import unnamed.BeautyLog
import unnamed.BeautyManager
import unnamed.BeautyReportUtils
import unnamed.EditEffectItem
import unnamed.EffectParam
import unnamed.EffectPaths
import unnamed.EffectUtils
import unnamed.FaceEffect
import unnamed.ResourceUtils
import unnamed.copyPath
import unnamed.deleteFile

/**
 * 美妆 仓库
 */
class FaceEffectRepository(
    val editContext: BeautyManager,
    private val scope: CoroutineScope,
    private val beautyComponent: BeautyComponentViewModel
) {
    private val effectData = editContext.provider
    private val fileDownloadProvider = editContext.config.fileDownloadProvider

    /**
     * Within this class only applyFaceEffect emits to this flow, so every change of the current
     * effect also reaches the part-light state.
     */
    val curFaceEffect = MutableStateFlow<FaceEffect?>(null)
    val selfFaceEffect = MutableStateFlow<FaceEffect?>(null)
    /**
     * Maps each emitted current effect to the value its paramsFlow holds at that moment, or to
     * null when there is no current effect.
     */
    val curFaceEffectUseParams = curFaceEffect.shareStateFlow(scope) {
        it?.paramsFlow?.value
    }

    /**
     * The face presets applied in this session, keyed by effect id: primaryMap for the new-beauty
     * panel, secondaryMap for the old one. getEffectMap picks between them; applyFaceEffect fills
     * the current one and the user-config saver stores each preset's curMixedValue.
     */
    internal val primaryMap = LinkedHashMap<String, FaceEffect>()
    internal val secondaryMap = LinkedHashMap<String, FaceEffect>()

    /**
     * 设置当前美妆
     */
    suspend fun applyFaceEffect(effect: FaceEffect): ApiResult<Unit> {
        BeautyLog.logInfo(
            TAG,
            "applyFaceEffect: effect=$effect, hash=${effect.hashCode()} \n" +
                "params = ${effect.paramsFlow.value}"
        )
        // Both conditions must hold, the id -10086 and a true face-white config; in every other case
        // the effect is emitted unchanged.
        if (effect.effectId == -10086 && effectData?.getFaceWhiteConfig()?.value == true) {
            // 优先使用本地皮肤路径，其次把旧的默认美妆迁移到该路径，都没有则为null
            val pathWithType = EffectUtils.isEffectResourceValid(EffectPaths.getLocalSkinPath())
            // The checks run in order. A valid local skin path wins. Failing that, a valid old
            // default file is copied to the local skin path and then deleted, so later calls take
            // the first branch. With neither, the path is null.
            val path = when {
                pathWithType -> {
                    EffectPaths.getLocalSkinPath()
                }
                EffectUtils.isEffectResourceValid(
                    EffectPaths.getEffectFilePath(
                        0,
                        "-10086",
                        ResourceUtils.getString(2131886783),
                        "old_local_md5"
                    )
                ) -> {
                    copyPath(
                        EffectPaths.getEffectFilePath(
                            0,
                            "-10086",
                            ResourceUtils.getString(2131886783),
                            "old_local_md5"
                        ),
                        EffectPaths.getLocalSkinPath()
                    )
                    deleteFile(
                        File(
                            EffectPaths.getEffectFilePath(
                                0,
                                "-10086",
                                ResourceUtils.getString(2131886783),
                                "old_local_md5"
                            )
                        ),
                        false
                    )
                    EffectPaths.getLocalSkinPath()
                }
                else -> {
                    null
                }
            }
            BeautyLog.logInfo(
                TAG,
                "[handleDefaultWhiteFaceEffect] " +
                    "pathWithType:$pathWithType, path:$path"
            )
            // A null or empty path leaves effectFile as it was, but the effect is still emitted
            // below.
            if (path.isNullOrEmpty()) {
                BeautyLog.logWarn(
                    TAG,
                    "[handleDefaultWhiteFaceEffect] path isNullOrEmpty, ignore!"
                )
            } else {
                // 使用当前美妆ID解析配置
                val faceList = editContext.store.videoEffectService.parseEffectConfig(
                    path,
                    effect.effectId.toString()
                ).takeIf { it.isNotEmpty() }

                // Only the first parsed entry is used; an empty parse result becomes null through
                // takeIf, so effectFile is left alone.
                faceList?.get(0)?.let {
                    effect.effectFile = it
                    BeautyLog.logInfo(
                        TAG,
                        "[handleDefaultWhiteFaceEffect] " +
                            "update local white default face"
                    )
                }
            }
        }
        // No step in this method reports failure, so callers always receive Success.
        getEffectMap()[effect.effectId.toString()] = effect
        curFaceEffect.emit(effect)
        beautyComponent.partLightEffectState.value?.updateFaceEffect(effect)
        return ApiResult.Success(Unit)
    }

    /**
     * Clones the given effect, emits the clone as the self effect, applies it, and only then stops
     * the intelligent-shape render (shaping detection and preview). A null clone returns before
     * it is stopped.
     */
    suspend fun applyIntelligentShapeEffect(effect: FaceEffect) {
        BeautyLog.logInfo(
            TAG,
            "[FaceEffectRepository] [applyIntelligentShapeEffect] $effect - \n params = ${effect.paramsFlow.value}"
        )
        val self = createSelfFaceEffect(effect)
        BeautyLog.logInfo(
            TAG,
            "[FaceEffectRepository] [applyIntelligentShapeEffect] after createSelf $self - \n params = ${self?.paramsFlow?.value}"
        )
        // 美妆自体数据变化
        if (self == null) {
            return
        }

        BeautyLog.logInfo(TAG, "[applySelfFaceEffect] new face:$self")
        // 更新数据，通过接口通知
        selfFaceEffect.emit(self)
        applyFaceEffect(self)
        // 结束智能美型的识别与预览
        beautyComponent.intelligentEffectState.value?.effectRender?.destroyEffect()
    }

    suspend fun applySelfFaceEffect(needCreate: Boolean) {
        BeautyLog.logInfo(
            TAG,
            "applySelfFaceEffect: isSelf=${isSelfEffect()}, needCreate:$needCreate, mSelfFaceEffect:${selfFaceEffect.value}"
        )
        // When the current effect already counts as self, nothing happens, so repeated edits never
        // clone a clone.
        if (isSelfEffect()) {
            return
        }

        // A forced create, or a missing cached self, resets body effect data and clones the
        // current effect; otherwise the cached self is reused as is. With no current effect the
        // clone is null and the method returns.
        val self = if ((needCreate || selfFaceEffect.value == null)) {
            // 需要重置自体
            beautyComponent.bodyEffectState.value?.resetData()
            createSelfFaceEffect(curFaceEffect.value)
        } else {
            selfFaceEffect.value
        }
        // 美妆自体数据变化
        if (self == null) {
            return
        }

        BeautyLog.logInfo(TAG, "[applySelfFaceEffect] new face:$self")
        // 更新数据，通过接口通知
        selfFaceEffect.emit(self)
        applyFaceEffect(self)
    }

    /**
     * Builds a new FaceEffect with id -1, the same ovoId and effectFile, and a name that prefixes
     * a resource string to the original name. Both mixed values are copied. It neither emits nor
     * applies the result; callers do that.
     */
    suspend fun createSelfFaceEffect(ori: FaceEffect?): FaceEffect? {
        ori ?: return null
        val currentItemName = ori.effectName
        BeautyLog.logInfo(
            TAG,
            "createSelfFaceEffect: isCurSelfEffect=${isSelfEffect()}, ori=$ori"
        )

        // 美妆自体数据变化
        return FaceEffect(
            -1,
            ori.ovoId,
            "${ResourceUtils.getString(2131886939)}${currentItemName}",
            ori.effectFile
        ).also {
            it.curMixedValue = ori.curMixedValue
            it.defaultMixedValue = ori.defaultMixedValue
        }.also {
            // Every EffectParam is rebuilt as a new object under the same key, copying curValue,
            // paramName, type, delValue, min and max, so changing the clone's params leaves the
            // original's objects untouched.
            val map = ori.paramsFlow.value.mapValues { entry ->
                with(entry.value) {
                    EffectParam(curValue, paramName, type).also { param ->
                        param.delValue = delValue
                        param.min = min
                        param.max = max
                    }
                }
            }
            BeautyLog.logInfo(
                "FaceEffect",
                "[FaceEffect] [cloneUseParams] $currentItemName ; map = $map"
            )
            it.updateUseParams(map)
        }
    }

    fun getEffectMap(): LinkedHashMap<String, FaceEffect> {
        // Default mode always uses primaryMap; in other modes primaryMap is used only while
        // the new-beauty switch is on.
        return if (editContext.config.beautyMode == BeautyMode.Default || beautyComponent.getSwitchNewBeautyStateFlow().value) {
            primaryMap
        } else {
            secondaryMap
        }
    }

    fun getCurrentServerEffect(): ServerEffect? {
        // Both branches read the selected intelligent-shape pair and return its render effect. In a non-Default mode
        // outside the beauty state the result is null. The !! throws when the provider is null.
        if (editContext.config.beautyMode == BeautyMode.Default) {
            val pair = effectData!!.getSelectedFlow().value
            if (pair != null) {
                return pair.first
            }
        } else if (beautyComponent.getSwitchNewBeautyStateFlow().value) {
            val pair = effectData!!.getSelectedFlow().value
            if (pair != null) {
                return pair.first
            }
        }
        return null
    }

    fun getServerEffectList(): List<ServerEffect>? {
        // With the new-beauty switch on the list is the new simple-face list, otherwise the old
        // one; a null provider gives null.
        return if (beautyComponent.getSwitchNewBeautyStateFlow().value) {
            effectData?.getNewBodyEffectFlow()?.value
        } else {
            effectData?.getBodyEffectFlow()?.value
        }
    }

    fun getDefaultFaceEffect(): ServerEffect? {
        // Prefers an entry whose name contains the resource string; otherwise takes the first
        // entry, or the second when the first is whole-body. Example: [wholeBody A, B] with no
        // name match gives B, and [wholeBody A] alone gives null.
        val list = getServerEffectList() ?: return null
        list.firstOrNull {
            it.name.contains(ResourceUtils.getString(2131886783))
        }?.let {
            return it
        }

        if (list.getOrNull(0)?.isWholeBodyEffect() == true) {
            return list.getOrNull(1)
        }
        return list.getOrNull(0)
    }

    /**
     * 是否微调美妆
     */
    fun isSelfEffect(): Boolean {
        // A null current effect counts as not self.
        return curFaceEffect.value?.isInvalid() ?: false
    }

    suspend fun onChangeEditItemProgress(editItem: EditEffectItem) {
        BeautyLog.logDebug(
            TAG,
            "[onChangeEditItemProgress] isMixedType:${editItem.isMixedConfig()}, face ovoId:${curFaceEffect.value?.ovoId}"
        )
        // Mixed-config edits keep the preset. Any other edit clones it into a fresh self effect
        // unless the ovoId is -10086. A null current effect reads as ovoId 0 and passes the check,
        // but applySelfFaceEffect then returns because the clone is null.
        if (!editItem.isMixedConfig() && (curFaceEffect.value?.ovoId ?: 0) != -10086) {
            // 把美妆变成自定义美妆
            applySelfFaceEffect(true)
        }
    }

    suspend fun prepareEffect(serverId: Int, isUseSelf: Boolean, lastMixedValue: Float?, useMap: Map<String, EffectParam>) {

        // Only one id per environment triggers the remapping, and then lastId becomes the current
        // server effect's id when there is one. Example: ProductEnv with serverId 1001226 and a
        // current server effect of id 7 gives lastId 7; any other serverId stays as given.
        val needMapIntelligent = when (editContext.config.env) {
            is BeautyEnv.TestEnv -> serverId == 1004175
            is BeautyEnv.ProductEnv -> serverId == 1001226
            else -> false
        }
        val lastId = if (needMapIntelligent) {
            getCurrentServerEffect()?.id ?: serverId
        } else {
            serverId
        }
        BeautyLog.logInfo(
            TAG,
            "prepareEffect: serverId=$serverId, lastId=$lastId, needMapIntelligent=$needMapIntelligent" +
                "lastMixedValue=$lastMixedValue, isUseSelf=$isUseSelf, useMapSize=${useMap.size}, useMap=$useMap"
        )
        // The current server effect goes first, so firstOrNull picks it over a list entry with the
        // same id.
        val effectList = (ArrayList<ServerEffect>()).also { list ->
            getCurrentServerEffect()?.let {
                BeautyLog.logInfo(TAG, "[prepareEffect] intelligent $it")
                list.add(it)
            }
            getServerEffectList()?.forEach {
                list.add(it)
            }
        }

        // With an empty candidate list or no provider, nothing is loaded, but the self sync below
        // still runs against whatever effect is current.
        if (effectList.isNotEmpty() && effectData != null) {
            var useServerEffect = effectList.firstOrNull { it.id == lastId }
            // 检查智能美型或美妆是否找到。
            if (useServerEffect != null) {
                BeautyLog.logInfo(TAG, "[prepareEffect] find face:$useServerEffect")
                // A whole-body match is dropped here, so it is never applied as a face effect and
                // the default is loaded instead.
                if (useServerEffect.isWholeBodyEffect()) {
                    useServerEffect = null
                }
            }

            // 正常文件加载处理
            val newFaceEffect = useServerEffect?.let {
                LoadFaceEffectExt.loadFaceEffect(
                    it,
                    editContext.store.videoEffectService,
                    effectData,
                    editContext.config.beautyMode,
                    fileDownloadProvider!!,
                    isUseSelf
                )
            }

            // 更新美妆数据
            if (newFaceEffect != null) {
                // lastMixedValue restores the previous strength, and isUseSelf lays the saved
                // params over the loaded ones before the effect is applied.
                if (lastMixedValue != null) {
                    newFaceEffect.curMixedValue = lastMixedValue
                }
                if (isUseSelf) {
                    newFaceEffect.updateUseParams(useMap)
                }
                applyFaceEffect(newFaceEffect)
            } else {
                // 没有找到或加载失败，则加载默认美妆
                BeautyLog.logInfo(TAG, "[prepareEffect] resetDefaultFaceEffect")
                resetDefaultFaceEffect()
            }
        }

        // 处理加载或者默认美妆后，需要设置的参数
        val cur = curFaceEffect.value ?: return
        BeautyLog.logInfo(
            TAG,
            "prepareEffect: cur=${cur.effectName}, isSelf=$isUseSelf, useParams=${cur.paramsFlow.value}"
        )
        // With isUseSelf the current effect already carries the saved params and becomes the self
        // effect directly. Otherwise a non-empty useMap is applied to a fresh clone only, and the
        // current effect keeps its own params.
        if (isUseSelf) {
            // 上次自定义美妆，直接替换自体美妆
            selfFaceEffect.emit(cur)
        } else {
            // 没有设置过美妆参数，不用更新
            if (useMap.isEmpty()) {
                return
            }
            val createSelf = createSelfFaceEffect(curFaceEffect.value) ?: return
            // 把老的美妆参数列表应用到自体美妆
            createSelf.updateUseParams(useMap)
            // 更新美妆自体
            selfFaceEffect.emit(createSelf)
        }

    }

    suspend fun resetDefaultFaceEffect() {
        BeautyLog.logInfo(
            TAG,
            "[resetDefaultFaceEffect] getDefaultFace:${getDefaultFaceEffect()}"
        )
        // The default is loaded with isUseSelf false. A missing default, provider or load result
        // leaves the current effect unchanged.
        val defaultFace = getDefaultFaceEffect() ?: return
        val effectData = effectData ?: return
        val newFaceEffect = defaultFace
            .let {
                LoadFaceEffectExt.loadFaceEffect(
                    it,
                    editContext.store.videoEffectService,
                    effectData,
                    editContext.config.beautyMode,
                    fileDownloadProvider!!,
                    false
                )
            }
        // 更新美妆数据
        if (newFaceEffect != null) {
            applyFaceEffect(newFaceEffect)
        }
    }

    suspend fun resetFaceEffect() {
        BeautyLog.logInfo(
            TAG,
            "[resetFaceEffect] mCurFaceEffect:${curFaceEffect.value}"
        )
        // A self effect is replaced by the default preset. A preset instead has its strength reset
        // through a Mixed_Config edit item that uses serverResetMixedValue, or defaultMixedValue
        // when that is null. The edit is reported once before it with false and once after it with
        // true.
        curFaceEffect.value?.apply {
            if (isSelfEffect()) {
                resetDefaultFaceEffect()
            } else {
                BeautyReportUtils.reportFaceEffectApply(
                    beautyComponent.statisticsReport,
                    curFaceEffect.value, false, false, TAG
                )
                updateCurEditEffectItem(
                    EditEffectItem(
                        effectId,
                        effectName,
                        "Mixed_Config",
                        "faceList",
                        serverResetMixedValue ?: defaultMixedValue,
                        minMixedValue,
                        maxMixedValue,
                        null
                    )
                )
                BeautyReportUtils.reportFaceEffectApply(
                    beautyComponent.statisticsReport,
                    curFaceEffect.value, true, false, TAG
                )
            }
        }
    }

    suspend fun updateCurEditEffectItem(editItem: EditEffectItem) {
        BeautyLog.logInfo(TAG, "[updateCurEditEffectItem] param=$editItem")
        // 更新编辑项数据
        beautyComponent.editItemState.value?.updateCurEditEffectItem(editItem, true)
        // 渲染管理未 holdOn 时，同步更新编辑项
        if (beautyComponent.faceRenderManage?.holdOn != true) {
            beautyComponent.partLightEffectState.value?.updateEditEffectItem(editItem)
        }
    }

    companion object {
        private const val TAG = "FaceEffectRepository"
    }
}
