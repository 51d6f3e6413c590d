/*
 * Sends return-code metrics through a settable MetricsHandler under the fixed code 50593. Until
 * metricsHandler is assigned, each report is logged but dropped by the safe call.
 */
package com.yy.yycampro.baselib.utils.report

import com.yy.hiidostatis.defs.handler.MetricsHandler
import com.yy.yycampro.baselib.api.loginService
import com.yy.yycampro.baselib.utils.appinfo.AppIdConstants

import tv.athena.klog.api.KLog
import unnamed.ContextHolder

/**
 * Metric结果上报
 */
object MetricsReportUtils {

    var metricsHandler: MetricsHandler?= null
    var reportPrefix = ""
    /**
     * 业务上报 直接使用
     */
    fun reportReturnCode(time: Long=0, uriCode: String, code: String = "0", mapLabel: HashMap<String,String>? = null){

        // A mapLabel passed in is written to directly, so the caller's map gains the uid entry.
        val map = mapLabel ?: HashMap<String, String>()

        map["uid"] = (loginService()?.getUid() ?: 0).toString()

        // For productId "p", uriSegment "s" and uriCode "login", realUri is "p/s/login".
        val realUri = "${AppIdConstants.instance.productId}/${ContextHolder.uriSegment}/$uriCode"
        KLog.w(
            "MetricsReportUtils",
            "reportReturnCode [scode: 50593] [uriCode : $realUri] [time : $time] [code : $code] [map : $mapLabel] "
        )

        metricsHandler?.reportReturnCode("DEFAULT_METRICS", 50593, realUri, time, code, map)
    }

    object URI



}
