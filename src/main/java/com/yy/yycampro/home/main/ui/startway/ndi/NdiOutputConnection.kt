/*
 * Keeps one shared NDI sender and connects it to the streaming frame pipeline. initNdi must
 * succeed first: it sets initSucceeded, restores the saved enable flag and calls setupNdi, which
 * does nothing until then. setupNdi either creates a sender and starts a repeating
 * NdiReceiverCheckTask on this connection, or tears the sender down and returns to Init.
 * setLiveState publishes each state to StartModeRepo, hooks the video and audio observers into
 * IThunderApi when Connected is entered, and unhooks them when it moves from Connected to
 * ConnectError.
 */
package com.yy.yycampro.home.main.ui.startway.ndi

import android.os.Build

import com.yy.hiidostatis.api.HiidoSDK
import com.yy.yycampro.home.impl.thunder.IThunderApi
import com.yy.yycampro.home.main.ui.startway.NDILiveState
import com.yy.yycampro.home.main.ui.startway.StartModeRepo
import com.yy.yyndi.yyNdiSdk
import com.yy.yyndi.yyNdiSend

import java.util.Timer

import tv.athena.klog.api.KLog

import unnamed.ActivityTracker
import unnamed.AppContextHolder
import unnamed.AxisCenter
import unnamed.CommonPrefs
import unnamed.EffectPresenterCallback
import unnamed.MetricsReportUtils
import unnamed.NdiAudioFrameObserver
import unnamed.NdiReceiverCheckTask
import unnamed.NdiVideoFrameObserver

class NdiOutputConnection {
    companion object {
        private const val TAG = "NDIOutputConnection"

        @JvmField
        var instance: NdiOutputConnection? = null

        /**
         * Creates the shared instance on the first call, and later calls return that same object;
         * the public instance field can also be assigned directly.
         */
        fun getInstance(): NdiOutputConnection {
            if (instance == null) {
                instance = NdiOutputConnection()
            }
            return instance!!
        }
    }

    var initSucceeded = false
    var ndiSend: yyNdiSend? = null
    var enabled = false
    var reconnectTimer: Timer? = null
    @JvmField
    var liveState = NDILiveState.Init

    /**
     * Computed once per instance from the device model and the trimmed Hiido device id, so every
     * sender that setupNdi creates uses the same name.
     */
    val sourceName = "YYCamPro ${Build.MODEL}-${HiidoSDK.instance().getHdidSync(
        AppContextHolder.getAppContext()).trim()}"

    val videoObserver by lazy { NdiVideoFrameObserver(this) }

    val audioObserver by lazy { NdiAudioFrameObserver(this) }

    /**
     * The flag is saved even when init has not succeeded and setupNdi returns early, so initNdi
     * will still apply it later.
     */
    fun setNdiEnabled(enable: Boolean) {
        enabled = enable

        MetricsReportUtils.reportReturnCode("lout/ndi/enable/toggle",
            reportExtParam = hashMapOf("enabled" to "$enable"))

        setupNdi(enabled)
        CommonPrefs.instance?.putBoolean("sp_ndi_enable", enabled)
    }

    fun initNdi() {
        // Once init succeeds, later calls return here, so the listener below is added only once; a
        // failed init leaves the flag false so that a later call can retry.
        if (initSucceeded) return
        if (yyNdiSdk.a == null) {
            yyNdiSdk.a = yyNdiSdk()
        }
        if (!yyNdiSdk.a!!.a()) {
            KLog.e(TAG, "init NDI failed")
            return
        }
        initSucceeded = true
        // Defaults to false when prefs are unavailable or the key was never written.
        enabled = CommonPrefs.instance?.getBoolean("sp_ndi_enable", false) ?: false
        setupNdi(enabled)
        ActivityTracker.addListener(EffectPresenterCallback(this))
    }

    fun setupNdi(enable: Boolean) {
        KLog.i(TAG, "setupNDI: enable=$enable, initNDISussceed=$initSucceeded")
        if (!initSucceeded) {
            return
        }

        // A sender is created only when enabled and in the foreground; enable=true while
        // backgrounded still takes the teardown branch and ends in Init.
        if (enable && ActivityTracker.isAppForeground()) {
            if (yyNdiSdk.a == null) {
                yyNdiSdk.a = yyNdiSdk()
            }
            val nsend = yyNdiSend(sourceName, null)
            // If this check fails, nothing changes: no timer starts, liveState stays as it was,
            // and no error is logged.
            if (nsend.a != 0L) {
                KLog.i(TAG, "NDISend created")
                ndiSend?.a()
                ndiSend = nsend
                // 启动定时器
                reconnectTimer?.cancel()
                // Cancelling the old timer first keeps only one check task running across repeated
                // calls; the task first runs after 100 ms, then every 500 ms.
                reconnectTimer = Timer().apply {
                    schedule(NdiReceiverCheckTask(this@NdiOutputConnection), 100, 500)
                }
                // 开始连接
                setLiveState(NDILiveState.Connecting)
            }
        } else {
            KLog.i(TAG, "NDISend destroy")
            // Clearing the video observer means passing null, while audio needs an explicit
            // unregister of the same lazily created observer.
            reconnectTimer?.cancel()
            AxisCenter.getService(IThunderApi::class.java)?.apply {
                registerVideoPixelBufferObserver(null)
            }
            AxisCenter.getService(IThunderApi::class.java)?.apply {
                unregisterMixedAudioFrameObserver(audioObserver)
            }
            ndiSend?.a()
            ndiSend = null
            setLiveState(NDILiveState.Init)
        }
    }

    /**
     * Connected is edge-triggered: Connecting→Connected registers the observers and reports once,
     * and a repeated Connected does nothing. ConnectError unhooks observers only when coming from
     * Connected, the only path that registered them. liveState is assigned last, so these checks
     * compare against the previous state.
     */
    fun setLiveState(state: NDILiveState) {
        val holder = StartModeRepo.holder
        when (state) {
            NDILiveState.Connected -> {
                if (liveState != NDILiveState.Connected) {
                    holder.instance.updateNDILiveState(NDILiveState.Connected)
                    holder.reportLiveSuccess("2")
                    AxisCenter.getService(IThunderApi::class.java)?.apply {
                        registerVideoPixelBufferObserver(videoObserver)
                    }
                    AxisCenter.getService(IThunderApi::class.java)?.apply {
                        registerMixedAudioFrameObserver(audioObserver)
                    }
                }
            }

            NDILiveState.ConnectError -> {
                if (liveState != NDILiveState.ConnectError)
                    holder.instance.updateNDILiveState(NDILiveState.ConnectError)

                if (liveState == NDILiveState.Connected) {
                    AxisCenter.getService(IThunderApi::class.java)?.apply {
                        registerVideoPixelBufferObserver(null)
                    }
                    AxisCenter.getService(IThunderApi::class.java)?.apply {
                        unregisterMixedAudioFrameObserver(audioObserver)
                    }
                }
            }

            else -> {
                // Init and Connecting are always published, even if unchanged.
                holder.instance.updateNDILiveState(state)
            }
        }
        liveState = state
    }
}
