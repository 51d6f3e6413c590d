/*
 * Declares the recording service contract: start and stop a recording, observe its state, and take
 * exclusive permits on the camera root for audio borrowing, root replacement and video export.
 */
package com.yy.yycampro.home.main.ui.bottom

import androidx.annotation.Keep

import kotlinx.coroutines.flow.StateFlow

import unnamed.CameraRootHandle
import unnamed.RecordConfig
import unnamed.RecordState
import unnamed.ScreenRecorder

@Keep
interface IMediaRecordService {
    val isRecording: Boolean
    /**
     * Emits the timer text along with the recording flag.
     */
    fun recordStateFlow(): StateFlow<RecordState>
    fun startRecord(config: RecordConfig)
    fun stopRecord()

    /**
     * 借用当前已就绪的相机根。
     *
     * 只有根就绪且不存在替换令牌或其他借用时才成功，否则返回 null。
     */
    fun borrowAudioRecordingRoot(): AutoCloseable?

    /**
     * 预占相机根替换权限。
     *
     * 只有无录制借用/导出/替换令牌时才成功，否则返回 null。
     */
    fun reserveCameraRootReplacement(): CameraRootHandle?

    /**
     * 预占录制导出权限。
     *
     * 已有导出占用或根未就绪时返回 null。
     */
    fun reserveVideoExport(): ScreenRecorder?
}
