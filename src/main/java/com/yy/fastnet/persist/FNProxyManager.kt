/*
 * Chooses which of two FNProxy sessions a request uses: the default one, or a second one bound to
 * a cellular network. Cellular-status updates store config through FNProxyOption and can open the
 * channel via CellularChannelHelper, and the speed detector then decides per request in getProxy.
 * All channel state lives in this singleton's fields. Open and close are serialized on the
 * object's monitor and guarded by atomic flags, so repeated calls do nothing. Listener wrappers
 * tag finished-request reports with the current network-quality string, and init callbacks restore
 * a saved fetch-config IP when a fetch fails.
 */
package com.yy.fastnet.persist

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.yy.fastnet.RequestFinishedInfoWrapper
import com.yy.fastnet.persist.cellular.CellularChannelHelper
import com.yy.fastnet.persist.cellular.CellularHasPermissionStatus
import com.yy.fastnet.persist.cellular.CellularNonePermissionStatus
import com.yy.fastnet.persist.cellular.CellularStatus
import com.yy.fastnet.util.FNLog
import com.yy.fastnet.util.NetworkUtils
import com.yy.fastnet.util.WifiType
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashSet
import java.util.concurrent.atomic.AtomicBoolean
import org.chromium.net.RequestFinishedInfo
import tv.athena.klog.api.KLog
import unnamed.CommonPrefs
import unnamed.LogUtil

/**
 * @Description FastNet 会话管理
 */
object FNProxyManager {
    const val TAG = "FastNet-FNProxyManager"

    // default
    private var mDefaultProxy: FNProxy = FNProxy()

    // first access cellular
    private var mCellularProxy: FNProxy? = null

    /**
     * Only tryCloseCellularChannel writes this here, resetting it to true. While true,
     * generateWeakReport returns "well" and notifyCellularStatus will not open the cellular
     * channel.
     */
    private var mWellNetwork = true

    private var mPingCallBackTime = 0L

    // judge support two channel
    private var mSupportTwoChannel = AtomicBoolean(true)

    /**
     * Cleared only by a successful compareAndSet in tryCloseCellularChannel, so teardown runs once
     * per open.
     */
    private val mCurrentCellularIsOpen = AtomicBoolean(false)

    // false 表示未注册
    private val mHasRegisterCellularCallback = AtomicBoolean(false)

    // 请求 cellular 权限回掉
    private var mRequestPermissionCallBack: (() -> Unit)? = null

    // cellular channel avails
    private val mCellularChannelHelper: CellularChannelHelper by lazy {
        // Built on first use. tryCloseCellularChannel touches it only after one of its
        // compareAndSets succeeds, so closing a channel that was never opened does not build it.
        createCellularChannelHelper()
    }

    // speed check
    private val mNetSpeedDetector: NetSpeedDetector by lazy {
        // getProxy reaches this only after its cheaper checks pass, because && short-circuits.
        createNetSpeedDetector()
    }


    /**
     * Copies each of the default proxy's extra configs onto the new proxy before init(null), so
     * both sessions start with the same config. Later addConfig calls keep them in step.
     */
    private fun buildCellularProxy(networkId: Long) {
        KLog.i(TAG, "[buildCellularProxy] $networkId")
        mCellularProxy = FNProxy(networkId, buildCellularProxyCallback())
        mDefaultProxy.extConfig().forEach {
            mCellularProxy?.addConfig(it)
        }
        mCellularProxy!!.init(null)
    }

    /**
     * Example: weak network, cellular channel open, two-channel switch off gives "weak_1_0".
     */
    private fun generateWeakReport(): String {
        if (mWellNetwork) {
            return "well"
        }

        return StringBuilder().run {
            append("weak_")
            append(if (mCurrentCellularIsOpen.get()) "1" else "0")
            append(if (FNProxyOption.openFastNetTwoChannelSwitch) "_1" else "_0")
            toString()
        }
    }

    /**
     * True only on Wi-Fi, with speed checking enabled and the device not marked as lacking
     * two-channel support today.
     */
    private fun isNeedOpenCheckWifiSpeed(): Boolean {
        KLog.d(TAG, "[isNeedOpenCheckWifiSpeed] openNetworkSpeed=${FNProxyOption.openNetworkSpeed}" +
                ", mSupportTwoChannel=${mSupportTwoChannel.get()}" +
                ", currentNetworkType=${NetworkUtils.currentNetworkType()}")

        return FNProxyOption.openNetworkSpeed &&
                mSupportTwoChannel.get() && NetworkUtils.currentNetworkType() == WifiType
    }

    /**
     * The all-requests flag overrides the host whitelist; otherwise an exact host match is needed.
     */
    private fun isUseCellularChannel(host: String): Boolean {
        return if (FNProxyOption.openAllRequestUseTwoChannel) true else FNProxyOption.cellularWhiteList.contains(host)
    }

    /**
     * The weak-report string is computed when the wrapper is built, not when the request finishes.
     */
    private fun newRequestFinishedInfoWrapper(url: String,
                                              persist: Boolean,
                                              ignoreReportSample: Boolean,
                                              isCellularTransport: Boolean,
                                              info: RequestFinishedInfo
    ): RequestFinishedInfoWrapper {
        return RequestFinishedInfoWrapper(url, persist, ignoreReportSample, generateWeakReport(), isCellularTransport, info)
    }

    /**
     * recordDeviceSupportTwoChannel(false) stores today's date, so support reads false for the
     * rest of that day. A different stored value, such as one from an earlier day or the value
     * written on success, leaves it true.
     */
    private fun parseSupportTwoChannel() {
        val pi = CommonPrefs.instance()?.getString(PREF_KEY_SUPPORT_DOUBLE_CHANNEL_KEY) ?: ""
        val todayFormat = SimpleDateFormat("yyyy-MM-dd").format(Date())
        mSupportTwoChannel.set(pi != todayFormat)
    }

    /**
     * A value equal to the built-in backup constant is neither assigned nor persisted.
     */
    private fun saveLastFetchConfigIP(lastFetchConfigIP: String) {
        KLog.d(TAG, "[saveLastFetchConfigIP] lastFetchConfigIP: $lastFetchConfigIP")
        if (lastFetchConfigIP != FNProxyOption.FN_FETCH_CONFIG_BACKUP_IP) {
            FNProxyOption.fetchConfigBackupIP = lastFetchConfigIP
            CommonPrefs.instance()?.putString(PREF_KEY_LAST_FETCH_CONFIG_IP, lastFetchConfigIP)
        }
    }

    /**
     * Null or blank stored values are ignored, so the current backup IP stays in place.
     */
    private fun syncLastFetchConfigIP() {
        val lastFetchConfigIP = CommonPrefs.instance()?.preferences?.getString(PREF_KEY_LAST_FETCH_CONFIG_IP, null)
        KLog.d(TAG, "[syncLastFetchConfigIP] lastFetchConfigIP: $lastFetchConfigIP")
        if (!lastFetchConfigIP.isNullOrBlank()) {
            FNProxyOption.fetchConfigBackupIP = lastFetchConfigIP
        }
    }

    /**
     * 关闭蜂窝通道
     */
    private fun tryCloseCellularChannel() {
        // Locking on the object together with the compareAndSet lets only one caller tear the
        // channel down, even if tryOpenCellularChannel runs at the same time.
        synchronized(this) {
            if (mCurrentCellularIsOpen.compareAndSet(true, false)) {
                mCellularChannelHelper.notifyCellularChannelStatus(false)

                mNetSpeedDetector.closeCellularChannel()
                mCellularProxy?.destroy()
                mCellularProxy = null //release

                mWellNetwork = true
            }

            // 关闭监听
            if (mHasRegisterCellularCallback.compareAndSet(true, false)) {
                mCellularChannelHelper.closeCellularChannel()
            }
        }
    }

    /**
     * Turning both options off first makes getProxy stop choosing the cellular proxy even before
     * the teardown takes the lock.
     */
    private fun tryCloseCellularFunction() {
        FNProxyOption.openNetworkSpeed(false)
        FNProxyOption.openFastNetTwoChannelSwitch(false)

        tryCloseCellularChannel()
    }

    /**
     * 尝试开启蜂窝通道
     */
    private fun tryOpenCellularChannel() {
        // Without the write-settings permission, nothing is registered; only the stored callback
        // is invoked, if there is one.
        if (!mCellularChannelHelper.hasCanWriteSystemPermission()) {
            KLog.i(TAG, "current user not open write system permission")
            mRequestPermissionCallBack?.invoke()
        } else {
            synchronized(this) {
                // Proceeds only when the channel is closed and this caller wins the registration
                // flag; otherwise it just logs.
                if (!mCurrentCellularIsOpen.get() &&
                        mHasRegisterCellularCallback.compareAndSet(false, true)) {
                    mCellularChannelHelper.openCellularChannel(openCellularChannelCallback())
                } else {
                    KLog.i(TAG, "cellular channel already open")
                }
            }
        }
    }

    /**
     * Applied to both sessions so a live cellular proxy does not miss config added after it was
     * built.
     */
    fun addConfig(item: FNConfig.ConfItem) {
        KLog.i(TAG, "[addConfig] $item")
        mDefaultProxy.addConfig(item)
        mCellularProxy?.addConfig(item)
    }

    fun asyncInit(appKey: String,
                  appVer: String,
                  hdid: String,
                  sdkVer: String,
                  isDev: Boolean = false,
                  onInitFinish: ((Int) -> Unit)?) {
        FNProxyOption.init(appKey, appVer, hdid, sdkVer, isDev)
        // Options are set before the proxy starts, so the proxy sees the given app key and
        // versions.
        mDefaultProxy.asyncInit(OnInitFinishAdapter(onInitFinish))
    }

    /**
     * tryCloseCellularChannel already nulls the cellular proxy when the channel was open, so the
     * two lines after it only matter when it was not.
     */
    fun destroy() {
        KLog.i(TAG, "[destroy]")
        mDefaultProxy.destroy()

        tryCloseCellularChannel()
        mCellularProxy?.destroy()
        mCellularProxy = null //release
    }

    /**
     * A null listener gives null; otherwise the wrapper runs on the original listener's executor.
     */
    fun fetchConfigFinishListenerWrap(networkId: Long, traceId: String, listener: RequestFinishedInfo.Listener?): RequestFinishedInfo.Listener? {
        listener ?: return null
        return fetchConfigFinishListenerImpl(networkId, traceId, listener, listener.executor)
    }


    /**
     * Every condition must hold to use the cellular session; the first failing one falls back to
     * the default proxy.
     */
    fun getProxy(host: String): FNProxy {
        if (FNProxyOption.openFastNetTwoChannelSwitch && mCurrentCellularIsOpen.get()
                && mCellularProxy != null && mNetSpeedDetector.cellularBetterWifi()
                && isUseCellularChannel(host)) {
            LogUtil.logString("[getProxy] cellular host: ", host, TAG)
            return mCellularProxy!!
        }

        FNLog.i(TAG, "[getProxy] default host: $host")
        return mDefaultProxy
    }

    fun init(appKey: String,
             appVer: String,
             hdid: String,
             sdkVer: String,
             isDev: Boolean = false,
             onInitFinish: ((Int) -> Unit)?) {
        FNProxyOption.init(appKey, appVer, hdid, sdkVer, isDev)
        // Whatever FNProxy.init returns becomes the default proxy from then on.
        mDefaultProxy = mDefaultProxy.init(OnInitFinishAdapter(onInitFinish))
    }

    fun isEnable(): Boolean {
        return FNProxyOption.isEnable
    }

    /**
     * Status types other than the two handled here are only logged.
     */
    fun notifyCellularStatus(status: CellularStatus) {
        KLog.i(TAG, "[notifyCellularStatus] $status")
        if (status is CellularNonePermissionStatus) {
            tryCloseCellularFunction()
        } else if (status is CellularHasPermissionStatus) {
            // With six arguments this resolves to the private overload, since Kotlin prefers the
            // candidate that needs no default values. The stored permission callback is kept.
            setCellularConfig(status.openNetworkSpeed, status.openFastNetTwoChannelSwitch,
                    status.speedLimitMills, status.openCellularDynamic,
                    status.openAllRequestUseTwoChannel, status.hosts)

            // Opening is skipped on a well network even when every option allows it.
            if (isNeedOpenCheckWifiSpeed() && !mWellNetwork) { // 网络连通性好时，不需要启动
                tryOpenCellularChannel()
            } else {
                KLog.d(TAG, "Not eligible to open cellular speed")
            }
        }
    }

    /**
     * resultCode is passed as the request code, so the result comes back to that activity's
     * onActivityResult.
     */
    fun obtainWriteSystemPermission(activity: Activity, resultCode: Int) {
        KLog.i(TAG, "[obtainWriteSystemPermission] $resultCode")
        activity.startActivityForResult(Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS,
                Uri.fromParts("package", activity.applicationContext.packageName, null)),
                resultCode)
    }

    fun pingFinishListenerWrap(networkId: Long, traceId: String,
                               ipHs: HostIPHash,
                               listener: RequestFinishedInfo.Listener?): RequestFinishedInfo.Listener? {
        listener ?: return null
        return pingFinishListenerImpl(networkId, ipHs, traceId, listener, listener.executor)
    }

    /**
     * Writes the marker that parseSupportTwoChannel reads on the next start: today's date when
     * unsupported, or a non-date value when supported.
     */
    fun recordDeviceSupportTwoChannel(supportTwoTranslation: Boolean) {
        LogUtil.logBoolean("[recordDeviceSupportTwoChannel] support=", TAG, supportTwoTranslation)
        mSupportTwoChannel.set(supportTwoTranslation)
        if (supportTwoTranslation) {
            CommonPrefs.instance()?.putString(PREF_KEY_SUPPORT_DOUBLE_CHANNEL_KEY, "")
        } else {
            val todayFormat = SimpleDateFormat("yyyy-MM-dd").format(Date())
            CommonPrefs.instance()?.putString(PREF_KEY_SUPPORT_DOUBLE_CHANNEL_KEY, todayFormat)
        }
    }

    fun setCellularConfig(openNetworkSpeed: Boolean,
                          openFastNetTwoChannelSwitch: Boolean,
                          speedLimitMills: Long,
                          openCellularDynamic: Boolean,
                          openAllRequestUseTwoChannel: Boolean,
                          hosts: HashSet<String>,
                          requestPermissionCallBack: (() -> Unit)? = null) {
        KLog.i(TAG, StringBuilder().apply {
            append("[setCellularConfig] $openNetworkSpeed, $openFastNetTwoChannelSwitch")
            append(", $speedLimitMills, ")
            append(hosts)
        }.toString())

        // Called before the config is applied, so a permission request that follows sees the new
        // callback.
        mRequestPermissionCallBack = requestPermissionCallBack

        // real config
        setCellularConfig(openNetworkSpeed, openFastNetTwoChannelSwitch, speedLimitMills,
                openCellularDynamic, openAllRequestUseTwoChannel, hosts)
    }

    fun setEnable(enable: Boolean) {
        LogUtil.logBoolean("[setEnable] ", TAG, enable)
        FNProxyOption.isEnable = enable
    }

    fun setPersistDomains(devFetchConfigDomain: String, proFetchConfigDomain: String,
                          devDispatchDomain: String, proDispatchDomain: String) {
        FNProxyOption.setFNDomains(devFetchConfigDomain, proFetchConfigDomain,
                devDispatchDomain, proDispatchDomain)

        // Config is refetched with the new domains only for a default proxy that is already
        // initialized.
        if (mDefaultProxy.isInitialized()) {
            mDefaultProxy.fetchConfig(OnInitFinishAdapter { ret ->
                LogUtil.logInt(ret, "[setPersistDomains] ret: ", TAG)
            })
        } else {
            KLog.i(TAG, "[setPersistDomains] not need fetch config. FNProxy isInitialized: ${mDefaultProxy.isInitialized()}")
        }
    }

    fun setPersistPing(enablePing: Boolean, periodMills: Long) {
        KLog.i(TAG, "[setPersistPing] $enablePing, $periodMills")
        FNProxyOption.setPersistPing(enablePing, periodMills)
    }

    /**
     * Returns null when listener is null; otherwise wraps it on its own executor.
     */
    fun wrap(networkId: Long,
             originUrl: String,
             persist: Boolean,
             ignoreReportSample: Boolean,
             listener: RequestFinishedInfo.Listener?
    ): RequestFinishedInfo.Listener? {
        listener ?: return null
        return wrapImpl(listener, originUrl, persist, ignoreReportSample, networkId, listener.executor)
    }


    private fun setCellularConfig(openNetworkSpeed: Boolean,
                                  openFastNetTwoChannelSwitch: Boolean,
                                  speedLimitMills: Long,
                                  openCellularDynamic: Boolean,
                                  openAllRequestUseTwoChannel: Boolean,
                                  hosts: HashSet<String>) {
        // Resets the speed detector after storing new limits, so cellularBetterWifi is judged
        // again under the new config.
        FNProxyOption.setCellularConfig(openNetworkSpeed, openFastNetTwoChannelSwitch,
                speedLimitMills, openCellularDynamic, openAllRequestUseTwoChannel, hosts)

        // re-judge
        mNetSpeedDetector.reset()
    }

    /**
     * Runs once, the first time the object is accessed, before any other member here is used.
     */
    init {
        NetworkUtils.addNetworkChangeListener(createNetworkChangeListener())

        // 判断设备是否支持
        parseSupportTwoChannel()
        KLog.i(TAG, "supportTwoChannel=$mSupportTwoChannel")
    }

    /**
     * Compile-time constants are inlined, so declaring them after the init block does not affect
     * its reads.
     */
    private const val PREF_KEY_SUPPORT_DOUBLE_CHANNEL_KEY = "support_double_channel"
    private const val PREF_KEY_LAST_FETCH_CONFIG_IP       = "last_fetch_config_ip"

    /**
     * Normalizes the raw init code through InitFinish before passing it on, so callers receive the
     * value of the mapped result.
     */
    class OnInitFinishAdapter(val originCallback: ((Int) -> Unit)?) : (Int) -> Unit{
        override fun invoke(ret: Int) {
            val tmpRet = FNProxyOption.InitFinish.from(ret)
            KLog.i(TAG, "[OnInitFinishAdapter] ret: $tmpRet")

            // On a fetch failure, the last saved fetch IP becomes the backup before the caller's
            // callback runs.
            if (FNProxyOption.InitFinish.fetchFailure(tmpRet)) {
                syncLastFetchConfigIP()
            }

            originCallback?.invoke(tmpRet.value)
        }
    }
}
