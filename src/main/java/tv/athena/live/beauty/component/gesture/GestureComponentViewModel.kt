/*
 * Owns the gesture effect state for each user. On attach it creates a cache-mapping manager, takes
 * the video effect service and creates a statistics reporter. It then builds a per-user scope and
 * a GestureEffectRepository, publishes the repository through effectManagerFlow and binds it to
 * a GestureEffectRender (which follows the gesture list and orientation). It also launches a
 * live-state report collector on the manager scope. A user change or clear destroys the effect and cancels the per-user scope,
 * and a user change then builds a new repository.
 */
package tv.athena.live.beauty.component.gesture

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import tv.athena.live.base.arch.IComponent
import tv.athena.live.beauty.component.gesture.cache.GestureOvoEffectCacheMappingManage
import tv.athena.live.beauty.ui.business.effect.kind.GestureEffectRepository
import tv.athena.live.videoeffect.api.IVideoEffectService
import unnamed.BaseComponentViewModel
import unnamed.BeautyLog
import unnamed.GestureExceptionHandler
import unnamed.GesturePanelDialogCache
import unnamed.GestureStatisticsReport
import unnamed.LiveState
import unnamed.LogUtils

class GestureComponentViewModel : BaseComponentViewModel<GestureComponent>() {
    private var scope: CoroutineScope? = null
    /**
     * Set in setComponent and cleared in clearComponent. When it is null, renderGestureList
     * reports nothing and new repositories receive null.
     */
    private var gestureRenderer: GestureStatisticsReport? = null
    private lateinit var videoEffectApi: IVideoEffectService
    internal var effectManager: GestureEffectRender? = null
    /**
     * Keeps the live-state collector so that a repeated setComponent cancels the previous one
     * before launching another.
     */
    private var collectJob : Job? = null

    /**
     * Holds the current user's repository. It is null until setComponent, gets replaced on each
     * user change, and is not reset by clearComponent.
     */
    val effectManagerFlow: MutableStateFlow<GestureEffectRepository?> = MutableStateFlow(null)
    /** The uid the panel cache belongs to; a different previous uid resets the cached scroll. */
    private var panelOwnerUid: Long? = null
    private val gesturePanelDialogCacheLazy by lazy {
        GesturePanelDialogCache()
    }
    private val exceptionHandler = GestureExceptionHandler(CoroutineExceptionHandler.Key)

    override suspend fun initDataComponentHandle() {
        super.initDataComponentHandle()
        // Prepares the published repository, passing in whether gesture is blacklisted, and does
        // nothing if none has been published yet.
        effectManagerFlow.value?.prepareEffect(isMagicGestureInBlackList())
    }

    override fun setComponent(component: IComponent) {
        super.setComponent(component)
        BeautyLog.logInfo(TAG, "onCreate")

        val gestureComponent = component as GestureComponent
        // Built only for what its construction does, and the instance is not kept.
        GestureOvoEffectCacheMappingManage(gestureComponent.manager!!)
        videoEffectApi = gestureComponent.manager!!.store.videoEffectService
        // This must run before createEffectManager, which passes gestureRenderer into the
        // repository.
        gestureRenderer = GestureStatisticsReport(gestureComponent.manager!!)
        createEffectManager(gestureComponent)

        // Without this, each setComponent call would add one more live-state collector.
        collectJob?.cancel()
        gestureComponent.manager?.apply {
            val liveInfo = store.getTimerHelper()
            val flow = liveInfo.liveStateFlow()
            collectJob = scope.launch {
                // Going on air reports every gesture in use as applied; any other known state
                // reports them as cancelled. The initial null (state unknown) reports nothing.
                flow.collect { state ->
                    BeautyLog.logInfo(TAG, "[collectLiveStateReport] state:$state")
                    if (state != null) {
                        renderGestureList(this@GestureComponentViewModel, state is LiveState.LiveOnAirState, false)
                    }
                }
            }
        }
    }

    override fun clearComponent() {
        super.clearComponent()
        BeautyLog.logInfo(TAG, "onDestroy")
        BeautyLog.logInfo(TAG, "[onUserDestroy]")
        // Destroys the effect before cancelling the scope that the repository ran on.
        effectManager?.destroyEffect()
        effectManager = null
        scope?.cancel()
        scope = null
        collectJob?.cancel()
        collectJob = null
        // Drops the cached panel dialog along with the reporter, so nothing from the old
        // attachment is kept.
        getGesturePanelDialogCache().scrollOffset = 0
        panelOwnerUid = null
        gestureRenderer = null
    }

    override fun toString(): String {
        return TAG
    }

    override fun onUserChange(uid: Long?, previousUid: Long?) {
        super.onUserChange(uid, previousUid)
        BeautyLog.logInfo(TAG, "[onUserDestroy]")
        // Same teardown as clearComponent, except that gestureRenderer is kept so the new
        // repository can report.
        effectManager?.destroyEffect()
        effectManager = null
        scope?.cancel()
        scope = null

        val component = this.component
        if (component != null) {
            createEffectManager(component)
        }
        // The dialog is dropped only when the stored owner differs from previousUid. For example,
        // owner 5 with previousUid 5 keeps it, while owner 5 with previousUid 7 sets the owner to
        // 7 and clears the dialog.
        // owner uid 不变，不更新
        if (panelOwnerUid != previousUid) {
            panelOwnerUid = previousUid
            getGesturePanelDialogCache().scrollOffset = 0
        }
    }

    private fun createEffectManager(gestureComponent: GestureComponent) {
        // SupervisorJob replaces the manager scope's Job, so cancelling this scope leaves the
        // manager running and one failed child does not cancel the others. Uncaught errors go to
        // exceptionHandler.
        scope = CoroutineScope(gestureComponent.manager!!.scope.coroutineContext + Dispatchers.Default + SupervisorJob() + exceptionHandler)

        val user = gestureComponent.manager!!.store.getStickerManager().stateFlow.value
        // A missing user becomes uid 0, which is both logged and passed to the repository.
        val uid = user?.uid ?: 0L
        BeautyLog.logInfo(TAG, "createEffectManage: uid=$uid")

        val currentScope = scope
        if (currentScope != null) {
            // The repository gets the per-user scope, the uid and gestureRenderer, which is null
            // if clearComponent ran before.
            val repository = GestureEffectRepository(currentScope, uid, gestureRenderer, gestureComponent.manager!!)
            effectManagerFlow.tryEmit(repository)
            // The render follows the repository's gesture list and the screen orientation on the
            // per-user scope.
            effectManager = GestureEffectRender(
                videoEffectApi, currentScope, repository,
                gestureComponent.manager!!.store.getTimerHelper().isLandscape
            ).also { it.start() }
        }
    }

    fun getGesturePanelDialogCache(): GesturePanelDialogCache {
        return gesturePanelDialogCacheLazy
    }

     //Boolean:  true : 则表示 手势组件会在黑名单,不展示入口
    fun isMagicGestureInBlackList(): Boolean {
        val gestureComponent = component
        // Any null along the chain (component, manager, provider or sort state) makes the result
        // false.
        val blackList = gestureComponent?.manager?.provider?.getPublessConfigManager()?.getBlackListFlow()?.value
        LogUtils.logList("isMagicGestureInBlackList blackList:", TAG, blackList)
        val result = blackList?.contains("gesture")?: false
        return result
    }
    companion object {
        private const val TAG = "GestureComponentViewModel"

        /**
         * Reports every gesture in the current repository's list: an apply when dynamic is true,
         * otherwise a cancel that carries isTriggered. For example, three gestures with dynamic
         * true send three apply reports. Nothing is reported when the repository, the list or the
         * reporter is missing.
         */
        fun renderGestureList(viewModel : GestureComponentViewModel, dynamic: Boolean, isTriggered: Boolean) {
            val effectRepo = viewModel.effectManagerFlow.value
            val effectList = effectRepo?.effectListFlow?.value
            if (effectList != null) {
                val renderer = viewModel.gestureRenderer
                if (renderer != null) {
                    effectList.forEach {
                        if (dynamic) {
                            System.currentTimeMillis().toString()
                            renderer.reportGestureApply(it.effectId, it.resourcePath.orEmpty())
                        } else {
                            System.currentTimeMillis().toString()
                            renderer.reportGestureCancel(it.effectId, it.resourcePath.orEmpty(), isTriggered)
                        }
                    }
                }
            }
        }
    }
}
