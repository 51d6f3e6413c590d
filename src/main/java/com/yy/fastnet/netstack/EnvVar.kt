/*
 * Holds process-wide network settings in one singleton. preInit stores the context, GSLB switch,
 * account and IPv6 flag, and reset drops the context, the account and both GSLB lists. The init
 * config is kept as Gson JSON in shared preferences under the key FNInitConf. The GSLB black and
 * white lists are replaced together under the write lock and read under the read lock, so a lookup
 * never sees a half-updated list. The other vars are plain fields with no locking.
 */
package com.yy.fastnet.netstack

import android.content.Context
import android.util.Log

import com.yy.fastnet.FastNet
import com.yy.fastnet.persist.FNConfig
import com.yy.fastnet.util.GsonUtils
import com.yy.gslbsdk.HttpDnsService

import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlin.concurrent.withLock

import unnamed.CommonPrefs

object EnvVar {
    private const val TAG = "FastNet-EvnVar"

    // 应用范围内的全局上下文
    var applicationContext: Context? = null
        private set

    private var enableGslb: Boolean = false

    private var gslbAccount: String? = null
    var isRequestPriorityEnable = false

    var supportIPV6 = false

    var initConfig: FastNet.Config? = null

    // 重试次数
    var retryCount: Int = 2

    /**
     * getPriority reads this set before lowPriorityHosts, so a host found in both sets gets the
     * high value.
     */
    var highPriorityHosts = hashSetOf<String>("")
    var lowPriorityHosts = hashSetOf<String>("")

    var acceptableHostList = hashSetOf<String>("")

    // 使用的同步机制（读写分离）
    private val rwLock = ReentrantReadWriteLock()

    private val rLock = rwLock.readLock()
    private val wLock = rwLock.writeLock()

    /**
     * Gslb的黑名单列表
     */
    private val mGslbBlackList = mutableListOf<String>()

    /**
     * gslb的白名单列表
     */
    private val mGslbWhiteList = mutableListOf<String>()
    /**
     * Reads the JSON written by saveConfToCache. Any failure while reading or parsing is logged
     * and gives null.
     */
    fun getConfFromCache(): FNConfig.InitConfItem? {
        return runCatching {
            val localCache = CommonPrefs.getInstance()?.let { it.preferences.getString("FNInitConf", null) }
            GsonUtils.fromJson<FNConfig.InitConfItem>(localCache ?: "", FNConfig.InitConfItem::class.java)
        }.getOrElse {
            Log.e(TAG, "getConfFromCache: ", it)
            return null
        }
    }

    fun getEnableGslb() = enableGslb

    fun getHttpDnsService(): HttpDnsService? = HttpDnsService.getService()

    /**
     * Maps a host to a request priority: 4 for high, 2 for low and 3 otherwise. For example, a
     * host listed in both sets gets 4.
     */
    fun getPriority(host: String): Int {
        return when {
            highPriorityHosts.contains(host) -> 4
            lowPriorityHosts.contains(host) -> 2
            else -> 3
        }
    }

    /**
     * Matches when a blacklist entry contains the host as a substring; for example, entry "a.b.c"
     * matches host "b.c".
     */
    fun inBlackList(host: String): Boolean {
        rLock.withLock {
            for (item in mGslbBlackList) {
                if (item.contains(host)) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * Matches the other way round from inBlackList: the host must contain the entry, so host
     * "x.b.c" matches entry "b.c".
     */
    fun inWhiteList(host: String): Boolean {
        rLock.withLock {
            for (item in mGslbWhiteList) {
                if (host.contains(item)) {
                    return true
                }
            }
        }
        return false
    }

    fun preInit(applicationContext: Context, enableGslb: Boolean, gslbAccount: String, supportIPV6: Boolean) {
        this.applicationContext = applicationContext
        this.enableGslb = enableGslb
        this.gslbAccount = gslbAccount
        this.supportIPV6 = supportIPV6
    }

    /**
     * enableGslb, supportIPV6, retryCount, initConfig and the host sets keep their values across
     * reset.
     */
    fun reset() {
        wLock.withLock {
            applicationContext = null // 释放全局Context
            gslbAccount = null
            mGslbBlackList.clear()
            mGslbWhiteList.clear()
        }
    }

    fun saveConfToCache(conf: FNConfig.InitConfItem) {
        try {
            val localCache = GsonUtils.toJson(conf) ?: ""
            CommonPrefs.getInstance()?.putString("FNInitConf", localCache)
        } catch (t: Throwable) {
            Log.e(TAG, "saveConfToCache: ", t)
        }
    }

    fun setEnableGslb(enableGslb: Boolean) {
        this.enableGslb = enableGslb
    }

    /**
     * Both lists are cleared inside one write-lock section. A null argument leaves its list empty
     * instead of keeping the old entries.
     */
    fun updateGslbBlackWhiteList(gslbBlackList: List<String>?, gslbWhiteList: List<String>?) {
        wLock.withLock {
            mGslbBlackList.clear()
            gslbBlackList?.forEach {
                it?.let { mGslbBlackList.add(it) }
            }
            mGslbWhiteList.clear()
            gslbWhiteList?.forEach {
                it?.let { mGslbWhiteList.add(it) }
            }
        }
    }
}
