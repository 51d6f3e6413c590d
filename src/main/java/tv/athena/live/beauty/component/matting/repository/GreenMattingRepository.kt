/*
 * Holds the green-screen matting state as StateFlows that the UI can collect, and runs the
 * background-colour identification through the keying API. The switch state, the identification
 * result, the history and the params in use are read by the check methods to decide whether to
 * open matting, start identification or show the settings dialog. Keying calls are bridged into
 * suspend functions by resuming a cancellable continuation from a callback. Dialog work is moved
 * to Dispatchers.Main because it goes through a FragmentManager. The backup background path is
 * resolved once, copied from assets if needed, and then cached.
 */
package tv.athena.live.beauty.component.matting.repository

import android.content.Context
import android.util.Log
import androidx.fragment.app.FragmentManager
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import tv.athena.live.beauty.R
import tv.athena.live.beauty.component.matting.MattingComponentViewModel
import tv.athena.live.beauty.component.matting.data.ColorOptType
import tv.athena.live.beauty.component.matting.data.GreenMattingParam
import tv.athena.live.beauty.core.tempdata.ServerEffect
import tv.athena.live.beauty.ui.bridge.commonSingleService
import tv.athena.live.beauty.ui.matting.model.MattingResType
import tv.athena.live.beauty.utils.ContinuationCallback
import tv.athena.live.beauty.utils.mapStateFlow
import tv.athena.live.videoeffect.api.greenmatting.IGreenMattingKeyingApi
import unnamed.AppPaths
import unnamed.BeautyLog
import unnamed.BeautyManager
import unnamed.BeautyModes
import unnamed.GreenMattingCallback
import unnamed.GreenMattingHistoryInfo
import unnamed.GreenMattingIdentifyCallback
import unnamed.GreenMattingParamHolder
import unnamed.GreenMattingResources
import unnamed.GreenMattingSwitchInfo
import unnamed.MattingEffect
import unnamed.PanelShowParams
import unnamed.ResourceHelper
import unnamed.ServerEffectUtils

/**
 * @desc 绿幕抠图模块数据管控层，维护内部状态，并提供状态订阅Flow给UI业务层使用
 */
class GreenMattingRepository(private val beautyManager: BeautyManager, private val scope: CoroutineScope, val component: MattingComponentViewModel) {

    var pendingPair: Pair<*, *>? = null
    var lastPair: Pair<*, *>? = null

    /**
     * A null value means no switch state has been set yet; the check methods treat null the same
     * as closed.
     */
    val switchInfoFlow = MutableStateFlow<GreenMattingSwitchInfo?>(null)
    val serverEffectsFlow = MutableStateFlow<List<ServerEffect>?>(null)

    //目前在使用的参数
    val usingParamsFlow = MutableStateFlow<GreenMattingParamHolder?>(null)
    /**
     * These are derived from usingParamsFlow via mapStateFlow in scope, so they follow whichever
     * holder is emitted there and hold null while no holder is set.
     */
    val bgEffectParamsFlow = usingParamsFlow.mapStateFlow(scope) {
        it?.bgParams?.value
    }
    val segmentParamsFlow = usingParamsFlow.mapStateFlow(scope) {
        it?.segmentParams?.value
    }
    /**
     * Any non-null value counts as identification already done or in progress; all three check
     * methods skip identification when it is set.
     */
    val identifyFlow = MutableStateFlow<Any?>(null)
    /**
     * This is reset to null whenever the matting switch is turned off.
     */
    val bgColorFlow = MutableStateFlow<String?>(null)

    //用户之前配置信息
    val historyInfoFlow = MutableStateFlow<GreenMattingHistoryInfo?>(null)

    //颜色选择器当前颜色类型
    val colorOptTypeFlow = MutableStateFlow<ColorOptType?>(null)

    /**
     * The collectors live as long as scope and log every distinct value of the two flows; they do
     * not change state.
     */
    init {
        BeautyLog.logDebug(TAG, "init@${this.hashCode()}")
        scope.launch {
            switchInfoFlow.collect {
                BeautyLog.logDebug(TAG, "switchInfoFlow:$it")
            }
        }

        scope.launch {
            usingParamsFlow.collect {
                BeautyLog.logDebug(TAG, "usingParamsFlow:$it")
            }
        }
    }

    fun updateCurColorOptType(optType: ColorOptType?) {

        BeautyLog.logDebug(TAG, "updateCurColorOptType optType:$optType")
        colorOptTypeFlow.value = optType
    }

    /** Stores [param] as the using value of its own parameter name. */
    suspend fun setMattingParam(param: GreenMattingParam) {
        updateCurUsingGreenMattingParam(param.paramName, param)
    }

    /** Sets the segment key colour; a null or empty colour changes nothing. */
    suspend fun updateMattingColorParams(color: String?) {
        if (color.isNullOrEmpty()) return
        setMattingParam(GreenMattingParam("KeyColor", color, GreenMattingParam.ParamsType.SEGMENT.id))
    }

    /**
     * Stores a slider value for the effect's topic under the effect's topic type, the pair
     * findEffectParam looks up; an effect without a topic name changes nothing.
     */
    suspend fun updateMattingParams(effect: ServerEffect?, value: Float) {
        val topicName = effect?.topicName ?: return
        updateCurUsingGreenMattingParam(topicName, GreenMattingParam(topicName, value.toString(), effect.getTopicType()))
    }

    /** Puts the using parameters back to the server defaults through the user-config handler. */
    fun resetGreenMattingSetting() {
        component.userConfigHandler?.updateDefaultCurUsingGreenMattingParams()
    }

    /**
     * This only applies when a holder is already in usingParamsFlow; otherwise it logs and returns
     * without change.
     */
    suspend fun updateCurUsingGreenMattingParam(topicName: String, effectParam: GreenMattingParam) {
        BeautyLog.logDebug(TAG, "[updateCurUsingGreenMattingParam] paramName:$topicName effectParam:$effectParam")
        val paramHolder = usingParamsFlow.value ?: run {
            BeautyLog.logError(TAG, "[updateCurUsingGreenMattingParam] paramName:$topicName error paramsFlow null")
            return
        }

        BeautyLog.logDebug(TAG_USING_PARAM, "[updateUseParam] paramName:$topicName, effectParam:$effectParam")

        // The type id picks which map to change; an unknown id is logged and nothing is updated.
        when (effectParam.type) {
            GreenMattingParam.ParamsType.SEGMENT.id -> {
                // The holder gets a new map instead of an edited one: the old entries are copied,
                // then the topic is added or replaced. For example, {a:p1, b:p2} with topicName
                // "a" and p3 becomes {a:p3, b:p2}. The !! requires segmentParams to be set, or
                // this throws.
                val segmentValue: Map<String, GreenMattingParam>? = paramHolder.segmentParams?.value
                val map = mutableMapOf<String, GreenMattingParam>().apply {
                    putAll(segmentValue!!)
                    put(topicName, effectParam)
                }
                paramHolder.updateSegmentUseParams(map)
            }

            // This works like the SEGMENT branch but on bgParams, and it also requires bgParams to
            // be non-null.
            GreenMattingParam.ParamsType.BG.id -> {
                val bgValue = paramHolder.bgParams?.value
                val map = mutableMapOf<String, GreenMattingParam>().apply {
                    putAll(bgValue!!)
                    put(topicName, effectParam)
                }
                paramHolder.updateBgUseParams(map)
            }

            else -> {
                BeautyLog.logError(TAG_USING_PARAM, "[updateUseParam] paramName:$topicName error type:${effectParam.type}")
            }
        }
    }

    /**
     * MutableStateFlow.emit does not suspend; if the holder equals the current one, collectors and
     * the derived flows are not notified.
     */
    suspend fun updateCurUsingGreenMattingParamsFlow(usingParams: GreenMattingParamHolder) {
        BeautyLog.logDebug(TAG, "[updateCurUsingGreenMattingParamsFlow] usingParams:$usingParams")
        usingParamsFlow.emit(usingParams)
    }

    /**
     * The dialog manager gets its params, beautyManager and component before showSettingDialog is
     * called. If takeColorDialogManager is null, nothing is shown. This must run on the main
     * thread, so the check methods call it inside withContext(Dispatchers.Main).
     */
    fun openGreenMattingSettingDialog(supportFragmentManager: FragmentManager) {
        BeautyLog.logDebug(TAG, "openGreenMattingSettingDialog")
        val params = PanelShowParams(supportFragmentManager)
        component.takeColorDialogManager?.apply {
            BeautyLog.logDebug("GreenMattingSettingDialogManager", "setDialogParams: params=$params")
            dialogParams = params
            this.beautyManager = this@GreenMattingRepository.beautyManager
            this.component = this@GreenMattingRepository.component
        }
        component.takeColorDialogManager?.showSettingDialog(false)
    }

    /**
     * 绿幕是否与封面特效或3D特效互斥
     */
    fun isMattingMutexWithEffect(checkToast: Boolean): Boolean {
        // Both checks always run, so with checkToast true each may act on its own. If the
        // repository flow or its value is null, both results are null and the method returns
        // false.
        val matttingEffectMgrFlow = component.mattingRepositoryFlow
        val mutexWithCoverEffect = matttingEffectMgrFlow?.value?.checkIfMutexWithCoverEffectMutex(null, checkToast)
        val mutexWith3dImageEffect = matttingEffectMgrFlow?.value?.checkIfMutexWithThreeDimenEffect(null, checkToast)
        if (mutexWithCoverEffect == true || mutexWith3dImageEffect == true) {
            BeautyLog.logDebug(TAG, "mattingMutexWithEffect ignore,mutexWithCoverEffect:$mutexWithCoverEffect mutexWithThreeDimenEffect:$mutexWith3dImageEffect")
            return true
        }
        return false
    }

    suspend fun startAutoGetBgColor(): Any? {
        BeautyLog.logDebug(TAG, "startAutoGetBgColor")
        // The caller stays suspended until the callback built on this continuation resumes it.
        // Without a keying API it resumes at once with null.
        return suspendCancellableCoroutine<Any?> { continuation ->
            val callback = ContinuationCallback(continuation)
            val keyingApi: IGreenMattingKeyingApi? = beautyManager.store.getVideoEffectService().greenMattingKeyingApi//获取取色接口
            if (keyingApi != null) {
                BeautyLog.logDebug(TAG, "startAutoGetBgColor")
                keyingApi.startAutoKeyingRequest(GreenMattingCallback(callback))//发起取色
            } else {
                callback.continuation?.resumeWith(Result.success(null))
                BeautyLog.logError(TAG, "startAutoGetBgColor  error mattingKeyingApi null")
            }
        }
    }

    /**
     * This is like startAutoGetBgColor, but the repository is passed to
     * GreenMattingIdentifyCallback, and it resumes with false at once when no keying API is
     * available.
     */
    suspend fun startGreenBgIdentify(): Boolean = suspendCancellableCoroutine { continuation ->
        val callback = ContinuationCallback(continuation)
        val keyingApi: IGreenMattingKeyingApi? = beautyManager.store.getVideoEffectService().greenMattingKeyingApi//获取取色接口
        if (keyingApi != null) {
            BeautyLog.logDebug(TAG, "startGreenBgIdentify")
            keyingApi.startAutoKeyingRequest(GreenMattingIdentifyCallback(this, callback))//发起取色
        } else {
            callback.continuation?.resumeWith(Result.success(false))
            BeautyLog.logError(TAG, "startGreenBgIdentify  error mattingKeyingApi null")
        }
    }

    /**
     * A new GreenMattingSwitchInfo is built on every call instead of editing the old one. Turning
     * matting off also clears the picked background colour, while turning it on leaves the colour
     * as it is.
     */
    fun updateGreenMattingSwitchInfo(hasGreenMatting: Boolean) {
        BeautyLog.logDebug(TAG, "updateGreenMattingSwitchInfo hasGreenMatting:$hasGreenMatting" +
                " updateGreenMattingSwitchInfo:${switchInfoFlow.value}")

        val switchInfo = GreenMattingSwitchInfo().apply {
            open = hasGreenMatting
        }

        switchInfoFlow.value = switchInfo

        if (!hasGreenMatting) {
            bgColorFlow.value = null
        }
    }

    /**
     * @param greenMattingHistoryInfo
     */
    fun updateGreenMattingHistoryInfo(greenMattingHistoryInfo: GreenMattingHistoryInfo?) {
        BeautyLog.logDebug(TAG, "updateGreenMattingHistoryInfo new:$greenMattingHistoryInfo " +
                "old:${historyInfoFlow.value}}")

        historyInfoFlow.value = greenMattingHistoryInfo
    }

    /**
     * This returns true only when the switch is not open, no identification is recorded, the
     * effect is a video or image resource, identification succeeds, and the settings dialog has
     * been opened on Main. Every other path returns false.
     */
    suspend fun checkLiveRoomHasGreenBg(mattingEffect: MattingEffect, supportFragmentManager: FragmentManager): Boolean {
        val backgroundIndentifyResult = identifyFlow.value != null
        BeautyLog.logDebug(TAG, "checkLiveRoomHasGreenBg mattingEffect=$mattingEffect hasIndentify=$backgroundIndentifyResult")
        return if (switchInfoFlow.value?.open == true || backgroundIndentifyResult) {
            BeautyLog.logDebug(TAG, "checkLiveRoomHasGreenBg already has green matting or hasIndentify, ignore")
            false
        } else {
            // Resource types other than VIDEO_RES and IMAGE_RES leave the method early with false,
            // so no identification is started.
            when (mattingEffect.resType) {
                MattingResType.VIDEO_RES, MattingResType.IMAGE_RES -> Unit
                else -> return false
            }
            //取色识别流程
            val startIdentify = startGreenBgIdentify()
            if (startIdentify) {
                val ensureReuslt = withContext(Dispatchers.Main) {
                    openGreenMattingSettingDialog(supportFragmentManager)
                    true
                }
                ensureReuslt
            } else {
                false
            }
        }
    }

    /**
     * 设置最近一次绿幕开关状态，识别不到绿色背景时提示用户
     *
     * @return 始终返回false
     */
    suspend fun checkSetLastGreenMattingOpenSwitch(): Boolean {
        val backgroundIndentifyResult = identifyFlow.value != null
        val isCurAlreadyOpen = switchInfoFlow.value?.open == true

        val greenMattingHistoryInfo = historyInfoFlow
        BeautyLog.logDebug(TAG, "checkSetLastGreenMattingOpenSwitch histotyInfo:${greenMattingHistoryInfo.value} " +
                "hasIndentify=$backgroundIndentifyResult isCurAlreadyOpen=$isCurAlreadyOpen")
        //1.与其他特效互斥时不开启绿幕
        if (isMattingMutexWithEffect(true)) {
            BeautyLog.logDebug(TAG, "checkSetLastGreenMattingOpenSwitch mattingMutexWithEffect ignore")
            return false
        }
        //2.判断当前直播间是否正在识别背景或是当前已经为绿幕
        if (isCurAlreadyOpen || backgroundIndentifyResult) {
            return false
        }

        //3.再判断本地是否有历史开启指令
        val historyInfo = greenMattingHistoryInfo.value
        val historyOpenState = historyInfo != null && historyInfo.isOpen == true
        if (!historyOpenState) {
            return false
        }

        // default open
        updateGreenMattingSwitchInfo(true)

        val startIdentify = startGreenBgIdentify()

        BeautyLog.logDebug(TAG, "checkSetLastGreenMattingOpenSwitch histotyInfo:$historyInfoFlow curLiveHasGreemBg=$startIdentify")

        if (!startIdentify) {
            commonSingleService().showToast(ResourceHelper.getString(R.string.artutils_not_live_room_has_green_bg))
        }

        return false
    }

    /**
     * The return codes are the reverse of the boolean variant: it returns 1 only when
     * identification fails and the settings dialog has been opened. It returns 0 when matting is
     * already on, an identification is recorded, or identification succeeds.
     */
    suspend fun checkLiveRoomNotHasGreenBg(mSupportFragmentManager: FragmentManager): Int {
        val backgroundIndentifyResult = identifyFlow.value != null
        BeautyLog.logDebug(TAG, "checkLiveRoomNotHasGreenBg hasIndentify:$backgroundIndentifyResult")
        return if (switchInfoFlow.value?.open == true || backgroundIndentifyResult) {
            BeautyLog.logDebug(TAG, "checkLiveRoomNotHasGreenBg already has green matting or hasIndentify,ignore")
            0
        } else {
            //取色识别流程
            val startIdentify = startGreenBgIdentify()
            if (startIdentify) {
                0
            } else {
                withContext(Dispatchers.Main) {
                    openGreenMattingSettingDialog(mSupportFragmentManager)
                    // 识别失败
                    1
                }
            }
        }
    }

    /**
     * This stays null until the backup background file is seen to exist, so a failed copy is tried
     * again on the next call.
     */
    private var mBackupBgResPath: String? = null

    /**
     * The cached path is returned at once. Otherwise it checks the backup path and, when that file
     * is missing, copies the asset green_matting_backup_bg.png into AppPaths.baseDirectory. The
     * path is cached only if the backup file exists afterwards; otherwise the method returns null.
     */
    fun getBackupBgResPath(): String? {

        BeautyLog.logDebug(TAG, "getBackupBgResPath mBackupBgResPath:$mBackupBgResPath ")

        if (null != mBackupBgResPath) {
            return mBackupBgResPath
        }

        val resPath = GreenMattingResources.greenMattingBackupPath
        if (File(resPath).exists()) {

            BeautyLog.logDebug(TAG, "getBackupBgResPath checkResPathExist true,mBackupBgResPath:$mBackupBgResPath ")
            mBackupBgResPath = GreenMattingResources.greenMattingBackupPath

        } else {

            BeautyLog.logDebug(TAG, "getBackupBgResPath copyAssetResIfNeed,mBackupBgResPath:$mBackupBgResPath ")

            if (File(GreenMattingResources.greenMattingBackupPath).exists()) {
                BeautyLog.logDebug("GreenMattingBackupBgResUtil", "copyAssetResIfNeed already exist,ignore")
            } else {
                BeautyLog.logDebug("GreenMattingBackupBgResUtil", "copyAssetResIfNeed and copyAssetFile")
                val context: Context = BeautyModes.getContext()
                val dirPath = AppPaths.baseDirectory
                val assetName = "green_matting_backup_bg.png"
                val filePath = "$dirPath/$assetName"
                // Any exception from creating the directory, opening the asset or writing the file
                // is logged and swallowed. The existence check below then decides the result.
                try {

                    //创建文件夹
                    val dir = File(dirPath)
                    if (!dir.exists()) {
                        dir.mkdirs()
                    }
                    val dstFile = File(filePath)
                    if (!dstFile.exists()) { //文件不存在，从asset复制
                        context.getAssets().open(assetName).use { inputStream: InputStream ->
                            FileOutputStream(dstFile).use { fileOutputStream ->
                                val buffer = ByteArray(1024)
                                var byteCount = 0
                                // Each read fills at most 1024 bytes, and exactly byteCount bytes are
                                // written. The loop ends when read returns -1 at end of stream.
                                while (inputStream.read(buffer).also { byteCount = it } > 0) { // 循环从输入流读取
                                    fileOutputStream.write(buffer, 0, byteCount) // 将读取的输入流写入到输出流
                                }
                            }
                        }
                    }
                } catch (e: Exception) {
                    BeautyLog.logError("VideoEffectFileUtil", "copyAssetFile: error, name= $assetName" + "dirPath=" + dirPath + "\n" + Log.getStackTraceString(e))
                    e.printStackTrace()
                }
            }

            // The cache is set only from the backup path existing, not from the copy having run. A
            // copy that failed earlier leaves mBackupBgResPath null.
            if (File(GreenMattingResources.greenMattingBackupPath).exists()) {
                mBackupBgResPath = GreenMattingResources.greenMattingBackupPath
            } else {
                BeautyLog.logError(TAG, "getBackupBgResPath copyAsset failed,mBackupBgResPath:$mBackupBgResPath ")
            }
        }
        return mBackupBgResPath
    }


    /**
     * This delegates the lookup to the current holder; it returns null while usingParamsFlow holds
     * no holder.
     */
    fun findEffectParam(topicName: String, topicType: String): GreenMattingParam? {
        return usingParamsFlow.value?.findCurUsingParam(topicName, topicType)
    }

    /**
     * The server effects are scanned in order and the first effect matching both topicName and
     * topicType is used. The result holds its minValue, its maxValue and the value from
     * ServerEffectUtils.getSafeFaceDelValue, all as strings. It returns null when the list is null
     * or nothing matches.
     */
    fun findParamNameConfigValue(paramName: String, topicType: String): Triple<String, String, String>? {
        val effectList = serverEffectsFlow.value
        if (effectList != null) {
            for (effect in effectList) {
                if (effect.topicName == paramName && effect.getTopicType() == topicType) {
                    val triple = Triple(effect.minValue.toString(), effect.maxValue.toString(), ServerEffectUtils.getSafeFaceDelValue(effect).toString())
                    BeautyLog.logDebug(TAG, "[findParamNameConfigValue] paramName=$paramName topicType=$topicType result=$triple")
                    return triple
                }
            }
        } else {
            BeautyLog.logError(TAG, "[findParamNameConfigValue] error list null paramName=$paramName")
        }
        BeautyLog.logDebug(TAG, "[findParamNameConfigValue] paramName=$paramName topicType=$topicType result=null")
        return null
    }

    /**
     * TAG_USING_PARAM keeps the logs about updating params in use apart from the general
     * repository logs.
     */
    companion object {
        private const val TAG = "GreenMattingRepository"
        private const val TAG_USING_PARAM = "GreenMattingUsingParams"
    }
}
