/*
 * Coordinates choosing a start mode around the singleton StartModeRepo. Its functions record
 * the chosen index in pendingCount and drive the repo's PC live controller, while instances run QR
 * scanning for index 0. Creating an instance stops RTMP publish-failed status updates. Clearing it
 * re-enables them and restores a front camera that scanning switched away from.
 */
package com.yy.yycampro.home.main.ui.startway

import androidx.lifecycle.ViewModel
import com.yy.yycampro.home.impl.thunder.IThunderApi
import com.yy.yycampro.home.main.beauty.IBeautyManager
import tv.athena.klog.api.KLog
import unnamed.AxisCenter
import unnamed.LogUtil

class StartModeChooseViewModel : ViewModel() {

    companion object {
        private const val TAG = "StartModeChooseViewModel"
    }

    fun getPcLiveStateFlow() =
        StartModeRepo.getInstance().pcLiveController.liveState

    fun getPcLink() = StartModeRepo.getInstance().pcLiveController

    val repo: StartModeRepo get() = StartModeRepo.getInstance()

    fun setSelectedMethod(index: Int) {
        LogUtil.logInt(index, "setCurSelectedMethodIndex: ", TAG)
        val repo = StartModeRepo.getInstance()
        // The chosen index is pushed into pendingCount, which startScanQR later checks against
        // 0.
        repo.pendingCount.tryEmit(index)
        when (index) {
            0 -> {
                // 选中第0项时不退出扫码
            }

            else -> {
                // 终止扫码流程
                repo.updateIsInQRScan(isInQRScan = false)
            }

        }
        // Leaving index 0 stops the PC link unless it is already Connected; picking 2 while
        // Connecting stops it, while Connected keeps it.
        if (getPcLiveStateFlow().value != PCLiveState.Connected && index != 0) {
            // 其他方式要停掉和pc的相关通信
            stopPcLink()
        }
    }

    fun startFindPc() {
        val repo = StartModeRepo.getInstance()
        if (repo.pendingCount.value != 0) {
            KLog.i(TAG, "startFindPc: 当前没选中pc开播，不要开启自动查找")
            return
        }
        // Discovery starts only when neither connected nor connecting, and runs as automatic
        // rather than manual.
        if (getPcLiveStateFlow().value != PCLiveState.Connected &&
            getPcLiveStateFlow().value != PCLiveState.Connecting
        ) {
            repo.pcLiveController.startFindPc(sendParam = false)
        } else {
            KLog.i(TAG, "startFindPc: pc连接中或者已连接，不再开启自动查找")
        }
    }

    fun setPcLiveCurTabIndexIn(index: Int) {
        getPcLink().selectedIndex.value = index
    }

    /** USB 连接PC（type 1） */
    fun startPcUSBLink() {
        KLog.i(TAG, "startPcUSBLink: ")
        StartModeRepo.getInstance().pcLiveController.startPcLink(type = 1)
    }

    fun stopPcLink() {
        KLog.i(TAG, "stopPcLink: ")
        StartModeRepo.getInstance().pcLiveController.stopPcLink(
            stopQrScan = true
        )
    }

    fun stopScanQR() {
        KLog.i(TAG, "stopScanQR: ")
        StartModeRepo.getInstance().pcLiveController.stopQrScan()

        // clearBeauty with isQRScan false is the counterpart of the isQRScan true call made
        // when scanning starts.
        AxisCenter.getService(IBeautyManager::class.java)?.clearBeauty(isQRScan = false)
    }

    /**
     * Set when scanning switched off the front camera; onCleared switches it back and tells the PC
     * controller.
     */
    internal var needRecoverFrontCamera = false

    init {
        KLog.i(TAG, "init: ")
        // Paired with onCleared, so publish-failed status is not updated while this view model is
        // alive.
        StartModeRepo.getInstance().setCanUpdateRtmpPublishFailedStatus(false)
    }

    fun startScanQR() {
        if (StartModeRepo.getInstance().pendingCount.value != 0) {
            KLog.i(TAG, "startScanQR: 当前没选中pc开播，不要开启扫码")
            return
        }
        if (getPcLiveStateFlow().value != PCLiveState.Connected &&
            getPcLiveStateFlow().value != PCLiveState.Connecting
        ) {
            // 当前为前置摄像头时先切换，清理时再恢复
            val thunderApi = AxisCenter.getService(IThunderApi::class.java)
            // The front camera is switched off before scanning and remembered so onCleared can
            // restore it.
            if (thunderApi?.isFrontCamera == true) {
                thunderApi.switchFrontCamera(false)
                needRecoverFrontCamera = true
            }

            StartModeRepo.getInstance().pcLiveController.startScanPcQR()

            AxisCenter.getService(IBeautyManager::class.java)?.clearBeauty(isQRScan = true)
        } else {
            KLog.i(TAG, "startScanQR: pc连接中或者已连接，不再开启扫码")
        }
    }

    override fun onCleared() {
        super.onCleared()
        KLog.i(TAG, "onCleared: $this needRecoverFrontCamera=$needRecoverFrontCamera")
        if (needRecoverFrontCamera) {
            // Reset first so the camera is restored only once.
            needRecoverFrontCamera = false
            AxisCenter.getService(IThunderApi::class.java)?.switchFrontCamera(true)
            KLog.i(TAG, "onCleared: 向pc发送thunder参数，同步相机配置")
            // The PC side is told about the local camera switch so its camera settings stay in
            // sync.
            StartModeRepo.getInstance().pcLiveController.onLocalSwitchCamera()
        }

        StartModeRepo.getInstance().setCanUpdateRtmpPublishFailedStatus(true)
    }
}
