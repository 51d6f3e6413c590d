/*
 * Holds the history component's per-user state and runs its async work. setComponent attaches the
 * component and creates the face screenshot helper and effect checker. initDataComponentHandle
 * then builds a user scope, a fresh repository and the user lifecycle. onUserChange and
 * clearComponent cancel that scope, so the next init starts over. Public actions launch on the
 * manager scope and report failure when no component, manager or repository is available.
 */
package tv.athena.live.beauty.component.history

import android.content.Context
import android.net.Uri
import android.widget.Toast
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import tv.athena.live.beauty.component.beauty.api.inner.IInnerBeautyComponentApi
import tv.athena.live.beauty.component.ui.newui.effect.entity.BeautyHistoryItem
import tv.athena.live.beauty.core.encryption.EncryptionCore
import tv.athena.live.base.arch.IComponent
import tv.athena.live.beauty.R
import tv.athena.live.beauty.component.history.api.listener.ILiveStateProxy
import tv.athena.live.beauty.component.history.api.listener.IPreviewOptProxy
import tv.athena.live.beauty.component.ui.newui.effect.check.EffectApplyChecker
import tv.athena.live.beauty.component.ui.newui.effect.face.FaceRectScreenShot
import tv.athena.live.beauty.component.ui.newui.effect.repo.BeautyHistoryRepository
import tv.athena.live.beauty.ui.bridge.getMessageHelper
import unnamed.NameValuePair
import unnamed.AddHistoryItemInfo
import unnamed.AppContextHolder
import unnamed.BaseComponentViewModel
import unnamed.BeautyLog
import unnamed.LogUtil
import unnamed.UserCoroutineExceptionHandler

class HistoryComponentViewModel : BaseComponentViewModel<HistoryComponent>() {
    /**
     * Created lazily in initDataComponentHandle and set back to null whenever it is cancelled.
     */
    private var userScope: CoroutineScope? = null
    /**
     * Null until initDataComponentHandle runs with a component attached; readers treat null as not
     * ready.
     */
    val repositoryFlow: MutableStateFlow<BeautyHistoryRepository?> = MutableStateFlow(null)
    val indexFlow= MutableStateFlow(0)

    /**
     * The history dialog's view state (the same flow as indexFlow, which the API exposes as
     * getBeautyHistoryCenterViewState): the dialog sets 1 when its view is created, 2 when
     * destroyed.
     */
    val historyCenterViewState: MutableStateFlow<Int> get() = indexFlow

    /** The history dialog's item slots; the dialog clears them on dismiss. */
    var editingItem: BeautyHistoryItem? = null
    var selectedItem: BeautyHistoryItem? = null
    var previewItem: BeautyHistoryItem? = null
    /**
     * Replays the last event to new collectors and buffers one more, so tryEmit can succeed
     * without a waiting collector.
     */
    val addEventFlow = MutableSharedFlow<NameValuePair>(1,1)
    val willApplyBackupFlow = addEventFlow

   private val exceptionContext= UserCoroutineExceptionHandler(CoroutineExceptionHandler)

   private  val gson by lazy {  Gson() }

    /**
     * 用于获取当前人脸截图
     */
    internal var faceEffect: FaceRectScreenShot? = null

    /**
     * 美颜面板ui回调
     */
    var previewOptProxy : IPreviewOptProxy? = null

    var liveStateProxy : ILiveStateProxy? = null



    /**
     * 用于回退特效是否真实应用成功的
     */
    var effectChecker: EffectApplyChecker? = null

    /**
     * Reuses an existing userScope but emits a new repository on every call. It also rebinds the
     * checker's scope to the user scope, then starts the user lifecycle inside that scope so
     * cancelling it stops the lifecycle.
     */
    override suspend fun initDataComponentHandle() {
        super.initDataComponentHandle()
        BeautyLog.logInfo(TAG,"createUserLifecycleHandle")
        val cur = component
        if (cur != null) {
            if (userScope == null) {
                 BeautyLog.logWarn(TAG,"new UserScope")
                // Uses a new SupervisorJob plus the exception handler, so one failing child does
                // not cancel the other user-scoped work.
                userScope = CoroutineScope(cur.manager.scope.coroutineContext + Dispatchers.Default + SupervisorJob() + exceptionContext)
            }
            userScope?.let { us ->
                repositoryFlow.tryEmit(BeautyHistoryRepository(us, cur.manager))
                effectChecker?.let { checker ->
                    BeautyLog.logInfo("EffectApplyChecker", "updateScope: $us")
                    checker.scope = us
                }
                us.launch { startUserLifecycle() }
            }
        }
    }


    /**
     * The cast throws if the component is not a HistoryComponent. Any earlier screenshot helper is
     * destroyed before its replacement is created.
     */
    override fun setComponent(component: IComponent) {
        this.component = component as HistoryComponent
        faceEffect?.destroy()
        faceEffect = FaceRectScreenShot(this.component!!.manager)
        faceEffect?.create()
        effectChecker = EffectApplyChecker(component.manager)
    }

    /**
     * Cancelling here ends the previous user's lifecycle; a later initDataComponentHandle creates
     * a new scope.
     */
    override fun onUserChange(oldUid: Long?, newUid: Long?) {
        super.onUserChange(oldUid, newUid)
        BeautyLog.logInfo(TAG,"[onUserDestroy]")
        userScope?.cancel()
        userScope = null
    }


    /**
     * Destroys faceEffect but keeps its reference, and leaves effectChecker as is.
     */
    override fun clearComponent() {
        component = null
        faceEffect?.destroy()
        BeautyLog.logInfo(TAG,"[onUserDestroy]")
        userScope?.cancel()
        userScope = null
    }


    /**
     * 加入一个已经包装好了的配置项，包括一些元信息
     */
    fun addBeautyConfigItem(info:AddHistoryItemInfo,callback: ((Boolean) -> Unit)?) {
        val dateFlat = info.dataFlat
        // An empty or null payload is rejected at once with callback(false).
        if (dateFlat.isNullOrEmpty()){
            BeautyLog.logInfo(TAG,"addBeautyConfigItem empty dataFlat so ignore")
            callback?.invoke(false)
            return
        }

        val mBeautyHistoryRepository = repositoryFlow.value
        if (mBeautyHistoryRepository != null) {
            // The launch is skipped when component or manager is null; execution then falls
            // through to the error log and callback(false).
            val job = component?.manager?.scope?.launch {
              addBeautyConfigItemAsync(info, mBeautyHistoryRepository, callback)
            }
            if (job != null) {
                return
            }
        }
        BeautyLog.logError(TAG,"addBeautyConfigItem:$info null mBeautyHistoryRepository")
        callback?.invoke(false)
    }

    /**
     * 在组件作用域中导入加密的美颜配置，无法执行时提示错误
     */
    fun applyEncryptedImportBeautyConfig(uri: Uri) {
        // Returns silently with no toast when no application context is available.
        val context = AppContextHolder.getContext() ?: return
        val job = component?.manager?.scope?.launch {
            applyEncryptedImportConfigAsync(context, uri)
        }
        // A null job means no component or manager was attached, so the user sees a decrypt-error
        // toast instead.
        if (job == null) {
            showErrorToast(context)
            BeautyLog.logError(TAG, "applyEncryptedImportBeautyConfig not executed:$component, ${component?.manager}")
        }
    }



    internal fun getBeautyConfigListSize(addType:Int): Int {
        val mBeautyHistoryRepository = repositoryFlow.value
        if (mBeautyHistoryRepository != null) {
            // Example: addType 2 logs an error and returns 0.
            return when(addType) {
                0 -> mBeautyHistoryRepository.autoItems.value.size
                1 -> mBeautyHistoryRepository.manualItems.value.size
                else -> {
                    BeautyLog.logError(TAG,  "getBeautyConfigListSize unknown addType:$addType")
                    0
                }
            }
        } else {
            BeautyLog.logError(TAG,  "getBeautyConfigListSize null mBeautyHistoryRepository")
            return 0
        }
    }

    /**
     * 当前应用的效果
     *
     */
    @Volatile
    var serverConfig: String? = null

    /**
     * 缓存最近一次未应用成功的配置
     */
    @Volatile
    var pendingBeautyConfig: String? = null

    /**
     * 在组件作用域中应用配置，可选同步到服务端
     */
    fun applyBeautyConfig(config: String?, syncToServer: Boolean) {
        LogUtil.logWithValue(
            StringBuilder("applyBeautyConfig syncToServer:").append(syncToServer).append("，beautyConfig:")
                .append(config).append(", curServerConfig:"), serverConfig,
            TAG
        )
        // A null config is only logged; without a component or manager the launch is skipped
        // silently.
        if (config != null) {
            component?.manager?.scope?.launch {
                applyBeautyConfigAsync(syncToServer, config)
            }
        }
    }

    /**
     * 最近一次同步的配置数据
     */
    @Volatile
    internal var lastSyncConfig: String? = null


    /** A config that could not be applied earlier is retried when a user lifecycle starts. */
    private suspend fun startUserLifecycle() {
        val pending = pendingBeautyConfig ?: return
        BeautyLog.logInfo(TAG, "startUserLifecycle: retry pending config")
        applyBeautyConfigAsync(false, pending)
    }

    /**
     * Stores [info] as an automatic (addType 0) or manual (addType 1) history item. With compare
     * set, a payload equal to the newest item is not stored again. callback gets whether an item
     * was added.
     */
    private suspend fun addBeautyConfigItemAsync(
        info: AddHistoryItemInfo,
        repository: BeautyHistoryRepository,
        callback: ((Boolean) -> Unit)?
    ) {
        if (info.compare && repository.getLastBeautyItem()?.dataFlat == info.dataFlat) {
            BeautyLog.logInfo(TAG, "addBeautyConfigItem: same as last item, ignore")
            callback?.invoke(false)
            return
        }
        val item = BeautyHistoryItem(
            name = info.namingStr,
            dataFlat = info.dataFlat,
            time = System.currentTimeMillis(),
            screenshotPic = info.screenShotB64.orEmpty(),
            screenshotPicUrl = info.screenShotUrl.orEmpty()
        )
        when (info.addType) {
            0 -> repository.addAutoItem(item)
            1 -> repository.addManualItem(item)
            else -> {
                BeautyLog.logError(TAG, "addBeautyConfigItem unknown addType:${info.addType}")
                callback?.invoke(false)
                return
            }
        }
        BeautyLog.logInfo(TAG, "addBeautyConfigItem: added $item")
        callback?.invoke(true)
    }

    /**
     * Reads the encrypted config file at [uri], decrypts it and applies it (synced to the server).
     * An unreadable or undecryptable file shows the decrypt-error toast.
     */
    private suspend fun applyEncryptedImportConfigAsync(context: Context, uri: Uri) {
        val encrypted = withContext(Dispatchers.IO) {
            try {
                context.contentResolver.openInputStream(uri)?.use { it.readBytes().toString(Charsets.UTF_8) }
            } catch (e: Exception) {
                BeautyLog.logError(TAG, "applyEncryptedImportConfig: read failed $uri: $e")
                null
            }
        }
        val config = encrypted?.trim()?.takeIf { it.isNotEmpty() }?.let { EncryptionCore.decryptData(it) }
        if (config.isNullOrEmpty()) {
            BeautyLog.logError(TAG, "applyEncryptedImportConfig: decrypt failed $uri")
            withContext(Dispatchers.Main) { showErrorToast(context) }
            return
        }
        applyBeautyConfigAsync(true, config)
    }

    /**
     * Applies [config] (a user-config wrapper JSON) through the beauty component. Without the
     * beauty component the config is kept as pending and retried by the next user lifecycle.
     */
    private suspend fun applyBeautyConfigAsync(syncToServer: Boolean, config: String) {
        val beautyApi = component?.manager?.componentManager?.getComponentApi(IInnerBeautyComponentApi::class.java)
        if (beautyApi == null) {
            BeautyLog.logWarn(TAG, "applyBeautyConfig: beauty component not ready, keep pending")
            pendingBeautyConfig = config
            return
        }
        pendingBeautyConfig = null
        serverConfig = config
        beautyApi.updateUserConfig(config, syncToServer)
        if (syncToServer) {
            lastSyncConfig = config
        }
        BeautyLog.logInfo(TAG, "applyBeautyConfig: applied, syncToServer=$syncToServer")
    }

    companion object
    {
        private const val TAG = "HistoryComponentViewModel"

         // Shows the decrypt-error string as a short message.
         fun showErrorToast(context: Context) {
            getMessageHelper().showMessage(Toast.LENGTH_SHORT, context.getString(R.string.gesture_decrypt_error))
        }
    }
}
