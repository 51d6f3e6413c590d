/*
 * Implements the recording service by admitting one video export at a time against a shared
 * camera-root owner, writing the result into MediaStore and driving a one-second timer state flow.
 * startRecord reserves an export session through reserveVideoExport, creates a pending MediaStore
 * entry and starts the recorder. Its listener callbacks start and stop the timer, publish or
 * delete the entry, and report metrics. stopRecord reports the stop metric and asks the active
 * session to stop. The recordOwners lock guards rootState, activeRoot, the tokens and borrowCount,
 * and each reserve or borrow method checks and changes them in one locked step.
 */
package com.yy.yycampro.home.main.ui.bottom

import android.content.ContentValues
import android.net.Uri
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.provider.MediaStore

import com.yy.yycampro.baselib.utils.ext.showToast
import com.yy.yycampro.baselib.utils.ext.showToastRes
import com.yy.yycampro.home.R
import com.yy.yycampro.home.impl.thunder.IThunderApi
import com.yy.yycampro.home.impl.thunder.texture.api.TextureFrameFacade

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.Executors

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

import tv.athena.annotation.ServiceRegister
import tv.athena.klog.api.KLog

import unnamed.AppContextHolder
import unnamed.AxisCenter
import unnamed.CameraRootHandle
import unnamed.MetricsReportUtils
import unnamed.RecordConfig
import unnamed.RecordState
import unnamed.ResourceReleaser
import unnamed.ScreenRecorder
import unnamed.TextureCallback
import unnamed.VideoExportConfig
import unnamed.VideoTextureExporter
import unnamed.ActivityTracker
import com.yy.yycampro.home.impl.thunder.texture.export.IVideoExportListener

@ServiceRegister(serviceInterface = IMediaRecordService::class)
class MediaRecordService: IMediaRecordService {

    companion object {
        /**
         * Runs the task at once when already on the main looper and otherwise posts it, so callers
         * on any thread get main-thread execution without an extra hop when none is needed.
         */
        private fun postToMainThread(task: Runnable) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                task.run()
                return
            }
            Handler(Looper.getMainLooper()).post(task)
        }

        /**
         * Daemon threads do not keep the JVM from exiting, so an idle exit executor never holds
         * the process open. Also ServiceThreadFactory kind 3's thread.
         */
        @JvmStatic
        fun newDaemonThread(task: Runnable): Thread {
            return Thread(task, "MediaRecordExit").apply { isDaemon = true }
        }

        /**
         * 根 owner 操作失败时只记录错误。
         */
        private fun logOwnerError(service: MediaRecordService, error: Throwable) {
            KLog.e(
                service.TAG,
                "录制owner操作失败，未确认退出前保留根占用",
                error
            )
        }

        /**
         * 取得 [TextureFrameFacade] 的视频导出器，首次调用时创建并注册。
         */
        private fun obtainRecordOwner(): TextureCallback {
            val facade = TextureFrameFacade.getInstance()
            // Locking on the facade makes the null check and the create-and-register step atomic,
            // so two concurrent first callers still register only one exporter with the frame hub.
            return synchronized(facade) {
                facade.ensureCompositeProcessor()
                if (facade.videoTextureExporter == null) {
                    val exporter = VideoTextureExporter()
                    facade.videoTextureExporter = exporter
                    facade.registerExporter(exporter)
                    KLog.i("TextureFrameFacade", "Created and registered VideoTextureExporter")
                }
                // Read inside the same lock where it was just checked or set, so the non-null
                // assertion holds.
                facade.videoTextureExporter!!
            }
        }
    }

    private val TAG = "MediaRecordService"

    /**
     * Handle to the running timer coroutine; null when no timer runs.
     */
    private var timerJob: Job? = null

    /**
     * Shared lock and state for the camera root; its factory hands out the facade's single video
     * exporter.
     */
    private val recordOwners = MediaRecordRootOwner<TextureCallback> { obtainRecordOwner() }

    /**
     * 录制退出使用的守护单线程执行器。
     */
    private val recordExitExecutor = Executors.newSingleThreadExecutor(::newDaemonThread)

    /**
     * Export controller built over this root owner: exit work runs on the daemon executor,
     * completions are handed to the main thread, and owner failures are only logged.
     */
    private val exports = MediaRecordController(
        recordOwners,
        recordExitExecutor,
        { postToMainThread(it) },
        { error -> logOwnerError(this, error) }
    )

    /**
     * Starts idle with a zeroed timer text; stopTimer restores exactly this value.
     */
    private val _recordStateFlow = MutableStateFlow(RecordState(isRecording = false, timer = "00:00:00"))

    /**
     * Set when the export reports onStart and never cleared, so a stopRecord before any start
     * reports a duration of 0.
     */
    private var recordStartElapsed: Long = 0

    /**
     * Set by stopRecord; the save-result metrics measure from here and use 0 until the first stop.
     */
    private var recordStopElapsed: Long = 0

    // 埋点公共参数：视频参数
    private var lastResolution: String = ""
    /**
     * Captured in startRecord for the start and stop metrics; they keep the previous recording's
     * values until the next start.
     */
    private var lastFrameRate: String = ""
    private var lastBitrate: String = ""

    init {
        KLog.i(TAG, "init: ")
        // Going to the background stops any recording; coming back does nothing.
        ActivityTracker.registerCallback(object : ActivityTracker.StepListener {
            override fun onAppEnterBackground() {
                stopRecord()
            }

            override fun onAppEnterForeground() {}
        })
    }

    private fun startTimer() {
        // Cancels any earlier timer so only one loop ever writes the state.
        if (timerJob != null) {
            stopTimer()
        }
        // Runs on the IO dispatcher and loops until cancelled, with delay as the cancellation
        // point.
        timerJob = CoroutineScope(Dispatchers.IO).launch {
            val startTime = System.currentTimeMillis()
            while (true) {
                // Elapsed time is wall-clock based. For example, 3 725 000 ms gives 3725 s, which
                // is hours 1, minutes (3725 % 3600) / 60 = 2 and seconds 5, so the text is
                // 01:02:05. Hours do not wrap, so past 99 they take three digits.
                val elapsed = System.currentTimeMillis() - startTime
                val seconds = elapsed / 1000
                val hours = seconds / 3600
                val minutes = (seconds % 3600) / 60
                val secs = seconds % 60
                val timeText = String.format("%02d:%02d:%02d", hours, minutes, secs)
                synchronized(_recordStateFlow) {
                    if (isActive) {
                        _recordStateFlow.value = RecordState(isRecording = true, timer = timeText)
                    }
                }
                delay(1000)
            }
        }
    }

    private fun stopTimer() {
        synchronized(_recordStateFlow) {
            timerJob?.cancel()
            timerJob = null
            // Because the idle state is published here, every stop path briefly shows 00:00:00,
            // including the restart done by startTimer.
            _recordStateFlow.value = RecordState(isRecording = false, timer = "00:00:00")
        }
    }

    /**
     * Takes a borrow on the root while reading, so reserveCameraRootReplacement, which refuses
     * while borrowCount is nonzero, cannot swap the root mid-read.
     */
    override val isRecording: Boolean
        get() {
            val active = synchronized(recordOwners.lock) {
                // In READY the borrow is counted and the held owner is taken, which may still be
                // null while reserveVideoExport fills its holder. In any other state a held root
                // breaks the rule and throws; otherwise the non-local return answers false without
                // touching borrowCount.
                when (recordOwners.rootState) {
                    MediaRecordRootOwner.RootState.READY -> {
                        recordOwners.borrowCount++
                        recordOwners.activeRoot?.value
                    }
                    else -> if (recordOwners.activeRoot != null) {
                        throw IllegalStateException("根替换许可与录制 owner 不得并存")
                    } else {
                        return false
                    }
                }
            }
            // With no owner in the holder, the factory's exporter is asked instead; the finally
            // releases the borrow even if the read throws.
            return try {
                (active ?: recordOwners.factory()).recordingState.value
            } finally {
                synchronized(recordOwners.lock) {
                    recordOwners.borrowCount--
                }
            }
        }

    override fun recordStateFlow(): StateFlow<RecordState> = _recordStateFlow

    /**
     * Grants replacement only when nothing uses the root: no export holder, no audio borrow, no
     * isRecording reader and no other replacement. The state held before REPLACING is handed to
     * the reservation together with the token.
     */
    override fun reserveCameraRootReplacement(): CameraRootHandle? = synchronized(recordOwners.lock) {
        if (
            recordOwners.activeRoot != null ||
            recordOwners.borrowToken != null ||
            recordOwners.borrowCount != 0 ||
            recordOwners.replacementToken != null
        ) {
            null
        } else {
            val previous = recordOwners.rootState
            val token = Any()
            recordOwners.replacementToken = token
            recordOwners.rootState = MediaRecordRootOwner.RootState.REPLACING
            CameraRootReservation(recordOwners, token, previous)
        }
    }

    /**
     * Allows only one audio borrow at a time, and only while READY with no replacement pending;
     * the token identifies this borrow to the releaser.
     */
    override fun borrowAudioRecordingRoot(): AutoCloseable? = synchronized(recordOwners.lock) {
        if (
            recordOwners.rootState != MediaRecordRootOwner.RootState.READY ||
            recordOwners.replacementToken != null ||
            recordOwners.borrowToken != null
        ) {
            null
        } else {
            val token = Any()
            recordOwners.borrowToken = token
            ResourceReleaser(2, recordOwners, token)
        }
    }

    /**
     * Admission takes two locked steps. First an empty holder is claimed as activeRoot so later
     * callers are refused. The owner is then built by the factory outside the lock and stored in
     * the holder.
     */
    override fun reserveVideoExport(): ScreenRecorder? {
        val rootOwner = exports.rootOwner
        val proposed = synchronized(rootOwner.lock) {
            if (rootOwner.activeRoot != null || rootOwner.rootState != MediaRecordRootOwner.RootState.READY) {
                null
            } else {
                MediaRecordRootOwner.RootHolder<TextureCallback>().also { rootOwner.activeRoot = it }
            }
        }
        if (proposed != null) {
            try {
                val owner = rootOwner.factory()
                synchronized(rootOwner.lock) {
                    proposed.value = owner
                }
            } catch (error: Throwable) {
                // If the factory throws, the claim is withdrawn only when the holder is still this
                // one, so a newer claim is never cleared, and the error is rethrown.
                synchronized(rootOwner.lock) {
                    if (rootOwner.activeRoot === proposed) {
                        rootOwner.activeRoot = null
                    }
                }
                throw error
            }
        }
        // The session is published as the controller's active one so stopRecord can find it.
        val session = proposed?.let { exports.ExportSession(it) }
        if (session != null) {
            exports.activeSession.set(session)
        }
        if (session == null) {
            // The refusal is logged with the recordOwners state read under its lock.
            val rootState = synchronized(recordOwners.lock) { recordOwners.rootState }
            KLog.w(TAG, "录制准入拒绝 rootState=$rootState，已有owner未退出或根不可用")
        }
        return session
    }

    override fun startRecord(config: RecordConfig) {
        KLog.i(TAG, "startRecord: 开始录制, config=$config")
        // A refused reservation means an export is still held or the root is not READY; the user
        // gets a toast and nothing else happens.
        val recorder = reserveVideoExport() ?: run {
            KLog.w(TAG, "录制请求被拒绝：已有录制尚未退出或相机根正在替换")
            showToast("请等待当前录制或相机初始化完成", false)
            return
        }
        // From here on the recorder holds the export reservation, so every failure path closes it:
        // the null-uri return below and the catch that rethrows.
        var insertedUri: Uri? = null
        try {
            // The file is named from local time to the second.
            val timestamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())
            val values = ContentValues().apply {
                put(MediaStore.MediaColumns.TITLE, "$timestamp.mp4")
                put(MediaStore.MediaColumns.DISPLAY_NAME, "$timestamp.mp4")
                put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4")
                put(
                    MediaStore.MediaColumns.RELATIVE_PATH,
                    "${Environment.DIRECTORY_MOVIES}/YyCamPro"
                )
                // IS_PENDING 1 keeps the entry hidden from other apps until onStop sets it to 0 on
                // success.
                put(MediaStore.MediaColumns.IS_PENDING, 1)
            }
            val uri =
                AppContextHolder.getAppContext().contentResolver.insert(
                    MediaStore.Video.Media.getContentUri("external"),
                    values
                )
            if (uri == null) {
                KLog.e(TAG, "Failed to create media store entry for video export")
                recorder.stop()
                return
            }
            insertedUri = uri
            // Encode parameters come from the Thunder service when it is registered and has a
            // value, otherwise 1080x1920 at 30 fps is used. Bitrate and MIME type always come from
            // the caller's config.
            val thunderApi =
                AxisCenter.serviceLookup.getService(IThunderApi::class.java as Class<IThunderApi>) as IThunderApi?
            val videoParams = thunderApi?.getVideoEncodeParams()?.value
            val width = videoParams?.width ?: 1080
            val height = videoParams?.height ?: 1920
            val fps = videoParams?.fps ?: 30
            val exportConfig =
                VideoExportConfig(
                    uri,
                    width,
                    height,
                    fps,
                    config.bitrate,
                    config.format.mimeType
                )
            lastResolution = "${width}x${height}"
            lastFrameRate = fps.toString()
            lastBitrate = config.bitrate.toString()
            recorder.start(
                exportConfig,
                object : IVideoExportListener {
                    // Set by the first onError. It decides whether onStop deletes or publishes the
                    // entry, and limits the failure toast to one per recording.
                    private var outputFailed: Boolean = false

                    override fun onStart() {
                        KLog.i(TAG, "onStart: 导出开始")
                        // The timer and the start timestamp begin only when the exporter confirms
                        // the start, not when startRecord is called.
                        recordStartElapsed = SystemClock.elapsedRealtime()
                        MetricsReportUtils.reportReturnCodeWithDefaults(
                            code = 6,
                            api = "recd/video/start",
                            costTime = 0,
                            returnCode = null,
                            extraInfo = hashMapOf(
                                "resolution" to lastResolution,
                                "frameRate" to lastFrameRate,
                                "bitrate" to lastBitrate
                            )
                        )
                        startTimer()
                    }

                    override fun onProgress(durationMs: Long, fileSizeBytes: Long) {
                        KLog.i(
                            TAG,
                            "onProgress: 导出中, durationMs=$durationMs, fileSizeBytes=$fileSizeBytes"
                        )
                    }

                    override fun onStop(outputUri: Uri) {
                        KLog.i(TAG, "onStop: 导出结束, outputUri=$outputUri, outputFailed=$outputFailed")
                        stopTimer()
                        // On failure the entry at outputUri is deleted and any delete error is
                        // only logged. On success IS_PENDING is cleared to publish the entry, the
                        // save-result metric is reported and a success toast is shown.
                        if (outputFailed) {
                            val deleteResult =
                                runCatching {
                                    AppContextHolder.getAppContext().contentResolver.delete(
                                        outputUri,
                                        null,
                                        null
                                    )
                                }
                            if (deleteResult.exceptionOrNull() != null) {
                                KLog.e(
                                    TAG,
                                    "onStop: 删除失败录像条目异常",
                                    deleteResult.exceptionOrNull()
                                )
                            }
                        } else {
                            val publishedValues =
                                ContentValues().apply { put(MediaStore.MediaColumns.IS_PENDING, 0) }
                            AppContextHolder.getAppContext().contentResolver.update(
                                outputUri,
                                publishedValues,
                                null,
                                null
                            )
                            KLog.i(TAG, "onStop: 导出到外存成功")
                            // costTime is the time since stopRecord: a stop at 40 000 ms and
                            // onStop at 41 500 ms report 1500, and it is 0 if stopRecord was never
                            // called.
                            MetricsReportUtils.reportReturnCodeWithDefaults(
                                code = 8,
                                api = "recd/video/save/result",
                                costTime = if (recordStopElapsed > 0) SystemClock.elapsedRealtime() - recordStopElapsed else 0L,
                                returnCode = "0",
                                extraInfo = null
                            )
                            showToastRes(R.string.toast_save_success)
                        }
                    }

                    override fun onError(errorCode: Int, message: String) {
                        KLog.e(TAG, "onError: 导出失败, errorCode=$errorCode, message=$message")
                        MetricsReportUtils.reportReturnCode(
                            costTime = if (recordStopElapsed > 0) SystemClock.elapsedRealtime() - recordStopElapsed else 0L,
                            reason = "recd/video/save/result",
                            retCode = errorCode.toString(),
                            extraMap = hashMapOf(
                                "errorDomain" to "export",
                                "errorCode" to errorCode.toString()
                            )
                        )
                        // Only the first error sets the flag and shows the toast; later errors
                        // still report their metric.
                        if (!outputFailed) {
                            outputFailed = true
                            showToastRes(R.string.toast_save_failed)
                        }
                        // For code -2 the export never started and no onStop follows: the entry
                        // created above is deleted here through the captured uri (a delete failure
                        // is only logged) and the reservation is given back, as on the other
                        // failure paths.
                        if (errorCode == -2) {
                            recorder.stop()
                            val deleteResult =
                                runCatching {
                                    AppContextHolder.getAppContext().contentResolver.delete(
                                        uri,
                                        null,
                                        null
                                    )
                                }
                            if (deleteResult.exceptionOrNull() != null) {
                                KLog.e(
                                    TAG,
                                    "onError: 删除未启动录像条目异常",
                                    deleteResult.exceptionOrNull()
                                )
                            }
                        }
                    }

                }
            )
        } catch (throwable: Throwable) {
            // Any exception while preparing or starting releases the reservation and removes the
            // pending entry before it propagates.
            recorder.stop()
            insertedUri?.let { pendingUri ->
                runCatching {
                    AppContextHolder.getAppContext().contentResolver.delete(pendingUri, null, null)
                }
            }
            throw throwable
        }
    }

    override fun stopRecord() {
        KLog.i(TAG, "stopRecord: 停止录制")
        // A start at 10 000 and a stop at 25 000 elapsed ms report 15 000; the result is 0 if no
        // export has started yet.
        val duration =
            if (recordStartElapsed > 0) SystemClock.elapsedRealtime() - recordStartElapsed else 0L
        recordStopElapsed = SystemClock.elapsedRealtime()
        MetricsReportUtils.reportReturnCodeWithDefaults(
            code = 2,
            api = "recd/video/stop",
            costTime = duration,
            returnCode = null,
            extraInfo =
                hashMapOf(
                    "resolution" to lastResolution,
                    "frameRate" to lastFrameRate,
                    "bitrate" to lastBitrate
                )
        )
        // Stops whichever session the controller currently holds. With none, only the metric and
        // the timer reset take effect. The timer is reset here as well as in onStop.
        exports.activeSession.get()?.stop()
        stopTimer()
    }
}
