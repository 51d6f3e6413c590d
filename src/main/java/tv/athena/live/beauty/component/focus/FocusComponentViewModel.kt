/*
 * Holds the focus component's per-user state. On attach it takes the video effect service and a
 * statistics reporter from the component manager. It then builds a coroutine scope and a
 * CameraFocusRepository and publishes the repository through repoFlow. A user change cancels the
 * old scope and rebuilds both, so repoFlow collectors get a new repository for each user.
 */
package tv.athena.live.beauty.component.focus

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableStateFlow
import tv.athena.live.base.arch.IComponent
import tv.athena.live.videoeffect.api.IVideoEffectService
import unnamed.BaseComponentViewModel
import unnamed.BeautyFocusController
import unnamed.BeautyLog
import unnamed.CameraFocusRepository
import unnamed.FocusComponentExceptionHandler
import unnamed.StatisticsReporter

class FocusComponentViewModel : BaseComponentViewModel<FocusComponent>() {
    internal val repoFlow = MutableStateFlow<CameraFocusRepository?>(null)
    internal val previewFlow = MutableStateFlow<Boolean?>(null)
    internal var scope : CoroutineScope? = null
    internal lateinit var videoEffectApi: IVideoEffectService
    internal var previewRepo : StatisticsReporter? = null
    internal val previewElementManager by lazy { BeautyFocusController(component!!.manager!!, this) }

    private val exceptionHandler = FocusComponentExceptionHandler(CoroutineExceptionHandler.Key)

    override fun setComponent(component: IComponent) {
        super.setComponent(component)

        val focusComponent = component as FocusComponent

        // The manager must already be set on the component, because the !! here and in createRepo
        // throws otherwise.
        videoEffectApi = focusComponent.manager!!.store.videoEffectService
        previewRepo = StatisticsReporter(focusComponent.manager!!)

        createRepo(focusComponent)
    }

    override fun clearComponent() {
        super.clearComponent()
    }

    override fun onUserChange(uid: Long?, previousUid: Long?) {
        super.onUserChange(uid, previousUid)
        BeautyLog.logInfo(TAG, "[onUserDestroy]")
        // Cancelling first stops the previous user's coroutines before createRepo replaces the
        // scope.
        scope?.cancel()
        scope = null

        val component = this.component
        // With no component attached, the scope stays null and repoFlow keeps its last repository.
        if (component != null) {
            createRepo(component)
        }
    }

    private fun createRepo(focusComponent : FocusComponent) {
        // The added SupervisorJob replaces the manager scope's Job, so cancelling this scope
        // leaves the manager's running and one failing child does not cancel the others. Uncaught
        // errors go to exceptionHandler.
        scope = CoroutineScope(focusComponent.manager!!.scope.coroutineContext
                + Dispatchers.Default + SupervisorJob() + exceptionHandler)

        val user = focusComponent.manager!!.store.getStickerManager().stateFlow.value
        // A missing user is logged as uid 0.
        val uid = user?.uid ?: 0L
        BeautyLog.logInfo(TAG, "createRepo: uid=$uid")

        val currentScope = scope
        if (currentScope != null) {
            val manager = focusComponent.manager!!
            val repository = CameraFocusRepository(manager)
            // On a MutableStateFlow, tryEmit always succeeds and replaces the value, so collectors
            // see only the latest repository.
            repoFlow.tryEmit(repository)
        }
    }

    companion object {
        private const val TAG = "FocusComponentViewModel"
    }

}
