package com.yy.mobile.js

import com.google.gson.Gson
import com.yy.mobile.util.javascript.apiModule.IApiModule

/**
 * H5 调用 native 的入口
 */
interface IYYCrossInterface {
    fun invoke(module: String, name: String, parameters: String, callback: String?): String
}

/**
 * 按回调名生成回调 js 的 JsCallback
 */
interface IGenJsCallBack {
    fun genJsCallBackByName(callbackId: String?): IApiModule.JsCallback?

    fun callbackJsNotMatch(callback: IApiModule.JsCallback?) {
        // Quoted like every other answer, so the page's JSON.parse gets a string.
        callback?.invokeCallback("'$notMatchMethodResultStr'")
    }

    fun getJsGson(): Gson = Gson()
}
