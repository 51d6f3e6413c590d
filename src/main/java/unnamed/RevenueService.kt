/*
 * Builds request jobs for revenue commands, gives each a fresh random seq, and routes results back
 * to the dispatcher. obtainRequest chooses a retrying job when the params ask for retries and a
 * plain job otherwise, and postJob runs a job on the shared IO executor. Transport errors arrive
 * in onInfo, which either schedules another attempt on the job's own handler or cancels the job.
 * Payloads arrive in onStateChanged, which decodes them by command into a result entry. Both
 * finishing paths look up the job by seq in pendingRequests, remove it, attach it to the result
 * and pass the result to callback.dispatch.
 */
package unnamed

import com.yy.mobile.framework.revenuesdk.baseapi.ProtocolType
import com.yy.mobile.framework.revenuesdk.baseapi.RetryPolicy
import com.yy.mobile.framework.revenuesdk.payapi.bean.CurrencyChargeMessage
import com.yy.mobile.framework.revenuesdk.payapi.callbackresult.BannerConfigResult
import com.yy.mobile.framework.revenuesdk.payapi.callbackresult.GetChargeOrderStatusResult
import com.yy.mobile.framework.revenuesdk.payapi.callbackresult.MyBalanceResult
import com.yy.mobile.framework.revenuesdk.payapi.callbackresult.PayOrderResult
import com.yy.mobile.framework.revenuesdk.payapi.callbackresult.ProductListResult
import com.yy.mobile.framework.revenuesdk.payapi.request.RequestParams
import org.json.JSONException
import org.json.JSONObject
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

/**
 * Implements all three listener interfaces, so one instance receives both errors and responses.
 * protocolType is used twice: it builds the encoder, and it selects which response field holds the
 * payload.
 */
class RevenueService @JvmOverloads constructor(
    val appId: Int,
    val channelId: Int,
    sender: RevenueSender,
    val callback: ResultDispatcher,
    val protocolType: ProtocolType
) : RevenueListener, ResponseListener, SessionListener {

    /**
     * Used by sendRawData to push bytes under this service's appId and channelId.
     */
    val sender: RevenueSender = sender
    /**
     * The same encoder instance is handed to every job that obtainRequest builds.
     */
    val requestFactory = ProtocolEncoder(protocolType)
    val responseParser = CurrencyChargeParser()
    /**
     * Keyed by seq. An entry leaves the map through cancelRequest or onStateChanged. A seq with no
     * entry makes onInfo do nothing, and it makes onStateChanged dispatch with a null job.
     */
    @Volatile
    var pendingRequests = ConcurrentHashMap<String, RequestJob>()

    companion object {
        private const val TAG_LOG = "RevenueService"
    }

    /**
     * A retryCount above zero yields a RetryRequestJob that carries the interval, timeout and
     * retry type from the params. A zero or negative count yields a PscRequest. In both branches a
     * new UUID is written into the params before the job is built, then read back as the job's
     * seq, so the params and the job share one key.
     */
    fun obtainRequest(command: Int, requestParams: RequestParams): RequestJob {
        LogUtils.info(
            "RevenueService",
            "obtainRequest command = $command requestReuse = false retryCount = ${requestParams.getRetryCount()}"
        )

        val retryCount = requestParams.getRetryCount()
        return if (retryCount > 0) {
            val intervalMs = requestParams.getIntervalMs()
            val timeOutMs = requestParams.getTimeOutMs()
            val retryType = requestParams.getRetryType()

            // The UUID is generated while holding the lock on the SeqGenerator class. This
            // serialises generation with any other code that holds that lock.
            val seq = synchronized(SeqGenerator::class.java) { UUID.randomUUID().toString() }

            requestParams.setSeq(seq)
            val job = RetryRequestJob(
                command,
                appId,
                requestParams,
                requestFactory,
                this,
                retryCount,
                intervalMs,
                timeOutMs,
                retryType
            )
            // The seq is read back from the params rather than taken from the local value, so the
            // job's seq is whatever the params hold after setSeq.
            val jobSeq: String = requestParams.getSeq()
            job.seq = jobSeq
            LogUtils.info("RevenueService-RetryRequestJob", String.format("obtain seq = %s", jobSeq))
            job
        } else {
            val seq = synchronized(SeqGenerator::class.java) { UUID.randomUUID().toString() }

            requestParams.setSeq(seq)
            val job = PscRequest(
                command,
                appId,
                requestParams,
                requestFactory,
                this
            )
            val jobSeq: String = requestParams.getSeq()
            job.seq = jobSeq
            LogUtils.info("RevenueService-RequestJob", String.format("obtain seq = %s", jobSeq))
            job
        }
    }

    /**
     * Forwards the bytes unchanged. str goes through as the third argument and null as the fourth.
     */
    fun sendRawData(str: String, data: ByteArray) {
        sender.sendData(appId, channelId, str, null, data)
    }

    /**
     * Builds a failure result from the code and message, detaches the pending job for seq str, and
     * dispatches the result under command. Because remove returns an entry only once, a second
     * cancel for the same seq dispatches with a null job.
     */
    fun cancelRequest(command: Int, code: Int, str: String, message: String) {
        val responseResult = ResponseResult(command, str, code, message)
        LogUtils.error("RevenueService", String.format("cancel seq = %s", str))
        responseResult.requestJob = pendingRequests.remove(str)
        callback.dispatch(command, responseResult)
    }

    /**
     * Returns at once. The job runs later on an IO thread, wrapped in a DispatchTask whose first
     * argument is 1.
     */
    fun postJob(requestJob: RequestJob) {
        ThreadPoolManager.getInstance().ioExecutor.execute(
            DispatchTask(1, requestJob, this)
        )
    }

    /**
     * Handles a transport error for seq str and ignores seqs that are not pending. A plain job is
     * cancelled with the incoming code. A retrying job retries only for the listed codes and only
     * while its status is 0. Any other code cancels the job and sets status to 1, so later errors
     * for that job stop scheduling retries.
     */
    override fun onInfo(
        protocolType: Int,
        tag: Int,
        str: String,
        command: Int,
        code: Int,
        errorMsg: String
    ) {
        LogUtils.error(
            TAG_LOG,
            String.format(
                "onRequestError appId=%d, errCode=%d, cmd=%s, seq=%s, message=%s",
                protocolType,
                code,
                command,
                str,
                errorMsg
            )
        )

        val job = pendingRequests[str]
        if (job != null) {
            if (job is RetryRequestJob) {
                when (code) {
                    // Only these codes lead to another attempt. Every other code ends the job in
                    // the else branch.
                    408, 504, 110001, 110003, 200408, 200504 -> {
                        LogUtils.warn("DefaultRetryPolicy", "retry mTimeoutMs=" + job.timeoutMs + ", mMaxNumRetries=" + job.maxNumRetries + ",mIntervalMs=" + job.intervalMs)
                        if (job.status == 0) {
                            // The count is raised before an attempt is scheduled. With
                            // maxNumRetries 4, attempts carry counts 1 through 4, and the fifth
                            // retryable error reaches the exhausted branch.
                            if (job.currentRetryCount < job.maxNumRetries) {
                                // With retryType 1, the first half of the allowance waits
                                // intervalMs and the rest waits a fixed 60000 ms. Example:
                                // maxNumRetries 5 gives 5/2 = 2, so counts 1 and 2 use intervalMs
                                // and counts 3 to 5 use 60000 ms.
                                if (job.retryType == 1) {
                                    job.currentRetryCount++
                                    if (job.currentRetryCount <= job.maxNumRetries / 2) {
                                        job.handler.postDelayed(RetryRunnable(job), job.intervalMs.toLong())
                                    } else {
                                        job.handler.postDelayed(RetryCapRunnable(job), 60000L)
                                    }
                                } else {
                                    // Every other retry type waits intervalMs before each attempt.
                                    job.currentRetryCount++
                                    job.handler.postDelayed(RetryDelayRunnable(job), job.intervalMs.toLong())
                                }
                            } else {
                                // The allowance is used up, so the job is cancelled through its
                                // own service reference with the RETRY_COUNT_EXHAUST code and
                                // message in place of the server's code.
                                val obj = arrayOf(job.command, job.appId, job.seq)
                                LogUtils.error("RevenueService-RetryRequestJob", String.format("retryCountExhaust command = %d, appId = %d, seq = %s", *obj))
                                val suiRequestSession = job.revenueService
                                if (suiRequestSession != null) {
                                    suiRequestSession.cancelRequest(
                                        job.command,
                                        RetryPolicy.Status.RETRY_COUNT_EXHAUST.getCode(),
                                        job.seq,
                                        RetryPolicy.Status.RETRY_COUNT_EXHAUST.getMessage()
                                    )
                                }
                                LogUtils.warn("DefaultRetryPolicy", "retryCountExhaust")
                            }
                        }
                    }
                    else -> {
                        // A code that cannot be retried ends the job with the server's own code
                        // and message.
                        val suiRequestSession = job.revenueService
                        if (suiRequestSession != null) {
                            suiRequestSession.cancelRequest(job.command, code, job.seq, errorMsg)
                        }
                        // Setting status to 1 makes the status check above fail for any later
                        // retryable error on this job.
                        job.status = 1
                        LogUtils.warn("DefaultRetryPolicy", "done")
                    }
                }
            } else {
                // A plain job is cancelled on its first error, whatever the code.
                cancelRequest(job.requestCommand(), code, str, errorMsg)
            }
        }
    }

    /**
     * Each reply command maps to a result command, for example 2005 to 1005 and 2061 to 1061. The
     * result entry carries that result command together with the seq, result code and message
     * taken from the payload.
     */
    override fun onStateChanged(protocolType: Int, tag: Int, responseData: ResponseData) {
        LogUtils.info("RevenueService", "onResponseData: requestReuse=false, cmd=${responseData.cmd}")
        val command = responseData.cmd
        // The payload sits in a different field depending on the transport in use
        val data: String = when (this.protocolType) {
            ProtocolType.HTTP -> responseData.httpJson
            ProtocolType.SERVICE -> responseData.serviceJson
            else -> ""
        }
        LogUtils.info("ProtocolDecoder", "decode: command=$command, data=$data")
        // Decode the payload by command into a result entry
        val parseResponse: ResponseResult = when (command) {
            // Parsing happens inside the MyBalanceResponse constructor. Its fields are then copied
            // into MyBalanceInfo.
            2005 -> {
                val response = MyBalanceResponse(data)
                val balanceInfo = MyBalanceInfo()
                balanceInfo.accountMap = response.accountMap
                balanceInfo.accountList = response.accountList
                balanceInfo.amountLimit = response.amountLimit
                balanceInfo.amountUsed = response.amountUsed
                CurrencyChargeParser.newEntry(1005, MyBalanceResult(balanceInfo), response.seq, response.result, response.message)
            }
            2045 -> {
                val response = InfoResponse(data)
                val result = InfoResult()
                result.info = response.info
                result.detail = response.detail
                result.extra = response.extra
                CurrencyChargeParser.newEntry(1045, result, response.seq, response.result, response.message)
            }
            // Parsed by hand here. Both lists are created before parsing, so the result always
            // holds non-null lists, even for empty or malformed data. If parsing fails, fields set
            // before the exception keep their values and the rest stay at their defaults.
            2061 -> {
                val response = GetChargeOrderStatusResponse()
                response.giftBags = ArrayList()
                val giftBags = response.giftBags
                response.splitDetailList = ArrayList()
                val splitDetailList = response.splitDetailList
                if ("" == data.trim()) {
                    LogUtils.error("GetChargeOrderStatusResponse", "parserResponse error, jsonMsg is empty.")
                } else {
                    try {
                        val jsonObject = JSONObject(data)
                        val optInt = jsonObject.optInt("cmd")
                        // A cmd mismatch is thrown before any field is set. It is caught below, so
                        // the entry is built from the response's defaults.
                        if (2061 != optInt) {
                            throw Exception("2061 != $optInt")
                        }
                        // Values that are read but not stored (uid, appId, usedChannel) have no
                        // effect on the result.
                        jsonObject.optLong("uid")
                        response.seq = jsonObject.optString("seq")
                        response.result = jsonObject.optInt("result")
                        response.message = jsonObject.optString("message")
                        response.orderId = jsonObject.optString("orderId")
                        response.externOrderId = jsonObject.optString("externOrderId")
                        jsonObject.optInt("appId")
                        jsonObject.optInt("usedChannel")
                        response.expand = jsonObject.optString("expand")
                        response.status = jsonObject.optInt("status")
                        response.hasGotSalePromotion = jsonObject.optInt("hasGotSalePromotion")
                        response.currencyAmount = jsonObject.optLong("currencyAmount")
                        response.currencyType = jsonObject.optInt("currencyType")
                        response.amount = jsonObject.optLong("amount")
                        // When the key is missing, finish is false.
                        response.finish = jsonObject.optBoolean("finish", false)
                        giftBags.addAll(response.parseGiftBags(jsonObject.optJSONArray("giftbags")))
                        splitDetailList.addAll(response.parseSplitDetailList(jsonObject.optJSONArray("splitDetailList")))
                    } catch (e: JSONException) {
                        LogUtils.exception("GetChargeOrderStatusResponse", "parserResponse error.", e)
                    } catch (e: Exception) {
                        LogUtils.exception("GetChargeOrderStatusResponse", "parserResponse error.", e)
                    }
                }
                CurrencyChargeParser.newEntry(
                    1061,
                    GetChargeOrderStatusResult(
                        response.expand,
                        response.status,
                        response.message,
                        response.hasGotSalePromotion,
                        response.currencyType,
                        response.amount,
                        response.currencyAmount,
                        response.finish,
                        response.orderId,
                        response.externOrderId,
                        response.giftBags,
                        response.splitDetailList
                    ),
                    response.seq,
                    response.result,
                    response.message
                )
            }
            // Follows the same pattern as 2061 but with a single catch. An empty or failed parse
            // still yields a BannerConfigResult with an empty, non-null list.
            2071 -> {
                val response = GetBannerConfigResponse()
                response.confList = ArrayList()
                val confList = response.confList
                if ("" == data.trim()) {
                    LogUtils.error("ChargeCurrencyResponse", "parserResponse error, jsonMsg is empty.")
                } else {
                    try {
                        val jsonObject = JSONObject(data)
                        val optInt = jsonObject.optInt("cmd")
                        if (2071 != optInt) {
                            throw Exception("2071 != $optInt")
                        }
                        response.result = jsonObject.optInt("result")
                        jsonObject.optLong("uid")
                        response.seq = jsonObject.optString("seq")
                        jsonObject.optString("expand")
                        response.message = jsonObject.optString("message")
                        confList.addAll(GetBannerConfigResponse.parseConfList(jsonObject.optJSONArray("confList")))
                    } catch (e: Exception) {
                        LogUtils.exception("GetBannerConfigResponse", "parserResponse error.", e)
                    }
                }
                CurrencyChargeParser.newEntry(1071, BannerConfigResult(response.confList), response.seq, response.result, response.message)
            }
            // The result fields are copied after the try block, so a partial parse still produces
            // an entry with whatever was read.
            2079 -> {
                val response = GetSplitOrderConfigResponse()
                response.splitDetailList = ArrayList()
                val splitDetailList = response.splitDetailList
                if ("" == data.trim()) {
                    LogUtils.error("GetSplitOrderConfigResponse", "parserResponse error, jsonMsg is empty.")
                } else {
                    try {
                        val jsonObject = JSONObject(data)
                        val optInt = jsonObject.optInt("cmd")
                        if (2079 != optInt) {
                            throw Exception("2079 != $optInt")
                        }
                        response.result = jsonObject.optInt("result")
                        jsonObject.optLong("uid")
                        response.seq = jsonObject.optString("seq")
                        jsonObject.optString("expand")
                        jsonObject.optInt("appId")
                        response.message = jsonObject.optString("message")
                        response.needSplit = jsonObject.optBoolean("needSplit")
                        response.splitId = jsonObject.optString("splitId")
                        response.hintMsg = jsonObject.optString("hintMsg")
                        splitDetailList.addAll(response.parseSplitDetailList(jsonObject.optJSONArray("splitDetailList")))
                        response.bottomGuideMsg = jsonObject.optString("bottomGuideMsg")
                    } catch (e: JSONException) {
                        LogUtils.exception("GetSplitOrderConfigResponse", "parserResponse error.", e)
                    } catch (e: Exception) {
                        LogUtils.exception("GetSplitOrderConfigResponse", "parserResponse error.", e)
                    }
                }
                val result = SplitOrderConfigResult()
                result.needSplit = response.needSplit
                result.splitId = response.splitId
                result.hintMsg = response.hintMsg
                result.splitDetailList = response.splitDetailList
                result.bottomGuideMsg = response.bottomGuideMsg
                CurrencyChargeParser.newEntry(1079, result, response.seq, response.result, response.message)
            }
            // The response object itself is the payload. The entry always carries result 1 and an
            // empty message, whatever the server's result field says. parseExpand runs only after
            // expand has been read.
            2088 -> {
                val response = GetPayplfMarketingconsultResponse()
                if ("" == data.trim()) {
                    LogUtils.error("GetPayplfMarketingconsultResponse", "parserResponse error, jsonMsg is empty.")
                } else {
                    try {
                        val jsonObject = JSONObject(data)
                        val optInt = jsonObject.optInt("cmd")
                        if (2088 != optInt) {
                            throw Exception("2088 != $optInt")
                        }
                        response.result = jsonObject.optInt("result")
                        response.uid = jsonObject.optLong("uid")
                        response.seq = jsonObject.optString("seq")
                        response.message = jsonObject.optString("message")
                        response.expand = jsonObject.optString("expand")
                        response.toastMsg = jsonObject.optString("toastMsg")
                        response.parseExpand(response.expand)
                    } catch (e: Exception) {
                        LogUtils.exception("GetSplitOrderConfigResponse", "parserResponse error.", e)
                    }
                }
                CurrencyChargeParser.newEntry(1088, response, response.seq, 1, "")
            }
            2093 -> {
                val response = ReportGoogleErrorSubResponse()
                if ("" == data.trim()) {
                    LogUtils.error("ReportGoogleErrorSubResponse", "parserResponse error, jsonMsg is empty.")
                } else {
                    try {
                        val jsonObject = JSONObject(data)
                        val optInt = jsonObject.optInt("cmd")
                        if (2093 != optInt) {
                            throw Exception("2093 != $optInt")
                        }
                        jsonObject.optLong("uid")
                        response.seq = jsonObject.optString("seq")
                        response.result = jsonObject.optInt("result")
                        response.message = jsonObject.optString("message")
                        jsonObject.optString("expand")
                        // When dataMap is missing, every session field keeps its default while
                        // seq, result and message are still filled.
                        val dataMap = jsonObject.optJSONObject("dataMap")
                        if (dataMap != null) {
                            response.statusCode = dataMap.optString("statusCode")
                            response.statusMsg = dataMap.optString("statusMsg")
                            response.merchantSessionIdentifier = dataMap.optString("merchantSessionIdentifier")
                            response.epochTimestamp = dataMap.optLong("epochTimestamp")
                            response.expiresAt = dataMap.optLong("expiresAt")
                            response.nonce = dataMap.optString("nonce")
                            response.merchantIdentifier = dataMap.optString("merchantIdentifier")
                            response.domainName = dataMap.optString("domainName")
                            response.displayName = dataMap.optString("displayName")
                            response.signature = dataMap.optString("signature")
                        }
                    } catch (e: JSONException) {
                        LogUtils.exception("ReportGoogleErrorSubResponse", "parserResponse error.", e)
                    } catch (e: Exception) {
                        LogUtils.exception("ReportGoogleErrorSubResponse", "parserResponse error.", e)
                    }
                }
                val result = MerchantSessionResult()
                result.statusCode = response.statusCode
                result.statusMsg = response.statusMsg
                result.merchantSessionIdentifier = response.merchantSessionIdentifier
                result.epochTimestamp = response.epochTimestamp
                result.expiresAt = response.expiresAt
                result.nonce = response.nonce
                result.merchantIdentifier = response.merchantIdentifier
                result.domainName = response.domainName
                result.displayName = response.displayName
                result.signature = response.signature
                CurrencyChargeParser.newEntry(1093, result, response.seq, response.result, response.message)
            }
            // No seq is taken from the payload, so this entry is dispatched without a pending job
            // and with result 1.
            40423898 -> {
                LogUtils.error("ProtocolDecoder", "parseCurrencyChargeMessage:$data")
                var message: CurrencyChargeMessage? = null
                try {
                    message = CurrencyChargeParser.parseCurrencyChargeMessage(JSONObject(data))
                } catch (e: JSONException) {
                    // an unparsable message is delivered as null
                }
                CurrencyChargeParser.newEntry(40423898, message, "", 1, "")
            }
            // Parsing happens inside the GetChargeCurrencyConfigResponse constructor. The entry's
            // message is always empty here.
            2021 -> {
                val response = GetChargeCurrencyConfigResponse(data)
                val result = ProductListResult(
                    response.currencyType,
                    response.currencyName,
                    response.paySettings,
                    response.bannerConfig,
                    response.productList,
                    response.channelList,
                    response.defaultCid,
                    response.expand,
                    response.extraInfo
                )
                LogUtils.info("ProtocolDecoder", String.format("GetChargeCurrencyConfigResponse response.seq = %s", response.seq))
                CurrencyChargeParser.newEntry(1021, result, response.seq, response.result, "")
            }
            // The result code appears twice: inside PayOrderResult and as the entry's result.
            2022 -> {
                val response = ChargeCurrencyResponse(data)
                val result = PayOrderResult(
                    response.result,
                    response.orderId,
                    response.payUrl,
                    response.payChannel,
                    response.payMethod,
                    response.sign,
                    response.expand,
                    response.pollingModeInfo
                )
                LogUtils.info("ProtocolDecoder", String.format("ChargeCurrencyResponse response.seq = %s", response.seq))
                CurrencyChargeParser.newEntry(1022, result, response.seq, response.result, response.message)
            }
            else -> {
                LogUtils.warn("ProtocolDecoder", String.format("decode  null"))
                val errorResponse = ErrorResponse()
                if ("" == data.trim()) {
                    LogUtils.error("ErrorResponse", "parserResponse error, jsonMsg is empty.")
                } else {
                    try {
                        val jsonObject = JSONObject(data)
                        errorResponse.cmd = jsonObject.optInt("cmd")
                        jsonObject.optInt("appid")
                        jsonObject.optLong("uid")
                        jsonObject.optString("seq")
                        LogUtils.debug("ErrorResponse", "jsonObject", jsonObject)
                    } catch (e: JSONException) {
                        LogUtils.exception("ErrorResponse", "parserResponse error.", e)
                    } catch (e: Exception) {
                        LogUtils.exception("ErrorResponse", "parserResponse error.", e)
                    }
                }
                CurrencyChargeParser.newEntry(errorResponse.cmd, null, "", -1, "revenue sdk respone parse error")
            }
        }
        // The dispatch uses the entry's cmd, not responseData.cmd, so callers see the result
        // command chosen above.
        val cmd = parseResponse.cmd
        LogUtils.info("RevenueService", String.format("onResponseData seq = %s", parseResponse.seq))
        val seq = parseResponse.seq
        // A null or empty seq skips the lookup and leaves requestJob unset. A seq with no pending
        // entry attaches null.
        if (seq != null && seq.isNotEmpty()) {
            parseResponse.requestJob = pendingRequests[seq]
            pendingRequests.remove(seq)
        }
        callback.dispatch(cmd, parseResponse)
    }
}
