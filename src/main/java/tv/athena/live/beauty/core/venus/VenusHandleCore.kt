/*
 * Keeps process-wide state for the Venus model directory and passes that directory to the video
 * effect service. initVenues picks one source: an assets path wins over an SD directory. With
 * neither path set, or with no service, nothing happens. The assets branch runs on a background
 * scope and suspends the caller until it finishes. The SD branch runs inline on the caller's
 * thread. Both branches store the service and move the shared status from LoadingStatus to
 * ReadyStatus only once a model directory has been passed on.
 */
package tv.athena.live.beauty.core.venus

import android.text.TextUtils
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import tv.athena.live.beauty.core.api.ILiveBeautyConfig
import tv.athena.live.videoeffect.api.IVideoEffectService
import unnamed.BeautyLog
import unnamed.ResourceUtils

object VenusHandleCore {

    private const val TAG = "VenusHandleCore"

    private var videoEffectService: IVideoEffectService? = null
    /**
     * SupervisorJob keeps one failed launch from cancelling the scope, so later initialisations
     * can still run on it.
     */
    private val scope = CoroutineScope(Dispatchers.Default + SupervisorJob())
    private val rootDirPath: String = ResourceUtils.getRootDir().absolutePath
    /**
     * Set only by the SD branch, so it stays at its initial value after an assets initialisation.
     */
    private var venuesDirPath: String = ""
    /**
     * Every initialisation call overwrites this, so it reflects only the most recent call.
     */
    val statusFlow = MutableStateFlow<InitStatus>(InitStatus.LoadingStatus)

    /**
     * 1. 配置了 assets 路径时从 assets 初始化
     * 2. 否则配置了 sd 卡目录时从 sd 卡目录初始化
     */
    suspend fun initVenues(videoEffectService: IVideoEffectService?, config: ILiveBeautyConfig) {
        BeautyLog.logInfo(
            TAG,
            "initVenues: venusAssetsPath=${config.venusAssetsPath}, venuesDirPath=${config.venuesDirPath}"
        )
        // A null service ends the call before any state is touched, so the stored service and
        // status keep their previous values.
        if (videoEffectService == null) {
            return
        }

        // TextUtils.isEmpty counts null as empty, which is why the !! that follows cannot throw;
        // the same holds for the SD path check below.
        if (!TextUtils.isEmpty(config.venusAssetsPath)) {
            initVenuesFromAssert(videoEffectService, config.venusAssetsPath!!)
            return
        }

        if (!TextUtils.isEmpty(config.venuesDirPath)) {
            initVenuesFromSdCache(videoEffectService, config.venuesDirPath!!)
            return
        }
    }

    private suspend fun initVenuesFromAssert(videoEffectService: IVideoEffectService, assetsPath: String) {
        // join makes the caller wait until the directory has been set and the status is
        // ReadyStatus, even though the work runs on Dispatchers.Default.
        scope.launch {
            VenusHandleCore.videoEffectService = videoEffectService
            statusFlow.value = InitStatus.LoadingStatus
            BeautyLog.logInfo(TAG, "initVenuesFromAssert: start, path=$assetsPath")
            videoEffectService.setVenusModelDir(assetsPath)
            statusFlow.value = InitStatus.ReadyStatus
        }.join()
    }

    private fun initVenuesFromSdCache(videoEffectService: IVideoEffectService, dirPath: String) {
        VenusHandleCore.videoEffectService = videoEffectService
        venuesDirPath = dirPath
        statusFlow.value = InitStatus.LoadingStatus
        // The service first gets an empty path and receives the real path only after the directory
        // check passes, so a failed check leaves the empty path in place.
        videoEffectService?.setVenusModelDir("")
        BeautyLog.logInfo(TAG, "initVenuesFromSdCache: start, path=$venuesDirPath")
        try {
            val modelDir = File(venuesDirPath)
            if (modelDir.isDirectory && modelDir.exists()) {
                BeautyLog.logInfo(TAG, "initVenuesFromSdCache: set status ready")
                // A missing path, a path that is not a directory, or an exception leaves the
                // status at LoadingStatus.
                statusFlow.value = InitStatus.ReadyStatus
                videoEffectService?.setVenusModelDir(venuesDirPath)
            } else {
                BeautyLog.logWarn(TAG, "initVenuesFromSdCache: error, modelDir not exist")
            }
        } catch (e: Exception) {
            BeautyLog.logError(TAG, "initVenuesFromSdCache: error=$e")
        }
    }

    sealed class InitStatus {
        object LoadingStatus : InitStatus()
        object ReadyStatus : InitStatus()
    }

}
