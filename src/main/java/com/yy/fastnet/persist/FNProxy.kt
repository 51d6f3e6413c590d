/*
 * Keeps a per-network table that maps request hosts to proxy routes, and sends probe pings for
 * those routes. A caller runs init or asyncInit, which registers a network listener, then creates
 * the net manager, config action and ping manager once a Cronet engine exists. Config tables come
 * from the saved startup item, then the cached table, then a remote fetch, and each one goes
 * through parseConfTable. That step rebuilds hostIPHashMap, the black and white lists and the core
 * domains under configLock, then pings each distinct route. Ping replies can raise a version that
 * triggers a refetch, and getHostIpHash answers lookups from the shared map.
 */
package com.yy.fastnet.persist

import android.text.TextUtils
import com.yy.fastnet.FastNet
import com.yy.fastnet.interceptor.CronetUtil
import com.yy.fastnet.netstack.EnvVar
import com.yy.fastnet.netstack.EnvVarHelper
import com.yy.fastnet.persist.FNConfig.ConfItem
import com.yy.fastnet.persist.cellular.cellularNetwork
import com.yy.fastnet.util.FNLog
import com.yy.fastnet.util.GsonUtils
import com.yy.fastnet.util.NetworkType
import com.yy.fastnet.util.NetworkUtils
import java.util.Timer
import java.util.concurrent.CopyOnWriteArraySet
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import java.util.regex.Pattern
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import org.json.JSONException
import org.json.JSONObject
import tv.athena.klog.api.KLog
import unnamed.CommonPrefs
import unnamed.LogUtil
import unnamed.ProcessNameHelper

@Suppress("UNCHECKED_CAST")
class FNProxy(
    val networkId: Long = -1,
    private val parseHostCallBack: ((host: String?) -> Boolean)? = null
) {
    /**
     * Created lazily in innerConfig and reused afterwards, so a second config or reset call keeps
     * the same instance.
     */
    private var mNetMgr: FNNetMgr? = null
    private var mConfigAction: IConfigAction? = null
    private var mPingMgr: FNPingMgr? = null
    /**
     * The last table that built a non-empty cache; addConfig extends it and rebuilds from it.
     */
    private var config: FNConfig.ConfTableRes? = null
    val TAG = "FastNet-FNProxyImpl"
    /**
     * True only until the first full round of probe pings has been sent, so only those early pings
     * carry fast-net-ignore-broken=true.
     */
    private var needIgnoreAltBroken: Boolean = true

    private val innerHosts = listOf("serverpush.example")
    /**
     * Keyed by single domain; values hold the route hash and the JSON of its ConfItem. Entries are
     * only added or overwritten, so keys from earlier tables remain.
     */
    private var hostIPHashMap: HashMap<String, HostIPHash> = HashMap(20)
    /**
     * Items from addConfig, appended to every later parsed table so they survive refreshes.
     */
    private var extConfigs = mutableListOf<ConfItem>()
    /**
     * Guards hostIPHashMap rebuilds, the config swap and the containIPHash scans done by ping
     * tasks.
     */
    private val configLock = Any()

    //黑名单
    private val mBlackList: CopyOnWriteArraySet<String> = CopyOnWriteArraySet()

    //黑名单 正则表达式
    private val mPatternsBlackList: CopyOnWriteArraySet<Pattern> = CopyOnWriteArraySet()

    //白名单 <配置项, 正则表达式>
    private val mWhiteListPatterns: CopyOnWriteArraySet<Pair<ConfItem, List<Pattern>>> =
        CopyOnWriteArraySet()

    //最近一次向mFN后台请求订阅配置的版本
    private var mLastVersion: AtomicLong = AtomicLong(-1L)

    //请求订阅配置的最近时间
    private var mFirstPingTimeMillis: AtomicLong = AtomicLong(-1L)

    //核心域名
    private val mCoreDomainVector = CopyOnWriteArraySet<HeartCoreDomain>().apply {
        // Seeds the set from option defaults; parseCoreDomain replaces it when a table names its
        // own core domains.
        FNProxyOption.syncCoreDomains(this)
    }

    //启动优化IP
    private val DEFAULT_START_UP_IP = "start_up_ip"
    private val CELLULAR_START_UP_IP = "cellular_start_up_ip"
    /**
     * Cellular instances store their startup item under a separate prefs key so they do not
     * overwrite the default network's entry.
     */
    private val START_UP_IP = if (cellularNetwork(networkId)) {
        CELLULAR_START_UP_IP
    } else DEFAULT_START_UP_IP

    //配置文件缓存
    private val DEFAULT_FN_CACHE_COMMON_CONF_TABLE_KEY = "FNCommonConfigTable"
    private val CELLULAR_FN_CACHE_COMMON_CONF_TABLE_KEY = "CellularFNCommonConfigTable"
    /**
     * The same per-network split applies to the cached config table.
     */
    private val FN_CACHE_COMMON_CONF_TABLE_KEY = if (cellularNetwork(networkId)) {
        CELLULAR_FN_CACHE_COMMON_CONF_TABLE_KEY
    } else DEFAULT_FN_CACHE_COMMON_CONF_TABLE_KEY

    /**
     * 协程作用域
     */
    private val mCommonScope = CoroutineScope(Dispatchers.Default + SupervisorJob())

    /**
     * 是否调用了 init
     */
    private val mInitialized = AtomicBoolean(false)

    /**
     * Runs innerInit and then config on the caller's thread; the result codes from
     * FNProxyOption.InitFinish reach onInitFinish.
     */
    fun init(onInitFinish: ((Int) -> Unit)?): FNProxy {
        KLog.i(TAG, "init")
        val inst = this.innerInit()
        inst.config(onInitFinish)
        return inst
    }

    private fun asyncConfig(onInitFinish: ((Int) -> Unit)?) {
        KLog.i(TAG, "asyncConfig")
        // Continues only when innerConfig found a Cronet engine and built the managers.
        if (innerConfig(onInitFinish)) {
            parseLocalStartupIps(onInitFinish)
        }
    }

    /**
     * Follows the same innerInit path as init but continues through asyncConfig.
     */
    fun asyncInit(onInitFinish: ((Int) -> Unit)?): FNProxy {
        KLog.i(TAG, "asyncInit")
        val inst = this.innerInit()
        inst.asyncConfig(onInitFinish)
        return inst
    }

    /**
     * Also used by reset; once the managers exist this only replays the startup item, the cache
     * and the fetch.
     */
    fun config(onConfigFinish: ((Int) -> Unit)?) {
        KLog.i(TAG, "config")
        if (innerConfig(onConfigFinish)) {
            parseLocalStartupIps(onConfigFinish)
        }
    }

    /**
     * Linear scan over values, because ping tasks know only the hash and not the host. Callers
     * hold configLock.
     */
    private fun containIPHash(hs: String): Boolean {
        if (hostIPHashMap.isEmpty()) {
            return false
        }
        hostIPHashMap.entries.forEach {
            if (it.value.hs == hs) {
                return true
            }
        }
        return false
    }

    /**
     * 发送ping请求
     */
    private fun fakePingRequest(table: FNConfig.ConfTableRes?) {
        FNLog.i(TAG, "fakePingRequest")
        if (!FNProxyOption.enablePing) {
            FNLog.i(TAG, "fakePingRequest has disable.")
            return
        }

        // Keyed by the route hash, so hosts that share the same proxys, network and group are
        // probed only once.
        val groupIdHostMap = mutableMapOf<String, String>()
        synchronized(configLock) {
            // 公共网络的，发探测包
            fakePingRequestInCommonConfig(table, groupIdHostMap)
        }

        KLog.d(TAG, "fakePingRequest networkid: $networkId groupIdHostMap: $groupIdHostMap")
        // Counts completed callbacks for logging only; callbacks may arrive on other threads.
        var index = 0
        groupIdHostMap.forEach { (key, host) ->
            hostIPHashMap[host]?.let {
                // A successful first ping turns into a recurring task, HIGH for core domains and
                // MIDDLE otherwise.
                sendPingRequest(it) { ret ->
                    FNLog.i(TAG, "fakePingRequest networkid: $networkId ${index} ret: $ret")
                    index++
                    if (ret == 0) {
                        val level = generateHeartTaskLevel(host, it.hs)
                        KLog.d(TAG, "fakePingRequest networkid: $networkId level:$level, index=$index")
                        startPing(level, it)
                    }
                }
            }
        }
        // Runs after every first-round request has been built, so those requests still read
        // needIgnoreAltBroken as true.
        resetIgnoreAltBroken()
    }

    /**
     * 通用域名优先发送探测包
     */
    private fun fakePingRequestInCommonConfig(
        table: FNConfig.ConfTableRes?,
        groupIdHostMap: MutableMap<String, String>
    ) {
        try {
            table?.confTable?.rt?.forEach {
                // Items without proxys give a null hash and are skipped. The hash is printed
                // unsigned, so an Int of -1 becomes "4294967295", the same key format that
                // saveInIPHashMap uses.
                it.generateFormatOneHash().second?.oneByOneHash()?.toUInt()?.toString()?.run {
                    if (parseHostCallBack == null || (parseHostCallBack.invoke(it.domain))) {
                        // Only the first domain of a comma list is kept; a later item with the
                        // same hash overwrites the earlier host.
                        it.domain?.split(",")?.firstOrNull()?.let { host ->
                            groupIdHostMap.put(this, host)
                        }
                    }
                }
            }
        } catch (e: Exception) {
            // A failure stops the scan, but the hosts already collected are still pinged.
            e.printStackTrace()
        }
    }

    /**
     * 启动优化发送快速探测包
     */
    private fun fakeStartupPingRequest(domain: String, ipHs: HostIPHash) {
        KLog.i(TAG, "fakeStartupPingRequest $domain, $ipHs")
        if (!FNProxyOption.enablePing) {
            KLog.i(TAG, "fakeStartupPingRequest has disable.")
            return
        }
        // The host filter from the constructor can veto the startup domain, just as it does for
        // table domains.
        if (parseHostCallBack != null && !parseHostCallBack.invoke(domain)) {
            return
        }
        // The saved startup route is probed before any table is parsed, so pings can begin without
        // a config.
        sendPingRequest(ipHs) {
            LogUtil.logResult(it, "fakeStartupPingRequest ret: ", TAG)
            if (0 == it) {
                val level = generateHeartTaskLevel(domain, ipHs.hs)
                KLog.d(TAG, "fakeStartupPingRequest level:$level, domain=$domain")
                startPing(level, ipHs)
            }
        }
    }

    /**
     * The public entry point always passes no update time.
     */
    fun fetchConfig(onConfigFinished: ((Int) -> Unit)?) {
        fetchConfig(null, onConfigFinished)
    }

    /**
     * 请求配置文件接口
     */
    private fun fetchConfig(lastUpdateTime: Long?, onConfigFinished: ((Int) -> Unit)?) {
        KLog.i(TAG, "fetchConfig")
        // Does nothing until innerConfig has created mConfigAction. A response is parsed as fresh,
        // so a successful parse also saves the table to prefs.
        mConfigAction?.run {
            with(FNProxyOption) {
                this@run.fetchConfig(
                    this@run.url, appKey, appVer, sdkVer, hdid, onConfigFinished
                ) { resp ->
                    parseConfTable(resp, false, onConfigFinished)
                }
            }
        }
    }

    /**
     * 生成一跳哈希
     */
    private fun ConfItem.generateFormatOneHash(): Pair<String?, String?> {
        // The hash input is the proxys JSON plus "<networkId>_<groupId>", so networkId -1 and
        // groupId g1 append "-1_g1". The same proxys on another network or group therefore hash
        // differently.
        if (!proxys.isNullOrEmpty()) {
            val json = GsonUtils.toJson(proxys)
            return json to json + String.format("%s_%s", networkId, groupId)
        }
        // The first element is the proxys JSON alone; callers here use only the second.
        return null to null
    }

    /**
     * 生成缓存
     */
    private fun generateHostCache(
        table: FNConfig.ConfTableRes?, fromCache: Boolean = false
    ): Boolean {
        FNLog.i(TAG, "generateHostCache fromCache: $fromCache")
        table?.also {
            // The ping manager is reset before rebuilding, so tasks for a replaced table do not
            // carry over.
            resetPingMgr()
            val result = synchronized(configLock) {
                if (generateIPHashCache(it)) {
                    // The table is adopted only when it produced host entries or whitelist
                    // patterns.
                    config = table
                    true
                } else {
                    false
                }
            }
            if (result) {
                FNLog.i(TAG, "generateHostCache success.")
                if (!fromCache) {
                    // Tables read from the cache are not written back; fresh ones are saved
                    // asynchronously.
                    saveConfTableToCache(table)
                }
                return true
            }
        }
        return false
    }

    /**
     * 生成缓存
     */
    private fun generateIPHashCache(table: FNConfig.ConfTableRes?): Boolean {
        // 初始化核心域名ip
        parseCoreDomain(table)

        val confItemDomains = mutableListOf<ConfItem>()
        // A domain of "a.com,b.com" becomes two ConfItem copies, one per host, each with its own
        // map entry; they share a hash when their proxys and group match.
        table?.confTable?.rt?.forEach { confItem ->
            confItem.domain?.also {
                it.split(",").forEach { domain ->
                    confItem.copyConfItem(domain).also { itemItem ->
                        confItemDomains.add(itemItem)
                        saveInIPHashMap(itemItem)
                    }
                }
            }
        }
        // The table is rewritten with the split items, so the cached JSON and later
        // fakePingRequest scans see single-domain items.
        table?.confTable?.rt = confItemDomains.toTypedArray()
        mBlackList.clear()
        table?.confTable?.blackList?.also { blackList ->
            blackList.split(",").forEach {
                mBlackList.add(it)
            }
        }

        mPatternsBlackList.clear()
        table?.confTable?.regrexBlackList?.also { regrexBlackList ->
            mPatternsBlackList.addAll(EnvVarHelper.convertStarToPattern(regrexBlackList))
        }

        // The whitelist is rebuilt only from the new table. A missing whitelist or a blank domain
        // leaves it empty.
        if (table?.confTable?.whiteList != null) {
            table.confTable?.whiteList?.also { whiteList ->
                mWhiteListPatterns.clear()
                whiteList.domain?.also {
                    if (!it.isBlank()) {
                        EnvVarHelper.convertStarToPattern(it).also { patterns ->
                            mWhiteListPatterns.add(whiteList to patterns)
                            KLog.d(TAG, "white size: ${patterns.size}")
                        }
                    }
                }
            }
        } else {
            mWhiteListPatterns.clear()
        }
        FNLog.i(TAG, "generateIPHashCache $hostIPHashMap")
        // Pattern-only tables count as valid, because matching hosts are added to the map on first
        // lookup.
        return hostIPHashMap.isNotEmpty() || mWhiteListPatterns.isNotEmpty()
    }

    /**
     * 获取getConfTable缓存
     */
    private fun getConfTableFromCache(): String? = runCatching {
        // The returns inside runCatching leave the whole function. A missing prefs instance or key
        // gives an empty string; only a thrown error gives null.
        CommonPrefs?.getInstance()?.let {
            it.preferences.getString(FN_CACHE_COMMON_CONF_TABLE_KEY, null)?.let { cacheResp ->
                return cacheResp
            }
        }
        return ""
    }.onFailure {
        KLog.e(TAG, "getConfTableFromCache: ", it)
    }.getOrDefault(null)

    /**
     * 获取本地的ping接口的订阅新版本号
     */
    private fun getLocalPingVer() {
        // -1 marks "not loaded", so prefs are read at most once per instance.
        if (mLastVersion.get() == -1L) {
            mLastVersion.set(CommonPrefs?.getInstance()?.getLong("FnPingNewVer", 0) ?: 0)
        }
    }

    private fun hasContainsKey(host: String): Boolean {
        // Exact hosts are checked first; pattern matching may then insert a new entry.
        if (hostIPHashMap.containsKey(host)) {
            return true
        }
        return hasPatternConfList(host)
    }

    private fun hasPatternConfList(host: String): Boolean {
        mWhiteListPatterns.forEach { white ->
            white.second.forEach { p ->
                if (p.matcher(host).matches()) {
                    // The matched host gets its own copy of the whitelist item and a map entry, so
                    // the next lookup for it hits the map directly.
                    saveInIPHashMap(white.first.copyConfItem(host))
                    return true
                }
            }
        }
        return false
    }

    fun ignoreAltBroken(): Boolean {
        // Both conditions are needed: the first-round flag and the global init option.
        return needIgnoreAltBroken && EnvVar.getInitConfig()?.enableIgnoreQuicBroken == true
    }

    private fun inBlackPatterns(host: String): Boolean {
        return mPatternsBlackList.any {
            it.matcher(host).matches()
        }
    }

    /**
     * Takes a host name, which is tested against the exact blacklist and the wildcard blacklist.
     */
    private fun inCommonConfigWhiteHosts(hs: String) =
        !mBlackList.contains(hs) && !inBlackPatterns(hs)

    /**
     * 内置域名，或不在黑名单中的域名
     */
    private fun inHosts(host: String): Boolean {
        // Hosts in innerHosts bypass both blacklists.
        return (innerHosts.contains(host) || inCommonConfigWhiteHosts(host))
    }

    private fun initConfigAction(netMgr: FNNetMgr) {
        mConfigAction = CommonConfigAction().apply {
            init(netMgr, networkId)
        }
    }

    private fun innerConfig(onConfigFinish: ((Int) -> Unit)?): Boolean {
        // Without a Cronet engine, INIT_FAIL is reported and nothing is created; a later config or
        // reset call can retry.
        val cronetEngine = FastNet.getCronetEngine()
        if (cronetEngine == null) {
            KLog.w(TAG, "init FNNetMgr & FNPingMgr failed, cronet engine is null")
            onConfigFinish?.invoke(FNProxyOption.InitFinish.INIT_FAIL.value)
        } else {
            if (mNetMgr == null) {
                KLog.i(TAG, "create net mgr")
                mNetMgr = FNNetMgr(cronetEngine)
            }
            if (mConfigAction == null) {
                // The config action depends on the net manager, so it is created after it.
                initConfigAction(requireNotNull(mNetMgr))
            }
            if (mPingMgr == null) {
                KLog.i(TAG, "create ping mgr")
                mPingMgr = FNPingMgr(
                    Timer(
                        "timer-fastnet"
                    ), 5
                ).apply {
                    // The first tick runs immediately; later ticks follow the configured ping
                    // period.
                    start(0, TimeUnit.SECONDS.toMillis(FNProxyOption.pingPeriodMills))
                }
            }
            // Set only on the success path, so isInitialized stays false after INIT_FAIL.
            mInitialized.set(true)
            return true
        }
        return false
    }

    /**
     * 初始化
     */
    private fun innerInit(): FNProxy {
        // When the feature is off, no listener is registered and no version is loaded, but init
        // still goes on to config.
        if (!FNProxyOption.isEnable()) {
            KLog.w(TAG, "init not enable.")
            return this
        }
        // Only the non-cellular instance follows network changes.
        if (!cellularNetwork(networkId)) {
            watchNetworkChange()
        }
        getLocalPingVer()
        return this
    }

    /**
     * 检测是否需要更新全局配置
     */
    @Throws(JSONException::class)
    private fun isNeedFetchConfig(res: String) {
        // The first ping reply starts the refetch window.
        if (mFirstPingTimeMillis.get() == -1L) {
            // CAS 赋值
            mFirstPingTimeMillis.compareAndSet(-1L, System.currentTimeMillis())
        }
        JSONObject(res).also {
            val newVersion = it.optLong("ver", 0)
            val span = it.optLong("span", 0L)
            // span 为0时默认10分钟
            val divide = if (span == 0L) 10 * 60 * 1000L else span
            val startTimeMillis = mFirstPingTimeMillis.get()
            val nowTimeMillis = System.currentTimeMillis()
            if (nowTimeMillis - startTimeMillis > divide && newVersion > mLastVersion.get()) {
                // CAS 赋值
                if (mFirstPingTimeMillis.compareAndSet(startTimeMillis, nowTimeMillis)) {
                    mLastVersion.set(newVersion)
                    fetchConfig(null, null)
                    // The version is written as a string, while getLocalPingVer reads the key with
                    // getLong.
                    CommonPrefs?.getInstance()?.putString(
                        "FnPingNewVer", mLastVersion.get().toString()
                    )
                    FNLog.i(TAG, "needFetchConfig, newVersion:$mLastVersion")
                }
            }
        }
    }

    /**
     * 一跳哈希算法
     */
    private fun String.oneByOneHash(): Int {
        var hash = 0
        for (i in this.indices) {
            // Each character's code is added and then mixed by a shift-add and an xor with a right
            // shift, all in wrapping 32-bit Int arithmetic.
            hash += this[i].code
            hash += hash shl 10
            hash = hash xor (hash ushr 6)
        }
        // The final avalanche steps spread the bits after the loop; the result may be negative and
        // callers print it as unsigned.
        hash += hash shl 3
        hash = hash xor (hash ushr 11)
        hash += hash shl 15
        return hash
    }

    /**
     * 解析缓存和请求配置接口
     */
    private fun parseCacheAndFetchConfig(onConfigFinish: ((Int) -> Unit)?) {
        FNLog.i(TAG, "parseCacheAndFetchConfig")

        //从缓存中解析
        parseConfTable(getConfTableFromCache(), true, onConfigFinish)

        //请求配置文件
        fetchConfig(null, onConfigFinish)
    }

    /**
     * 解析配置文件
     */
    private fun parseConfTable(
        res: String?, fromCache: Boolean = false, onConfigFinish: ((Int) -> Unit)?
    ) {
        FNLog.i(TAG, "parseCommonConfTable fromCache: $fromCache")
        res?.also {
            // The response is deserialized straight into ConfTableRes; a null result fails
            // generateHostCache and reports nothing.
            val content = GsonUtils.fromJson(res, FNConfig.ConfTableRes::class.java)
            if (extConfigs.isNotEmpty()) {
                content?.confTable?.run {
                    // The whole rt array is replaced with the original items plus extConfigs, so
                    // added items are also split and hashed.
                    content.confTable?.rt = rt?.plus(extConfigs)
                }
            }

            if (generateHostCache(content, fromCache)) {
                //发送ping请求
                fakePingRequest(content)
                // Called once per successful parse, so a caller can receive both
                // CACHE_CONFIG_PARSE_SUCCESS and FETCH_CONFIG_PARSE_SUCCESS.
                onConfigFinish?.invoke(if (fromCache) FNProxyOption.InitFinish.CACHE_CONFIG_PARSE_SUCCESS.value else FNProxyOption.InitFinish.FETCH_CONFIG_PARSE_SUCCESS.value)
            }
        }
    }

    private fun parseCoreDomain(table: FNConfig.ConfTableRes?) {
        // Existing hs values are dropped; saveInIPHashMap fills them again as domains are stored.
        mCoreDomainVector.clear()
        val coreDomain = table?.coreDomain?.split(",") ?: emptyList()
        if (coreDomain.isNotEmpty()) {
            coreDomain.forEach {
                mCoreDomainVector.add(HeartCoreDomain(it, null))
            }
        } else {
            FNProxyOption.syncCoreDomains(mCoreDomainVector)
        }
    }

    /**
     * 解析本地启动优化IP
     */
    private fun parseLocalStartupIps(
        onInitFinish: ((Int) -> Unit)?
    ) {
        KLog.i(TAG, "parseLocalStartupIps")
        // When a saved startup route was applied, the cache parse and fetch move to an IO
        // coroutine so init returns quickly; otherwise they run on the caller's thread.
        if (startupOptimize(onInitFinish)) {
            // 底层线程池接管
            mCommonScope.launch(Dispatchers.IO) {
                FNLog.i(TAG, "parseLocalStartupIps async start")
                parseCacheAndFetchConfig(onInitFinish)
            }
            return
        }
        FNLog.i(TAG, "parseLocalStartupIps sync start")
        parseCacheAndFetchConfig(onInitFinish)
    }

    /**
     * 开始ping
     */
    private fun ping(hostIpHash: HostIPHash) {
        if (!FNProxyOption.enablePing) {
            FNLog.i(TAG, "ping has disable.")
            return
        }
        // When a newer table no longer holds this hash, the recurring task removes itself instead
        // of pinging.
        if (synchronized(configLock) { !containIPHash(hostIpHash.hs) }) {
            FNLog.i(TAG, "ping key=$hostIpHash.hs not contained.")
            mPingMgr?.removeTask(hostIpHash) ?: return
            return
        }
        // Recurring pings pass no callback; only isNeedFetchConfig reacts to their replies.
        sendPingRequest(hostIpHash)
    }

    fun getHostIpHash(host: String): HostIPHash? {
        // Both the feature switch and CronetUtil.FLAG_HOST_RESOLVER must be on, or every host
        // resolves to null.
        return if (FNProxyOption.isEnable() && CronetUtil.FLAG_HOST_RESOLVER) {
            // The service's own host is excluded, and hosts must pass the blacklists before any
            // map or pattern lookup. hasContainsKey comes last because it can add entries.
            synchronized(configLock) { if (!TextUtils.isEmpty(host)
                && !host.contains(FNProxyOption.FN_HOST)
                && inHosts(host)
                && hasContainsKey(host)
            ) {
                hostIPHashMap[host]
            } else null }
        } else null
    }

    fun startPing(level: FNPingTask.Level, key: HostIPHash) {
        FNLog.i(TAG, "networkid: $networkId, startPing $level, $key")
        if (!FNProxyOption.enablePing) {
            FNLog.i(TAG, "startPing has disable.")
            return
        }
        // Each task pings its key on every run; scheduling and timing are left to FNPingMgr.
        mPingMgr?.scheduleTask(object : FNPingTask(level, key) {
            override fun run() {
                ping(key)
            }
        }) ?: return FNLog.i(TAG, "schedulePing failed, pingMgr is null")
    }

    fun cancelPing(ipHash: HostIPHash) {
        mPingMgr?.removeTask(ipHash) ?: return KLog.i(TAG, "cancelPing failed, pingMgr is null")
    }

    /**
     * Lowered once and never raised again within this instance.
     */
    private fun resetIgnoreAltBroken() {
        if (needIgnoreAltBroken) {
            needIgnoreAltBroken = false
        }
    }

    /**
     * 重置配置
     */
    fun reset(onReSetFinish: ((Int) -> Unit)?) {
        KLog.i(TAG, "reset")
        resetPingMgr()
        // The managers already exist, so this replays the startup item, the cache and a fetch
        // against them.
        this.config(onReSetFinish)
    }

    fun resetPingMgr() {
        mPingMgr?.reset()
    }

    fun destroy() {
        // The ping manager and the coroutine scope are cancelled, so pending cache writes and the
        // async cache parse stop. The network listener stays registered.
        mPingMgr?.cancel()
        runCatching {
            mCommonScope.cancel()
        }
    }

    /**
     * 核心域名为高优先级，其余为中优先级
     */
    fun generateHeartTaskLevel(host: String, hs: String): FNPingTask.Level {
        // Builds a probe with the given hash and relies on HeartCoreDomain equality, so a core
        // domain counts only after its hs has been recorded.
        return if (mCoreDomainVector.contains(HeartCoreDomain(host, hs))) {
            FNPingTask.Level.HIGH
        } else {
            FNPingTask.Level.MIDDLE
        }
    }

    /**
     * 发送ping请求
     */
    fun sendPingRequest(
        ipHs: HostIPHash, onRequestFinish: ((Int) -> Unit)? = null
    ) {
        KLog.d(TAG, "sendPingRequest networkId=$networkId $ipHs")
        // The nanoTime tag makes every ping URL distinct.
        val url = FNProxyOption.run {
            "$FN_BASE_URL/ping" + "?appkey=$appKey&appver=$appVer&sdkver=$sdkVer&pt=android&hdid=$hdid" + "&tag=${System.nanoTime()}"
        }
        // The server receives the route through headers: its hash, the ConfItem JSON and the
        // ignore-broken flag.
        val head = mapOf(
            "fast-net-hs" to ipHs.hs,
            "fast-net-ips" to ipHs.ips,
            "fast-net-ignore-broken" to if (ignoreAltBroken()) "true" else "false",
        )
        mNetMgr?.sendReq(
            url, body = null, method = RequestMethod.GET, headers = head, isSecondReq = true,
            networkId = networkId,
            netCall = object : NetCallBack {
                override fun onFail(code: Int, msg: String) {
                    LogUtil.logMessage(
                        StringBuilder("sendPingRequest onFail networkId=").append(networkId)
                            .append(' ').append(ipHs.hs).append(" code=").append(code).append(", msg="),
                        msg, TAG
                    )
                    // A callback result of -1 means failure and 0 means success; fakePingRequest
                    // schedules recurring tasks only on 0.
                    onRequestFinish?.invoke(-1)
                }

                override fun onSuccess(head: Map<String, List<String>>, res: String) {
                    KLog.d(TAG, "sendPingRequest onSuccess networkId=$networkId ${ipHs.hs} res=$res")
                    // Each successful reply may raise the config version and start a refetch.
                    isNeedFetchConfig(res)
                    onRequestFinish?.invoke(0)
                }
            }
        )
    }

    private fun saveInIPHashMap(confItem: ConfItem) {
        confItem.domain?.run {
            // Items that cannot be serialized or that lack proxys are not stored.
            val confItemJson = GsonUtils.toJson(confItem) ?: return
            confItem.generateFormatOneHash().second?.also {
                val hash = it.oneByOneHash().toUInt().toString()
                saveInIPHashMap(this, HostIPHash(hash, confItemJson))
                // Only domains listed as startup domains are persisted for the next launch's early
                // ping; each one overwrites the single saved entry.
                if (FNProxyOption.containedInStartupDomains(this)) {
                    saveStartupConfItem(this, HostIPHash(hash, confItemJson))
                }
            }
        }
    }

    /**
     * 生成哈希key存储值
     */
    private fun saveInIPHashMap(domain: String, ipHs: HostIPHash) {
        KLog.d(TAG, "saveInIPHashMap $domain, $ipHs")
        // The core domain's hs is recorded before the map write, so generateHeartTaskLevel can
        // match it.
        saveCoreDomainHs(domain, ipHs.hs)
        synchronized(configLock) { hostIPHashMap.put(domain, ipHs) }
    }

    private fun saveCommonConfTableToCache(table: FNConfig.ConfTableRes?) {
        table?.also {
            val appName = EnvVar.getApplicationContext()?.packageName ?: ""
            val host = ProcessNameHelper.getProcessName()
            // The table is written only when the process name equals the package name, so
            // secondary processes never write it.
            if (TextUtils.equals(appName, host)) {
                runCatching {
                    val json = GsonUtils.toJson(table) ?: ""
                    CommonPrefs?.getInstance()
                        ?.saveString(FN_CACHE_COMMON_CONF_TABLE_KEY, json)

                }.onFailure { KLog.e(TAG, "saveCommonConfTableToCache: ", it) }
            }
        }
    }

    private fun saveConfTableToCache(table: FNConfig.ConfTableRes?) {
        KLog.i(TAG, "saveConfTableToCache")
        // Runs on the default dispatcher; the write is dropped if destroy has already cancelled
        // the scope.
        mCommonScope.launch {
            saveCommonConfTableToCache(
                table,
            )
        }
    }

    private fun saveCoreDomainHs(domain: String, hs: String) {
        mCoreDomainVector.forEach {
            // Every core entry with this domain gets the new hash; later tables overwrite it.
            if (it.domain == domain) {
                it.hs = hs
            }
        }
    }

    /**
     * 保存启动配置项目到缓存
     */
    private fun saveStartupConfItem(domain: String, ipHs: HostIPHash) {
        mCommonScope.launch(Dispatchers.IO) {
            LogUtil.logMessage(StringBuilder("saveStartupConfItem domain: "), domain, TAG)
            val appName = EnvVar.getApplicationContext()?.packageName ?: ""
            val host = ProcessNameHelper.getProcessName()
            // The same process check as the table cache applies; the JSON keeps the field names
            // that startupOptimize reads back.
            if (TextUtils.equals(appName, host)) {
                runCatching {
                    val json = JSONObject()
                    json.put("domain", domain)
                    json.put("ips", ipHs.ips)
                    json.put("hs", ipHs.hs)
                    val jsonStr = json.toString()
                    KLog.d(TAG, "saveStartupConfItem jsonStr: $jsonStr")
                    CommonPrefs?.getInstance()?.saveString(START_UP_IP, jsonStr)
                }.onFailure {
                    KLog.e(TAG, "saveStartupConfItem: ", it)
                }
            }
        }
    }

    /**
     * 启动优化
     */
    private fun startupOptimize(onInitFinish: ((Int) -> Unit)?): Boolean {
        KLog.i(TAG, "startupOptimize")
        CommonPrefs?.getInstance()?.also {
            it.preferences.getString(START_UP_IP, null)?.let { cacheIp ->
                val jo = JSONObject(cacheIp)
                val domain = jo.optString("domain", "")
                val ip = jo.optString("ips", "")
                val hs = jo.optString("hs", "")
                // All three fields must be present. Otherwise false is returned and the caller
                // parses the cache synchronously.
                if (domain.isNotBlank() && ip.isNotBlank() && hs.isNotBlank()) {
                    saveInIPHashMap(domain, HostIPHash(hs, ip))
                    fakeStartupPingRequest(domain, HostIPHash(hs, ip))
                    onInitFinish?.invoke(FNProxyOption.InitFinish.STARTUP_CONFIG_SUCCESS.value)
                    return true
                }
            }
        }
        return false
    }

    /**
     * 监听网络变化
     */
    private fun watchNetworkChange() {
        NetworkUtils.addNetworkChangeListener(object : NetworkUtils.INetworkChangeListener {
            override fun networkChange(oldType: NetworkType, type: NetworkType) {
                KLog.i(TAG, "network change oldType=$oldType, newType=$type")
                // Cellular instances never refetch here; the type comparison decides which
                // notifications reach fetchConfig.
                if (cellularNetwork(networkId) || Pair(oldType, type).let { it.first == it.second }) {
                    return
                }
                // Refetches without a callback; a good reply rebuilds the cache and restarts the
                // pings.
                fetchConfig(null, null)
            }
        })
    }

    fun isInitialized(): Boolean {
        return mInitialized.get()
    }

    fun extConfig() = extConfigs

    /**
     * Items need a domain and at least one proxy, because the hash comes from the proxys.
     */
    fun addConfig(item: ConfItem) {
        if (TextUtils.isEmpty(item.domain)) {
            KLog.i(TAG, "addConfig failed, domain is null")
            return
        }
        if (item.proxys.isNullOrEmpty()) {
            KLog.i(TAG, "addConfig failed, proxys is empty")
            return
        }
        extConfigs.add(item)
        // Also extends the active table so the rebuild below includes the item without waiting for
        // a fetch.
        config?.confTable?.run {
            config?.confTable?.rt = config?.confTable?.rt?.plus(item)
        }
        // Rebuilds as a fresh table: this resets the ping manager and saves the extended table to
        // prefs. With no table adopted yet it returns false and the item waits in extConfigs.
        generateHostCache(config, false)
    }

    //第一个核心域名的 hs
    fun getFirstCoreDomainHs() = if (mCoreDomainVector.size > 0) mCoreDomainVector.firstOrNull()?.hs else null
}
