/*
 * Builds payment ResponseResult objects and maps a charge JSON object onto CurrencyChargeMessage.
 */
package unnamed

import com.yy.mobile.framework.revenuesdk.payapi.bean.CurrencyChargeMessage

import org.json.JSONObject

/**
 * 货币充值消息解析与 [ResponseResult] 构造。
 */
object CurrencyChargeParser {

    fun newEntry(
        resultCode: Int,
        data: Any?,
        msg: String,
        requestId: Int,
        uri: String
    ): ResponseResult {
        val result = ResponseResult(resultCode, msg, requestId, uri)
        // The payload goes into field f after construction rather than through the constructor.
        result.f = data
        return result
    }

    fun parseCurrencyCharge(json: JSONObject): CurrencyChargeMessage {
        return CurrencyChargeMessage().apply {
            // status is always set to 1, whatever the JSON contains.
            status = 1
            // The opt readers never throw on missing keys: numbers default to 0 and strings to the
            // empty string.
            appid = json.optInt("appid")
            uid = json.optLong("uid")
            usedChannel = json.optInt("usedChannel")
            currencyType = json.optInt("currencyType")
            amount = json.optLong("amount")
            currencyAmount = json.optLong("currencyAmount")
            orderId = json.optString("orderId")
            // appOrderId is read from the JSON key "externOrderId".
            appOrderId = json.optString("externOrderId")
            expand = json.optString("expand")
        }
    }
}
