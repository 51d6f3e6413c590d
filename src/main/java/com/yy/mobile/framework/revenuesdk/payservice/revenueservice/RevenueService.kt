/*
 * Turns SDK requests into wire messages and turns the decoded replies back into result objects for
 * the pay service. obtainRequest builds a plain or retrying job with a fresh UUID seq.
 * submitRequest records the job in requestMap by that seq and runs it on the shared thread pool,
 * and the data layer later calls onResponseData or onRequestError. onResponseData picks the JSON
 * body for the configured protocol, decodes it by command into a ServiceResponse, attaches and
 * removes the matching job by seq, and forwards it to payService. onRequestError either
 * reschedules a retrying job through its handler or ends the request via cancelRequest, which also
 * removes the job and reports the error.
 */
package com.yy.mobile.framework.revenuesdk.payservice.revenueservice

import com.yy.mobile.framework.revenuesdk.baseapi.ProtocolType
import com.yy.mobile.framework.revenuesdk.baseapi.RetryPolicy
import com.yy.mobile.framework.revenuesdk.baseapi.data.IRevenueDataReceiver
import com.yy.mobile.framework.revenuesdk.baseapi.data.IRevenueDataSender
import com.yy.mobile.framework.revenuesdk.baseapi.log.RLog
import com.yy.mobile.framework.revenuesdk.baseapi.protocolbase.PSCIMessageResponse
import com.yy.mobile.framework.revenuesdk.baseapi.utils.SeqUtil
import com.yy.mobile.framework.revenuesdk.baseapi.utils.ThreadPool
import com.yy.mobile.framework.revenuesdk.payapi.bean.CurrencyChargeMessage
import com.yy.mobile.framework.revenuesdk.payapi.bean.MyBalanceInfo
import com.yy.mobile.framework.revenuesdk.payapi.callbackresult.BannerConfigResult
import com.yy.mobile.framework.revenuesdk.payapi.callbackresult.GetChargeOrderStatusResult
import com.yy.mobile.framework.revenuesdk.payapi.callbackresult.MyBalanceResult
import com.yy.mobile.framework.revenuesdk.payapi.callbackresult.PayOrderResult
import com.yy.mobile.framework.revenuesdk.payapi.callbackresult.ProductListResult
import com.yy.mobile.framework.revenuesdk.payapi.callbackresult.ReportGoogleErrorSubResult
import com.yy.mobile.framework.revenuesdk.payapi.callbackresult.ReportPurchaseResult
import com.yy.mobile.framework.revenuesdk.payapi.callbackresult.SplitOrderConfigResult
import com.yy.mobile.framework.revenuesdk.payapi.request.RequestParams
import com.yy.mobile.framework.revenuesdk.payservice.AppPayServiceImpl
import com.yy.mobile.framework.revenuesdk.payservice.revenueservice.protocol.ChargeCurrencyResponse
import com.yy.mobile.framework.revenuesdk.payservice.revenueservice.protocol.ErrorResponse
import com.yy.mobile.framework.revenuesdk.payservice.revenueservice.protocol.GetBannerConfigResponse
import com.yy.mobile.framework.revenuesdk.payservice.revenueservice.protocol.GetChargeCurrencyConfigResponse
import com.yy.mobile.framework.revenuesdk.payservice.revenueservice.protocol.GetChargeOrderStatusResponse
import com.yy.mobile.framework.revenuesdk.payservice.revenueservice.protocol.GetPayplfMarketingconsultResponse
import com.yy.mobile.framework.revenuesdk.payservice.revenueservice.protocol.GetSplitOrderConfigResponse
import com.yy.mobile.framework.revenuesdk.payservice.revenueservice.protocol.GetUserAccountResponse
import com.yy.mobile.framework.revenuesdk.payservice.revenueservice.protocol.ReportGoogleErrorSubResponse
import com.yy.mobile.framework.revenuesdk.payservice.revenueservice.protocol.ReportPurchaseResponse
import com.yy.mobile.framework.revenuesdk.payservice.revenueservice.request.IRequest
import com.yy.mobile.framework.revenuesdk.payservice.revenueservice.request.ProtocolEncoder
import com.yy.mobile.framework.revenuesdk.payservice.revenueservice.request.RequestJob
import com.yy.mobile.framework.revenuesdk.payservice.revenueservice.request.RetryRequestJob
import com.yy.mobile.framework.revenuesdk.payservice.revenueservice.response.ProtocolDecoder
import com.yy.mobile.framework.revenuesdk.payservice.revenueservice.response.ServiceResponse

import java.util.ArrayList
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

import org.json.JSONException
import org.json.JSONObject

/**
 * 服务类，负责把逻辑请求转换为网络请求，并将响应转换为对应的结构体返回
 *
 * 1.编码请求，对请求打包
 * 2.发送到底层去
 * 3.收到底层的响应
 * 4.解码成相应的结构
 * 5.回调回去
 * 6.保留请求，支持取消
 */
class RevenueService(
	val appId: Int,
	val uid: Int,
	val dataSender: IRevenueDataSender?,
	val payService: AppPayServiceImpl?,
	val protocolType: ProtocolType
) : IRevenueService, IDataSender, IRevenueDataReceiver {

	/**
	 * Built once from protocolType and handed to every job that obtainRequest creates, so all
	 * requests from this service share one wire format.
	 */
	val encoder = ProtocolEncoder(protocolType)
	val decoder = ProtocolDecoder()
	/**
	 * Pending jobs keyed by seq. submitRequest fills it, and onResponseData and cancelRequest
	 * empty it, so a job stays here until a reply or an error with its seq arrives.
	 */
	@Volatile
	var requestMap = ConcurrentHashMap<String, IRequest>()

	/**
	 * 收到响应，解码后封装为ServiceResponse，回调给AppPayServiceImpl处理
	 */
	override fun onResponseData(
		serviceAppId: Int,
		serviceUid: Int,
		response: PSCIMessageResponse
	) {
		RLog.info(TAG, "onResponseData: requestReuse=false, cmd=${response.cmd}")
		val command = response.cmd
		// With HTTP the body is read from httpJson and with SERVICE from serviceJson. Any other
		// protocol type yields an empty string, which sends the manually parsed branches below
		// into their empty-data path.
		val data: String = when (protocolType) {
			ProtocolType.HTTP -> response.httpJson
			ProtocolType.SERVICE -> response.serviceJson
			else -> ""
		}
		RLog.info("ProtocolDecoder", "decode: command=$command, data=$data")
		// Each known reply command is decoded into its own result type and rebuilt under a
		// different command number for payService, for example 2005 becomes 1005 and 2022 becomes
		// 1022. The seq carried by the reply is what links it back to its job further down.
		val serviceResponse: ServiceResponse = when (command) {
			2005 -> {
				// The response constructor parses data itself. Here only the parsed account fields
				// are copied into a MyBalanceInfo for the result.
				val accountResponse = GetUserAccountResponse(data)
				val balanceInfo = MyBalanceInfo()
				balanceInfo.accountMap = accountResponse.accountMap
				balanceInfo.accountList = accountResponse.accountList
				balanceInfo.minAmountLimit = accountResponse.minAmountLimit
				balanceInfo.maxAmountLimit = accountResponse.maxAmountLimit
				ProtocolDecoder.buildResponse(
					1005, MyBalanceResult(balanceInfo), accountResponse.seq,
					accountResponse.result, accountResponse.message
				)
			}
			2045 -> {
				val purchaseResponse = ReportPurchaseResponse(data)
				val purchaseResult = ReportPurchaseResult()
				purchaseResult.orderId = purchaseResponse.orderId
				purchaseResult.productId = purchaseResponse.productId
				purchaseResult.purchaseToken = purchaseResponse.purchaseToken
				ProtocolDecoder.buildResponse(
					1045, purchaseResult, purchaseResponse.seq,
					purchaseResponse.result, purchaseResponse.message
				)
			}
			2061 -> {
				val statusResponse = GetChargeOrderStatusResponse()
				// The lists are set to empty before parsing so the result always carries non-null
				// lists, even when the body is empty or parsing fails partway.
				statusResponse.giftBags = ArrayList()
				statusResponse.splitDetailList = ArrayList()
				// A blank body skips parsing and only logs a warning. A response is still built
				// from the object's defaults, so payService hears back either way.
				if (data.trim().isNotEmpty()) {
					try {
						val json = JSONObject(data)
						val cmd = json.optInt("cmd")
						// A cmd field that differs from the branch aborts parsing before any field
						// is set. The catch below logs it, and the defaults flow into the result.
						if (2061 != cmd) {
							throw Exception("2061 != $cmd")
						}
						statusResponse.seq = json.optString("seq")
						statusResponse.result = json.optInt("result")
						statusResponse.message = json.optString("message")
						statusResponse.orderId = json.optString("orderId")
						statusResponse.externOrderId = json.optString("externOrderId")
						statusResponse.expand = json.optString("expand")
						statusResponse.status = json.optInt("status")
						statusResponse.hasGotSalePromotion = json.optInt("hasGotSalePromotion")
						statusResponse.currencyAmount = json.optLong("currencyAmount")
						statusResponse.currencyType = json.optInt("currencyType")
						statusResponse.amount = json.optLong("amount")
						statusResponse.finish = json.optBoolean("finish", false)
						// The JSON key is lowercase "giftbags". A missing array is passed to the
						// parser as null.
						statusResponse.giftBags.addAll(statusResponse.parseGiftBags(json.optJSONArray("giftbags")))
						statusResponse.splitDetailList.addAll(
							statusResponse.parseSplitDetailList(json.optJSONArray("splitDetailList"))
						)
					} catch (e: Exception) {
						RLog.error("GetChargeOrderStatusResponse", "parserResponse error.", e)
					}
				} else {
					RLog.warn("GetChargeOrderStatusResponse", "parserResponse error, jsonMsg is empty.")
				}
				// The status result is built from whatever the parse reached, so fields read
				// before an exception keep their parsed values and the rest keep their defaults.
				ProtocolDecoder.buildResponse(
					1061,
					GetChargeOrderStatusResult(
						statusResponse.expand, statusResponse.status, statusResponse.message,
						statusResponse.hasGotSalePromotion, statusResponse.currencyType, statusResponse.amount,
						statusResponse.currencyAmount, statusResponse.finish, statusResponse.orderId,
						statusResponse.externOrderId, statusResponse.giftBags, statusResponse.splitDetailList
					),
					statusResponse.seq, statusResponse.result, statusResponse.message
				)
			}
			2071 -> {
				val bannerResponse = GetBannerConfigResponse()
				// Same pattern as the order-status branch: a non-null list first, then parse only
				// non-blank data whose cmd matches 2071.
				bannerResponse.confList = ArrayList()
				if (data.trim().isNotEmpty()) {
					try {
						val json = JSONObject(data)
						val cmd = json.optInt("cmd")
						if (2071 != cmd) {
							throw Exception("2071 != $cmd")
						}
						bannerResponse.result = json.optInt("result")
						bannerResponse.seq = json.optString("seq")
						bannerResponse.message = json.optString("message")
						bannerResponse.confList.addAll(GetBannerConfigResponse.parseConfList(json.optJSONArray("confList")))
					} catch (e: Exception) {
						RLog.error("GetBannerConfigResponse", "parserResponse error.", e)
					}
				} else {
					RLog.warn("ChargeCurrencyResponse", "parserResponse error, jsonMsg is empty.")
				}
				ProtocolDecoder.buildResponse(
					1071, BannerConfigResult(bannerResponse.confList), bannerResponse.seq,
					bannerResponse.result, bannerResponse.message
				)
			}
			2079 -> {
				val splitResponse = GetSplitOrderConfigResponse()
				splitResponse.splitDetailList = ArrayList()
				if (data.trim().isNotEmpty()) {
					try {
						val json = JSONObject(data)
						val cmd = json.optInt("cmd")
						if (2079 != cmd) {
							throw Exception("2079 != $cmd")
						}
						splitResponse.result = json.optInt("result")
						splitResponse.seq = json.optString("seq")
						splitResponse.message = json.optString("message")
						// optBoolean gives false when needSplit is missing, so an absent field
						// means no split.
						splitResponse.needSplit = json.optBoolean("needSplit")
						splitResponse.splitId = json.optString("splitId")
						splitResponse.hintMsg = json.optString("hintMsg")
						splitResponse.splitDetailList.addAll(
							splitResponse.parseSplitDetailList(json.optJSONArray("splitDetailList"))
						)
						splitResponse.bottomGuideMsg = json.optString("bottomGuideMsg")
					} catch (e: Exception) {
						RLog.error("GetSplitOrderConfigResponse", "parserResponse error.", e)
					}
				} else {
					RLog.warn("GetSplitOrderConfigResponse", "parserResponse error, jsonMsg is empty.")
				}
				// The fields are copied one by one from the protocol object into the result type
				// that payService receives under 1079.
				val splitResult = SplitOrderConfigResult()
				splitResult.needSplit = splitResponse.needSplit
				splitResult.splitId = splitResponse.splitId
				splitResult.hintMsg = splitResponse.hintMsg
				splitResult.splitDetailList = splitResponse.splitDetailList
				splitResult.bottomGuideMsg = splitResponse.bottomGuideMsg
				ProtocolDecoder.buildResponse(
					1079, splitResult, splitResponse.seq, splitResponse.result, splitResponse.message
				)
			}
			2088 -> {
				val consultResponse = GetPayplfMarketingconsultResponse()
				if (data.trim().isNotEmpty()) {
					try {
						val json = JSONObject(data)
						val cmd = json.optInt("cmd")
						if (2088 != cmd) {
							throw Exception("2088 != $cmd")
						}
						consultResponse.result = json.optInt("result")
						consultResponse.uid = json.optLong("uid")
						consultResponse.seq = json.optString("seq")
						consultResponse.message = json.optString("message")
						consultResponse.expand = json.optString("expand")
						consultResponse.toastMsg = json.optString("toastMsg")
						// expand is stored as a string first and then parsed again by the response
						// object. A parse failure there is caught by the same handler as the outer
						// JSON.
						consultResponse.parseExpand(consultResponse.expand)
					} catch (e: Exception) {
						RLog.error("GetSplitOrderConfigResponse", "parserResponse error.", e)
					}
				} else {
					RLog.warn("GetPayplfMarketingconsultResponse", "parserResponse error, jsonMsg is empty.")
				}
				// Unlike the other branches, the result code passed on is 1 and the message is
				// empty, whatever the parsed result field held. Only seq comes from the reply.
				ProtocolDecoder.buildResponse(1088, consultResponse, consultResponse.seq, 1, "")
			}
			2093 -> {
				val subResponse = ReportGoogleErrorSubResponse()
				if (data.trim().isNotEmpty()) {
					try {
						val json = JSONObject(data)
						val cmd = json.optInt("cmd")
						if (2093 != cmd) {
							throw Exception("2093 != $cmd")
						}
						subResponse.seq = json.optString("seq")
						subResponse.result = json.optInt("result")
						subResponse.message = json.optString("message")
						val dataMap = json.optJSONObject("dataMap")
						// If dataMap is absent, all the fields below keep their defaults, yet the
						// result is still delivered with the parsed seq, result and message.
						if (dataMap != null) {
							subResponse.statusCode = dataMap.optString("statusCode")
							subResponse.statusMsg = dataMap.optString("statusMsg")
							subResponse.merchantSessionIdentifier = dataMap.optString("merchantSessionIdentifier")
							subResponse.epochTimestamp = dataMap.optLong("epochTimestamp")
							subResponse.expiresAt = dataMap.optLong("expiresAt")
							subResponse.nonce = dataMap.optString("nonce")
							subResponse.merchantIdentifier = dataMap.optString("merchantIdentifier")
							subResponse.domainName = dataMap.optString("domainName")
							subResponse.displayName = dataMap.optString("displayName")
							subResponse.signature = dataMap.optString("signature")
						}
					} catch (e: Exception) {
						RLog.error("ReportGoogleErrorSubResponse", "parserResponse error.", e)
					}
				} else {
					RLog.warn("ReportGoogleErrorSubResponse", "parserResponse error, jsonMsg is empty.")
				}
				// The fields are mirrored into the result type. Nothing here checks them, so empty
				// strings and zeros pass through unchanged.
				val subResult = ReportGoogleErrorSubResult()
				subResult.statusCode = subResponse.statusCode
				subResult.statusMsg = subResponse.statusMsg
				subResult.merchantSessionIdentifier = subResponse.merchantSessionIdentifier
				subResult.epochTimestamp = subResponse.epochTimestamp
				subResult.expiresAt = subResponse.expiresAt
				subResult.nonce = subResponse.nonce
				subResult.merchantIdentifier = subResponse.merchantIdentifier
				subResult.domainName = subResponse.domainName
				subResult.displayName = subResponse.displayName
				subResult.signature = subResponse.signature
				ProtocolDecoder.buildResponse(1093, subResult, subResponse.seq, subResponse.result, subResponse.message)
			}
			40423898 -> {
				// Starts as null so that a body that fails to parse still produces a response,
				// with a null payload.
				var chargeMessage: CurrencyChargeMessage? = null
				RLog.warn("ProtocolDecoder", "parseCurrencyChargeMessage:$data")
				try {
					// An empty or malformed body makes the JSONObject constructor throw
					// JSONException, which the catch below absorbs.
					chargeMessage = ProtocolDecoder.parseCurrencyChargeMessage(JSONObject(data))
				} catch (e: JSONException) {
					// malformed data leaves the message null
				}
				// This message is built with an empty seq and result 1. No job is looked up for
				// it, and payService gets it under the same command number it arrived with.
				ProtocolDecoder.buildResponse(40423898, chargeMessage, "", 1, "")
			}
			2021 -> {
				// The response class parses data in its constructor. The ProductListResult then
				// gathers its parsed fields in constructor order.
				val configResponse = GetChargeCurrencyConfigResponse(data)
				val productListResult = ProductListResult(
					configResponse.currencyType, configResponse.currencyName, configResponse.paysSettingInfo,
					configResponse.largeChargeConfig, configResponse.productList, configResponse.giftBagList,
					configResponse.configType, configResponse.expand, configResponse.extraInfo
				)
				RLog.info(
					"ProtocolDecoder",
					String.format("GetChargeCurrencyConfigResponse response.seq = %s", configResponse.seq)
				)
				// The message is always empty here. Only seq and result come from the reply.
				ProtocolDecoder.buildResponse(1021, productListResult, configResponse.seq, configResponse.result, "")
			}
			2022 -> {
				// Again parsing happens in the response constructor. result is passed both inside
				// PayOrderResult and as the response's result code.
				val chargeResponse = ChargeCurrencyResponse(data)
				val payOrderResult = PayOrderResult(
					chargeResponse.result, chargeResponse.orderId, chargeResponse.payUrl, chargeResponse.payChannel,
					chargeResponse.payMethod, chargeResponse.payParams, chargeResponse.expand,
					chargeResponse.pollingModeInfo
				)
				RLog.info("ProtocolDecoder", String.format("ChargeCurrencyResponse response.seq = %s", chargeResponse.seq))
				ProtocolDecoder.buildResponse(
					1022, payOrderResult, chargeResponse.seq, chargeResponse.result, chargeResponse.message
				)
			}
			else -> {
				// Unknown commands become an error response. cmd is read from the JSON when
				// possible so payService can still route it.
				RLog.debug("ProtocolDecoder", "decode  null")
				val errorResponse = ErrorResponse()
				if (data.trim().isNotEmpty()) {
					try {
						val json = JSONObject(data)
						errorResponse.cmd = json.optInt("cmd")
						RLog.verbose("ErrorResponse", "jsonObject", json)
					} catch (e: Exception) {
						RLog.error("ErrorResponse", "parserResponse error.", e)
					}
				} else {
					RLog.warn("ErrorResponse", "parserResponse error, jsonMsg is empty.")
				}
				// The result is -1 with a fixed message and an empty seq, so no pending job is
				// matched. If the body was blank or unparsable, cmd is ErrorResponse's default.
				ProtocolDecoder.buildResponse(errorResponse.cmd, null, "", -1, "revenue sdk respone parse error")
			}
		}
		RLog.info(TAG, String.format("onResponseData seq = %s", serviceResponse.seq))
		// Responses with no seq, such as pushed messages and unknown commands, reach payService
		// without a request attached, and requestMap is left as it is.
		if (serviceResponse.seq == null || serviceResponse.seq.isEmpty()) {
			// 请求reuse模式，解码得不到原请求id
		} else {
			// 将结果返回给业务层
			serviceResponse.request = requestMap[serviceResponse.seq]
			requestMap.remove(serviceResponse.seq)
		}
		// Delivered under the rebuilt command from buildResponse, not the raw cmd from the reply.
		payService?.onResponse(serviceResponse.cmd, serviceResponse)
	}

	/**
	 * 收直接任务返回的错误
	 * @param seq       流水号
	 * @param cmd       大命令
	 * @param errCode   错误码
	 * @param message   错误消息
	 */
	override fun onRequestError(appId: Int, uid: Int, seq: String?, cmd: Int, errCode: Int, message: String?) {
		RLog.warn(
			TAG,
			String.format("onRequestError appId=%d, errCode=%d, cmd=%s, seq=%s, message=%s", appId, errCode, cmd, seq, message)
		)
		// An error for a seq with no pending job, for example one already answered or cancelled,
		// is logged above and otherwise ignored.
		val request = requestMap[seq]
		if (request != null) {
			if (request is RetryRequestJob) {
				//如果是重试的RequestJob，所有重试都失败了才能回复
				val retryPolicy = request
				val retryErrorCode = errCode
				when (retryErrorCode) {
					// Only these error codes lead to another attempt. Any other code ends the
					// request at once through the else branch.
					408, 504, 110001, 110003, 200408, 200504 -> {
						RLog.debug(
							"DefaultRetryPolicy",
							"retry mTimeoutMs=" + retryPolicy.timeoutMs + ", mMaxNumRetries=" + retryPolicy.maxNumRetries +
								",mIntervalMs=" + retryPolicy.intervalMs
						)
						// Only a job in state 0 is retried or declared exhausted. In any other
						// state a retryable error is dropped here, and requestMap is not touched.
						if (retryPolicy.state == 0) {
							val retryCount = retryPolicy.currentRetryCount
							val maxRetries = retryPolicy.maxNumRetries
							if (retryCount < maxRetries) {
								// With retryType 1 and maxNumRetries 4, 4 / 2 = 2, so retries 1
								// and 2 wait intervalMs and retries 3 and 4 wait 60000 ms. With 5
								// the split is still 2, so three retries wait a minute.
								if (retryPolicy.retryType == 1) {
									// first half of the retries use the interval, the rest wait a minute
									retryPolicy.currentRetryCount = retryCount + 1
									// The count is raised before this check, so the first retry is
									// compared as 1, not 0.
									if (retryPolicy.currentRetryCount <= maxRetries / 2) {
										retryPolicy.handler.postDelayed(
											{ retryPolicy.revenueService?.submitRequest(retryPolicy) },
											retryPolicy.intervalMs.toLong()
										)
									} else {
										retryPolicy.handler.postDelayed(
											{ retryPolicy.revenueService?.submitRequest(retryPolicy) },
											60000L
										)
									}
								} else {
									// Any other retryType waits intervalMs before every retry. The
									// same job object is resubmitted, so its seq and map entry
									// stay the same.
									retryPolicy.currentRetryCount = retryCount + 1
									retryPolicy.handler.postDelayed(
										{ retryPolicy.revenueService?.submitRequest(retryPolicy) },
										retryPolicy.intervalMs.toLong()
									)
								}
							} else {
								// Reached once currentRetryCount equals maxNumRetries. The error
								// code passed on is the RETRY_COUNT_EXHAUST status code, not the
								// last network error.
								RLog.warn(
									TAG_RETRY,
									String.format(
										"retryCountExhaust command = %d, appId = %d, seq = %s",
										retryPolicy.cmd, retryPolicy.appId, retryPolicy.seq
									)
								)
								val status = RetryPolicy.Status.RETRY_COUNT_EXHAUST
								// Goes through the job's own revenueService reference. The state
								// is not changed here, unlike in the non-retryable path.
								retryPolicy.revenueService?.cancelRequest(
									retryPolicy.cmd, status.code, retryPolicy.seq, status.message
								)
								RLog.debug("DefaultRetryPolicy", "retryCountExhaust")
							}
						}
					}
					else -> {
						// The real error code and message are passed through. Setting state to 1
						// afterwards stops any later retryable error for this job from
						// rescheduling it.
						retryPolicy.revenueService?.cancelRequest(retryPolicy.cmd, retryErrorCode, retryPolicy.seq, message)
						retryPolicy.state = 1
						RLog.debug("DefaultRetryPolicy", "done")
					}
				}
			} else {
				/* 如果是普通的RequestJob, 则直接回复给上层 */
				cancelRequest(request.getCommand(), errCode, seq, message)
			}
		}
	}

	/**
	 * Ends a request without a server reply: it builds an error ServiceResponse from the given
	 * code and message, detaches the pending job by seq, and delivers it to payService under cmd.
	 * If the seq is not in requestMap, the attached request is null.
	 */
	fun cancelRequest(cmd: Int, code: Int, seq: String?, message: String?) {
		val response = ServiceResponse(cmd, seq, code, message)
		RLog.warn(TAG, String.format("cancel seq = %s", seq))
		response.request = requestMap.remove(seq)
		payService?.onResponse(cmd, response)
	}

	/**
	 * Creates the job for a command. A positive params.retryCount selects a RetryRequestJob
	 * carrying the retry count, interval, timeout and retry type, and zero or less selects a plain
	 * RequestJob. Both receive a new random UUID as seq, written to params and to the job so that
	 * replies and errors can be matched in requestMap. The job is not registered or started until
	 * submitRequest.
	 */
	fun obtainRequest(cmd: Int, params: RequestParams): IRequest {
		RLog.info(
			TAG,
			"obtainRequest command = " + cmd + " requestReuse = false retryCount = " + params.retryCount
		)
		var job: IRequest
		if (params.retryCount > 0) {
			// The same seq generation is repeated in both branches. The UUID itself is random, and
			// the lock only serialises generation with other code that locks SeqUtil's class.
			params.seq = synchronized(SeqUtil::class.java) { UUID.randomUUID().toString() }
			job =
				RetryRequestJob(
					cmd, appId, params, encoder,
					this, params.retryCount, params.intervalMs, params.timeOutMs, params.retryType
				)
			job.seq = params.seq!!
			RLog.info(TAG_RETRY, String.format("obtain seq = %s", job.seq))
		} else {
			params.seq = synchronized(SeqUtil::class.java) { UUID.randomUUID().toString() }
			job = RequestJob(cmd, appId, params, encoder, this)
			job.seq = params.seq!!
			RLog.info("RevenueService-RequestJob", String.format("obtain seq = %s", job.seq))
		}
		return job
	}

	/**
	 * Forwards encoded bytes to dataSender with this service's appId and uid. Nothing is sent and
	 * no error is raised when dataSender is null.
	 */
	fun sendData(cmd: String?, data: ByteArray) {
		dataSender?.sendData(appId, uid, cmd, null, data)
	}

	/**
	 * Used both for first submission and by the retry path. Each call hands the job to the shared
	 * pool executor rather than running it on the caller's thread.
	 */
	fun submitRequest(req: IRequest) {
		ThreadPool.getInstance().executor.execute {
			// The job is registered before execute runs, so a reply or error raised during
			// execution can already find it by seq. Resubmitting a retrying job overwrites its own
			// entry under the same seq.
			requestMap[req.getSeq()] = req
			req.execute()
		}
	}

	/**
	 * Log tags shared by the plain and retry paths.
	 */
	companion object {
		private const val TAG = "RevenueService"
		private const val TAG_RETRY = "RevenueService-RetryRequestJob"
	}

	/**
	 * Replaces the map created by the property initializer with a new empty one. Both are empty at
	 * construction, so the starting state is the same.
	 */
	init {
		requestMap = ConcurrentHashMap<String, IRequest>()
	}
}
