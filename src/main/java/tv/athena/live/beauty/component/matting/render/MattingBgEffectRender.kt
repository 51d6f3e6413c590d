/*
 * Drives one background-replacement effect render for green-screen matting. renderEffect creates
 * the render once and reuses it, loads the effect's first file, and publishes the resulting
 * MattingRenderInfo on renderInfoFlow. It then sends the chosen background resource to the render
 * as a JSON command. renderInfoFlow is the state every other step checks: repository parameter
 * changes, background updates and the rebuild callback in MattingRenderEventHandler all do nothing
 * until it holds a value. setCurBgRes can therefore be called before or after an effect exists,
 * because effect creation and rebuild both call updateCurBgResToRender again. An orientation
 * change destroys the effect and recreates it from currentEffect.
 */
package tv.athena.live.beauty.component.matting.render

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

import tv.athena.live.beauty.component.beauty.userconfig.AbsUserConfigHandler.Companion.toSafeInt
import tv.athena.live.beauty.component.matting.MattingComponent
import tv.athena.live.beauty.component.matting.MattingComponentViewModel
import tv.athena.live.beauty.component.matting.data.GreenMattingParam
import tv.athena.live.beauty.component.matting.repository.GreenMattingRepository
import tv.athena.live.beauty.core.api.IOrientationChanged
import tv.athena.live.beauty.ui.matting.model.MattingResType
import tv.athena.live.videoeffect.api.EffectInfo
import tv.athena.live.videoeffect.api.IVideoEffectService
import tv.athena.live.videoeffect.api.render.IVideoEffectRender

import unnamed.BeautyLog
import unnamed.BgResFile
import unnamed.EffectRenderSupport
import unnamed.MattingEffect
import unnamed.MattingRenderInfo
import unnamed.RenderParams

/**
 * Description: 管理抠绿背景替换效果
 */
class MattingBgEffectRender constructor(
    val scope: CoroutineScope,
    private val videoEffectService: IVideoEffectService,
    private val mattingManager: MattingComponentViewModel,
    private val repository: GreenMattingRepository
) : IOrientationChanged {

    /**
     * If any link in this nullable chain is null, createBgEffectRender skips its landscape check
     * and always goes ahead.
     */
    private val orientationState =
        (mattingManager.component as MattingComponent?)?.manager?.store?.timerHelper

    // render
    private var curEffectRender: IVideoEffectRender? = null
    /**
     * The last effect created successfully. onOrientationChanged recreates it,
     * checkIfSetBackupBgRes reads its resType, and only destroyEffect clears it.
     */
    var currentEffect: MattingEffect? = null
        private set
    /**
     * The background chosen through setCurBgRes. It is kept across effect recreation so that each
     * new render gets it again.
     */
    var mCurBgRes: MattingEffect? = null
        private set
    /**
     * The last requested hold state, remembered so that a render created later starts in the same
     * state.
     */
    var holdOn = false
        private set

    /**
     * Null means no effect is active. Otherwise it holds the effect id, the module id, the single
     * EffectInfo and the effect's resType, which updateCurBgResToRender matches against the
     * background's type.
     */
    val renderInfoFlow = MutableStateFlow<MattingRenderInfo?>(null)

    init {
        // Runs once per instance, so the collector lasts as long as scope.
        collectParamsChange()
    }

    private fun collectParamsChange() {
        BeautyLog.logInfo(TAG, "[collectParamsChange]")
        scope.launch {
            repository.bgEffectParamsFlow.collect { params ->
                val effectInfo = renderInfoFlow.value?.effectInfo?.firstOrNull() ?: return@collect
                params?.forEach { (paramName, param) -> setFilterParams(effectInfo, paramName, param.curValue.toFloatOrNull()) }
            }
        }
    }

    /**
     * 创建背景替换的 effect render
     */
    private suspend fun createBgEffectRender(effect: MattingEffect) {
        // In landscape this returns before touching the render, so currentEffect and
        // renderInfoFlow keep their earlier values.
        if (orientationState?.isLandscape?.value == true) {
            BeautyLog.logInfo(TAG, "createBgEffectRender but not support landscape effect: $effect")
            return
        }
        // Only the first effect file is loaded; if the list is null, creation ends with a warning.
        val effectFile = effect.effectFiles?.get(0)
        if (effectFile == null) {
            BeautyLog.logWarn(TAG, "createBgEffectRender effectFile null error effect: $effect")
            return
        }
        // The render object is created once and reused; later calls only destroy its current
        // effect before loading the new one. The event handler is attached only when the render is
        // created.
        if (curEffectRender == null) {
            curEffectRender = videoEffectService.createEffectRender(MATTING_EFFECT_BUSINESS)
            curEffectRender?.setEventHandler(MattingRenderEventHandler(this))
        } else {
            curEffectRender?.destroyEffect()
        }
        // If createEffect yields null, nothing below runs, and currentEffect and renderInfoFlow
        // are not updated.
        val effectInfo = curEffectRender?.let {
            EffectRenderSupport.createEffect(
                it,
                effectFile, RenderParams(MATTING_MODULE_ID, true), null
            ) as EffectInfo?
        }
        if (effectInfo != null) {
            val renderInfo = MattingRenderInfo(
                effect.effectId, MATTING_MODULE_ID, arrayListOf(effectInfo), effect.resType
            )
            currentEffect = effect
            // tryEmit on a MutableStateFlow replaces the value, so collectors see only the latest
            // render info.
            renderInfoFlow.tryEmit(renderInfo)
            // Reapplies the remembered hold state to the newly loaded effect.
            curEffectRender?.holdOn(holdOn)
            BeautyLog.logInfo(
                TAG,
                "[createBgEffectRender] success , curRenderInfo=${renderInfo} mCurrentffect=${currentEffect} mCurHoldOn=${holdOn}"
            )
            // 设置当前背景资源
            updateCurBgResToRender()
        }
    }

    /**
     * Acts on the render only when an effect is published. The render object itself is kept for
     * the next renderEffect. currentEffect is cleared either way, so a later orientation change
     * recreates nothing.
     */
    fun destroyEffect() {
        if (renderInfoFlow.value != null) {
            BeautyLog.logInfo(TAG, "[destroyEffect]  mCurRenderInfo=${renderInfoFlow.value}")
            curEffectRender?.destroyEffect()
            renderInfoFlow.tryEmit(null)
        }
        currentEffect = null
    }

    fun holdOn(on: Boolean) {
        BeautyLog.logInfo(
            TAG,
            "[holdOn] $on mCurEffectRender${curEffectRender} mCurHoldOn=${holdOn}"
        )
        // Stored before it is applied, so a render created later picks it up in
        // createBgEffectRender.
        holdOn = on
        curEffectRender?.holdOn(on)
    }

    /**
     * 创建背景替换的 effect render
     */
    suspend fun renderEffect(effect: MattingEffect?) {
        // A logged entry point; all the work is in createBgEffectRender, and null clears.
        BeautyLog.logInfo(TAG, "[renderEffect]  effect=${effect} mCurBgRes=${mCurBgRes}")
        if (effect == null) destroyEffect() else createBgEffectRender(effect)
    }

    /**
     * 更新当前背景替换的资源路径
     */
    private fun sendEffectFilePath(
        effectFile: BgResFile?,
        resPath: String?,
        resType: String?
    ) {
        // Builds the replaceBackground JSON by string templating, and adds resType only when it is
        // non-null. For example, resPath "/a.png" with resType "image" gives
        // {"msgType":"replaceBackground","resPath":"/a.png","resType":"image"}.
        val cmd = if (resType != null)
            "{\"msgType\":\"replaceBackground\",\"resPath\":\"$resPath\",\"resType\":\"$resType\"}"
        else
            "{\"msgType\":\"replaceBackground\",\"resPath\":\"$resPath\"}"
        BeautyLog.logInfo(TAG, "[sendEffectFilePath] success virBgResFile=$effectFile cmd=$cmd")
        // 发送背景路径
        if (curEffectRender != null) {
            // Without a render, the command is dropped and not retried.
            curEffectRender?.setEffectCompatParameter(cmd)
            BeautyLog.logInfo(
                TAG,
                "[sendEffectCmdJson]  mCurRenderInfo=${renderInfoFlow.value} cmd=$cmd"
            )
        } else {
            BeautyLog.logWarn(TAG, "sendEffectCmdJson: ignore")
        }
    }

    /**
     * 通过 effect render 设置SDK内部的功能参数
     */
    fun setFilterParams(
        effectInfo: EffectInfo,
        paramName: String,
        curPercent: Float?
    ) {
        // Every filter that carries a parameter of this name is updated, so one name can affect
        // several filters; each filter without it logs a warning.
        effectInfo.filterList.forEach { filterInfo ->
            val param =
                filterInfo.filterParams.find { it.name == paramName }
            if (param != null) {
                if (curPercent != null) {
                    // 值没有变化，不再进行设置
                    if (param.value != curPercent) {
                        // The new value is written into the EffectInfo in place, so sending the
                        // same value again is skipped next time.
                        param.value = curPercent
                        // configValue is only logged; it does not affect the value sent.
                        val configValue = repository.findParamNameConfigValue(
                            paramName,
                            GreenMattingParam.ParamsType.BG.id
                        )
                        BeautyLog.logInfo(
                            TAG,
                            "[setFilterParams] set filter params, param =$param configValue=$configValue"
                        )
                        curEffectRender?.setFilterParam(
                            param.filterIndex,
                            paramName,
                            param.value,
                            null
                        )
                        // Changing LightWrapLevel also sets the V2 bool LightWrapFlag, with type 2
                        // and "1", which setFilterParamsV2 turns into true.
                        if (paramName == "LightWrapLevel") {
                            // 2 为 bool 类型参数
                            setFilterParamsV2(
                                2,
                                "LightWrapFlag",
                                "1",
                                effectInfo
                            )
                        }
                    }
                } else BeautyLog.logWarn(
                    TAG,
                    "[setFilterParams] set filter params fail!!  curPercent null: $curPercent"
                )
            } else BeautyLog.logWarn(
                TAG,
                "[setFilterParams] set filter params fail!!  not found param: $paramName"
            )
        }
    }

    /**
     * Returns nothing. For each V2 filter it computes handle, which only decides whether to log a
     * warning. Type 1 is sent as an int and type 2 as a bool; any other type counts as handled and
     * logs a not-supported warning. A null curNewValue leaves handle false.
     */
    fun setFilterParamsV2(
        paramType: Int,
        paramName: String,
        curNewValue: String?,
        effectInfo: EffectInfo
    ) {
        effectInfo.filterListV2.forEach { filterInfo ->
            val param =
                filterInfo.filterParams.find { it.name == paramName }
            val handle =
                if (param != null) {
                    var ret = false
                    if (curNewValue != null) {
                        // 1 为 int 类型参数
                        if (paramType == 1) {
                            // Both sides go through toSafeInt, so the stored value is compared
                            // through its string form.
                            val oldValue = param.value?.toString()?.toSafeInt()
                            val newValue = curNewValue.toSafeInt()
                            val configValue = repository.findParamNameConfigValue(
                                paramName,
                                GreenMattingParam.ParamsType.BG.id
                            )
                            BeautyLog.logInfo(
                                TAG,
                                "[setFilterParamsV2] set filter int params, param =$param oldValue=$oldValue newValue=$newValue configValue=$configValue"
                            )
                            if (oldValue == newValue) {
                                BeautyLog.logInfo(
                                    TAG,
                                    "[setFilterParamsV2] set filter int params ignore，paramName=$paramName"
                                )
                                ret = true
                            } else {
                                // The raw string is stored, while the render receives the
                                // converted int.
                                param.value = curNewValue
                                curEffectRender?.let {
                                    it.setFilterParamsV2(
                                        param.filterIndex,
                                        paramName,
                                        paramType,
                                        newValue,
                                        null
                                    )
                                    // When no render exists, ret stays false and the warning below
                                    // is logged.
                                    ret = true
                                }
                            }
                        // 2 为 bool 类型参数
                        } else if (paramType == 2) {
                            val oldValue = param.value
                            // Only exactly "1" means true; any other string, such as "true", gives
                            // false.
                            val newBoolValue = curNewValue == "1"
                            val configValue = repository.findParamNameConfigValue(
                                paramName,
                                GreenMattingParam.ParamsType.BG.id
                            )
                            BeautyLog.logInfo(
                                TAG,
                                "[setFilterParamsV2] set filter bool params, param =$param oldValue=$oldValue newValue=$curNewValue newBoolValue=$newBoolValue  configValue=$configValue"
                            )
                            // This compares the stored value with a Boolean, so a stored value of
                            // another type never matches and the call goes through to the render.
                            if (oldValue == newBoolValue) {
                                BeautyLog.logInfo(
                                    TAG,
                                    "[setFilterParamsV2] set filter bool params ignore,paramName=$paramName"
                                )
                                ret = true
                            } else {
                                curEffectRender?.let {
                                    it.setFilterParamsV2(
                                        param.filterIndex,
                                        paramName,
                                        paramType,
                                        newBoolValue,
                                        null
                                    )
                                    ret = true
                                }
                            }
                        } else {
                            // Counted as handled so that only the not-supported warning is logged,
                            // not the later one.
                            ret = true
                            BeautyLog.logWarn(
                                TAG,
                                "[setFilterParamsV2] set filter params not support  curValue null: $curNewValue paramName:$paramName paramType:$paramType"
                            )
                        }
                    }
                    // False only when curNewValue is null or when there is no render to send to.
                    ret
                } else {
                    BeautyLog.logWarn(
                        TAG,
                        "[setFilterParamsV2] set filter params fail!!  not found param: $paramName"
                    )
                    // 找不到参数也包含已经处理
                    true
                }

            // A missing parameter returns true above, so this warning never covers that case.
            if (!handle) BeautyLog.logWarn(
                TAG,
                "[setFilterParamsV2] set filter params fail!!  curNewValue null: $curNewValue"
            )
        }
    }

    /**
     * Always stored, even with no active effect. It is applied now if possible, otherwise on the
     * next creation or rebuild.
     */
    fun setCurBgRes(bgRes: MattingEffect?) {
        mCurBgRes = bgRes
        updateCurBgResToRender()
    }

    /**
     * 更新当前要背景替换的资源给render
     */
    internal fun updateCurBgResToRender() {
        // Internal so that MattingRenderEventHandler can reapply the background after a rebuild.
        // The checks run in order, and the first failing one returns without sending.
        BeautyLog.logInfo(
            TAG,
            "[updateCurBgResToRender] mCurRenderInfo=${renderInfoFlow.value} mCurBgRes=${mCurBgRes}"
        )
        // With no effect published, nothing is sent, and the background stays in mCurBgRes for
        // later.
        if (renderInfoFlow.value == null) {
            BeautyLog.logInfo(
                TAG,
                "[updateCurBgResToRender] ignore mCurRenderInfo null"
            )
            return
        }
        if (mCurBgRes == null) {
            BeautyLog.logInfo(
                TAG,
                "[updateCurBgResToRender] ignore  mCurBgRes null"
            )
            // With no background chosen, a command with an empty resPath and no resType is sent
            // first; the backup image may then follow for green-background effects.
            sendEffectFilePath(null, "", null)
            checkIfSetBackupBgRes()
            return
        }
        val bgResType = mCurBgRes?.resType
        if (bgResType == null) {
            BeautyLog.logWarn(
                TAG,
                "[updateCurBgResToRender] ignore  bgResType null"
            )
            return
        }
        val curRenderResType = renderInfoFlow.value?.resType
        if (curRenderResType == null) {
            BeautyLog.logWarn(
                TAG,
                "[updateCurBgResToRender] ignore  curRenderResType null"
            )
            return
        }
        val hasGreenMatting = mCurBgRes?.hasGreenMatting
        // && binds tighter than ||, so three pairings match: a GREEN_BG_EFFECT render with
        // hasGreenMatting true for any resource type, VIDEO_EFFECT with VIDEO_RES, and
        // IMAGE_EFFECT with IMAGE_RES. For example, an IMAGE_EFFECT render with a VIDEO_RES
        // background gives false, and nothing is sent.
        val isBgResMatch = hasGreenMatting == true
                && curRenderResType == MattingResType.GREEN_BG_EFFECT
                || (curRenderResType == MattingResType.VIDEO_EFFECT
                && bgResType == MattingResType.VIDEO_RES) ||
                (curRenderResType == MattingResType.IMAGE_EFFECT
                        && bgResType == MattingResType.IMAGE_RES)
        BeautyLog.logInfo(
            TAG,
            "[isBgResTypeMatchRenderType] isMatch=${isBgResMatch} curRenderResType=${curRenderResType} bgResType=${bgResType} hasGreenMatting=${hasGreenMatting}"
        )
        if (!isBgResMatch) {
            BeautyLog.logWarn(
                TAG,
                "[updateCurBgResToRender] ignore  isBgResTypeMatchRenderType false"
            )
            return
        }
        // Only the first background file is used.
        val bgResFile = mCurBgRes?.bgResFiles?.get(0)
        if (bgResFile == null) {
            BeautyLog.logWarn(
                TAG,
                "[updateCurBgResToRender] ignore virBgResFile null"
            )
            return
        }
        val resPath = bgResFile.bgFilePath
        if (resPath == null) {
            BeautyLog.logWarn(
                TAG,
                "[updateCurBgResToRender] ignore resPath null"
            )
            return
        }
        // resType is sent only for green-matting backgrounds: "video" for VIDEO_RES and "image"
        // for any other type. Other backgrounds send the path alone.
        sendEffectFilePath(
            bgResFile,
            resPath,
            if (hasGreenMatting == true)
                if (bgResType == MattingResType.VIDEO_RES) "video" else "image"
            else null
        )
    }

    /**
     * Runs only after the clearing command, so its backup image is the last path sent. It applies
     * only when no background is chosen and the current effect is GREEN_BG_EFFECT.
     */
    private fun checkIfSetBackupBgRes() {
        BeautyLog.logInfo(
            TAG,
            "[checkIfSetBackupBgRes]  mCurBgRes=${mCurBgRes}mCurrentffect=${currentEffect}"
        )
        if (mCurBgRes == null && currentEffect?.resType == MattingResType.GREEN_BG_EFFECT) {
            // 如果有背景资源，以背景资源为准，没有背景资源则使用该特效的默认替换图片
            val backupBgResPath =
                mattingManager.greenMattingRepoFlowAlias?.value?.getBackupBgResPath()
            // The path comes from the repository flow on mattingManager. When there is none, the
            // cleared state stays and only a log line is written.
            if (backupBgResPath != null) {
                BeautyLog.logInfo(
                    TAG,
                    "[checkIfSetBackupBgRes] success backupBgResPath:$backupBgResPath"
                )
                sendEffectFilePath(null, backupBgResPath, "image")
            } else BeautyLog.logInfo(
                TAG,
                "[checkIfSetBackupBgRes] error backupBgResPath null"
            )
        }
    }

    /**
     * The current effect is always destroyed first. Landscape then publishes null, and the effect
     * is recreated in both orientations.
     */
    override fun onOrientationChanged(isLandscape: Boolean) {
        BeautyLog.logInfo(
            TAG,
            "[onOrientationChanged] isLandscape = $isLandscape mCurrentffect=${currentEffect}"
        )
        // 先销毁当前特效
        curEffectRender?.destroyEffect()
        // 横屏不支持背景特效，清空当前渲染信息
        if (currentEffect != null) {
            // In portrait the old render info stays in place until recreation replaces it.
            if (isLandscape) scope.launch {
                renderInfoFlow.emit(null)
            }
        }
        // 按当前特效重新创建
        currentEffect?.let {
            // Recreation stops early only if orientationState's landscapeFlow already reads true;
            // it does not use isLandscape.
            scope.launch {
                renderEffect(it)
            }
        }
    }

    companion object {
        private const val TAG = "MattingBgEffectRender"
        /**
         * Passed to createEffectRender when the render is first created.
         */
        private const val MATTING_EFFECT_BUSINESS = "虚拟背景合成"
        /**
         * Used in both RenderParams and MattingRenderInfo, so both carry the same module id.
         */
        private const val MATTING_MODULE_ID = 800
    }
}
