/*
 * Helpers for WebLockManager: reading the lock identifier from the page's JSON argument, taking
 * the lowercased host from a URL to prefix the lock key, and sending results back to the page as a
 * quoted JSON string.
 */
@file:JvmName("WebLockManagerKt")

package com.yy.yycampro.baselib.framework.webview.rpc

import android.net.Uri
import com.yy.mobile.util.javascript.apiModule.IApiModule.JsCallback
import org.json.JSONObject
import unnamed.GsonUtils3

/**
 * 解析 lockIdentifier
 */
internal fun parseLockIdentifier(param: String?): String? {
    if (param == null) return null

    try {
        // The "identifier" field wins, and "lockIdentifier" is read only when the first field is
        // missing or empty. Malformed JSON yields null through the catch.
        return JSONObject(param).optString("identifier").ifEmpty {
            JSONObject(param).optString("lockIdentifier")
        }
    } catch (e: Exception) {
        return null
    }
}

/**
 * 安全地从 URL 中提取域名
 * @param url 当前 WebView 的 URL
 * @return 提取到的 host，如果提取不到或是无效 URL，返回 null
 */
fun extractDomain(url: String?): String? {
    // Empty URLs and about:blank return null, so callers fall back to a shared default domain.
    if (url.isNullOrEmpty() || url.equals("about:blank", ignoreCase = true)) {
        return null
    }
    return try {
        val uri = Uri.parse(url)
        val host = uri.host
        // 如果 host 为空字符串或者 null，也视为无效域名
        if (host.isNullOrEmpty()) {
            null
        } else {
            // 为了避免大小写带来的锁 key 失效问题（比如 YAHOO.COM 和 yahoo.com），通常加个 toLowerCase
            host.lowercase()
        }
    } catch (e: Exception) {
        // URL 格式离谱，解析抛出异常
        null
    }
}

/**
 * 将数据序列化为 JSON，并用单引号包裹后回调给 H5
 */
internal fun invokeCallback(callback: JsCallback?, data: Any) {
    // The JSON is wrapped in single quotes, so the page receives it as a string literal. A null
    // callback makes this a no-op.
    callback?.invokeCallback("'" + GsonUtils3.toJson(data) + "'")
}
