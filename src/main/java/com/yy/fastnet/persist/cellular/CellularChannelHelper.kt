/*
 * Toggles a dual-channel (cellular) state and broadcasts each change so other processes of the
 * app, which register their own receivers for the package-scoped action, learn of it. Opening and
 * closing the mobile network are handed to NetworkHelper, which the constructor initialises only
 * when an application context is set. The flag starts false, so broadcasts come only from a
 * true-then-false alternation.
 */
package com.yy.fastnet.persist.cellular

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import com.yy.fastnet.netstack.EnvVar
import java.util.concurrent.atomic.AtomicBoolean
import tv.athena.klog.api.KLog

/**
 * 主要是用户处理双通道的逻辑。会添加一个广播，其他进程会在各自的进程去注册并接收通知。
 * 如果想要扩展状态消息，需要添加对应的广播action
 */
internal class CellularChannelHelper {

    companion object {

        private const val TAG = "FastNet-CellularChannelHelper"

        private const val CELLULAR_BROADCAST_ACTION = "_cellularChannelStatus"
    }

    private val mCurrentChannelStatus = AtomicBoolean(false)

    init {
        EnvVar.applicationContext?.let {
            NetworkHelper.init(it)
        }
    }

    fun hasCanWriteSystemPermission(): Boolean {
        return EnvVar.applicationContext?.let {
            Settings.System.canWrite(it)
        } ?: kotlin.run {
            KLog.w(TAG, "context is null, do not open cellular")
            false
        }
    }


    /**
     * 发送广播去通知各个进程
     * 本方法不保证线程安全，调用方法业务方必须保证后续调用为完整的两次状态切换
     */
    fun notifyCellularChannelStatus(cellularChannelStatus: Boolean) {
        // Succeeds only when the value actually flips, so repeated calls with the same status send
        // nothing; for example, notify(true) twice broadcasts once, and an initial notify(false)
        // is dropped.
        if (mCurrentChannelStatus.compareAndSet(!cellularChannelStatus, cellularChannelStatus)) {
            KLog.w(TAG, "notifyCellularChannelStatus Status=$cellularChannelStatus")
            EnvVar.applicationContext?.let {
                val intent = Intent()
                val bundle = Bundle()
                // Prefixing the package name keeps the action specific to this app.
                intent.action = it.packageName + CELLULAR_BROADCAST_ACTION
                bundle.putBoolean("cellularSwitch", cellularChannelStatus)
                bundle.putLong("networkId", NetworkHelper.networkToNetId())
                intent.putExtras(bundle)
                it.sendBroadcast(intent)
            }
        }
    }

    fun openCellularChannel(callBack: NetworkHelper.AvailableNetworkCallback) {
        NetworkHelper.openMobileNetwork(callBack)
    }

    fun closeCellularChannel() {
        NetworkHelper.closeMobileNetwork()
    }
}
