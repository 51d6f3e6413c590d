/*
 * Wraps one lazily created UltronManager engine and routes virtual-camera, vcam-server query and
 * RTMP/SRT publish calls either to UltronNative or to a per-camera UltronUsbManager. initUltron
 * must run first: every other method returns -1, or does nothing, while mUltronEngine is null.
 * Camera, message and query calls lock on the engine object and also require UltronManager.initialized,
 * so they read and change usbCid and mUltronUsbManager together. Publish and encoded-frame calls
 * skip both the lock and isInit. A cid equal to usbCid is served by the USB manager, and any other
 * cid goes to native code.
 */
package com.yy.yycampro.home.main.ui.startway.ultron

import android.content.Context
import android.content.IntentFilter
import android.hardware.usb.UsbManager
import android.os.Build
import com.calronex.helper.UltronNative
import com.calronex.usb.UltronUsbManager
import java.util.concurrent.atomic.AtomicBoolean
import tv.athena.annotation.ServiceRegister
import tv.athena.klog.api.KLog
import unnamed.AudioFrame
import unnamed.CameraListener
import unnamed.ItemGroup
import unnamed.ListConsumer
import unnamed.UltronEventDispatcher
import unnamed.UltronEventListener
import unnamed.UltronLog
import unnamed.UltronLogCallback
import unnamed.UltronManager
import unnamed.VideoMeta

/**
 * @see 对外提供Ultron相关的能力,初始化，需要外层进行init
 */
@ServiceRegister(serviceInterface = IUltronManager::class)
class UltronManagerImpl : IUltronManager {

    private val TAG = "UltronManagerImpl"
    /**
     * Passed to UltronManager.getInstance; the add and remove methods below edit its listeners
     * collection directly, so listeners can be registered before or after initUltron.
     */
    private val eventDispatcher = UltronEventDispatcher()
    /**
     * Null until initUltron runs. The engine is also the lock for camera, message and query calls,
     * and it holds the usbCid, mUltronUsbManager and context those calls read.
     */
    private var mUltronEngine: UltronManager? = null
    /**
     * One instance is installed as both the Kotlin-side and the native log callback, and it
     * forwards to logUltronEvent with the arguments reordered as time, message, thread id.
     */
    private val mIUltronEventCallback: UltronLogCallback = UltronLogCallback { level, logTime, tid, log ->
        logUltronEvent(level, logTime, log, tid)
    }


    override fun initUltron(appId: String, context: Context) {
        // Only the first call creates the engine; later calls keep the first appId and context and
        // only log the new ones.
        if (mUltronEngine == null) {
            // The log callbacks are installed before getInstance so that output produced while the
            // engine is created already reaches KLog.
            UltronLog.callback = mIUltronEventCallback
            UltronNative.setLogCallback(mIUltronEventCallback)
            mUltronEngine = UltronManager.getInstance(context, appId, eventDispatcher)
        }
        KLog.i(TAG, "createEngine $context, $appId")
    }

    override fun addUltronEventListener(listener: UltronEventListener) {
        KLog.i("UltronEventDispatcher", "addEventListener: listener=$listener")
        val listeners = eventDispatcher.listeners
        // The contains check keeps the same listener from appearing twice in the list.
        if (!listeners.contains(listener)) {
            listeners.add(listener)
        }
        KLog.i("UltronEventDispatcher", "addEventListener: current listeners count=" + listeners.size)
    }

    override fun removeUltronEventListener(listener: UltronEventListener) {
        KLog.i("UltronEventDispatcher", "removeEventListener: listener=$listener")
        val listeners = eventDispatcher.listeners
        listeners.remove(listener)
        KLog.i("UltronEventDispatcher", "removeEventListener: current listeners count=" + listeners.size)
    }

    override fun sendVirtualCameraVideoStream(cid: String, streamData: ByteArray, length: Int): Int {
        // Copied to a local so the null check and the lock below use the same engine object.
        val engine = mUltronEngine
        if (engine == null) {
            KLog.w(TAG, "sendVirtualCameraVideoStream: not init")
            return -1
        }
        // startVirtualCamera and stopVirtualCamera change usbCid and mUltronUsbManager under this
        // same lock, so the routing decision never sees one field updated without the other.
        synchronized(engine) {
            if (UltronManager.initialized) {
                // USB 连接的相机走 UltronUsbManager，其余走 native
                if (engine.deviceId == cid) {
                    // The cid is claimed for USB but no manager is set, so the call returns -17
                    // instead of falling through to the native path.
                    val usbManager = engine.usbManager ?: return -17
                    return usbManager.sendCameraVideo(cid, length, streamData)
                }
                // Any cid not claimed for USB goes through native code, including every cid when
                // no USB camera is running and usbCid is null.
                return UltronNative.sendVirtualCameraVideoStream(cid, streamData, length)
            }
        }
        // Reached only when UltronManager.initialized is false.
        return -1
    }

    override fun sendVirtualCameraAudioStream(cid: String, audioStream: AudioFrame): Int {
        val engine = mUltronEngine
        if (engine == null) {
            KLog.w(TAG, "sendVirtualCameraAudioStream: not init")
            return -1
        }
        // Stays -1 when UltronManager.initialized is false, so the debug log below records the result
        // of every call that got past the null check.
        var res = -1
        synchronized(engine) {
            if (UltronManager.initialized) {
                if (engine.deviceId == cid) {
                    val usbManager = engine.usbManager
                    res = if (usbManager == null) {
                        -17
                    } else {
                        usbManager.sendCameraAudio(cid, audioStream)
                    }
                } else {
                    res = UltronNative.sendVirtualCameraAudioStream(cid, audioStream)
                }
            }
        }
        KLog.d(TAG, "sendVirtualCameraAudioStream: res=$res")
        return res
    }

    override fun pushEncodedVideoFrame(
        publishId: Int,
        codecId: Int,
        frameType: Int,
        dts: Int,
        pts: Int,
        configLen: Int,
        avcConfigData: ByteArray?,
        naluLen: Int,
        naluData: ByteArray?,
    ): Int {
        // Unlike the camera calls, this only checks that an engine exists, with no lock and no
        // isInit test; the same holds for all the publish and encoded-frame methods below.
        return if (mUltronEngine != null) {
            UltronNative.pushEncodedVideoFrame(
                publishId,
                codecId,
                frameType,
                dts,
                pts,
                configLen,
                avcConfigData,
                naluLen,
                naluData
            )
        } else {
            KLog.i(TAG, "pushEncodedVideoFrame mUltronEngine == null")
            -1
        }
    }

    override fun sendVirtualCameraMessage(cid: String, traceId: Int, type: Int, msg: ByteArray, length: Int): Int {
        val engine = mUltronEngine
        if (engine == null) {
            KLog.w(TAG, "sendVirtualCameraMessage: not init")
            return -1
        }
        KLog.d(TAG, "sendVirtualCameraMessage: cid=$cid, traceId=$traceId, type=$type, len=$length")
        synchronized(engine) {
            if (UltronManager.initialized) {
                UltronLog.debug("[call]", "send virtual camera message, cid $cid, traceId $traceId")
                // Messages follow the same USB-or-native routing as video and audio, with the same
                // -17 result when the USB manager is missing.
                if (engine.deviceId == cid) {
                    val usbManager = engine.usbManager ?: return -17
                    return usbManager.sendCameraMessage(cid, traceId, type, msg, length)
                }
                return UltronNative.sendVirtualCameraMessage(cid, traceId, type, msg, length)
            }
        }
        return -1
    }

    override fun startVirtualCamera(params: ItemGroup, event: CameraListener): Int {
        val engine = mUltronEngine
        if (engine == null) {
            KLog.w(TAG, "startVirtualCamera: not init")
            return -1
        }
        synchronized(engine) {
            // The context comes from the engine, and the USB path needs it to get the USB service
            // and register a receiver. Without it the call fails with -1, just as when the engine
            // is not initialised.
            val context = engine.context
            if (!UltronManager.initialized || context == null) {
                return -1
            }
            UltronLog.info(
                "[call]",
                "start virtual camera, cid " + params.title + ", linkType " + params.count + ", context " +
                    context + ", event " + event
            )
            // An empty cid is rejected with -5 before either path is chosen.
            if (params.title.isEmpty()) {
                return -5
            }
            // Any linkType other than 1 goes to native code; the listener is stored on
            // UltronManager before the native start, as it also is on the USB path.
            if (params.count != 1) {
                UltronManager.sessionListener = event
                return UltronNative.startVirtualCamera(params, event)
            }
            // linkType 1：通过 USB 连接
            if (engine.usbManager != null) {
                // Only one USB camera can run at a time: a second USB start returns -15 until
                // stopVirtualCamera clears the manager.
                return -15
            }
            UltronManager.sessionListener = event
            // A fresh manager, whose connected and started flags begin false, is stored on the
            // engine before it starts so the engine already refers to it.
            val usbManager = UltronUsbManager()
            engine.usbManager = usbManager
            // "usb" is the value of Context.USB_SERVICE; the cast is nullable, so a device without
            // the service passes null to start.
            val systemService = context.getSystemService("usb") as UsbManager?
            // The manager is registered as a broadcast receiver for the permission reply and for
            // the accessory attach, detach and USB state actions.
            val filter = IntentFilter()
            filter.priority = 1000
            filter.addAction("com.calronex.usb.ACTION_REQUEST_PERMISSION")
            filter.addAction("android.hardware.usb.action.USB_ACCESSORY_ATTACHED")
            filter.addAction("android.hardware.usb.action.USB_ACCESSORY_DETACHED")
            filter.addAction("android.hardware.usb.action.USB_STATE")
            // Context.RECEIVER_EXPORTED exists from API 33, where a receiver registered at runtime
            // declares whether it is exported; older versions use the two-argument call.
            if (Build.VERSION.SDK_INT >= 33) {
                context.registerReceiver(usbManager, filter, Context.RECEIVER_EXPORTED)
            } else {
                context.registerReceiver(usbManager, filter)
            }
            usbManager.start(context, params.title, systemService, event)
            // usbCid is set last, still inside the lock, so send calls route this cid to USB only
            // after the manager has been initialised and started.
            engine.deviceId = params.title
            return 0
        }
    }

    /**
     * @see 停止接收视频帧
     */
    override fun stopVirtualCamera(cid: String) {
        val engine = mUltronEngine
        if (engine == null) {
            KLog.w(TAG, "stopVirtualCamera: not init")
            return
        }
        synchronized(engine) {
            if (UltronManager.initialized) {
                UltronLog.info("[call]", "stop virtual camera, cid $cid")
                // A cid matching usbCid stops the USB manager and clears both fields, which allows
                // a later USB start. Other cids are stopped in native code, with 2 passed as the
                // second argument.
                if (engine.deviceId == cid) {
                    val usbManager = engine.usbManager
                    if (usbManager == null) {
                        // If the manager is already gone, usbCid is left as it is and the call
                        // just returns.
                        UltronLog.debug("[call]", "stop virtual camera, mUltronUsbManager null")
                        return
                    }
                    usbManager.stopVirtualCamera()
                    engine.usbManager = null
                    engine.deviceId = null
                } else {
                    UltronNative.stopVirtualCamera(cid, 2)
                }
            }
        }
    }

    override fun startQueryVcamServer(event: ListConsumer): Int {
        val engine = mUltronEngine ?: return -1
        synchronized(engine) {
            // Same preconditions as startVirtualCamera: an engine, UltronManager.initialized and a
            // context, otherwise -1.
            if (!UltronManager.initialized || engine.context == null) {
                return -1
            }
            UltronLog.info("[call]", "start query vcam serrve, event $event")
            // The consumer is stored on UltronManager before the native query starts, and
            // stopQueryVcamServer clears it before stopping the query.
            UltronManager.deviceListener = event
            return UltronNative.startQueryVcamServer()
        }
    }

    override fun stopQueryVcamServer(): Int {
        val engine = mUltronEngine ?: return -1
        synchronized(engine) {
            if (!UltronManager.initialized || engine.context == null) {
                return -1
            }
            UltronLog.info("[call]", "stop query vcam server")
            UltronManager.deviceListener = null
            return UltronNative.stopQueryVcamServer()
        }
    }

    override fun startRtmpPublish(url: String?, params: VideoMeta): Int {
        // RTMP and SRT publish calls pass straight through to UltronNative and return its result
        // unchanged. This class adds only the -1 returned when no engine exists.
        return if (mUltronEngine != null) {
            UltronNative.startRtmpPublish(url, params)
        } else {
            KLog.i(TAG, "startRtmpPublish mUltronEngine == null")
            -1
        }
    }

    override fun stopRtmpPublish(publishId: Int): Int {
        return if (mUltronEngine != null) {
            UltronNative.stopRtmpPublish(publishId)
        } else {
            KLog.i(TAG, "stopRtmpPublish mUltronEngine == null")
            -1
        }
    }

    override fun removeRtmpPublishUrl(publishId: Int, url: String?): Int {
        return if (mUltronEngine != null) {
            UltronNative.removeRtmpPublishUrl(publishId, url)
        } else {
            KLog.i(TAG, "removeRtmpPublishUrl mUltronEngine == null")
            -1
        }
    }

    override fun addRtmpPublishUrl(publishId: Int, bInternet: Boolean, url: String?): Int {
        return if (mUltronEngine != null) {
            UltronNative.addRtmpPublishUrl(publishId, bInternet, url)
        } else {
            KLog.i(TAG, "addRtmpPublishUrl mUltronEngine == null")
            -1
        }
    }

    override fun updateMetaData(
        publishId: Int,
        audioMetaData: VideoMeta.AudioInfo?,
        videoMetaData: VideoMeta.VideoInfo?,
    ): Int {
        return if (mUltronEngine != null) {
            UltronNative.updateMetaData(publishId, audioMetaData, videoMetaData)
        } else {
            KLog.i(TAG, "updateMetaData mUltronEngine == null")
            -1
        }
    }

    override fun startSrtPublish(url: String?, params: VideoMeta): Int {
        return if (mUltronEngine != null) {
            UltronNative.startSrtPublish(url, params)
        } else {
            KLog.i(TAG, "startSrtPublish mUltronEngine == null")
            -1
        }
    }

    override fun updateSrtMetaData(
        publishId: Int,
        audioMetaData: VideoMeta.AudioInfo,
        videoMetaData: VideoMeta.VideoInfo,
    ): Int {
        // Unlike updateMetaData, whose audio and video info may be null, the SRT variant takes
        // non-null info objects.
        return if (mUltronEngine != null) {
            UltronNative.updateSrtMetaData(publishId, audioMetaData, videoMetaData)
        } else {
            KLog.i(TAG, "updateSrtMetaData mUltronEngine == null")
            -1
        }
    }

    override fun stopSrtPublish(publishId: Int): Int {
        return if (mUltronEngine != null) {
            UltronNative.stopSrtPublish(publishId)
        } else {
            KLog.i(TAG, "stopSrtPublish mUltronEngine == null")
            -1
        }
    }

    override fun removeSrtPublishUrl(publishId: Int, url: String?): Int {
        return if (mUltronEngine != null) {
            UltronNative.removeSrtPublishUrl(publishId, url)
        } else {
            KLog.i(TAG, "removeSrtPublishUrl mUltronEngine == null")
            -1
        }
    }

    override fun addSrtPublishUrl(publishId: Int, bInternet: Boolean, url: String?): Int {
        return if (mUltronEngine != null) {
            UltronNative.addSrtPublishUrl(publishId, bInternet, url)
        } else {
            KLog.i(TAG, "addSrtPublishUrl mUltronEngine == null")
            -1
        }
    }

    override fun pushEncodedAudioFrame(
        publishId: Int,
        isKeyFrame: Boolean,
        codeId: Int,
        captureTime: Int,
        encodeTime: Int,
        cfgHeadLen: Int,
        headData: ByteArray?,
        frameLen: Int,
        frameData: ByteArray,
    ): Int {
        return if (mUltronEngine != null) {
            UltronNative.pushEncodedAudioFrame(
                publishId,
                isKeyFrame,
                codeId,
                captureTime,
                encodeTime,
                cfgHeadLen,
                headData,
                frameLen,
                frameData
            )
        } else {
            KLog.i(TAG, "pushEncodedAudioFrame mUltronEngine == null")
            -1
        }
    }

    override fun pushSrtEncodedVideoFrame(
        publishId: Int,
        codecId: Int,
        frameType: Int,
        dts: Int,
        pts: Int,
        configLen: Int,
        avcConfigData: ByteArray?,
        naluLen: Int,
        naluData: ByteArray?,
    ): Int {
        // Takes the same argument list as pushEncodedVideoFrame but forwards it to
        // UltronNative.pushSrtEncodedVideoFrame.
        return if (mUltronEngine != null) {
            UltronNative.pushSrtEncodedVideoFrame(
                publishId,
                codecId,
                frameType,
                dts,
                pts,
                configLen,
                avcConfigData,
                naluLen,
                naluData
            )
        } else {
            KLog.i(TAG, "pushSrtEncodedVideoFrame mUltronEngine == null")
            -1
        }
    }

    override fun pushSrtEncodedAudioFrame(
        publishId: Int,
        isKeyFrame: Boolean,
        codeId: Int,
        captureTime: Int,
        encodeTime: Int,
        cfgHeadLen: Int,
        headData: ByteArray?,
        frameLen: Int,
        frameData: ByteArray,
    ): Int {
        return if (mUltronEngine != null) {
            UltronNative.pushSrtEncodedAudioFrame(
                publishId,
                isKeyFrame,
                codeId,
                captureTime,
                encodeTime,
                cfgHeadLen,
                headData,
                frameLen,
                frameData
            )
        } else {
            KLog.i(TAG, "pushSrtEncodedAudioFrame mUltronEngine == null")
            -1
        }
    }

    companion object {
        // 级别 0、1 不输出；2 info，3 warn，其余 error
        private fun logUltronEvent(level: Int, logTime: String?, log: String?, tid: Long) {
            if (level == 0 || level == 1) return
            // Example: level 3, time "10:15", tid 42 and log "ok" give "[10:15][Thread-42] ok" at
            // warn level; a null time or log is written as the text null.
            val fullMessage = "[" + logTime + "][Thread-" + tid + "] " + log
            when (level) {
                2 -> KLog.i("ultronlog", fullMessage)
                3 -> KLog.w("ultronlog", fullMessage)
                else -> KLog.e("ultronlog", fullMessage)
            }
        }
    }
}
