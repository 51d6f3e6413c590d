/*
 * Posts JSON bodies to the verify endpoints and sends behavior reports that need an auth key.
 * requestBehavior first reads the key cached in authKey. When the key is absent, it refreshes it
 * under mutex through refreshAuthKey, which calls requestWithCrypt against the auth-key endpoint.
 * The behavior body then goes through requestWithCrypt with that key. requestInner is the plain
 * POST that returns the raw response bytes, or null on failure.
 */
package com.yy.yycampro.home.main.beauty.user

import com.yy.yycampro.baselib.api.login.ILoginService

import java.util.UUID

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

import org.json.JSONObject

import tv.athena.klog.api.KLog
import tv.athena.live.beauty.core.encryption.EncryptionCore

import unnamed.AppContextHolder
import unnamed.AuthKeyRequest
import unnamed.AxisCenter
import unnamed.EnvManager
import unnamed.HttpParams
import unnamed.JsonBody
import unnamed.JsonMapBody
import unnamed.TextUtils2
import unnamed.VersionUtils

class ScreenShotHttpHelper {
    /**
     * Cached auth key: null until a refresh succeeds, and never overwritten with an empty key.
     */
    private val authKey = MutableStateFlow<String?>(null)
    /**
     * Serializes key refreshes so that concurrent callers run at most one refresh at a time.
     */
    private val mutex = Mutex()

    suspend fun requestInner(endpoint: VerifyEndpoint, body: String): ByteArray? {
        var url = endpoint.toUrl()
        val ticket = AxisCenter.getService(ILoginService::class.java)?.getOtp()
        // The login ticket is added as the only query parameter when present; otherwise the URL
        // has no query string.
        if (!ticket.isNullOrEmpty()) {
            url += "?ticket=$ticket"
        }
        val headers = linkedMapOf(
            "host" to endpoint.host,
            "Content-Type" to "application/json",
            "hostname" to "mobile_cam",
            "version" to VersionUtils.getInstance(AppContextHolder.getAppContext()).getVersionName(),
            "traceid" to UUID.randomUUID().toString(),
            "encKeyType" to "2"
        )
        val uid = AxisCenter.getService(ILoginService::class.java)?.getUid() ?: 0L
        // The uid header is sent only for a uid above zero; a missing login service gives 0 and no
        // header.
        if (uid > 0) {
            headers["uid"] = uid.toString()
        }
        EnvManager.isTestEnv()
        val domain = endpoint.toUrl()
        TextUtils2.logInfo("requestInner domain:", domain, ", qry:", body, "ScreenShotHttpHelper")

        // The POST runs on the IO dispatcher; a failed result is logged and mapped to null.
        val result = withContext(Dispatchers.IO) {
            HttpParams.getInstance().postRequest(url, body, headers)
        }
        if (result.isSuccess) {
            val data = result.getOrNull()
            KLog.i("ScreenShotHttpHelper", "requestInner success ret:${data?.size}")
            return data
        }
        TextUtils2.logError("requestInner fail result:", result.toString(), "ScreenShotHttpHelper")
        return null
    }

    private suspend fun refreshAuthKey() {
        val json = withContext(Dispatchers.Default) {
            requestWithCrypt(AuthKeyRequest(), null, this@ScreenShotHttpHelper, VerifyEndpoint.authKeyApi)
        } ?: return
        try {
            val code = json.optInt("code", -16711935)
            val message = json.optString("message", "获取key失败")
            val data = json.optJSONObject("data")
            // Missing data or authKey gives null and keeps the old key, since only non-empty keys
            // are stored.
            val key = data?.optString("authKey")
            KLog.i("ScreenShotHttpHelper", "refreshAuthKey result: code=$code, message=$message, key=${key?.length}")
            if (!key.isNullOrEmpty()) {
                authKey.value = key
            }
        } catch (t: Throwable) {
            KLog.e("ScreenShotHttpHelper", "refreshAuthKey error:", t)
        }
    }

    suspend fun requestBehavior(body: LinkedHashMap<String, String>) {
        val req = JsonMapBody(body)
        KLog.i("ScreenShotHttpHelper", "requestBehavior cmd=${VerifyEndpoint.behaviorApi.toUrl()}")
        var key = authKey.value
        // Fetch the auth key under the lock only when it isn't cached yet
        if (key.isNullOrEmpty()) {
            // The key is read again after taking the lock, so callers that waited while another
            // refreshed reuse that key instead of requesting again.
            mutex.withLock {
                key = authKey.value
                if (key.isNullOrEmpty()) {
                    refreshAuthKey()
                }
                key = authKey.value
            }
        }
        // The refresh can still fail, so the report is dropped with an error log rather than sent
        // without a key.
        if (key.isNullOrEmpty()) {
            KLog.e("ScreenShotHttpHelper", "requestBehavior fail: authKey is null after refresh")
            return
        }
        // The response is only logged; the caller gets no result back.
        val result = withContext(Dispatchers.Default) {
            requestWithCrypt(req, key, this@ScreenShotHttpHelper, VerifyEndpoint.behaviorApi)
        }
        KLog.i("ScreenShotHttpHelper", "requestBehavior result:$result")
    }
}

/**
 * Encrypts the body's JSON and posts it through the helper's requestInner. Without a key the
 * built-in key of EncryptionCore.encryptData is used; with the auth key, encryptData2. The
 * response is parsed as a JSON object; null when the encryption, the request or the parse fails.
 */
private suspend fun requestWithCrypt(
    body: JsonBody,
    key: String?,
    helper: ScreenShotHttpHelper,
    endpoint: VerifyEndpoint
): JSONObject? {
    val json = body.toJson().toString()
    val encrypted = (if (key == null) EncryptionCore.encryptData(json) else EncryptionCore.encryptData2(key, json))
        ?: return null
    val response = helper.requestInner(endpoint, encrypted) ?: return null
    return runCatching { JSONObject(String(response, Charsets.UTF_8)) }
        .onFailure { KLog.e("ScreenShotHttpHelper", "requestWithCrypt parse error:", it) }
        .getOrNull()
}
