/*
 * Turns a request-parameter object into a ProtocolPacket, using the uri to choose which params
 * subtype to cast to and which body type to fill. Each branch copies the param fields onto a fresh
 * body. It then hands the uri, subUri, a resolved token, the trace id and that body to
 * buildPacket, which stamps the encoder's protocolType on the packet. Token resolution runs once
 * per encode call, so the token callback may be asked for a new token on every request. A uri with
 * no branch yields an UNKNOW request rather than throwing.
 */
package unnamed

import com.yy.mobile.framework.revenuesdk.baseapi.IToken
import com.yy.mobile.framework.revenuesdk.baseapi.ProtocolType
import com.yy.mobile.framework.revenuesdk.payapi.request.ChargeCurrencyReqParams
import com.yy.mobile.framework.revenuesdk.payapi.request.GetBannerConfigReqParams
import com.yy.mobile.framework.revenuesdk.payapi.request.GetChargeOrderStatusReqParams
import com.yy.mobile.framework.revenuesdk.payapi.request.GetSplitOrderConfigReqParams
import com.yy.mobile.framework.revenuesdk.payapi.request.QueryCurrencyReqParams
import com.yy.mobile.framework.revenuesdk.payapi.request.RequestParams

/**
 * Holds only the protocol type that every packet it builds is tagged with, so one instance can
 * encode any number of requests.
 */
class ProtocolEncoder(val protocolType: ProtocolType) {

    /**
     * The uri decides the cast, so param must be the matching subtype (uri 1022 needs
     * ChargeCurrencyReqParams); a mismatch throws ClassCastException. subUri is only passed
     * through to the packet.
     */
    fun encode(uri: Int, subUri: Int, param: RequestParams): ProtocolRequest<*> {
        return when (uri) {
            1005 -> {
                (param as QueryCurrencyReqParams).run {
                    val body = QueryCurrencyYbBody()
                    body.seq = seq
                    body.uid = uid
                    body.appId = appId
                    body.usedChannel = usedChannel
                    body.returnYb = returnYb
                    body.returnImid = returnImid
                    buildPacket(uri, subUri, resolveToken(param.tokenCallback, param.token), param.traceid, body)
                }
            }

            // Takes the same params type as uri 1005 but fills a different body, copying
            // currencyType, expand and actionId instead of the returnYb and returnImid flags.
            1021 -> {
                (param as QueryCurrencyReqParams).run {
                    val body = QueryCurrencyBody()
                    body.uid = uid
                    body.appId = appId
                    body.usedChannel = usedChannel
                    body.currencyType = currencyType
                    body.seq = seq
                    body.expand = expand
                    body.actionId = actionId
                    buildPacket(uri, subUri, resolveToken(param.tokenCallback, param.token), param.traceid, body)
                }
            }

            1022 -> {
                (param as ChargeCurrencyReqParams).run {
                    val body = ChargeCurrencyBody()
                    body.uid = uid
                    body.sid = sid
                    body.appId = appId
                    body.usedChannel = usedChannel
                    body.currencyType = currencyType
                    body.seq = seq
                    body.payChannel = payChannel
                    body.payMethod = payMethod
                    body.srcAmount = srcAmount
                    body.cid = cid
                    // Set to true on every charge request, whatever the params hold.
                    body.returnResult = true
                    body.returnUrl = returnUrl
                    body.expand = expand
                    body.clientVersion = clientVersion
                    body.actionId = actionId
                    body.configId = configId
                    buildPacket(uri, subUri, resolveToken(param.tokenCallback, param.token) , param.traceid, body)
                }
            }

            1061 -> {
                (param as GetChargeOrderStatusReqParams).run {
                    val body = ChargeOrderStatusBody()
                    body.orderId = orderId
                    body.uid = uid
                    body.sid = sid
                    body.appId = appId
                    body.usedChannel = usedChannel
                    body.seq = seq
                    body.expand = expand
                    buildPacket(uri, subUri, resolveToken(param.tokenCallback, param.token) , param.traceid, body)
                }
            }

            1079 -> {
                (param as GetSplitOrderConfigReqParams).run {
                    val body = SplitOrderConfigBody()
                    body.uid = uid
                    body.type = type
                    body.appId = appId
                    body.usedChannel = usedChannel
                    body.seq = seq
                    body.expand = expand
                    body.orderId = orderId
                    body.amount = amount
                    body.currencyType = currencyType
                    buildPacket(uri, subUri, resolveToken(param.tokenCallback, param.token) , param.traceid, body)
                }
            }

            1071 -> {
                (param as GetBannerConfigReqParams).run {
                    val body = BannerConfigBody()
                    body.uid = uid
                    body.appId = appId
                    body.usedChannel = usedChannel
                    body.seq = seq
                    body.expand = expand
                    body.types = types
                    buildPacket(uri, subUri, resolveToken(param.tokenCallback, param.token) , param.traceid, body)
                }
            }

            1045 -> {
                (param as LocaleParams).run {
                    // LocaleBody takes its fields by constructor position, so the argument order
                    // must match its parameter order.
                    val body = LocaleBody(uid, appId, usedChannel, seq, deviceModel, osVersion, expand, countryCode, language)
                    buildPacket(uri, subUri, resolveToken(param.tokenCallback, param.token) , param.traceid, body)
                }
            }
            1088 -> {
                (param as OrderConfigParams).run {
                    val body = MarketingConsultRequest()
                    body.expand = ""
                    body.uid = uid
                    body.appId = appId
                    body.usedChannel = usedChannel
                    body.seq = seq
                    body.expand = expand
                    buildPacket(uri, subUri, resolveToken(param.tokenCallback, param.token) , param.traceid, body)
                }
            }
            1093 -> {
                (param as ReportGoogleErrorSubReqParams).run {
                    val body = ErrorReportRequest(appId, usedChannel, uid, seq, payload, expand)
                    buildPacket(uri, subUri, resolveToken(param.tokenCallback, param.token) , param.traceid, body)
                }
            }
            else -> ProtocolRequest(ProtocolType.UNKNOW)
        }
    }

    /**
     * The token and trace id may be null and are stored as given; the protocol type always comes
     * from this encoder.
     */
    fun buildPacket(uri: Int, subUri: Int, token: String?, traceId: String?, payload: PacketPayload): ProtocolPacket {
        return ProtocolPacket(uri, subUri, token, traceId, payload, protocolType)
    }

    companion object {
        private const val TAG = "ProtocolEncoder"

        /**
         * Prefers a token refreshed through the callback, falling back to the given token.
         */
        @JvmStatic
        fun resolveToken(tokenProxy: IToken?, token: String?) : String?{
            var isTokenUpdate = false
            // Example: if the callback is set and onUpdateToken returns a string, that string is
            // used and true is logged. If the callback is null or onUpdateToken returns null, the
            // passed token (possibly null) is used and false is logged.
            val newToken = tokenProxy?. let { proxy ->
                proxy.onUpdateToken()?.also {
                    isTokenUpdate = true
                } ?: token
            } ?: token

            RevenueLog.info(TAG, "getParamsToken isTokenUpdate:$isTokenUpdate")

            return newToken
        }
    }
}
