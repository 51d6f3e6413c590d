/*
 * Launches, at construction, the observers that connect beauty panel events, item flows and live
 * state to the history component. It keeps read-only views of the flows it is given and registers
 * a camera event handler on the optional thunder API. It then starts one coroutine per observer in
 * the given scope. The beauty service and history API are each resolved lazily and only once, and
 * either may be null, in which case the observers that need it are skipped.
 */
package com.yy.yycampro.home.main.beauty.history

import com.yy.yycampro.home.impl.thunder.IThunderApi
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import tv.athena.klog.api.KLog
import tv.athena.live.beauty.api.ILiveBeautyService
import tv.athena.live.beauty.component.history.api.IHistoryComponentApi
import unnamed.BeautyHistoryFirstFrameListener
import unnamed.Logs
import unnamed.ServiceProvider2
import unnamed.ZipScanTask
import kotlin.Lazy

class BeautyHistoryManager(
    private val scope: CoroutineScope,
    panelEvents: MutableSharedFlow<PanelIdData>,
    willApplyItems: MutableSharedFlow<List<ItemData>>,
    backupItems: MutableSharedFlow<List<ItemData>>,
    liveState: MutableStateFlow<LiveState?>,
    val thunderApi: IThunderApi?
) {
    /**
     * These are stored as read-only views, so code using these fields can only collect; the caller
     * keeps the mutable side for emitting.
     */
    private val panelEvents: SharedFlow<PanelIdData> = panelEvents
    private val willApplyItems: SharedFlow<List<ItemData>> = willApplyItems
    private val backupItems: SharedFlow<List<ItemData>> = backupItems
    private val liveState: StateFlow<LiveState?> = liveState
    var completion: CompletableDeferred<Any?>? = null
    private val beautyServiceLazy: Lazy<Any?> = lazy(ServiceProvider2(10))

    // Must be ready before init, which reads it through getHistoryApi()
    private val historyApiLazy: Lazy<Any?> = lazy(ZipScanTask(this, 6))

    val cameraEventHandler = BeautyHistoryFirstFrameListener(this@BeautyHistoryManager)

    init {
        KLog.i(TAG, "init called")
        thunderApi?.addCameraEventHandler(cameraEventHandler)
        // let returns the launched Job, which is never null, so the logging branch runs only when
        // the beauty service is null.
        getBeautyService()?.let { service ->
            scope.launch { observeBeautyPanelDetail(service) }

            scope.launch { observeBeautyPanelFirst(service) }
        } ?: Logs.Logger2.d(TAG, "observeBeautyPanel something wrong ${getBeautyService()}")
        getBeautyService()?.let { service ->
            scope.launch { observeOvoMallPanel(service) }
        } ?: Logs.Logger2.d(TAG, "observeOvoMallPanel something wrong ${getBeautyService()}")
        scope.launch { observeAllLiveState() }
        scope.launch { observeWillApplyOvoMallItem() }
        // Unlike the service observers above, a null history API skips this observer without
        // logging anything.
        getHistoryApi()?.also {
            scope.launch { observeWillApplyBackupItem(it) }
        }
    }

    companion object {
        private const val TAG = "BeautyHistoryManager"
    }

    /**
     * The nullable cast gives null when the lazy value is null, but throws if the value is some
     * other type.
     */
    private fun getHistoryApi() = historyApiLazy.value as IHistoryComponentApi?

    private fun getBeautyService() = beautyServiceLazy.value as ILiveBeautyService?


}
