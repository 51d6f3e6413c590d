package com.yy.yycampro.baselib.framework.webview.rpc

import androidx.annotation.Keep

/**
 * RPC通道的结果数据
 * */
@Keep
internal data class RPCResultData(
    val state: String,
    val uri:String = "",
    val identifier:String="",
    val data: Any? = null,
    val receivers:Int = 0,
    val caller:String="",
    val requestId:String = ""

)
