package com.yy.yycampro.home.main.voicechanger.audition

import com.yy.yycampro.home.main.voicechanger.VoiceChangerEffect

/**
 * 音效试听抽象
 *
 * 提供录制 / 播放 / 停止录制三个操作，以及统一的资源释放。
 */
interface IVoiceChangerAudition {
    /**
     * 按指定音效录制一段。
     *
     * 结果以 [Result] 返回，不负责提示；提示由调用方决定。
     */
    suspend fun startRecord(effect: VoiceChangerEffect): Result<Any?>

    /** 手动停止当前录制；无录制时直接返回。 */
    fun stopRecord()

    /**
     * 播放录制内容（由 effect 决定使用的录音）。
     *
     * 新的播放会打断当前播放。
     */
    suspend fun play(effect: VoiceChangerEffect): Result<Any?>

    /** 显式释放资源：停止当前录制与播放并释放底层资源。 */
    fun release()
}
