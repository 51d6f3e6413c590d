package com.yy.mobile.util.javascript

/**
 * 回给 H5 的统一结果：code / msg / data
 */
class ResultData(var code: Int = 0) {
    var msg: String = ""
    var data: Any? = null
}
