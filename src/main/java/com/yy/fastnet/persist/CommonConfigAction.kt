/*
 * Fetches the common configuration for one network through FNNetMgr. init must run first to supply
 * the manager and network id. fetchConfig puts the query parameters into the URL and sends a POST
 * proxy request whose body carries the config version. On success it may Base64-decode and
 * XOR-decode the body before passing it to successCallBack. On failure it reports a failure code
 * and retries once against the backup endpoint.
 */
package com.yy.fastnet.persist

import android.util.Base64

import com.google.gson.JsonObject
import com.yy.fastnet.persist.cellular.cellularNetwork

import tv.athena.klog.api.KLog

class CommonConfigAction : IConfigAction {

    companion object {
        private const val TAG = "FastNet-fetchConf"
        private const val DEFAULT_FETCH_TIME_OUT = 60000L
        private const val DEFAULT_VERSION = 0
        /**
         * xorEncryption applies this key to every byte. XOR undoes itself, so the same routine
         * decodes response bodies.
         */
        private const val SECRET_KEY = 0x10 // 十六进制 作为异或运算的加密key

        // 是否包含加密字段 1表示加密，0表示未加密
        private const val CONTAIN_SECRET_KEY = "fastnet-encryption"
    }

    private var mUrlHost: String? = null
    private var mFNNetMgr: FNNetMgr? = null
    /**
     * Stays -1 until init supplies the real network id, and is sent with every request and log
     * line.
     */
    private var mNetworkId: Long = -1L

    /**
     * Produces a body such as {"ver":0} when given DEFAULT_VERSION.
     */
    private fun generateRequestParams(version: Int): String {
        return JsonObject().apply {
            addProperty("ver", version)
        }.toString()
    }

    /**
     * Logs long text in 1024-character slices. For example, 2500 characters log as [0,1024),
     * [1024,2048) and [2048,2500).
     */
    private fun printLongLog(text: String) {
        if (text.length > 1024) {
            var i = 0
            while (i < text.length) {
                if (i + 1024 < text.length) {
                    KLog.i(TAG, text.substring(i, i + 1024))
                } else {
                    KLog.i(TAG, text.substring(i, text.length))
                }
                i += 1024
            }
        } else {
            KLog.i(TAG, text)
        }
    }

    /**
     * Changes the array in place and returns the same array. Null or empty input returns null,
     * which onSuccess turns into an empty string.
     */
    private fun xorEncryption(data: ByteArray?, key: Int): ByteArray? {
        if (data == null || data.isEmpty()) return null
        for (i in data.indices) {
            data[i] = (data[i].toInt() xor key.toByte().toInt()).toByte()
        }
        return data
    }

    // 拉取通用配置
    override fun fetchConfig(
        urlHost: String,
        appKey: String,
        appVer: String,
        sdkVer: String,
        hdid: String,
        onConfigFinished: ((Int) -> Unit)?,
        successCallBack: (String?) -> Unit
    ) {
        KLog.d(TAG, "[fetchConfig] networkid:$mNetworkId $urlHost")
        val url = StringBuilder().run {
            append(urlHost).append("/commonconfig?appkey=").append(appKey)
                .append("&appver=").append(appVer)
                .append("&sdkver=").append(sdkVer)
                .append("&pt=android&hdid=").append(hdid)
                .toString()
        }
        val head = mutableMapOf(
            "Host" to FNProxyOption.fetchConfigHost
        ).apply {
            // 蜂窝网络下添加fast-net-hs头
            if (cellularNetwork(mNetworkId)) {
                // Inside apply, hashCode() is the header map's own hash, taken while the map holds
                // only the Host entry.
                put("fast-net-hs", hashCode().toString())
            }
        }

        KLog.d(TAG, "mFNNetMgr=$mFNNetMgr")
        // This is a safe call: if init was never called, no request is sent and neither callback
        // fires.
        mFNNetMgr?.sendReq(
            url = url,
            timeout = DEFAULT_FETCH_TIME_OUT,
            proxyReq = generateRequestParams(DEFAULT_VERSION),
            method = RequestMethod.POST,
            head = head.toMap(),
            isProxyReq = true,
            networkId = mNetworkId,
            netCallBack = object : NetCallBack {
                override fun onFail(code: Int, msg: String) {
                    KLog.i(TAG, "[onFail] networkid:$mNetworkId, url=$url, code=$code, msg=$msg")
                    // The failure is reported before any retry. onConfigFinished may therefore get
                    // FETCH_CONFIG_FAIL and later FETCH_CONFIG_SUCCESS from the backup attempt.
                    onConfigFinished?.invoke(FNProxyOption.InitFinish.FETCH_CONFIG_FAIL.value)
                    // 请求失败 切换备份接入点
                    FNProxyOption.run {
                        // The url check ends the recursion. When the backup attempt fails, its url
                        // already contains the backup address, so it does not retry again.
                        if (!FN_FETCH_CONFIG_BACKUP_IP.isNullOrBlank() && !url.contains(fetchConfigBackupUrl())) {
                            this@CommonConfigAction.fetchConfig(fetchConfigBackupUrl(),
                                appKey,
                                appVer,
                                sdkVer,
                                hdid,
                                onConfigFinished,
                                successCallBack
                            )
                        }
                    }
                }

                override fun onSuccess(head: Map<String, List<String>>, res: String) {
                    // If the header repeats, its last value wins. A missing or empty header means
                    // the body is plain text.
                    val isNeedDecrypt = if ((head[CONTAIN_SECRET_KEY]?.size ?: 0) > 0) {
                        head[CONTAIN_SECRET_KEY]?.get(head[CONTAIN_SECRET_KEY]!!.size - 1) ?: "0"
                    } else {
                        "0"
                    }
                    KLog.d(TAG, "[onSuccess] isNeedDecrypt:$isNeedDecrypt")
                    val result = if (isNeedDecrypt == "1") {
                        // Any Base64 or decoding error makes result null. Both callbacks still
                        // run.
                        res.runCatching {
                            xorEncryption(
                                Base64.decode(toByteArray(), Base64.DEFAULT),
                                SECRET_KEY
                            )?.let {
                                String(it)
                            } ?: ""
                        }.getOrNull()
                    } else {
                        res
                    }
                    KLog.i(TAG, "[onSuccess] networkid:$mNetworkId, url=$url, res=$result")
                    // In dev builds the full result is logged again in slices, because a single
                    // log line may be truncated.
                    if (FNProxyOption.isDev()) result?.let { printLongLog(it) }
                    successCallBack.invoke(result)
                    onConfigFinished?.invoke(FNProxyOption.InitFinish.FETCH_CONFIG_SUCCESS.value)
                }
            })
    }

    override fun getUrl(): String {
        return "https://${FNProxyOption.fetchConfigHost}"
    }

    override fun init(net: FNNetMgr?, networkId: Long) {
        mFNNetMgr = net
        mNetworkId = networkId
    }
}
