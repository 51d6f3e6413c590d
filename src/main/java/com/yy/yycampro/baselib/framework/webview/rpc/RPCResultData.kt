package com.yy.yycampro.baselib.framework.webview.rpc

import androidx.annotation.Keep

/**
 * RPC通道的结果数据
 * */
@Keep
internal data class RPCResultData(
    val type: String,
    val uri:String = "",
    val identifier:String="",
    val data: Any? = null,
    val total:Int = 0,
    val url:String?="",
    val requestId:String = ""

)
