/*
 * Keeps the sticker component's state across user switches. setComponent builds the edit-layout
 * presenter, a statistics reporter and a StickerCacheMappingManager. It then starts the per-user
 * lifecycle and relays supported-orientation changes to the reporter and the panel dialog cache.
 * That lifecycle is a coroutine scope plus a StickerRenderRepository published in effectRepoState.
 * onUserChange releases both and recreates them, and drops the cached panel dialog when the uid
 * differs. clearComponent releases them and detaches the edit layout.
 */
package tv.athena.live.beauty.component.sticker

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import unnamed.StickerItem
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.drop
import tv.athena.live.base.arch.IComponent
import tv.athena.live.beauty.component.sticker.cache.StickerCacheMappingManager
import tv.athena.live.beauty.ui.business.effect.kind.StickerRenderRepository
import tv.athena.live.videoeffect.api.IVideoEffectService
import unnamed.BaseComponentViewModel
import unnamed.BeautyLog
import unnamed.StickerCoroutineExceptionHandler
import unnamed.StickerPanelDialogCache
import unnamed.StickerPresenter
import unnamed.StickerStatisticsReporter
import java.util.Objects

class StickerComponentViewModel : BaseComponentViewModel<StickerComponent>() {

    companion object {
        private const val TAG = "StickerComponentViewModel"
    }

    /**
     * Created in createUserLifecycle, then cancelled and nulled in releaseUserResources.
     */
    private var scope: CoroutineScope? = null
    var stickerHelper: StickerStatisticsReporter? = null
    private var videoEffectService: IVideoEffectService? = null

    /**
     * Shared with StickerComponentApiImpl, which moves its container between layouts.
     */
    var editLayout: StickerPresenter? = null
    var panelShown = false

    val panelDialogCache by lazy { StickerPanelDialogCache() }

    /**
     * 贴纸渲染控制器
     */
    val effectRepoState = MutableStateFlow<StickerRenderRepository?>(null)

    /** The last sticker applied or changed by the current user's repository. */
    @OptIn(ExperimentalCoroutinesApi::class)
    val stickerState: Flow<StickerItem> = effectRepoState.flatMapLatest { it?.latestEffectFlow ?: emptyFlow() }

    /** Set true when the configuration (rotation) changed while a sticker layer is shown. */
    var isConfigurationChanged = false

    val editStickerState = MutableStateFlow(false)

    val layoutState = MutableStateFlow<Any?>(null)
    val stickerListState = MutableStateFlow<Any?>(null)

    private val lifecycleHandler = StickerCoroutineExceptionHandler(CoroutineExceptionHandler.Key)

    override fun setComponent(component: IComponent) {
        val component = component as StickerComponent
        this.component = component
        BeautyLog.logDebug(TAG, "onCreate")

        StickerCacheMappingManager(Objects.requireNonNull(component.manager))
        editLayout = StickerPresenter(component.manager, component.viewModel as StickerComponentViewModel)
        videoEffectService = component.manager.store.getVideoEffectService()
        stickerHelper = StickerStatisticsReporter(Objects.requireNonNull(component.manager))
        createUserLifecycle(component)
        // 屏幕方向是否改变: the cached panel was laid out for the old orientation, so a change
        // drops it and the next showPanel builds a fresh one. Collected on the manager's scope
        // rather than the per-user scope, so user changes do not interrupt it.
        this.component?.manager?.also { manager ->
            val orientationFlow = manager.store.getTimerHelper().orientationFlow
            manager.scope.launch {
                orientationFlow.drop(1).collect { landscape ->
                    BeautyLog.logDebug(TAG, "orientation changed: landscape=$landscape")
                    panelDialogCache.cachedDialog = null
                }
            }
        }
    }

    override fun clearComponent() {
        component = null
        BeautyLog.logDebug(TAG, "onDestroy")
        this.releaseUserResources()

        // Dropping the cached dialog means the next showPanel builds a fresh one.
        this.panelDialogCache.cachedDialog = null

        this.stickerHelper = null
        this.editLayout?.also { impl ->
            impl.container?.viewTreeObserver?.removeOnGlobalLayoutListener(impl.clickListener)
            impl.container?.removeAllViews()
            impl.container = null
        }
        this.editLayout = null
    }

    override fun onUserChange(oldUid: Long?, newUid: Long?) {
        super.onUserChange(oldUid, newUid)
        BeautyLog.logDebug(TAG, "onUserChange")
        // Release runs before recreation, so the old repository's screen-text registrations are
        // removed before the new repository exists.
        this.releaseUserResources()
        (component as? StickerComponent)?.also(this::createUserLifecycle)
        val cache = panelDialogCache
        // The dialog is cached per uid. For example, a switch from uid 1 to 2 drops it, while a
        // change reported with the same uid keeps it.
        if (cache.uid != newUid) {
            cache.uid = newUid
            cache.cachedDialog = null
        }
    }

    private fun createUserLifecycle(component: StickerComponent) {
        BeautyLog.logDebug(TAG, "createUserLifecycleHandle")
        // The new SupervisorJob replaces the manager's Job, so only releaseUserResources stops
        // this scope, and one failed child does not cancel the others.
        scope = CoroutineScope(
            component.manager.scope.coroutineContext + Dispatchers.Default +
                SupervisorJob() + lifecycleHandler
        )
        // Falls back to 0 when the sticker manager has no state yet, and the repository is built
        // with that uid.
        val uid = component.manager.store.getStickerManager().stateFlow.value?.uid ?: 0L
        BeautyLog.logDebug(TAG, "createEffectManage: uid=$uid")
        scope?.let {
            StickerRenderRepository(uid, component.manager, it, this).also { repo -> effectRepoState.value = repo }
        }

        BeautyLog.logDebug(TAG, "updateCommonServiceStickerPosition ")
        scope?.launch {
        }
        scope?.launch {
        }
    }

    private fun releaseUserResources() {
        BeautyLog.logDebug(TAG, "[onUserDestroy]")
        // Audit and broadcast registrations are removed only when both the key and the screen-text
        // API exist. The keys are nulled and the cache is cleared either way.
        effectRepoState.value?.also { result ->
            BeautyLog.logDebug("StickerRenderRepository", "[destroy]")
            result.release()
            val screenTextUtil = result.getScreenTextUtil()
            val screenTextApi = screenTextUtil.screenTextApi
            BeautyLog.logDebug("ScreenTextUtil", "[clear]")
            val auditUnicastKey = screenTextUtil.auditUnicastKey
            if (auditUnicastKey != null && screenTextApi != null) {
                screenTextApi.unRegisterAuditUnicast(auditUnicastKey)
            }
            screenTextUtil.auditUnicastKey = null
            val broadcastKey = screenTextUtil.broadcastKey
            if (broadcastKey != null && screenTextApi != null) {
                screenTextApi.unRegisterScreenTextBroadcast(broadcastKey)
            }
            screenTextUtil.broadcastKey = null
            screenTextUtil.getCache().clear()
        }
        effectRepoState.value = null
        // Cancelling stops every coroutine started on this scope, including those launched in
        // createUserLifecycle.
        scope?.cancel()
        scope = null
    }
}
