/*
 * Holds process-wide settings for FastNet's dispatch and config fetching in one singleton: hosts,
 * app identity, feature switches, ping values and domain sets. Other code reads the properties
 * directly, but only this object's setters can change them. setFNDomains stores the hosts, and
 * init then picks the dev or production dispatch host and rebuilds FN_BASE_URL, which
 * genDispatchURL uses. So setFNDomains must run before init for its dispatch hosts to apply. The
 * startup and core domain sets are locked on themselves, while the cellular whitelist is a
 * copy-on-write set.
 */
package com.yy.fastnet.persist

import android.text.TextUtils
import com.yy.fastnet.FastNet
import java.net.MalformedURLException
import java.net.URL
import java.util.concurrent.CopyOnWriteArraySet
import tv.athena.klog.api.KLog

object FNProxyOption {
    const val TAG = "FastNet-FNProxyOption"

    const val FN_PING_CANCEL_PERIOD = 4L
    const val FN_PING_DEFAULT_PERIOD = 10L
    const val FN_PING_MIN_PERIOD = 5L
    const val FN_PING_MAX_PERIOD = 60L
    const val FN_PING_MIN_TASK = 1
    const val FN_PING_MAX_TASK = 5
    const val FN_ERR_DISPATCH = 599
    const val FN_PING_VER = "FnPingNewVer"
    const val FN_PING_VERSION_PERIOD = 10 * 60 * 1000L
    const val PING_FLAG = "ping"


    const val FN_HOST_QUIC_FC_DEV_DEFAULT = "fasttest05.vendor.example"
    const val FN_HOST_QUIC_FC_PRO_DEFAULT = "fnquicfirstconfig.vendor.example"

    /**
     * Result codes for initialisation and config fetching. from maps a raw int back to its
     * constant and throws NoSuchElementException for an unknown value such as 5.
     */
    enum class InitFinish(val value: Int) {
        FETCH_CONFIG_PARSE_SUCCESS(3), // 拉取配置并解析成功
        CACHE_CONFIG_PARSE_SUCCESS(2),
        STARTUP_CONFIG_SUCCESS(1),
        FETCH_CONFIG_SUCCESS(0),
        FETCH_CONFIG_FAIL(-1), // 拉取配置失败
        INIT_FAIL(-2) // 初始化失败
        ;

        companion object {
            fun from(target: Int): InitFinish = values().first { it.value == target }

            /**
             * True only for FETCH_CONFIG_FAIL, so INIT_FAIL (-2) does not count as a fetch
             * failure.
             */
            fun fetchFailure(ret: InitFinish): Boolean {
                return ret.value == FETCH_CONFIG_FAIL.value
            }
        }
    }

    // dispatch
    const val FN_HEADER_URI = "fast-net-uri"
    const val FN_HEADER_IPS = "fast-net-ips"
    const val FN_HEADER_HS = "fast-net-hs"
    const val FN_HEADER_SCHEME = "fast-net-scheme"
    const val FN_HEADER_PORT = "fast-net-port"
    const val FN_HEADER_DOMAIN = "fast-net-domain"
    const val FN_HEADER_IGNOREALTSRCBROKEN = "fast-net-ignore-broken"
    // for trace
    const val FN_HEADER_CONNECT_TYPE = "cronet_connect_type"
    const val FN_HEADER_TRACE_ID_HEADER = "x-traceid"

    var FN_HOST_QUIC_FC_DEV = FN_HOST_QUIC_FC_DEV_DEFAULT
        private set
    var FN_HOST_QUIC_FC_PRO = FN_HOST_QUIC_FC_PRO_DEFAULT
        private set

    var FN_HOST_DEV = "fasttest04.vendor.example"
        private set
    var FN_HOST_PRO = "fastnet.vendor.example"
        private set

    /**
     * Reads the dev flag at call time, so the result follows both setFNDomains and init without
     * any rebuild.
     */
    fun getFetchConfigHost(): String {
        return if (isDev) FN_HOST_QUIC_FC_DEV else FN_HOST_QUIC_FC_PRO
    }

    // 备用IP
    var FN_FETCH_CONFIG_BACKUP_IP = ""
        private set


    // dispatch - fastnet
    var FN_HOST = FN_HOST_PRO
        private set
    /**
     * Built once from the production host when the object loads, and rebuilt only by init.
     */
    var FN_BASE_URL = "https://$FN_HOST"
        private set

    var appKey = ""
        private set
    var appVer = ""
        private set
    var sdkVer = ""
        private set
    var hdid = ""
        private set

    private var isEnable: Boolean = false
    private var isDev = false
    var enablePing: Boolean = true
        private set
    var pingPeriodMills: Long = 10L
        private set
    var WEAK_NET_SPEED_LIMIT = 1000L
        private set
    var openNetworkSpeed = false
        private set
    var openFastNetTwoChannelSwitch = false
        private set

    var openCellularDynamic = false
        private set

    var openAllRequestUseTwoChannel = false
        private set

    /**
     * setCellularConfig replaces these hosts as a whole, and readers iterate a snapshot without a
     * lock.
     */
    val cellularWhiteList = CopyOnWriteArraySet<String>()

    private val mStartupDomains = hashSetOf("idx.3g.vendor.example")
    // 心跳核心集群域名
    private val mCoreDomains = hashSetOf("data.3g.vendor.example", "idx.3g.vendor.example")

    /**
     * A null or blank domain returns false before the lock is taken. Otherwise this is an exact,
     * case-sensitive match against the current startup set.
     */
    fun containedInStartupDomains(domain: String?): Boolean {
        if (domain.isNullOrBlank()) return false
        synchronized(mStartupDomains) {
            return mStartupDomains.contains(domain)
        }
    }

    fun fetchConfigBackupUrl(): String {
        return "http://$FN_FETCH_CONFIG_BACKUP_IP"
    }

    /**
     * Builds on FN_BASE_URL and the identity fields set by init. The tag parameter is the hash of
     * tag, unless tag is empty or the literal string null, in which case the hash of url is used.
     * For example, tag "null" with url U gives tag=U.hashCode().
     */
    @Throws(MalformedURLException::class) fun genDispatchURL(url: String, tag: String): URL {
        val builder = StringBuilder()
        builder.append(FN_BASE_URL)
            .append("/dispatch")
            .append("?appkey=").append(appKey)
            .append("&appver=").append(appVer)
            .append("&sdkver=").append(sdkVer)
            .append("&pt=android")
            .append("&hdid=").append(hdid)
            .append("&tag=").append(if (!TextUtils.isEmpty(tag) && "null" != tag) tag.hashCode() else url.hashCode())
        return URL(builder.toString())
    }

    fun isDev(): Boolean = isDev

    fun isEnable(): Boolean = isEnable

    fun init(appKey: String, appVer: String, hdid: String, sdkVer: String, isDev: Boolean = false) {
        KLog.i(
            TAG,
            "init appKey: $appKey appVer: $appVer sdkVer: $sdkVer hdid: $hdid isDev: $isDev isEnable: $isEnable"
        )
        this.appKey = appKey
        this.appVer = appVer
        this.sdkVer = sdkVer
        this.isDev = isDev
        this.hdid = hdid

        // Uses whatever setFNDomains last stored, and refreshes the base URL to match.
        FN_HOST = if (isDev) FN_HOST_DEV else FN_HOST_PRO
        FN_BASE_URL = "https://$FN_HOST"
    }

    /**
     * True only for a host outside both built-in suffixes that equals the current mode's
     * fetch-config host, and only after that host has been changed from its default. While the
     * default is still in place, this always returns false.
     */
    fun isSpecialFetchConfigHost(host: String): Boolean {
        return (!host.endsWith(".partner.example") && !host.endsWith(".vendor.example")
                && if (isDev) {
                    FN_HOST_QUIC_FC_DEV_DEFAULT != FN_HOST_QUIC_FC_DEV && FN_HOST_QUIC_FC_DEV == host
                } else {
                    FN_HOST_QUIC_FC_PRO_DEFAULT != FN_HOST_QUIC_FC_PRO && FN_HOST_QUIC_FC_PRO == host
                })
    }

    fun openFastNetTwoChannelSwitch(isOpen: Boolean) {
        openFastNetTwoChannelSwitch = isOpen
    }

    fun openNetworkSpeed(isOpen: Boolean) {
        openNetworkSpeed = isOpen
    }

    /**
     * Overwrites every cellular switch in one call and replaces the whitelist with hosts, dropping
     * earlier entries.
     */
    fun setCellularConfig(
        openNetworkSpeed: Boolean,
        openFastNetTwoChannelSwitch: Boolean,
        speedLimitMills: Long,
        openCellularDynamic: Boolean,
        openAllRequestUseTwoChannel: Boolean,
        hosts: HashSet<String>
    ) {
        WEAK_NET_SPEED_LIMIT = speedLimitMills
        this.openNetworkSpeed = openNetworkSpeed
        this.openFastNetTwoChannelSwitch = openFastNetTwoChannelSwitch
        this.openCellularDynamic = openCellularDynamic
        this.openAllRequestUseTwoChannel = openAllRequestUseTwoChannel
        cellularWhiteList.retainAll(hosts)
        cellularWhiteList.addAll(hosts)
    }

    /**
     * Copies the caller's set under the lock, so later changes to that set have no effect here.
     */
    fun setCoreDomains(coreDomains: HashSet<String>) {
        KLog.i(TAG, "[setCoreDomains] $coreDomains")
        synchronized(mCoreDomains) {
            mCoreDomains.clear()
            coreDomains.forEach { mCoreDomains.add(it) }
        }
    }

    fun setEnable(enable: Boolean) {
        isEnable = enable
    }

    /**
     * Only stores the hosts. getFetchConfigHost uses them at once, but the dispatch host changes
     * only on the next init.
     */
    fun setFNDomains(
        devFetchConfigDomain: String,
        proFetchConfigDomain: String,
        devDispatchDomain: String,
        proDispatchDomain: String
    ) {
        KLog.i(
            TAG,
            "setFNDomains devFetchConfigDomain: $devFetchConfigDomain, proFetchConfigDomain: $proFetchConfigDomain, " +
                    "devDispatchDomain: $devDispatchDomain, proDispatchDomain: $proDispatchDomain"
        )

        FN_HOST_QUIC_FC_DEV = devFetchConfigDomain
        FN_HOST_QUIC_FC_PRO = proFetchConfigDomain
        FN_HOST_DEV = devDispatchDomain
        FN_HOST_PRO = proDispatchDomain
    }

    fun setFetchConfigBackupIP(backupIP: String) {
        // Blank or unchanged IPs are ignored, so registration runs once per new IP. If no Cronet
        // engine exists yet, the IP is stored but not registered.
        if (!backupIP.isBlank() && FN_FETCH_CONFIG_BACKUP_IP != backupIP) {
            FN_FETCH_CONFIG_BACKUP_IP = backupIP
            KLog.i(TAG, "[setFetchConfigBackupIP] $backupIP")
            FastNet.getCronetEngine()?.addPermittedHosts(arrayOf(backupIP))
        }
    }

    /**
     * Stores both values exactly as given, with no range check here.
     */
    fun setPersistPing(enablePing: Boolean, periodMills: Long) {
        this.enablePing = enablePing
        this.pingPeriodMills = periodMills
    }

    fun setStartupDomains(domains: HashSet<String>) {
        KLog.i(TAG, "[setStartupDomains] $domains")
        synchronized(mStartupDomains) {
            mStartupDomains.clear()
            mStartupDomains.addAll(domains)
        }
    }

    /**
     * Adds each core domain with a null hs. Equality needs a non-null hs, so these entries never
     * match existing ones, and each call adds them again.
     */
    fun syncCoreDomains(coreDomainVector: CopyOnWriteArraySet<HeartCoreDomain>) {
        synchronized(mCoreDomains) {
            mCoreDomains.forEach { coreDomainVector.add(HeartCoreDomain(it, null)) }
        }
    }

    const val COMMON_SEPARATOR = ","

    const val FN_TIMER_PREFIX = "timer-fastnet"
}
