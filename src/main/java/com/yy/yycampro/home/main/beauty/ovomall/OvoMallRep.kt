/*
 * Fetches the mall product list and saves the user's chosen product, each through one POST
 * request. Both requests are built the same way: a JSON body with the common base params is passed
 * through OvoMallCrypto.encryptData and posted with the common headers, an "encKeyType" header and
 * the login service's web token as the ticket query parameter. getOvoMallProductList decrypts the
 * response's data field, marks the server-selected item, stores its id in selectProductId and
 * publishes the list on productList. saveSelect never throws for request or parse failures and
 * instead folds them into an OvoMallSaveResult.
 */
package com.yy.yycampro.home.main.beauty.ovomall

import com.yy.yycampro.baselib.api.login.ILoginService
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import org.json.JSONObject
import tv.athena.klog.api.KLog
import unnamed.AxisCenter
import unnamed.GsonUtil
import unnamed.HttpErrorPatterns
import unnamed.HttpParams
import unnamed.LogUtil
import unnamed.OvoMallSaveResult
import unnamed.ServerUrls2
import tv.athena.live.beauty.core.encryption.EncryptionCore

class OvoMallRep {
    /**
     * With replay = 1, a collector that subscribes late still receives the most recent list. Lists
     * are emitted with tryEmit, which never suspends.
     */
    @JvmField
    val productList = MutableSharedFlow<List<OvoProductItem>>(
        replay = 1,
        extraBufferCapacity = 1, onBufferOverflow = BufferOverflow.SUSPEND
    )

    /**
     * Holds the id from the last parsed extendMap "selectProductId" entry. It is 0 when that entry
     * is missing.
     */
    @JvmField
    var selectProductId = 0

    suspend fun getOvoMallProductList() {
        val url =
            ServerUrls2.instance.ovoMallUrl + "product/list?ticket=${
                AxisCenter.with(ILoginService::class.java)?.getWebToken()
            }"
        val headers = HttpParams.buildCommonHeaders().apply {
            put("encKeyType", "1")
        }
        val jsonParams = JSONObject().apply {
            put("baseReq", HttpParams.buildJsonParams())
            // Only the first page is requested, with at most 50 items.
            put("resType", 3)
            put("pageNo", 1)
            put("pageSize", 50)
        }
        val body = EncryptionCore.encryptData(jsonParams.toString())
        KLog.i(TAG, "getOvoMallProductList body = $jsonParams, encryptBody = $body")

        val resultBody: Result<String> = HttpParams.post(
            url,
            body,
            headers
        )
        KLog.i(TAG, "getOvoMallProductList url = ${ServerUrls2.instance.ovoMallUrl}product/list")
        // Every early return skips the emit, so collectors keep seeing the previously replayed
        // list.
        if (!resultBody.isSuccess) {
            LogUtil.logConcat("getOvoMallProductList failed ", resultBody.toString(), TAG)
            return
        }

        val response = resultBody.getOrNull() ?: return
        KLog.i(TAG, "getOvoMallProductList response = $response")

        try {
            var resp: OvoMallDataResult? = null
            try {
                // A parse exception is only logged and leaves resp null, so the check below ends
                // the call.
                resp = GsonUtil.gson.fromJson(response, OvoMallDataResult::class.java)
                KLog.i(TAG, "getOvoMallProductList GsonUtil 解析成功")
            } catch (e: Exception) {
                KLog.e(TAG, "getOvoMallProductList GsonUtil 解析失败: ${e.message}")
            }
            if (resp == null) {
                KLog.e(TAG, "getOvoMallProductList 解析方式都失败")
                return
            }

            // A null decrypt result becomes "". Gson yields null for empty input, so toList throws
            // and the inner catch logs the failure without emitting.
            val decryptData = EncryptionCore.decryptData(resp.data) ?: ""
            KLog.i(TAG, "getOvoMallProductList decryptData = $decryptData")
            val hasNextPage = resp.extendMap?.get("hasNextPage")
            selectProductId = resp.extendMap?.get("selectProductId")?.toInt() ?: 0
            KLog.i(
                TAG,
                "getOvoMallProductList hasNextPage = $hasNextPage, selectProductId = $selectProductId"
            )

            try {
                val productList =
                    GsonUtil.gson.fromJson(decryptData, Array<OvoProductItem>::class.java).toList()
                // For example, if selectProductId is 12 and the items have ids 5 and 12, only the
                // second item gets select = true. With no matching id, no item is marked.
                val targetSelectProduct = productList.firstOrNull {
                    it.id == selectProductId
                }
                targetSelectProduct?.isSelect = true
                this.productList.tryEmit(productList)
                KLog.i(
                    TAG,
                    "getOvoMallProductList 解析成功，商品数量: $productList, targetSelectProduct = $targetSelectProduct"
                )
            } catch (e: Exception) {
                KLog.e(TAG, "getOvoMallProductList 解析商品列表失败: ${e.message}")
                e.printStackTrace()
            }
        } catch (e: Exception) {
            KLog.e(TAG, "getOvoMallProductList 解析过程异常: ${e.message}")
            e.printStackTrace()
        }
    }

    suspend fun saveSelect(productId: String): OvoMallSaveResult {
        val url = ServerUrls2.instance
            .ovoMallUrl + "product/saveSelect?ticket=${AxisCenter.with(ILoginService::class.java)?.getWebToken()}"
        val headers = HttpParams.buildCommonHeaders().apply {
            put("encKeyType", "1")
        }
        val jsonParams = JSONObject().apply {
            put("baseReq", HttpParams.buildJsonParams())
            put("productId", productId)
        }
        val body = EncryptionCore.encryptData(jsonParams.toString())
        KLog.i(TAG, "saveSelect body = $jsonParams, encryptBody = $body")

        val resultBody: Result<String> = HttpParams.post(url, body, headers)

        // A failed Result is turned into a failed save result here instead of being rethrown.
        val throwable = resultBody.exceptionOrNull()
        if (throwable != null) {
            KLog.e(TAG, "saveSelect request failed", throwable)
            // The HTTP status code, when present, is parsed from the error message
            val code = throwable.message?.let {
                // When the regex's first group parses as an int, for example 404, the result
                // carries errorCode 404 and "OvoMallHttp". Otherwise it carries the exception's
                // class name and -1.
                HttpErrorPatterns.httpErrorPattern.find(it)?.groupValues?.get(1)?.toIntOrNull()
            }
            return OvoMallSaveResult(
                success = false,
                errorDomain = if (code != null) "OvoMallHttp" else throwable::class.java.name,
                errorCode = code ?: -1
            )
        }

        // A successful Result with a null value is reported as an API failure with code -1.
        val response = resultBody.getOrNull()
            ?: return OvoMallSaveResult(
                success = false,
                errorDomain = "OvoMallApi",
                errorCode = -1
            )

        try {
            val resp = GsonUtil.gson.fromJson(response, OvoMallDataResult::class.java)
            KLog.i(TAG, "saveSelect GsonUtil 解析成功 $resp")
            // resp is null when Gson gets an empty body, which makes respCode null.
            val respCode = resp?.code
            // Code 0 means success. A missing code maps to -1, and any other code, for example
            // 1003, is passed through as errorCode.
            return when {
                respCode == 0 -> OvoMallSaveResult(
                    success = true,
                    errorDomain = null,
                    errorCode = null
                )
                respCode == null -> OvoMallSaveResult(
                    success = false,
                    errorDomain = "OvoMallApi",
                    errorCode = -1
                )
                else -> OvoMallSaveResult(
                    success = false,
                    errorDomain = "OvoMallApi",
                    errorCode = respCode
                )
            }
        } catch (e: Exception) {
            // Malformed JSON reports the exception class name with code -1, so callers always get
            // a result.
            KLog.e(TAG, "saveSelect GsonUtil 解析失败: ${e.message}", e)
            return OvoMallSaveResult(
                success = false,
                errorDomain = e::class.java.name,
                errorCode = -1
            )
        }
    }

    companion object {
        private const val TAG = "OvoMallRep"
    }
}
