/*
 * Serializable data holders for the SDK's init settings and proxy access-point tables. EnvVar
 * caches an InitConfItem as JSON. ConfTableRes wraps a ConfTable, which groups ConfItem entries,
 * and each entry lists its ProxyInfo addresses.
 */
package com.yy.fastnet.persist

import java.io.Serializable

/**
 * 初始化信息
 */
class FNConfig : Serializable {


    class InitConfItem(enablePersist: Boolean, enableGslb: Boolean, supportIPV6: Boolean, gslbAccount: String) :
        Serializable {
        val enablePersist = enablePersist
        val enableGslb = enableGslb
        val gslbAccount = gslbAccount
        val supportIPV6 = supportIPV6
        /**
         * This is not a constructor argument and its setter is private, so only deserialization or
         * code in this class can change it from false.
         */
        var enableNetworkQualityEstimator = false
            private set
    }

    // 一个代理服务接入点的配置信息
    open class ConfItem : Serializable {
        var domain: String? = null
        var groupId: Long = 0L
        var proxys: List<ProxyInfo>? = null
        /**
         * Returns a new item with the domain replaced. groupId is copied, and the new item points
         * to the same proxys list rather than a copy.
         */
        fun copyConfItem(dm: String): ConfItem {
            return ConfItem().apply {
                domain = dm
                groupId = this@ConfItem.groupId
                proxys = this@ConfItem.proxys
            }
        }
    }

    // 代理服务接入点某个IP地址的属性
    class ProxyInfo(h: String, nt: String, v6: String) : Serializable {
        var host: String? = null
        var nettype: String? = null
        var hostv6: String? = null

        init {
            host = h
            nettype = nt
            hostv6 = v6
        }
    }

    // 所有代理服务接入点的配置信息
    class ConfTable : Serializable {
        var rt: Array<ConfItem>? = null
        var blackList: String? = null
        var regrexBlackList: String? = null
        var whiteList: ConfItem? = null
        var ver: Long = 0L
    }

    class ConfTableRes : Serializable {
        var confTable: ConfTable? = null
        var coreDomain: String? = null
        var lastUpdate: String? = null
    }
}
