/*
 * Builds and sends pay-flow analytics events for parameter errors, order results, order queries
 * and pay service results. Each method gets a reporting API, and if it is null it logs a warning
 * and returns. Otherwise it logs the call and fills a map with channel, method, trace id, goods
 * id, deposit level, currency type and outcome fields. It then reports the map under a fixed event
 * id. Null trace, goods and order ids become empty strings. Each method fills error_code and
 * error_info in its own way.
 */
package unnamed

import com.yy.mobile.framework.revenuesdk.payapi.IAppPayService
import com.yy.mobile.framework.revenuesdk.payapi.PayType

/**
 * 支付BI埋点 辅助工具类
 */
object PayFlowReportUtil {
    /**
     * 参数错误结果上报
     */
    fun reportOrderParamError(
        service: IAppPayService,
        payType: PayType,
        traceId: String?,
        goodsIdStr: String?,
        dpstLevel: Int,
        currencyType: Int,
        errorCode: String?,
        errorInfo: String?
    ) {
        // The reporting API comes from the pay service; when it is null, nothing is reported.
        val ext = service.payFlowEventStatisticsApi
        if (ext == null) {
            Logger4.warn(
                "PayFlowReportUtil",
                "reportFlowOrderParamError: ignore, api null"
            )
            return
        }
        Logger4.info(
            "PayFlowReportUtil",
            "reportFlowOrderParamError: " + payType.toSimpleStr() + ", code=" + errorCode + ", msg=" + errorInfo + ", traceId=" + traceId
        )
        // The map allows null values, so a null errorCode or errorInfo is passed on as null here.
        val params: MutableMap<String, String?> = HashMap()
        params["pay_chnl"] = payType.channel
        params["pay_type"] = payType.method
        params["trace_id"] = traceId ?: ""
        params["goods_id"] = goodsIdStr ?: ""
        params["dpst_lvl_id"] = dpstLevel.toString()
        params["crcy_type"] = currencyType.toString()
        params["error_code"] = errorCode
        params["error_info"] = errorInfo
        ext.reportEvent("60134480", params)
    }

    /**
     * 下单结果上报
     */
    fun reportOrderResult(
        dispatcher: ResultDispatcher,
        payType: PayType,
        traceId: String?,
        goodsIdStr: String?,
        dpstLevel: Int,
        orderId: String?,
        currencyType: Int,
        success: Boolean,
        errorCode: String?,
        errorInfo: String?
    ) {
        val ext = dispatcher.payFlowEventStatisticsApi
        if (ext == null) {
            Logger4.warn(
                "PayFlowReportUtil",
                "reportFlowOrderRes: ignore, api null"
            )
            return
        }
        Logger4.info(
            "PayFlowReportUtil",
            "reportFlowOrderRes: " + payType.toSimpleStr() + ", success=" + success + ", code=" + errorCode + ", msg=" + errorInfo + ", traceId=" + traceId
        )
        val params: MutableMap<String, String?> = HashMap()
        params["pay_chnl"] = payType.channel
        params["pay_type"] = payType.method
        params["trace_id"] = traceId ?: ""
        params["goods_id"] = goodsIdStr ?: ""
        params["dpst_lvl_id"] = dpstLevel.toString()
        params["order_id"] = orderId ?: ""
        // A success always reports "1", whatever errorCode holds. A failure reports errorCode, or
        // "" when it is null; for example, success=false with errorCode=null gives "".
        params["error_code"] = if (success) "1" else errorCode ?: ""
        params["error_info"] = errorInfo
        params["crcy_type"] = currencyType.toString()
        ext.reportEvent("60134483", params)
    }

    /**
     * 订单查询结果上报
     */
    fun reportPayOrderQueryResult(
        orderQueryApi: PayFlowEventStatisticsApi?,
        payType: PayType,
        traceId: String?,
        goodsIdStr: String?,
        dpstLevel: Int,
        orderId: String?,
        currencyType: Int,
        errorCode: String?,
        errorInfo: String?
    ) {
        // The API is passed in directly here, and the method returns early when it is null.
        if (orderQueryApi == null) {
            Logger4.warn(
                "PayFlowReportUtil",
                "reportFlowPayOrderQueryRes: ignore, api null"
            )
            return
        }
        Logger4.info(
            "PayFlowReportUtil",
            "reportFlowPayOrderQueryRes: " + payType.toSimpleStr() + ", code=" + errorCode + ", msg=" + errorInfo + ", traceId=" + traceId
        )
        val params: MutableMap<String, String?> = HashMap()
        params["pay_chnl"] = payType.channel
        params["pay_type"] = payType.method
        params["trace_id"] = traceId ?: ""
        params["goods_id"] = goodsIdStr ?: ""
        params["dpst_lvl_id"] = dpstLevel.toString()
        params["order_id"] = orderId ?: ""
        params["crcy_type"] = currencyType.toString()
        // errorCode and errorInfo go in unchanged, nulls included.
        params["error_code"] = errorCode
        params["error_info"] = errorInfo
        orderQueryApi.reportEvent("60134497", params)
    }

    /**
     * 支付服务结果上报
     */
    fun reportPayServiceResult(
        dispatcher: ResultDispatcher,
        payType: PayType,
        traceId: String?,
        goodsIdStr: String?,
        dpstLevel: Int,
        orderId: String?,
        currencyType: Int,
        result: Boolean,
        errorInfo: String?
    ) {
        // This method takes no error code. The log always shows code=-1, and the map gets "1" on
        // success and "-1" otherwise.
        val ext = dispatcher.payFlowEventStatisticsApi
        if (ext == null) {
            Logger4.warn(
                "PayFlowReportUtil",
                "reportFlowPayServiceRes: ignore, api null"
            )
            return
        }
        Logger4.info(
            "PayFlowReportUtil",
            "reportFlowPayServiceRes: " + payType.toSimpleStr() + ", success=" + result + ", code=" + -1 + ", msg=" + errorInfo + ", traceId=" + traceId
        )
        val params: MutableMap<String, String?> = HashMap()
        params["pay_chnl"] = payType.channel
        params["pay_type"] = payType.method
        params["trace_id"] = traceId ?: ""
        params["goods_id"] = goodsIdStr ?: ""
        params["dpst_lvl_id"] = dpstLevel.toString()
        params["order_id"] = orderId ?: ""
        params["crcy_type"] = currencyType.toString()
        params["error_code"] = if (result) "1" else "-1"
        // Of all these methods, only this one turns a null errorInfo into an empty string.
        params["error_info"] = errorInfo ?: ""
        ext.reportEvent("60134490", params)
    }

    /**
     * 支付服务结果上报
     */
    fun reportPayServiceResultByApi(
        ext: PayEventReportApi?,
        payType: PayType,
        traceId: String?,
        goodsIdStr: String?,
        dpstLevel: Int,
        orderId: String?,
        currencyType: Int,
        success: Boolean,
        errorCode: String?,
        errorInfo: String?
    ) {
        // Sends the same event id as reportPayServiceResult but takes the API directly. It fills
        // error_code like reportOrderResult: "1" on success, else errorCode or "". A null
        // errorInfo stays null.
        if (ext == null) {
            Logger4.warn(
                "PayFlowReportUtil",
                "reportFlowPayServiceRes: ignore, api null"
            )
            return
        }
        Logger4.info(
            "PayFlowReportUtil",
            "reportFlowPayServiceRes: " + payType.toSimpleStr() + ", success=" + success + ", code=" + errorCode + ", msg=" + errorInfo + ", traceId=" + traceId
        )
        val params: MutableMap<String, String?> = HashMap()
        params["pay_chnl"] = payType.channel
        params["pay_type"] = payType.method
        params["trace_id"] = traceId ?: ""
        params["goods_id"] = goodsIdStr ?: ""
        params["dpst_lvl_id"] = dpstLevel.toString()
        params["order_id"] = orderId ?: ""
        params["crcy_type"] = currencyType.toString()
        params["error_code"] = if (success) "1" else errorCode ?: ""
        params["error_info"] = errorInfo
        ext.reportEvent("60134490", params)
    }
}
