/*
 * Declares the streaming interface for RTMP and SRT publishing and for virtual cameras. A publish
 * is started from a URL and a VideoMeta. Later calls that add or remove URLs, update metadata,
 * push encoded frames or stop the publish take an Int publishId. Virtual cameras are addressed by
 * a String cid. Most calls return an Int.
 */
package com.yy.yycampro.home.main.ui.startway.ultron

import android.content.Context
import androidx.annotation.Keep
import unnamed.AbstractStreamListener
import unnamed.AudioStreamData
import unnamed.CameraListener
import unnamed.ItemGroup
import unnamed.ListConsumer
import unnamed.VideoMeta

@Keep
interface IUltronManager {
    fun startRtmpPublish(url: String?, params: VideoMeta): Int

    fun stopRtmpPublish(publishId: Int): Int

    fun addUltronEventListener(listener: AbstractStreamListener)

    fun removeUltronEventListener(listener: AbstractStreamListener)

    fun addSrtPublishUrl(publishId: Int, bInternet: Boolean, url: String?): Int

    fun removeSrtPublishUrl(publishId: Int, url: String?): Int

    fun addRtmpPublishUrl(publishId: Int, bInternet: Boolean, url: String?): Int

    fun removeRtmpPublishUrl(publishId: Int, url: String?): Int

    fun startSrtPublish(url: String?, params: VideoMeta): Int

    fun stopSrtPublish(publishId: Int): Int

    /**
     * Either metadata part may be null here. updateSrtMetaData requires both parts.
     */
    fun updateMetaData(
        publishId: Int,
        audioMetaData: VideoMeta.AudioInfo?,
        videoMetaData: VideoMeta.VideoInfo?
    ): Int

    fun updateSrtMetaData(
        publishId: Int,
        audioMetaData: VideoMeta.AudioInfo,
        videoMetaData: VideoMeta.VideoInfo
    ): Int

    /**
     * headData may be null. Its length goes in cfgHeadLen, and frameData's length goes in
     * frameLen.
     */
    fun pushEncodedAudioFrame(
        publishId: Int,
        isKeyFrame: Boolean,
        codeId: Int,
        captureTime: Int,
        encodeTime: Int,
        cfgHeadLen: Int,
        headData: ByteArray?,
        frameLen: Int,
        frameData: ByteArray
    ): Int

    /**
     * avcConfigData and naluData may be null. Their lengths go in configLen and naluLen.
     */
    fun pushEncodedVideoFrame(
        publishId: Int,
        codecId: Int,
        frameType: Int,
        dts: Int,
        pts: Int,
        configLen: Int,
        avcConfigData: ByteArray?,
        naluLen: Int,
        naluData: ByteArray?
    ): Int

    fun pushSrtEncodedAudioFrame(
        publishId: Int,
        isKeyFrame: Boolean,
        codeId: Int,
        captureTime: Int,
        encodeTime: Int,
        cfgHeadLen: Int,
        headData: ByteArray?,
        frameLen: Int,
        frameData: ByteArray
    ): Int

    fun pushSrtEncodedVideoFrame(
        publishId: Int,
        codecId: Int,
        frameType: Int,
        dts: Int,
        pts: Int,
        configLen: Int,
        avcConfigData: ByteArray?,
        naluLen: Int,
        naluData: ByteArray?
    ): Int

    fun startQueryVcamServer(event: ListConsumer): Int

    fun stopQueryVcamServer(): Int

    fun startVirtualCamera(params: ItemGroup, event: CameraListener): Int

    fun stopVirtualCamera(cid: String)

    fun sendVirtualCameraAudioStream(cid: String, audioStream: AudioStreamData): Int

    /**
     * length is passed separately from msg, next to a caller-chosen traceId and type.
     */
    fun sendVirtualCameraMessage(cid: String, traceId: Int, type: Int, msg: ByteArray, length: Int): Int

    fun sendVirtualCameraVideoStream(cid: String, streamData: ByteArray, length: Int): Int

    fun initUltron(appId: String, context: Context)
}
