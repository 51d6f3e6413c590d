/*
 * FastNet is a single global entry point that sets up and drives a Cronet-based networking stack
 * and a separate persistent-connection proxy layer. init and asyncInit both go to initParams,
 * which runs only for the first caller since start or the last deInit, guarded by an
 * AtomicBoolean. Later callers block on a latch until the first run finishes (the latch opens
 * once, so after a deInit they no longer wait), then run their own callback. Calls to preConnect and
 * addPersistencePreconnectStreams made while no engine exists are queued in two sets, which
 * initParams replays once CronetNetworkingModule is built. Most other methods only forward to the
 * shared EnvVar state, CronetNetworkingModule or FNProxyManager, and the persist layer is set up
 * once in the same way through initInnerPersist.
 */
package com.yy.fastnet

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import com.yy.fastnet.interceptor.CronetNetworkingModule
import com.yy.fastnet.interceptor.CronetUtil
import com.yy.fastnet.interceptor.QuicInterceptor
import com.yy.fastnet.netstack.EnvVar
import com.yy.fastnet.persist.FNConfig
import com.yy.fastnet.persist.FNProxyManager
import com.yy.fastnet.persist.FNProxyOption
import com.yy.fastnet.persist.cellular.CellularStatus
import com.yy.fastnet.util.FNLog
import com.yy.fastnet.util.NetworkUtils
import com.yy.gslbsdk.cache.ExternalCache
import java.net.InetAddress
import java.util.ArrayList
import java.util.HashSet
import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient
import org.chromium.net.CronetEngine
import org.chromium.net.RequestFinishedInfo
import org.chromium.net.RequestFinishedInfo.Listener
import org.chromium.net.impl.CronetUrlRequestContext
import tv.athena.klog.api.KLog
import unnamed.ProcessNameHelper

@Suppress("DeprecatedCallableAddReplaceWith")
object FastNet {

    /**
     * Identifies a QUIC-capable endpoint by host, port and alternate port; as a data class, two
     * hints are equal only when all three fields match.
     */
    data class QuicHint(val host: String, val port: Int, val alternatePort: Int) {
        override fun toString(): String {
            return "QuicHint(host=$host, port=$port, alternatePort=$alternatePort)"
        }
    }

    /**
     * A mutable builder whose setters each log, store one field and return the same instance for
     * chaining. Defaults have QUIC, persisted QUIC and ignore-QUIC-broken on and every other
     * switch off. initParams stores the instance itself as EnvVar.initConfig, so later calls such
     * as setEnableHostWhiteList change that same object.
     */
    class Config {
        internal var m_enableQuic = true
        internal var m_enablePersistQuic = true
        /**
         * 20 is only the starting capacity, not a limit; addQuicHint appends without checking for
         * duplicates, so the same host added twice gives two equal entries.
         */
        internal var m_quickHints = ArrayList<QuicHint>(20)
        internal var m_enableNetworkQualityEstimator = false
        /**
         * An empty string is the default; a set value is a comma-separated version list such as
         * "46, 50".
         */
        internal var m_quicProtocolVersions = ""
        internal var m_enableSSLKeyLogFile = false
        internal var enableEarlyData = false
        internal var enableSessionKeyCache = false
        internal var quicCongestionAlgorith = ""
        internal var enableIgnoreQuicBroken = true
        internal var enableHostWhiteList = false
        internal var enableForceNewSession = false
        /**
         * 使用IPV6创建connection的时候是否强制创建新的Session
         */
        internal var newIpv6CreateNewSession = false

        /**
         * 添加支持QUIC协议的Host记录
         */
        fun addQuicHint(host: String, port: Int, alternatePort: Int): Config {
            // The hint is logged before it is stored, so every added hint, duplicates included,
            // appears in the log.
            FNLog.i(TAG, "Config.addQuicHint $host, $port, $alternatePort")
            m_quickHints.add(QuicHint(host, port, alternatePort))
            return this
        }

        fun enableQuic(shouldEnable: Boolean): Config {
            FNLog.i(TAG, "Config.enableQuic $shouldEnable")
            m_enableQuic = shouldEnable
            return this
        }

        fun enablePersistQuic(shouldEnable: Boolean): Config {
            FNLog.i(TAG, "Config.enablePersistQuic $shouldEnable")
            m_enablePersistQuic = shouldEnable
            return this
        }

        /**
         * 开启网络质量预估功能，能够获取当前网络rtt等
         */
        fun enableNetworkQualityEstimator(shouldEnable: Boolean): Config {
            FNLog.i(TAG, "Config.enableNetworkQualityEstimator $shouldEnable")
            m_enableNetworkQualityEstimator = shouldEnable
            return this
        }

        /**
         * 支持的quic协议列表，如："46, 50"
         */
        fun setQuicProtocolVersions(protocolVersions: String): Config {
            FNLog.i(TAG, "Config.setQuicProtocolVersions $protocolVersions")
            m_quicProtocolVersions = protocolVersions
            return this
        }

        /**
         * 设置为true代表开启SSL的key保存到文件，请勿在正式版本上打开它。
         */
        fun enableSSLKeyLogFile(shouldEnable: Boolean): Config {
            FNLog.i(TAG, "Config.enableSSLKeyLogFile $shouldEnable")
            m_enableSSLKeyLogFile = shouldEnable
            return this
        }

        /**
         * 0RTT快速建连
         */
        fun enableEarlyData(shouldEnable: Boolean): Config {
            FNLog.i(TAG, "Config.enable early data $shouldEnable")
            enableEarlyData = shouldEnable
            return this
        }

        /**
         * 是否强制创建新的Session
         */
        fun enableForceNewSession(shouldEnable: Boolean): Config {
            FNLog.i(TAG, "Config.enableForceNewSession $shouldEnable")
            enableForceNewSession = shouldEnable
            return this
        }

        fun enableHostWhiteList(shouldEnable: Boolean): Config {
            FNLog.i(TAG, "Config.enableHostWhiteList $shouldEnable")
            enableHostWhiteList = shouldEnable
            return this
        }

        /**
         * 设置quic传输数据的拥塞算法
         */
        fun setQuicCongestionAlgorith(algorithm: String): Config {
            FNLog.i(TAG, "Config.setQuicCongestionAlgorith $algorithm")
            quicCongestionAlgorith = algorithm
            return this
        }

        /**
         * 是否缓存h3 session key
         */
        fun enableSessionKeyCache(shouldEnable: Boolean): Config {
            FNLog.i(TAG, "Config.enable h3 session key $shouldEnable")
            enableSessionKeyCache = shouldEnable
            return this
        }

        /**
         * 是否忽略QUIC broken状态
         */
        fun enableIgnoreQuicBroken(shouldEnable: Boolean): Config {
            FNLog.i(TAG, "Config.enableIgnoreQuicBroken $shouldEnable")
            enableIgnoreQuicBroken = shouldEnable
            return this
        }

        /**
         * 使用IPV6创建connection的时候是否创建新的Session
         */
        fun enableNewIpv6CreateNewSession(shouldEnable: Boolean): Config {
            FNLog.i(TAG, "Config.enableNewIpv6CreateNewSession $shouldEnable")
            newIpv6CreateNewSession = shouldEnable
            return this
        }

        /**
         * Lists every field; initParams logs this string when it starts.
         */
        override fun toString(): String {
            return "Config(" +
                    "m_enableQuic=$m_enableQuic, " +
                    "m_enablePersistQuic=$m_enablePersistQuic, " +
                    "m_quickHints=$m_quickHints, " +
                    "m_enableNetworkQualityEstimator=$m_enableNetworkQualityEstimator, " +
                    "m_quicProtocolVersions='$m_quicProtocolVersions', " +
                    "m_enableSSLKeyLogFile=$m_enableSSLKeyLogFile, " +
                    "enableEarlyData=$enableEarlyData, " +
                    "enableSessionKeyCache=$enableSessionKeyCache, " +
                    "quicCongestionAlgorith='$quicCongestionAlgorith', " +
                    "enableIgnoreQuicBroken=$enableIgnoreQuicBroken, " +
                    "enableHostWhiteList=$enableHostWhiteList, " +
                    "enableForceNewSession=$enableForceNewSession, " +
                    "newIpv6CreateNewSession=$newIpv6CreateNewSession" +
                    ")"
        }


    }

    /**
     * Request header name that cancel matches against; cancel passes the same literal
     * "fastnet-tag" rather than this constant.
     */
    const val REQUEST_HEADER_TAG = "fastnet-tag"
    /**
     * Priority levels are strings; HIGHEST "3" ranks above MEDIUM "2", and the deprecated LOW is
     * "1".
     */
    const val REQUEST_PRIORITY_HIGHEST = "3"
    const val REQUEST_PRIORITY_MEDIUM = "2"
    @Deprecated("replace with setRequestProrityHosts")
    const val REQUEST_PRIORITY_LOW = "1"
    @Deprecated("replace with setRequestProrityHosts")
    const val REQUEST_PRIORITY_TAG = "FNRequestPriority"
    const val TAG = "FastNet"
        /**
         * Set to true by the first initParams call and cleared by deInit, so the next init call
         * builds the engine again; every other later init call takes the waiting branch.
         */
        private val mInitSuccess = AtomicBoolean(false)
        /**
         * Set to true by the first initInnerPersist call; later persist init calls only wait and
         * then report 1.
         */
        private val mInitPersist = AtomicBoolean(false)
        /**
         * A one-count latch released once by the first initParams run; lazy creation is
         * synchronized by default, so every thread sees the same latch.
         */
        private val mAwaitInitCountDown by lazy { CountDownLatch(1) }
        private val mAwaitInitPersistCountDown by lazy { CountDownLatch(1) }
    /**
     * Preconnect requests queued while no engine exists. Arrays compare by identity, so two arrays
     * with the same URLs are stored as separate entries.
     */
    private val mPreconnectHosts = HashSet<Pair<Int, Array<String>>>()
    /**
     * Persistent preconnect requests queued before the engine exists; adding and draining both
     * lock on this set.
     */
    private val mPersistencePreconnectStreams = HashSet<Pair<Int, Array<String>>>()

    /**
     * This string matches the SDK version passed to FNProxyManager in initInnerPersist.
     */
    fun getVersion(): String {
        return "2.3.0.68"
    }

    fun setLoggingLevel(level: Int) {
        FNLog.i(TAG, "setLoggingLevel level: $level")
        // Accepts only values from LogLevel.VERBOSE through LogLevel.FATAL; anything else is
        // logged and ignored, leaving every log level unchanged.
        if(level < LogLevel.VERBOSE.value || level > LogLevel.FATAL.value){
            KLog.i(TAG, "setLoggingLevel value illegal")
            return
        }
        val logLevelEnum = LogLevel.from(level)
        FNLog.setLogLevel(logLevelEnum)
        // The native Cronet level is set only when the engine is a CronetUrlRequestContext; with
        // no engine yet, only FNLog's level changes.
        if (getCronetEngine() is CronetUrlRequestContext) {
            CronetUrlRequestContext.setLogLevel(level)
        }
    }


    fun getFNConfig(): FNConfig.InitConfItem? {
        // Returns the init parameters that initParams caches from a background coroutine in the
        // main process only, so the value can still be absent just after init.
        return EnvVar.confFromCache
    }

    @Deprecated("Not used.")
    fun setPriority(priority: Int) {
    }

    /**
     * 获取cronet实例
     */
    fun getCronetEngine(): CronetEngine? {
        // Null until initParams has constructed CronetNetworkingModule; many methods below quietly
        // do nothing in that case.
        return CronetNetworkingModule.getCronetEngine()
    }

    fun getMetricsListener(): Listener? {
        return CronetNetworkingModule.getListener()
    }

    /**
     * 初始化
     * @param applicationContext
     * @param enablePersist 是否开启持久链接
     * @param enableGslb 是否开启 gslb
     * @param supportIPV6 是否支持 ipv6
     * @param gslbAccount gslb account, 接入 gslb 需要注意
     */
    fun init(applicationContext: Context, enablePersist: Boolean, enableGslb: Boolean, supportIPV6: Boolean, gslbAccount: String, config: Config, metricsListener: Listener? = null, onInitFinish: (() -> Unit)? = null, enableHostResolver: Boolean = false) {
        // Passes every argument unchanged to initParams, whose first caller does the whole setup.
        initParams(applicationContext, enablePersist, enableGslb, supportIPV6, gslbAccount, config, metricsListener, onInitFinish, enableHostResolver)
    }

    fun asyncInit(applicationContext: Context, enablePersist: Boolean, enableGslb: Boolean, supportIPV6: Boolean, gslbAccount: String, config: Config, metricsListener: Listener? = null, onInitFinish: (() -> Unit)? = null, enableHostResolver: Boolean = false) {
        // Passes everything to initParams exactly as init does.
        initParams(applicationContext, enablePersist, enableGslb, supportIPV6, gslbAccount, config, metricsListener, onInitFinish, enableHostResolver)
    }

    /**
     * 初始化持久链接
     * */
    fun initPersist(appKey: String, appVer: String, hdidi: String, isDev: Boolean = false, onInitFinish: ((Int) -> Unit)? = null) {
        // Passes false as the isAsync flag, so FNProxyManager.init is used instead of asyncInit.
        initInnerPersist(false, appKey, appVer, hdidi, isDev, onInitFinish)
    }

    fun asyncInitPersist(appKey: String, appVer: String, hdidi: String, isDev: Boolean = false, onInitFinish: ((Int) -> Unit)? = null) {
        initInnerPersist(true, appKey, appVer, hdidi, isDev, onInitFinish)
    }

    /**
     * 设置持久链接配置域名
     * @param devFetchConfigDomain
     * @param proFetchConfigDomain
     * @param devDispatchDomain
     * @param proDispatchDomain
     * @param startupHosts 启动域名的列表
     * @param coreDomains 核心域名的列表
     * */
    fun setPersistDomains(
        devFetchConfigDomain: String,
        proFetchConfigDomain: String,
        devDispatchDomain: String,
        proDispatchDomain: String,
        startupHosts: HashSet<String>,
        coreDomains: HashSet<String>
    ) {
        // The startup and core host sets are stored as the given objects, not copies, before the
        // four domains are forwarded to FNProxyManager.
        FNProxyOption.startupDomains = startupHosts
        FNProxyOption.coreDomains = coreDomains
        FNProxyManager.setPersistDomains(devFetchConfigDomain, proFetchConfigDomain, devDispatchDomain, proDispatchDomain)
    }

    /**
     * 设置持久链接是否开启
     * @param enable true 是，false 否
     * */
    fun setPersistEnable(enable: Boolean) {
        FNLog.i(TAG, "setPersistEnable, enable=$enable")
        FNProxyManager.setEnable(enable)
    }

    /**
     * 已废弃，仅输出日志
     * */
    @Deprecated("接口废弃，直接服务器控制")
    fun setPersistHosts(hosts: HashSet<String>?) {
        FNLog.i(TAG, "setPersistHosts Deprecated")
    }

    /**
     * 已废弃，仅输出日志
     * @param enableCancelWhiteList true 是，false 否
     * */
    @Deprecated("验证后都用commonConfig，不用切换了")
    fun setPersistCancelWhiteListConfig(enableCancelWhiteList: Boolean = false) {
        FNLog.i(TAG, "setPersistCancelWhiteListConfig, enableCancelWhiteList=$enableCancelWhiteList")
    }

    /**
     * 设置持久链接ping
     * @param enablePing true 是，false 否
     * 5<=periodMills<=60，超出范围时使用10
     * */
    fun setPersistPingConfig(enablePing: Boolean, periodMills: Long) {
        FNLog.i(TAG, "setPersistPingConfig, enablePing=$enablePing, periodMills=$periodMills")
        // Valid range is 5 to 60 inclusive; for example, 3 or 90 becomes 10, while 30 is kept.
        var peroid = periodMills

        if(peroid <5 || peroid > 60){
            KLog.w(TAG, "setPersistPingConfig, periodMills value illegal, should between 5 and 60.")
            peroid = 10
        }
        FNProxyManager.setPersistPing(enablePing, peroid)
    }

    /**
     * 判断是否能走cellular通道
     */
    fun canUseCellularChannel(host: String): Pair<Boolean, Long> {
        val proxy = FNProxyManager.getProxy(host)
        // A networkId of -1 means no cellular channel is available. For example, a proxy with
        // networkId 100 gives (true, 100), and -1 gives (false, -1).
        return if (proxy.networkId != -1L) {
            //有权限，可以用
            Pair(true, proxy.networkId)
        } else
            Pair(false, -1L)
    }

    /**
     * 申请写系统设置权限
     * */
    fun obtainWriteSystemPermission(activity: Activity, resultCode: Int) {
        FNProxyManager.obtainWriteSystemPermission(activity, resultCode)
    }

    /**
     * 通知移动网络状态
     */
    fun notifyCellularStatus(cellularStatus: CellularStatus) {
        FNProxyManager.notifyCellularStatus(cellularStatus)
    }
    /**
     * 设置移动网络测速及双通道配置
     * hosts 测速使用的域名白名单
     * */
    fun setCellularConfig(openNetworkSpeed: Boolean,
                          openFastNetTwoChannelSwitch: Boolean,
                          speedLimitMills: Long,
                          openCellularDynamic : Boolean,
                          openAllRequestUseTwoChannel : Boolean,
                          hosts : HashSet<String>,
                          requestPermissionCallBack : (() -> Unit)? = null){
        FNProxyManager.setCellularConfig(openNetworkSpeed,openFastNetTwoChannelSwitch,speedLimitMills,openCellularDynamic, openAllRequestUseTwoChannel, hosts, requestPermissionCallBack)
    }

    /** 取消网络请求
     * @param tag 添加取消请求tag
     */
    fun cancel(tag: String) {
        // Cancels every request whose "fastnet-tag" header equals the given tag; does nothing
        // before the engine exists.
        CronetNetworkingModule.getCronetEngine()?.cancelRequestByTag("fastnet-tag", tag)
    }

    /**
     *  获取网络质量预估信息：httpRtt, transportRtt, 下行吞吐量
     */
    fun getNetworkQualityEstimatorInfo(): Triple<Int, Int, Int> {
        // Gives (-1, -1, -1) when init has not stored a Config or the estimator is disabled; with
        // no engine, each of the three values is -1 on its own.
        return EnvVar.initConfig?.let {
            if (!it.m_enableNetworkQualityEstimator) {
                return@let Triple(-1, -1, -1)
            }
            val engine = CronetNetworkingModule.getCronetEngine()
            val out1 = if (engine != null) engine.httpRttMs else -1
            val out2 = if (engine != null) engine.transportRttMs else -1
            val out3 = if (engine != null) engine.downstreamThroughputKbps else -1
            Triple(out1, out2, out3)
        } ?: Triple(-1, -1, -1)
    }

    /**
     * 设置 Host 缓存
     * domain -> ip
     * @param hosts
     * @param port
     */
    fun setHostCache(hosts: Map<String, String>, port: Int) {
        KLog.i(TAG, "setHostCache hosts: $hosts port:$port")
        // Does nothing without an engine. All entries share one port, and each IP string is turned
        // into an InetAddress before being applied.
        CronetNetworkingModule.getCronetEngine()?.let { engine ->
            try {
                // The try wraps the whole loop, so the first entry that cannot be resolved stops
                // the rest, and entries already applied stay in the engine.
                for (map in hosts) {
                    engine.setHostCache(map.key, listOf(InetAddress.getByName(map.value)), port)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * 设置优先域名
     *
     * @param highHosts 高优先级Host列表
     * @param lowHosts  低优先级Host列表
     */
    fun setRequestPriorityHosts(highHosts: List<String>, lowHosts: List<String>) {
        // Both lists are copied into new HashSets, so later changes to the caller's lists have no
        // effect, and duplicate hosts collapse.
        EnvVar.highPriorityHosts = highHosts.toHashSet()
        EnvVar.lowPriorityHosts = lowHosts.toHashSet()
    }

    /**
     * 设置是否启用优先级
     */
    fun setRequestPriorityEnable(enable: Boolean) {
        EnvVar.requestPriorityEnable = enable
    }


    /**
     * 释放引擎并重置状态
     */
    fun deInit() {
        // The engine is released first, then EnvVar and the proxy manager are reset, and the init
        // flag is cleared so that a later init builds the engine again. The persist flag and the
        // latches above are left unchanged.
        CronetNetworkingModule.releaseEngine()
        EnvVar.reset()
        FNProxyManager.destroy()
        mInitSuccess.set(false)
    }


    fun setOnLogListener(logListener: OnLogListener) {
        // Adapts the given listener to Cronet's static log callback, which replaces any listener
        // set before.
        CronetUrlRequestContext.setOnLogListener { tag, msg -> logListener.onLog(tag, msg) }
    }

    fun startNetlog(netlogPath: String, allLog: Boolean) {
        val engine = getCronetEngine()
        // Net logging works only with a CronetUrlRequestContext engine; otherwise this and the two
        // methods below do nothing.
        if (engine is CronetUrlRequestContext) {
            engine.startNetLogToFile(netlogPath, allLog)
        }
    }

    fun interceptNetLog(intercept: Boolean) {
        val engine = getCronetEngine()
        if (engine is CronetUrlRequestContext) {
            engine.interceptNetLog(intercept)
        }
    }

    fun closeNetLog() {
        val engine = getCronetEngine()
        if (engine is CronetUrlRequestContext) {
            engine.stopNetLog()
        }
    }

    /**
     * 设置连接池中每个组（相同的Host和端口）的最大Socket数
     */
    fun setMaxSocketsPerGroup(num: Int) {
        FNLog.i(TAG, "setMaxSocketsPerGroup num: $num")
        // Accepts 1 to 30 inclusive; for example, 0 or 31 is logged and ignored without touching
        // the engine.
        if(1 > num || 30 < num){
            KLog.w(TAG, "setMaxSocketsPerGroup, num value illegal, should between 1 and 30.")
            return
        }
        getCronetEngine()?.setMaxSocketsPerGroup(num)
    }

    /**
     * 预连接功能，在真正发起请求前，实现Socket的提前连接
     * @param num 连接数量
     * @param urls 连接的Url
     */
    fun preConnect(num: Int, urls: Array<String>) {
        // With no engine yet, the request is queued and replayed by tryToPreconnect when
        // initParams runs, so the same call works before and after init.
        if (CronetNetworkingModule.getCronetEngine() == null) {
            mPreconnectHosts.add(Pair(num, urls))
            return
        }
        KLog.i(TAG, "engine is :" + CronetNetworkingModule.getCronetEngine() + ", preConnect num:" + num + " urls:" + urls.toString())
        getCronetEngine()?.preConnectStreams(num, urls)
    }


    /**
     * 添加持久连接配置
     * @param item
     */
    fun addFnProxyConfig(item: FNConfig.ConfItem) {
        FNProxyManager.addConfig(item)
    }

    /**
     * 持久连接功能，引擎未创建时先缓存，初始化后再添加
     * @param num 连接数量
     * @param urls 需要保持持久链接的地址
     */
    fun addPersistencePreconnectStreams(num: Int, urls: Array<String>) {
        KLog.i(TAG, "addPersistencePreconnectStreams engine: ${getCronetEngine()} num:${num} urls:${urls.toString()}")
        // Same queue-or-apply pattern as preConnect, but the queue is changed only while holding
        // its lock, which tryAddPersistencePreconnectStreams shares.
        if (getCronetEngine() == null) {
            synchronized(mPersistencePreconnectStreams) {
                mPersistencePreconnectStreams.add(Pair(num, urls))
            }
            return
        }
        getCronetEngine()?.addPersistencePreconnectStreams(num, urls)
    }

    /**
     * 加载外部 GSLB 的数据
     *
     * @param name
     */
    fun loadAssetsIp(name: String) {
        // This and the other external-IP methods below do nothing while EnvVar.httpDnsService is
        // null.
        KLog.i(TAG, "loadAssetsIp dnsService is ${EnvVar.httpDnsService}")
        EnvVar.httpDnsService?.loadAssetsIp(name)
    }

    /**
     * 是否开启外部 GSLB 的数据支持
     */
    fun setExternalIpEnable(enable: Boolean) {
        KLog.i(TAG, "setExternalIpEnable dnsService is ${EnvVar.httpDnsService}")
        EnvVar.httpDnsService?.setExternalIpEnable(enable)
    }

    /**
     * 设置当前网络类型
     */
    fun setExternalIpNetType(netType: ExternalCache.NetType) {
        KLog.i(TAG, "setExternalIpNetType dnsService is ${EnvVar.httpDnsService}")
        EnvVar.httpDnsService?.setExternalIpNetType(netType)
    }

    /**
     * 设置分区
     */
    fun setExternalIpScene(scene: Int) {
        KLog.i(TAG, "setExternalIpScene dnsService is ${EnvVar.httpDnsService}")
        EnvVar.httpDnsService?.setExternalIpScene(scene)
    }

    /**
     * 设置外部 GSLB 的 IP 数据
     */
    fun setExternalIpData(data: Map<String, Map<String, List<String>>>) {
        // Sets the IP data without a scene; the overload below also passes a scene.
        KLog.i(TAG, "setExternalIpData2 dnsService is ${EnvVar.httpDnsService}")
        EnvVar.httpDnsService?.setExternalIpData(data)
    }

    /**
     * 设置外部 GSLB 的 IP 数据及分区
     */
    fun setExternalIpData(data: Map<String, Map<String, List<String>>>, scene: Int) {
        KLog.i(TAG, "setExternalIpData1 dnsService is ${EnvVar.httpDnsService}")
        EnvVar.httpDnsService?.setExternalIpData(data, scene)
    }

    /**
     * 设置url请求重试次数
     * @param count
     */
    fun setCntRetry(count: Int) {
        // Stored as given, with no range check.
        EnvVar.retryCount = count
    }

    /**
     * 是否启动Host白名单功能
     * @param enable
     */
    fun setEnableHostWhiteList(enable: Boolean) {
        KLog.v(TAG, "setEnableHostWhiteList enable: $enable")
        // Changes the Config stored by initParams; before init, initConfig is null and the call
        // has no effect.
        EnvVar.initConfig?.let {
            it.enableHostWhiteList(enable)
        }
    }

    /**
     * 设置可接受的域名列表
     * @param hostsList 域名集合
     */
    fun setAcceptableHosts(hostsList: HashSet<String>) {
        // Replaces the accepted host set with the caller's own set, then asks CronetUtil to fetch
        // IPs for those hosts in one batch through GSLB.
        EnvVar.acceptableHostList = hostsList
        CronetUtil.preBatchGetIPSByGSLB(hostsList, false)
    }

    fun updateGslbBlackWhiteList(gslbBlackList: List<String>?, gslbWhiteList: List<String>?) {
        EnvVar.updateGslbBlackWhiteList(gslbBlackList, gslbWhiteList)
    }

    fun newCronetInterceptor(build: OkHttpClient.Builder): QuicInterceptor {
        // Passes the OkHttp builder to the interceptor; the deprecated version below builds one
        // without it.
        return QuicInterceptor(build)
    }

    @Deprecated("该方法已经废弃，因为如果使用该方法没办法把builder中存储的变量同步到Cronet里", ReplaceWith("newCronetInterceptor(okhttp3.OkHttpClient.Builder"))
    fun newCronetInterceptor(): QuicInterceptor {
        return QuicInterceptor()
    }

    fun requestFinishListenerWrap(
        traceId: String?,
        reqHash: String?,
        listener: Listener?
    ): Listener? {
        // A null listener gives null. Otherwise the wrapper uses the original listener's executor,
        // calls the original first, and then logs the trace id, request hash and request details.
        return if (listener == null) null
        else object : Listener(listener.executor) {
            override fun onRequestFinished(requestInfo: RequestFinishedInfo?) {
                listener.onRequestFinished(requestInfo)
                // If requestInfo is null, string concatenation ends the message with "null".
                val msg = "RequestFinishedInfoWrap x-traceid: $traceId, reqHash: $reqHash \n" +
                        requestInfo?.let { FNLog.printString(it) }
                KLog.i(TAG, msg)
            }
        }
    }

    private fun initInnerPersist(isAsync: Boolean, appKey: String, appVer: String, hdidi: String, isDev: Boolean, onInitFinish: ((Int) -> Unit)?) {
        FNLog.i(TAG,"initInnerPersist isAsync=$isAsync, appKey=$appKey, appVer=$appVer, hdidi: $hdidi, isDev=$isDev")
        // Only the first caller runs FNProxyManager setup, with that caller's callback, and then
        // releases the latch. Later callers block until the latch is released and then call their
        // callback with 1.
        if (mInitPersist.compareAndSet(false, true)) {
            if (isAsync) {
                FNProxyManager.asyncInit(appKey, appVer, hdidi, "2.3.0.68", isDev, onInitFinish)
            } else {
                FNProxyManager.init(appKey, appVer, hdidi, "2.3.0.68", isDev, onInitFinish)
            }
            // Released once the FNProxyManager init or asyncInit call has returned.
            mAwaitInitPersistCountDown.countDown()
        } else {
            mAwaitInitPersistCountDown.await()
            KLog.i(TAG, "isAsync=$isAsync, initInnerPersist ignored, already init")
            onInitFinish?.invoke(1)
        }
    }

    private fun initParams(applicationContext: Context, enablePersist: Boolean, enableGslb: Boolean, supportIPV6: Boolean, gslbAccount: String, config: Config, metricsListener: Listener?, onInitFinish: (() -> Unit)?, enableHostResolver: Boolean) {
        KLog.d(TAG, "initParams cenablePersist:$enablePersist, enableGslb:$enableGslb, config:$config")


        // First caller only: sets up shared state, builds the engine, replays queued work, runs
        // the callback and releases the latch, in that order.
        if (mInitSuccess.compareAndSet(false, true)) {

            // 仅在主进程缓存初始化配置
            GlobalScope.launch {
                // The config is cached only when the current process name equals the package name;
                // this runs on GlobalScope at the same time as the steps below.
                if (TextUtils.equals(applicationContext.packageName, ProcessNameHelper.getProcessName())) {
                    EnvVar.saveConfToCache(FNConfig.InitConfItem(enablePersist, enableGslb, supportIPV6, gslbAccount))
                }
            }

            //设置public的log获取接口
            CronetUrlRequestContext.setLogPrinter { tag, msg -> FNLog.i(tag, msg) }
            // EnvVar is prepared and initConfig stored before the engine module is constructed,
            // and the queued preconnects are replayed only after, since preConnect queues again
            // while no engine exists.
            EnvVar.preInit(applicationContext, enableGslb, gslbAccount, supportIPV6)
            EnvVar.initConfig = config
            setPersistEnable(enablePersist)
            CronetNetworkingModule(applicationContext, enableGslb, config, metricsListener, enableHostResolver)
            NetworkUtils.init(applicationContext)
            tryToPreconnect()
            tryAddPersistencePreconnectStreams()
            // The first caller's callback runs before the latch is released, so callbacks of
            // waiting callers always run after it.
            onInitFinish?.invoke()

            mAwaitInitCountDown.countDown()
            KLog.d(TAG, "initParams countDown")
        }else{
            KLog.d(TAG, "initParams await")
            // Blocks the calling thread until the first initParams finishes its setup, then runs
            // this caller's callback.
            mAwaitInitCountDown.await()
            KLog.d(TAG, "initParams invoke")
            onInitFinish?.invoke()
        }

    }

    private fun tryAddPersistencePreconnectStreams() {
        // Holds the same lock as addPersistencePreconnectStreams, so no entry is added while this
        // loop runs; entries are cleared after being applied.
        synchronized(mPersistencePreconnectStreams) {
            if (mPersistencePreconnectStreams.isNotEmpty()) {
                KLog.i(TAG, "tryAddPersistencePreconnectStreams mPersistencePreconnectStreams.size: ${mPersistencePreconnectStreams.size}")
                for (it in mPersistencePreconnectStreams) {
                    getCronetEngine()?.addPersistencePreconnectStreams(it.first, it.second)
                }
                mPersistencePreconnectStreams.clear()
            }
        }
    }

    private fun tryToPreconnect() {
        // Returns early when nothing was queued; otherwise each queued request goes through
        // preConnect again and the set is then emptied.
        if (mPreconnectHosts.isEmpty()) {
            return
        }
        for (it in mPreconnectHosts) {
            preConnect(it.first, it.second)
        }
        mPreconnectHosts.clear()
    }

}
