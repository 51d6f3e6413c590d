/*
 * Lets the feedback module post form parameters to a URL and get the answer through a
 * ResponseCall.
 */
package com.cyvonor.feedback.impl

/**
 * 反馈模块的 http 出口
 */
interface IFeedBackHttp {
    fun post(url: String, params: Map<String, String>, responseCall: ResponseCall)

    interface ResponseCall {
        fun onResponseSuccess(body: String)

        fun onResponseError(code: Int, error: String)
    }
}
