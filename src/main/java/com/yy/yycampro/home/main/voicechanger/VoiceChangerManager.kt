/*
 * Acts as the voice changer's single entry point and connects live state, VIP state, audition
 * recording and playback, and effect application around one shared state holder. Selecting an
 * effect updates the holder and stops any running audition. Applying an effect goes through a VIP
 * gate and then the effect applier. A blocked VIP effect is parked until VIP turns on, then
 * applied with PURCHASE as its source. Flow observers started in init track going live and VIP
 * expiry, and a restore controller reapplies the saved effect per uid. Every entry point bails out
 * once isDestroyed is set.
 */
package com.yy.yycampro.home.main.voicechanger

import com.yy.fastnet.LogUtil
import com.yy.yycampro.home.impl.thunder.IThunderApi
import com.yy.yycampro.home.main.ui.startway.ALlLiveState
import com.yy.yycampro.home.main.vip.VipStateChecker
import com.yy.yycampro.home.main.voicechanger.audition.VoiceChangerAuditionController
import com.yy.yycampro.home.main.voicechanger.state.VoiceChangerApplyResult
import com.yy.yycampro.home.main.voicechanger.state.VoiceChangerEffectApplier
import com.yy.yycampro.home.main.voicechanger.state.VoiceChangerRestoreController
import com.yy.yycampro.home.main.voicechanger.state.VoiceChangerStateHolder
import com.yy.yycampro.home.main.voicechanger.audition.AudioSaverAudition
import com.yy.yycampro.home.main.voicechanger.audition.VoiceChangerAudioCache
import com.yy.yycampro.home.main.voicechanger.audition.VoiceChangerExtraParams
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import tv.athena.klog.api.KLog
import unnamed.AppContextHolder
import unnamed.AuditionRecorder

/**
 * 变声业务入口。
 *
 * 只保留对上层可见的公共接口，内部会话、应用、试听三块分别由
 * [VoiceChangerStateHolder]、[VoiceChangerEffectApplier]、[VoiceChangerAuditionController] 承接。
 */
internal class VoiceChangerManager(
    private val viewModelScope: CoroutineScope,
    private val thunderApi: IThunderApi?,
    private val statusFlow: StateFlow<ALlLiveState>?,
    private val vipState: StateFlow<Int>?,
    private val uidState: StateFlow<Long>?,
) {
    companion object {
        private const val TAG = "VoiceChangerManager"

        fun requestAuditionPlay(manager: VoiceChangerManager) = manager.playAudition()
    }

    // ============================================================
    //region === 依赖装配 ===
    // 会话态
    private val liveStateLazy = lazy { statusFlow }

    private val vipStateLazy = lazy { vipState }

    private val nowProvider: () -> Long = { System.currentTimeMillis() }

    // The restore controller waits for a known VIP state: 1 is VIP, 0 is not, anything else is unknown.
    private val vipStateFlow = lazy {
        vipState?.map { it.toVipFlag() }?.stateIn(viewModelScope, SharingStarted.Eagerly, vipState.value.toVipFlag())
    }

    private fun Int.toVipFlag(): Boolean? = when (this) { 1 -> true; 0 -> false; else -> null }

    // Seeds the living and VIP flags from the flows' current values, so each observer's first
    // collected value usually matches and does not count as a transition.
    internal val stateHolder = VoiceChangerStateHolder(
        isLiving = liveStateLazy.value?.value == ALlLiveState.Connected,
        isVip = vipStateLazy.value?.value == 1,
    )

    val uiState: StateFlow<VoiceChangerUiState> = stateHolder.state
    val effectFlow: StateFlow<VoiceChangerUiState> = uiState
    // With no replay, events emitted while nobody collects are dropped; tryEmit fails only when
    // the 16 extra slots are full.
    internal val eventBus = MutableSharedFlow<VoiceChangerEvent>(extraBufferCapacity = 16)
    val events: SharedFlow<VoiceChangerEvent> = eventBus.asSharedFlow()

    // 下层协作者
    private val effectStore = VoiceChangerEffectApplier(
        thunderApi = thunderApi,
        uidProvider = ::currentUid,
    )

    // Recordings live under files/voice_changer/<uid>, so clearing a uid drops its directory.
    private val audioCache = lazy {
        runCatching { VoiceChangerAudioCache(requireNotNull(AppContextHolder.getAppContext().filesDir)) { currentUid() } }
            .onFailure { KLog.w(TAG, "create audio cache failed", it) }
            .getOrNull()
    }

    // While living the mic and encoder already run for the stream, so the audition leaves them alone.
    private val auditionRecorder = lazy<AuditionRecorder?> {
        audioCache.value?.let { AudioSaverAudition(thunderApi, it) { isLivingNow() } }
    }

    // Built lazily but forced at the end of init by observeUid. It restores through
    // restoreVerifiedEffect, which skips the VIP gate.
    private val restoreControllerLazy = lazy {
        VoiceChangerRestoreController(
            viewModelScope,
            uidState,
            vipStateFlow.value,
            effectStore::loadSavedEffect,
            ::restoreVerifiedEffect,
        )
    }
    private val restoreController: VoiceChangerRestoreController
        get() = restoreControllerLazy.value

    /** 试听期间临时上报的 extraParams；null 表示未上报。 */
    private var extraParams: VoiceChangerExtraParams? = null

    private val auditionControllerLazy = lazy {
        VoiceChangerAuditionController(
            viewModelScope,
            auditionRecorder.value,
            audioCache.value,
            nowProvider,
            { uiState.value },
            ::isLivingNow,
            ::onAuditionState,
            { params -> extraParams = params; KLog.i(TAG, "report extraParams: $params") },
            { extraParams },
        )
    }
    private val auditionController: VoiceChangerAuditionController
        get() = auditionControllerLazy.value

    // ============================================================
    //region === 面板会话 ===
    /** 面板打开时的入口效果，未确认关闭时回退到它。 */
    var entryEffect: VoiceChangerEffect? = null
    var pendingEffect: VoiceChangerEffect? = null
    val panelClosed: Boolean
        get() = isDestroyed

    val effectSelector = EffectSelector()

    inner class EffectSelector {
        fun select(effect: VoiceChangerEffect, autoCacheFallback: Boolean) {
            viewModelScope.launch { selectEffectInternal(effect, autoCacheFallback) }
        }
    }

    /** 面板关闭：结束进行中的试听。 */
    fun closePanel() = cancelAudition()

    /** Re-reads whether the selected effect has a recording, so the panel shows RECORDED or IDLE. */
    fun refreshState() {
        viewModelScope.launch {
            val effect = selectedEffect()
            val recorded = effect != VoiceChangerEffect.NONE && auditionController.hasValidCache(effect)
            if (!isDestroyed && selectedEffect() == effect) stateHolder.setEffect(effect, recorded)
        }
    }

    // Takes the controller's reports for the selected effect; an ended play or record goes back to
    // RECORDED when its file is cached.
    private fun onAuditionState(effect: VoiceChangerEffect, audition: VoiceChangerAuditionState, seconds: Long) {
        if (isDestroyed || effect.id != uiState.value.selectedId) return
        stateHolder.mutableState.update { it.copy(audition = audition, recordMillis = seconds * 1000L) }
        // The recording step switches the SDK to the auditioned effect, so the applied one goes back.
        if (audition == VoiceChangerAuditionState.IDLE) { restoreAppliedEffect(); refreshState() }
    }

    // ============================================================
    //region === 运行状态 ===
    fun selectedEffect(): VoiceChangerEffect = VoiceChangerEffect.findById(stateHolder.mutableState.value.selectedId)

    // Derived from the applied id rather than the selected one; VIP downgrade and post-audition
    // restore act on this effect.
    fun currentEffect(): VoiceChangerEffect = VoiceChangerEffect.findById(stateHolder.mutableState.value.appliedId)

    // Only read here by downgradeExpiredVip, which resets it to NONE when it is non-null.
    private var pendingPurchaseEffect: VoiceChangerEffect? = null
    // Set when applyWithVipCheck returns VipBlocked. It is consumed once by applyPendingVipEffect
    // and cleared by selectEffect when the user picks again.
    private var pendingVipEffect: VoiceChangerEffect? = null
    // The deferred downgrade waiting for the live session to end after VIP expired; at most one is
    // kept active.
    private var vipJob: Job? = null
    var isDestroyed = false
        private set
    private var liveObserverJob: Job? = null
    private var vipObserverJob: Job? = null

    // 观察链路：
    //  - liveState 观察：区分“是否正在开播”，从下播切到开播时触发 cancelAudition
    //  - vipState 观察：区分“是否开通会员”
    //  - 开通会员后：应用 pending 音效
    //  - 会员过期时：开播中保持到下播后再降级；未开播立即降级
    //endregion

    // ============================================================
    //region === 公共能力 ===

    fun startRecord(effect: VoiceChangerEffect) {
        // Selects first so the state holder and the cancelled old audition match the effect being
        // recorded. join keeps this coroutine alive until the recording job finishes.
        viewModelScope.launch {
            if (selectedEffect() != effect) {
                selectEffect(effect)
            }
            auditionController.startRecord(effect)?.join()
        }
    }

    /** Ends the running recording; the audition controller then reports it recorded or idle. */
    fun stopRecord() {
        if (isDestroyed) return
        auditionRecorder.value?.stopRecord()
    }

    fun play(effect: VoiceChangerEffect) {
        viewModelScope.launch {
            if (selectedEffect() != effect) {
                selectEffect(effect)
            }
            auditionController.startPlay(effect) { }?.join()
        }
    }

    // The default argument is read when the call is made, so it is the selection at that moment.
    fun playAudition(effect: VoiceChangerEffect = selectedEffect()) {
        viewModelScope.launch {
            if (isDestroyed) return@launch
            if (selectedEffect() != effect) {
                selectEffect(effect)
            }
            // Passes a no-op callback and waits for the playback job, if one is returned.
            auditionController.startPlay(effect) { }?.join()
        }
    }

    fun cancelAudition() {
        if (isDestroyed) return

        // Stops the audition before the state reset, so the controller cannot report a stale
        // recorded state afterward.
        auditionController.cancelActiveAudition()

        val previousEffect = selectedEffect()
        // Resets hasCache to false right away, and the coroutine below may turn it back on.
        stateHolder.setEffect(
            effect = previousEffect,
            recorded = false,
        )
        LogUtil.info("cancel audition: effect=", previousEffect.id, TAG)

        // 有有效缓存时异步恢复录制态
        if (previousEffect != VoiceChangerEffect.NONE) {
            viewModelScope.launch {
                val hasCache = auditionController.hasValidCache(previousEffect)
                if (isDestroyed || !hasCache) return@launch
                // Rechecks the selection because the cache lookup suspends. If the user picked
                // another effect meanwhile, that newer state is left alone.
                if (selectedEffect() == previousEffect) {
                    stateHolder.setEffect(previousEffect, recorded = true)
                    LogUtil.info("cancel audition: cache hit restores RECORDED, effect=", previousEffect.id, TAG)
                }
            }
        }
    }

    // Runs the cache trim in the view model scope and only logs how many entries were deleted.
    fun trimExpired() {
        if (isDestroyed) return
        viewModelScope.launch {
            val result = auditionController.trimExpired()
            KLog.i(TAG, "trimExpired: deleted=$result")
        }
    }

    fun deleteRecord(effect: VoiceChangerEffect){
        viewModelScope.launch {
            if (isDestroyed) return@launch
            // Stops any playing or recording audition before its file is deleted.
            auditionController.cancelActiveAudition()
            auditionController.deleteRecord(effect)
            LogUtil.info("deleteRecord: effect=", effect.id, TAG)
        }
    }
    //endregion

    // ============================================================
    //region === 生命周期和观察链路 ===
    init {
        // Kotlin runs property initializers and init blocks in textual order, so every field above
        // already exists when the collectors start.
        KLog.i(TAG, "init")
        liveObserverJob = liveStateLazy.value?.let { source ->
            viewModelScope.launch {
                source.collect { state ->
                    val isLiving = state == ALlLiveState.Connected
                    // Read before the update so the transition can be detected. Example: previous
                    // false and the new state Connected means false to true, so the audition is
                    // cancelled.
                    val previous = stateHolder.state.value.isLiving
                    stateHolder.mutableState.update { it.copy(isLiving = isLiving) }
                    KLog.i(TAG, "observe live state: state=$state, isLiving=$isLiving")
                    // 从下播切到开播时（state = false -> true），自动终止试听
                    if (isLiving && !previous) {
                        cancelAudition()
                    }
                }
            }
        }

        // Only the value 1 counts as VIP. The expiry branch below needs exactly 0, so any other
        // value only updates the flag.
        vipObserverJob = vipStateLazy.value?.let { source ->
            viewModelScope.launch {
                source.collect { vipState ->
                    // 1=vip，0=非vip
                    val isVip = vipState == 1
                    val oldIsVip = stateHolder.state.value.isVip
                    stateHolder.mutableState.update { it.copy(isVip = isVip) }
                    KLog.i(TAG, "observe vip state: state=$vipState, isVip=$isVip")
                    // 刚开通会员：优先执行 pending 的会员变声
                    if (isVip && !oldIsVip) {
                        // A downgrade still waiting for the live session to end is dropped,
                        // because VIP is back.
                        vipJob?.cancel()
                        vipJob = null
                        applyPendingVipEffect()
                        // Skips the expiry logic for this emission.
                        return@collect
                    }
                    // 会员过期（状态从会员变为 0）：需要考虑“开播链路是否还在进行”
                    if (vipState == 0 && oldIsVip && !isDestroyed) {
                        // The applied effect is not a VIP effect, so nothing needs a downgrade and
                        // any waiting job is cancelled.
                        if (!currentEffect().isVip) {
                            vipJob?.cancel()
                            vipJob = null
                            return@collect
                        }
                        if (!isLivingNow()) {
                            downgradeExpiredVip("vip expired")
                        } else if (vipJob?.isActive == true) {
                            KLog.i(TAG, "vip expired while living: downgrade already pending")
                        } else {
                            val source = liveStateLazy.value ?: return@collect
                            LogUtil.info("vip expired while living: keep effect until live ends, effect=", currentEffect().id, TAG)
                            vipJob = viewModelScope.launch {
                                // Suspends until the first non-Connected state. If the live
                                // session already ended in between, it resumes right away.
                                source.first { it != ALlLiveState.Connected }
                                downgradeExpiredVip("live ended after vip expired")
                            }
                        }
                    }
                }
            }
        }
        // Forces the restore controller into existence and starts its uid observation.
        restoreController.observeUid()
    }

    // Stops the observers, a pending downgrade and any audition; every entry point returns after it.
    fun destroy() {
        if (isDestroyed) return
        KLog.i(TAG, "destroy")
        isDestroyed = true
        liveObserverJob?.cancel()
        vipObserverJob?.cancel()
        vipJob?.cancel()
        if (auditionControllerLazy.isInitialized()) auditionController.cancelActiveAudition()
        stateHolder.mutableState.update { it.copy(audition = VoiceChangerAuditionState.IDLE, recordMillis = 0L) }
    }

    private suspend fun applyPendingVipEffect() {
        val effect = pendingVipEffect ?: return
        // Cleared before applying so a second VIP transition cannot apply the same effect again,
        // whether or not this attempt succeeds.
        pendingVipEffect = null
        if (isDestroyed) return
        LogUtil.info("vip purchased, apply pending effect=", effect.id, TAG)
        if (applyEffect(effect, source = ApplySource.PURCHASE) is VoiceChangerApplyResult.Success) {
            pendingPurchaseEffect = null
            eventBus.tryEmit(VoiceChangerEvent.PurchaseApplied(effect))
        } else {
            LogUtil.warn("vip purchased, apply pending failed: effect=", effect.id, TAG)
        }
    }

    /**
     * 读取 uid，出现异常或非正数时返回 0。
     */
    private fun currentUid(): Long {
        // Example: if the provider throws, returns -5 or returns 0, the result is 0; if it returns
        // 42, the result is 42.
        return runCatching { uidState?.value ?: 0L }
            .onFailure { KLog.w(TAG, "resolve uid failed", it) }
            .getOrDefault(0L)
            .takeIf { it > 0L } ?: 0L
    }

    // Prefers the live flow's current value and falls back to the cached UI flag only when no live
    // flow was given.
    private fun isLivingNow(): Boolean {
        val state = liveStateLazy.value?.value
        if (state != null) {
            return state == ALlLiveState.Connected
        }
        return uiState.value.isLiving
    }

    suspend fun restoreSavedEffect(): Boolean {
        // Cancels any restore in flight so it cannot overwrite this explicit restore.
        restoreController.cancelPendingRestore()
        val effect = effectStore.loadSavedEffect(effectStore.resolveUid())
        // Selects without the cache lookup, so hasCache stays false for a restored effect.
        selectEffectInternal(effect, autoCacheFallback = false)
        return applyEffect(effect, ApplySource.RESTORE) is VoiceChangerApplyResult.Success
    }

    private suspend fun restoreVerifiedEffect(effect: VoiceChangerEffect): Boolean {
        if (isDestroyed) return false
        if (selectedEffect() != effect) {
            selectEffectInternal(effect, autoCacheFallback = false)
        }

        // Calls the applier directly without the VIP gate, so a VipBlocked result is not expected
        // here and is logged as such.
        return when (
            val result = effectStore.apply(effect, ApplySource.RESTORE)
        ) {
            is VoiceChangerApplyResult.Success -> {
                stateHolder.setPreviewEffect(result.effect)
                true
            }
            is VoiceChangerApplyResult.Failed -> {
                KLog.w(TAG, "restore effect failed: effect=${result.effect.id}, errorCode=${result.errorCode}")
                false
            }
            is VoiceChangerApplyResult.VipBlocked -> {
                KLog.w(TAG, "unexpected restore result: result=$result")
                false
            }
        }
    }

    /**
     * 试听结束后把实际应用中的音效重新写回 SDK。
     */
    private fun restoreAppliedEffect() {
        if (isDestroyed) return

        val effect = currentEffect()
        // Rewrites the applied effect rather than the auditioned one. A null code means thunderApi
        // is absent, and any non-zero code means the SDK rejected it.
        val code = thunderApi?.setVoiceChanger(effect.sdkMode)
        if (code == null) {
            LogUtil.warn("restore applied effect skipped: thunder unavailable, effect=", effect.id, TAG)
            return
        }
        if (code != 0) {
            KLog.w(TAG, "restore applied effect failed: effect=${effect.id}, errorCode=$code")
            return
        }
        LogUtil.info("restore applied effect after audition: effect=", effect.id, TAG)
    }

    // Callers select the effect first; this only applies it, so it can run from a dismiss callback.
    fun applyEffect(
        effect: VoiceChangerEffect,
        source: ApplySource,
    ): VoiceChangerApplyResult {
        if (isDestroyed) return VoiceChangerApplyResult.Failed(effect, -1)

        // 非 RESTORE 来源的写入要打断未完成的 restore
        if (source != ApplySource.RESTORE) {
            // Any user-driven or purchase write takes priority over a pending restore.
            restoreController.cancelPendingRestore()
        }
        return applyWithVipCheck(
            effect = effect,
            source = source,
        )
    }

    suspend fun selectEffect(effect: VoiceChangerEffect) {
        if (isDestroyed) return
        restoreController.cancelPendingRestore()
        // A fresh pick discards an earlier VIP-blocked effect, so a later VIP purchase will not
        // apply a stale choice.
        pendingVipEffect = null
        selectEffectInternal(effect, autoCacheFallback = true)
    }

    private suspend fun selectEffectInternal(
        effect: VoiceChangerEffect,
        autoCacheFallback: Boolean,
    ) {
        if (isDestroyed) return
        // The audition stops only when the selection actually changes, so reselecting the same
        // effect keeps it playing.
        if (selectedEffect() != effect) {
            auditionController.cancelActiveAudition()
        }

        // Short-circuits, so NONE or a restore never queries the cache, and the flag ends up
        // false.
        val hasCache = autoCacheFallback &&
            effect != VoiceChangerEffect.NONE &&
            auditionController.hasValidCache(effect)
        stateHolder.setEffect(effect, recorded = hasCache)
        KLog.i(TAG, "select effect: effect=${effect.id}, hasCache=$hasCache")
    }

    // Runs synchronously and returns the result so callers can test it for Success.
    private fun applyWithVipCheck(
        effect: VoiceChangerEffect,
        source: ApplySource,
    ): VoiceChangerApplyResult {
        // 会员音效且来源要求会员时，先校验会员状态
        val result: VoiceChangerApplyResult = if (!effect.isNone() && source.requireVip && effect.isVip) {
            val vipGranted = runCatching { VipStateChecker.checkVip(true) { } }
                .onFailure { KLog.w("VoiceChangerEffectApplier", "check vip failed", it) }
                .getOrDefault(false)
            if (!vipGranted) {
                KLog.i("VoiceChangerEffectApplier", "apply rejected, vip required: effect=${effect.id}, from=$source")
                VoiceChangerApplyResult.VipBlocked(effect)
            } else {
                effectStore.apply(effect, source)
            }
        } else {
            effectStore.apply(effect, source)
        }
        when (result) {
            is VoiceChangerApplyResult.VipBlocked -> {
                // Parks the effect so the VIP observer can apply it once the value turns 1.
                pendingVipEffect = result.effect
                eventBus.tryEmit(VoiceChangerEvent.ConfirmBlocked)
            }
            is VoiceChangerApplyResult.Success -> {
                stateHolder.setPreviewEffect(result.effect)
                // Only sources marked persist are reported, and Success always updates the preview
                // effect.
                if (source.persist) {
                    // 上报点：变声应用成功
                    VoiceChangerReporter.report(
                        "60143150",
                        "effectApplied",
                        mapOf("spec_parm_config" to VoiceChangerReporter.toReportCode(effect)),
                    )
                }
            }
            is VoiceChangerApplyResult.Failed -> {
                KLog.w(TAG, "apply effect failed: effect=${result.effect.id}, errorCode=${result.errorCode}")
            }
        }
        return result
    }

    /**
     * 会员过期降级：把当前的会员音效切回原声。
     */
    private fun downgradeExpiredVip(reason: String) {
        if (isDestroyed) return

        // Rechecked because the deferred job can run after the user has already switched to a
        // non-VIP effect.
        val oldEffect = currentEffect()
        if (!oldEffect.isVip) return
        val target = VoiceChangerEffect.NONE
        val code = thunderApi?.setVoiceChanger(target.sdkMode)
        if (code == null) {
            KLog.w(TAG, "vip downgrade skipped: thunder unavailable, was=${oldEffect.id}, reason=$reason")
            return
        }
        // On a null or non-zero code the state is left as is, so the UI still shows the VIP effect
        // the SDK may still be playing.
        if (code != 0) {
            KLog.w(
                TAG,
                "vip downgrade failed: was=${oldEffect.id}, errorCode=$code, reason=$reason",
            )
            return
        }

        // Both the preview effect and the selection move to NONE, and the cache flag is cleared
        // because NONE has no audition recording.
        stateHolder.setPreviewEffect(target)
        stateHolder.setEffect(target, recorded = false)
        if (pendingPurchaseEffect != null) {
            pendingPurchaseEffect = target
        }

        LogUtil.infoJoined("vip expired, downgrade to original voice: was=", oldEffect.id, ", reason=", reason, TAG)
    }

    /**
     * 清理指定 uid 的试听缓存。
     */
    fun clearAudioCacheForUid(uid: Long) {
        // Runs asynchronously and only logs the outcome, so callers get no result.
        viewModelScope.launch {
            val cleared = auditionController.clearAudioCacheForUid(uid)
            KLog.i(TAG, "clearAudioCacheForUid: uid=$uid, success=$cleared")
        }
    }
    //endregion

}
