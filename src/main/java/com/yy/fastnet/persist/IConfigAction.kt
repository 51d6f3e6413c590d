/*
 * Config-fetch contract. init receives a network manager and an id, and fetchConfig reports an int
 * status and a string payload through callbacks.
 */
package com.yy.fastnet.persist

interface IConfigAction {
    val url: String
    fun init(netMgr: FNNetMgr?, networkId: Long)
    fun fetchConfig(urlHost: String, appKey: String = "", appVer: String = "", sdkVer: String = "", hdid: String = "",
                    onConfigFinished: ((Int) -> Unit)?, successCallBack: (String) -> Unit)
}
