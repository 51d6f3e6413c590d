/*
 * Builds and configures the Cronet engine and feeds it addresses resolved through the GSLB
 * HttpDnsService. Lookup results are filtered by the current network status (1 IPv4 only, 2 IPv6
 * only, 3 dual stack) and by the EnvVar black and white lists into InetAddress lists, which can be
 * staged in gslbLocalCache, pushed into the engine's host cache and then cleared. Alongside that,
 * IPv6-environment results are kept per host with a timestamp in gslbIpv6Lists, and ipv6HostRandom
 * holds a timestamp for each host pushed to Cronet; the getters expose these as keys. Each map has
 * its own read/write lock. constructNormalCronetEngineBuilder prepares the builder, and
 * constructCronetEngine adds the HostResolver and network-change refresh before building.
 */
package com.yy.fastnet.interceptor

import android.content.Context
import android.text.TextUtils
import com.yy.fastnet.FastNet
import com.yy.fastnet.netstack.EnvVar
import com.yy.fastnet.persist.FNProxyManager
import com.yy.fastnet.persist.FNProxyOption
import com.yy.fastnet.util.FNLog
import com.yy.fastnet.util.NetworkUtils
import com.yy.fastnet.util.Util.textualIp2InetAddress
import com.yy.fastnet.util.YYCronetLog
import com.yy.gslbsdk.DnsResultInfo
import com.yy.gslbsdk.HttpDnsService
import com.yy.gslbsdk.control.IpVersionController
import com.yy.gslbsdk.control.NetworkStatus
import java.io.File
import java.net.Inet4Address
import java.net.InetAddress
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlin.concurrent.withLock
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.chromium.net.CronetEngine
import org.chromium.net.ExperimentalCronetEngine
import org.json.JSONException
import org.json.JSONObject
import tv.athena.klog.api.KLog

object CronetUtil {

    private const val TAG = "FastNet-CronetUtil"

    internal val onceSyncGsbl = AtomicBoolean(true)

    /**
     * Set to true by constructCronetEngine when the proxy, GSLB or host resolver is enabled, and
     * never reset here; pushInetAddressToCronet does nothing while it is false.
     */
    internal var FLAG_HOST_RESOLVER = false

    private fun configEngine(engine: ExperimentalCronetEngine) {
        // 暂无额外的引擎配置
    }

    /**
     * 使用gslb获取dns，通过map传给ExperimentalCronetEngine
     */
    internal var gslbLocalCache = HashMap<String, List<InetAddress>>(20)
    /**
     * Host to the millisecond time it was last pushed to Cronet, written by putIpv6HostRandom and
     * read by getIpv6HostRandom, which turns a missing host into 0.
     */
    internal var ipv6HostRandom = HashMap<String, Long>(20)

    /**
     * Guards gslbLocalCache: cacheHostInetAddress and clearHostInetAddressCache take the write
     * lock, pushInetAddressToCronet the read lock.
     */
    internal val rwGslbLocalCacheLock: ReentrantReadWriteLock = ReentrantReadWriteLock()
    internal val rGslbLocalCacheLock = rwGslbLocalCacheLock.readLock()
    internal val wGslbLocalCacheLock = rwGslbLocalCacheLock.writeLock()

    internal val rwHostRandomLock: ReentrantReadWriteLock = ReentrantReadWriteLock()
    internal val rHostRandomLock = rwHostRandomLock.readLock()
    internal val wHostRandomLock = rwHostRandomLock.writeLock()

    private fun cacheHostInetAddress(host: String, ipList: List<InetAddress>?) {
        // A null or empty list is dropped, so an empty lookup never overwrites a host's staged
        // addresses; a non-empty list replaces the previous one.
        ipList ?: return
        wGslbLocalCacheLock.withLock {
            if (ipList.isNotEmpty()) {
                val lastRet: List<InetAddress>? = gslbLocalCache.put(host, ipList)
            }
        }
    }

    private fun clearHostInetAddressCache() {
        wGslbLocalCacheLock.withLock {
            gslbLocalCache.clear()
        }
    }

    /**
     * 第一步：获取 hostName 对应的所有地址
     */
    private fun awaitLookUpIpList(hostName: String, newIpv6CreateNewSession: Boolean): DnsResultInfo {
        // With newIpv6CreateNewSession the blocking getIpsByHostWait is used and the result is
        // recorded for the IPv6 session key; otherwise getIpsByHost is returned without recording.
        return if (newIpv6CreateNewSession) {
            // Gen1: 调用，获取 ipv6环境，读IPV6接口
            val dnsResultInfo = HttpDnsService.getService().getIpsByHostWait(hostName)
            // 存储 ipv6环境缓存
            tryToSaveIpv6EnvironmentIps(hostName, dnsResultInfo)
            dnsResultInfo
        }else{
            // 默认的，HostResolver对应的方法应该是个 gslb async 的请求。
            HttpDnsService.getService().getIpsByHost(hostName)
        }
    }

    /**
     * 第二步，将 dnsResultInfo2InetAddress 获取的 地址写入到 cronet
     */
    private fun pushInetAddressToCronet(){
        FNLog.i(TAG, "pushInetAddressToCronet FLAG_HOST_RESOLVER: ${FLAG_HOST_RESOLVER}")
        if (FLAG_HOST_RESOLVER) {
            // Every staged host is written with port 443 and gets a fresh ipv6HostRandom
            // timestamp. The clear runs only after the read lock is released, because a
            // ReentrantReadWriteLock read lock cannot be upgraded, and taking the write lock while
            // holding it would block forever.
            val cronetEngine = CronetNetworkingModule.cronetEngine
            if (cronetEngine != null) {
                rGslbLocalCacheLock.withLock {
                    gslbLocalCache.forEach { (host, ips) ->
                        // 将 ip 写入到 cronet
                        cronetEngine.setHostCache(host, ips, 443) //todo quic port 需要实现动态配置
                        putIpv6HostRandom(host)
                    }
                }
                clearHostInetAddressCache()
            }
        }
    }

    /**
     * 第二步执行子方法
     * 将 dnsResultInfo 转换为 原生地址数组
     */
    private fun dnsResultInfo2InetAddress(hostName: String, dnsResultInfo: DnsResultInfo): List<InetAddress> {
        // Lists come out in preference order: in dual stack the IPv6 addresses (only when
        // supportIPV6) come before IPv4. A blacklisted host gets no addresses on IPv4-only or
        // dual-stack networks, so it falls back to local DNS, and a host on neither list also gets
        // none there; on IPv6-only networks the lists are not checked.
        val ips = mutableListOf<InetAddress>()
        // 获取网络状态信息
        val status = NetworkStatus.getInstanceClone().status
        FNLog.i(TAG, "IPVersion: ${IpVersionController.getInstance().currIpVer}, status:$status")

        // 根据网络状态的不同获取相应状态的IP
        when (status) {
            // 仅ipv4的网络
            1 -> {
                if (EnvVar.inBlackList(hostName)) {
                    FNLog.i(TAG, "hostname $hostName in gslb blackList, use local dns instead")
                } else if (EnvVar.inWhiteList(hostName)) {
                    ips.addAll(textualIp2InetAddress(dnsResultInfo.mIpsV4.toList()))
                }
            }
            // 仅ipv6的网络
            2 -> {
                ips.addAll(textualIp2InetAddress(dnsResultInfo.mIpsV6.toList()))

            }
            // ipv4/ipv6双栈的网络
            3 -> {
                if (EnvVar.inBlackList(hostName)) {
                    FNLog.i(TAG, "hostname $hostName in gslb blackList, use local dns instead")
                } else if (EnvVar.inWhiteList(hostName)) {
                    if (EnvVar.supportIPV6) {
                        ips.addAll(textualIp2InetAddress(dnsResultInfo.mIpsV6.toList()))
                    }
                    ips.addAll(textualIp2InetAddress(dnsResultInfo.mIpsV4.toList()))
                }
            }
            else -> {
                KLog.e(TAG, "undesirable error detect FastNetStackCheck.currentNetStack NONE")
            }
        }

        // 如果没有任何IP，就用默认IP
        if (ips.isEmpty() && EnvVar.inWhiteList(hostName)) {
            ips.addAll(textualIp2InetAddress(dnsResultInfo.mIps.toList()))
        }
        return ips
    }

    /**
     * 单个url的gslb解析
     */
    private fun getIP(hostName: String, service: HttpDnsService?, sync: Boolean = false): List<InetAddress>? {
        // A null service gives null. sync picks the blocking getIpsByHost over getIpsByHostAsync;
        // in both cases the raw result is recorded for IPv6 before the filtered list is built.
        service?.let {
            val dnsResultInfo = if(sync){
                // todo: 需要考虑主线程是否可以执行 gslb，也就是需要有个 统一的入口，做 子线程判定
                it.getIpsByHost(hostName)
            }else{
                it.getIpsByHostAsync(hostName)
            }
            tryToSaveIpv6EnvironmentIps(hostName, dnsResultInfo)
            FNLog.i(TAG, "host: $hostName, GSLB return : ${dnsResultInfo.mIps.contentToString()}, " +
                    "${dnsResultInfo.mIpsV4.contentToString()}, ${dnsResultInfo.mIpsV6.contentToString()}" )
            val ips = dnsResultInfo2InetAddress(hostName, dnsResultInfo)
            FNLog.i(TAG, "used by cronet : $ips")
            return ips
        }
        return null
    }

    /**
     * Unlike dnsResultInfo2InetAddress, the lists are not checked, IPv6-only networks need
     * supportIPV6, there is no mIps fallback, and an unknown status gives an empty list.
     */
    fun dnsResultInfo2InetAddressIgnoreBlackWhiteList(info: DnsResultInfo): List<InetAddress> {
        val ips = mutableListOf<InetAddress>()
        // 获取状态信息
        val status = NetworkStatus.getInstanceClone().status
        // 根据状态获取相应状态的Ip 并没有考虑网络状态变变更的情况， 至少未离开当前函数前
        // 是准确的
        when (status) {
            // 仅ipv4的网络
            1 -> {
                ips.addAll(textualIp2InetAddress(
                    info.mIpsV4.toList()))
            }
            // 仅ipv6的网络
            2 -> {
                if (EnvVar.supportIPV6) {
                    ips.addAll(textualIp2InetAddress(
                        info.mIpsV6.toList()))
                }
            }
            // ipv4/ipv6双栈的网络
            3 -> {
                if (EnvVar.supportIPV6) {
                    ips.addAll(textualIp2InetAddress(
                        info.mIpsV6.toList()))
                }
                ips.addAll(textualIp2InetAddress(
                    info.mIpsV4.toList()))
            }
            else -> {
                KLog.e(TAG, "undesirable error detect FastNetStackCheck.currentNetStack NONE")
            }
        }
        return ips
    }

    /**
     * 预拉取IP到cronet
     */
    fun preBatchGetIPSByGSLB(hostsList: HashSet<String>, sync: Boolean) {
        KLog.d(TAG, "preBatchGetIPSByGSLB enableGslb: ${EnvVar.enableGslb} sync=$sync")
        // Does nothing when GSLB is off; otherwise the batch runs on GlobalScope, and
        // exceptionHandler logs a failure instead of letting it crash the process.
        if (!EnvVar.enableGslb) {
            return
        }
        GlobalScope.launch(CoroutineName("preBatchGetIPSByGSLB") + exceptionHandler) {
            PreBatchGetIPSByGSLB(hostsList, sync)
        }
    }

    /**
     * 更新IP到cronet
     */
    fun updateHostCache(host: String, ips: List<InetAddress>, port: Int) {
        // No-op when the engine has not been built yet.
        val cronetEngine = CronetNetworkingModule.cronetEngine
        cronetEngine?.setHostCache(host, ips, port)
    }

    fun constructCronetEngine(
        context: Context,
        enableGslb: Boolean,
        enableHostReolver: Boolean,
        builder: ExperimentalCronetEngine.Builder
    ): ExperimentalCronetEngine {
        // 任一条件成立时，都需要设置自定义的 hostResolver
        if (FNProxyManager.isEnable || enableGslb || enableHostReolver){
            // addHostResolver follows only the proxy switch, while forceClearDns follows only
            // enableGslb, so enabling just the host resolver installs a resolver with both false.
            // The network listener is registered only in this branch.
            FLAG_HOST_RESOLVER = true
            // 遵守基本原则是自定义解析时，需要设置 HostResolver
            val addHostResolver = FNProxyManager.isEnable
            builder.setHostResolver(HostResolver(
                addHostResolver = addHostResolver,
                forceClearDns = enableGslb
            ))
            val applicationContext = context.applicationContext
            updateIpsOnNetwrokUpdate(applicationContext)
        }

        KLog.d(TAG, "flag_host_resolver=$FLAG_HOST_RESOLVER")

        val engine = builder.build()
        configEngine(engine)
        return engine
    }

    private fun updateIpsOnNetwrokUpdate(applicationContext: Context) {
        // 预拉取域名
        KLog.i(TAG, "updateIpsOnNetwrokUpdate")
        // The refresh listener is installed only when GSLB is enabled at engine construction; each
        // network state change starts an async batch with an empty host set.
        if (!EnvVar.enableGslb) {
            return
        }

        NetworkUtils.addListenerList(object : NetworkUtils.Listener() {
            override fun onNetworkStateChange(status: Int) {
                KLog.d(TAG, "updateIpsOnNetwrokUpdate")
                GlobalScope.launch(CoroutineName("preBatchGetIPSByGSLB") + exceptionHandler) {
                    PreBatchGetIPSByGSLB(mutableSetOf<String>(), false)
                }
            }
        })
    }

    @Throws(JSONException::class)
    fun constructNormalCronetEngineBuilder(
        context: Context, enableGslb: Boolean, config: FastNet.Config): ExperimentalCronetEngine.Builder {
        // HTTP/2 is always on; GSLB and the network quality estimator follow the arguments.
        val builder = ExperimentalCronetEngine.Builder(context)
                .enableHttp2(true)
                .enableGslb(enableGslb)
                .enableNetworkQualityEstimator(config.m_enableNetworkQualityEstimator)
        // 配置了备用IP时，将其加入允许的host
        if (!FNProxyOption.FN_FETCH_CONFIG_BACKUP_IP.isNullOrBlank()){
            // The backup IP is only permitted when it is set and not blank.
            builder.addPermittedHosts(listOf(FNProxyOption.FN_FETCH_CONFIG_BACKUP_IP))
        }

        // 设置存储路径并开启http磁盘缓存
        try {
            // The disk cache lives in cacheDir/cronet-cache and is capped at 10 * 1024 * 1024 =
            // 10,485,760 bytes. Any exception is printed and the builder is returned without the
            // storage path or HTTP cache.
            val cacheDir = File(context.cacheDir, "cronet-cache")
            cacheDir.mkdirs();
            builder.setStoragePath(cacheDir.absolutePath)
                    .enableHttpCache(CronetEngine.Builder.HTTP_CACHE_DISK, 10 * 1024 * 1024L)
        } catch (e: Exception) {
            e.printStackTrace();
        }

        KLog.i(TAG, "enableGslb: $enableGslb,enableNetworkQualityEstimator: ${config.m_enableNetworkQualityEstimator}")
        // Everything QUIC-related, hints included, is applied only when m_enableQuic is set;
        // m_enablePersistQuic adds the dev and pro hosts on 443.
        if (config.m_enableQuic) {
            KLog.i(TAG, "enableQuic: ${config.m_enableQuic}, enablePersistQuic: ${config.m_enablePersistQuic}, quickHints: ${config.m_quickHints}")
            builder.enableQuic(config.m_enableQuic)
            // 打开early data
            builder.enableEarlyData(config.enableEarlyData)
            builder.enableSessionKeyCache(config.enableSessionKeyCache)
            config.m_quickHints.forEach { hint -> builder.addQuicHint(hint.host, hint.port, hint.alternatePort) }
            if (config.m_enablePersistQuic) {
                builder.addQuicHint(FNProxyOption.FN_HOST_DEV,443,443)
                builder.addQuicHint(FNProxyOption.FN_HOST_PRO,443,443)
            }
            // The experimental options JSON is built only when protocol versions are given, so the
            // key log and session state file settings below also depend on it. Its shape is
            // {"QUIC":{"quic_version":…, "client_connection_options":…}, "ssl_key_log_file":…,
            // "quic_session_state_file":…}, with the two file paths beside "QUIC" and not inside
            // it.
            if (config.m_quicProtocolVersions.isNotEmpty()) {
                val quicObject = JSONObject().put(
                    "quic_version",
                    config.m_quicProtocolVersions
                )
                // 设置拥塞控制算法
                if (!TextUtils.isEmpty(config.quicCongestionAlgorith)) {
                    quicObject.put(
                        "client_connection_options",
                        config.quicCongestionAlgorith
                    )
                }
                val quicOptions = JSONObject().put("QUIC", quicObject)
                if(config.m_enableSSLKeyLogFile){
                    val ssl_key_log_file =  File(context.getExternalCacheDir(), "ssl_key_log.txt")
                    KLog.i(TAG,"ssl_key_log_file ${ssl_key_log_file.absolutePath}")
                    quicOptions.put("ssl_key_log_file",ssl_key_log_file.absolutePath)
                }
                if(config.enableSessionKeyCache){
                    val quic_session_state_file = File(context.getExternalCacheDir(),"tls_file.txt")
                    KLog.i(TAG,"quic_session_state_file ${quic_session_state_file.absolutePath}")
                    quicOptions.put("quic_session_state_file",quic_session_state_file.absolutePath)
                }
                builder.setExperimentalOptions(quicOptions.toString())
                KLog.i(TAG, "quic params: $quicOptions")
            }
        }
        // The log delegate is set whether or not QUIC is configured.
        builder.setLogDelegate(YYCronetLog)
        return builder
    }

    /**
     * 新增记录本地ipv6时间戳
     */
    private fun putIpv6HostList(host: String, ips: List<InetAddress>) {
        // A blank host or a device without IPv6 support records nothing. An existing entry is
        // replaced, with a new timestamp, only when some non-IPv4 address in the new list is
        // absent from the stored list. Example: stored [a6, b6], new [b6, v4] keeps the old entry
        // and time; new [c6] replaces it. Losing addresses alone never refreshes it.
        KLog.d(TAG,"putIpv6HostList host=$host, supportIPV6=${EnvVar.supportIPV6}, size=${ips.size}")
        if (host.isNullOrBlank()) return
        if (!EnvVar.supportIPV6) {
            return
        }
        wIpRandomLock.withLock {
            val pair = gslbIpv6Lists[host]
            if (pair?.second != null) {
                for (ip in ips) {
                    // ipv4 不做处理
                    if (ip is Inet4Address) continue
                    val isNeed = pair.second.contains(ip)
                    KLog.d(TAG,"contain ip=$ip,isNeed=$isNeed")
                    // 旧列表中只要不包含新列表中的某个ip，就更新缓存
                    if (!isNeed) {
                        gslbIpv6Lists[host] = Pair(System.currentTimeMillis(), ips)
                        break
                    }
                }
            } else {
                gslbIpv6Lists[host] = Pair(System.currentTimeMillis(), ips)
            }
        }
    }

    /**
     * Host to (time the IPv6 set was first seen or last changed, addresses). Writers hold
     * wIpRandomLock.
     */
    internal var gslbIpv6Lists = HashMap<String, Pair<Long, List<InetAddress>>>(20)
    //gslbIpv6Lists 的写锁
    internal val rwIpRandomLock = ReentrantReadWriteLock()
    internal val wIpRandomLock = rwIpRandomLock.writeLock()


    /**
     * 缓存
     */
    private fun tryToSaveIpv6EnvironmentIps(host: String, dnsInfo: DnsResultInfo) {
        // Records only when newIpv6CreateNewSession is on, the result has at least one address,
        // and the network is not IPv4-only. In dual stack the IPv4 addresses are stored too, but
        // putIpv6HostList ignores them when deciding whether the set changed.
        FNLog.i(TAG, "tryToSaveIpv6EnvironmentIps status:${NetworkStatus.getInstanceClone().status}")
        val config = EnvVar.initConfig
        // 不走新请求，不需要缓存
        if (config == null || !config.newIpv6CreateNewSession) return
        // 没有ip不需要 缓存
        if (
            dnsInfo.mIpsV4.isEmpty()
            && dnsInfo.mIpsV6.isEmpty()
            && dnsInfo.mIps.isEmpty()
        ) return
        // 仅ipv4的网络不做处理
        if (NetworkStatus.getInstanceClone().status != 1) {
            // 获取网络状态信息
            val ips = mutableListOf<InetAddress>()
            // 根据网络状态的不同获取相应状态的IP
            when (NetworkStatus.getInstanceClone().status) {
                // 仅ipv6的网络
                2 -> {
                    if (EnvVar.supportIPV6) {
                        ips.addAll(textualIp2InetAddress(dnsInfo.mIpsV6.toList()))
                    }
                }
                // ipv4/ipv6双栈的网络
                3 -> {
                    if (EnvVar.supportIPV6) {
                        ips.addAll(textualIp2InetAddress(dnsInfo.mIpsV6.toList()))
                    }
                    ips.addAll(textualIp2InetAddress(dnsInfo.mIpsV4.toList()))
                }
            }
            if (ips.size > 0) {
                putIpv6HostList(host, ips)
            }
        }
    }

    /**
     * 记录本地ipv6时间戳
     */
    fun putIpv6HostRandom(host: String) {
        // Records unless enableForceNewSession is explicitly false; with no initConfig the
        // timestamp is still written.
        val enableForceNewSession = EnvVar.initConfig?.enableForceNewSession
        if (enableForceNewSession != null && !enableForceNewSession) return
        wHostRandomLock.withLock {
            ipv6HostRandom[host] = System.currentTimeMillis()
        }
    }


    /**
     * hsKey
     */
    fun getIpv6IpListHsKey(host: String?): Long? {
        // Returns the stored timestamp only when newIpv6CreateNewSession is on, the host is not
        // blank, IPv6 is supported and the host has an entry; every other case gives null.
        val config = EnvVar.initConfig
        if (config != null && config.newIpv6CreateNewSession) {
            if (host.isNullOrBlank()) return null
            rwIpRandomLock.readLock().withLock {
                if (!EnvVar.supportIPV6
                    || !gslbIpv6Lists.containsKey(host)
                ) {
                    return null
                }
                return gslbIpv6Lists[host]?.first
            }
        }
        return null
    }

    /**
     * 获取该 host 记录的时间戳
     */
    fun getIpv6HostRandom(host: String): Long {
        // Returns 0 when enableForceNewSession is explicitly false or the host was never pushed,
        // so 0 means "no key"; a missing initConfig does not disable the lookup.
        val enableForceNewSession = EnvVar.initConfig?.enableForceNewSession
        if (enableForceNewSession != null && !enableForceNewSession) return 0
        rHostRandomLock.withLock {
            if (!ipv6HostRandom.containsKey(host)) return 0
            return ipv6HostRandom[host]!!
        }
    }

    /**
     * Shared by both launch sites: logs the coroutine name and exception at debug level and
     * swallows it.
     */
    internal val exceptionHandler: CoroutineExceptionHandler = object: AbstractCoroutineContextElement(CoroutineExceptionHandler),
        CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            KLog.d(TAG, "${context[CoroutineName]} \uff1a$exception")
        }
    }

    fun asyncGetIp(hostName: String): List<InetAddress>?{
        // Uses the default sync = false of getIP, so the lookup goes through getIpsByHostAsync;
        // null when the service is unavailable.
        if (HttpDnsService.getService() != null) {
            return getIP(hostName, HttpDnsService.getService())
        }
        return null
    }
    
}
