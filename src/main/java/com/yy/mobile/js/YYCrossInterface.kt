/*
 * Dispatches bridge calls to API modules held by an ApiModuleManagerV2, which exists only after
 * initialize. Before that, adding or removing modules is ignored and invoke returns the error
 * result. invoke builds the JsCallback through the subclass's genJsCallBackByName and always
 * returns a JSON string.
 */
package com.yy.mobile.js

import com.yy.mobile.js.module.ApiModuleManagerV2
import com.yy.mobile.util.javascript.ResultData
import com.yy.mobile.util.javascript.apiModule.IApiModule

import tv.athena.klog.api.KLog

import unnamed.LogUtil

abstract class YYCrossInterface : IYYCrossInterface, IGenJsCallBack {

    var v2ApiModuleManager: ApiModuleManagerV2? = null

    open fun addApiModule(module: IApiModule) {
        this.v2ApiModuleManager?.let {
            it.addApiModule(module)
        }
    }


    /**
     * The supplier is invoked once here. Calling initialize again replaces the manager and the
     * modules it held.
     */
    open fun initialize(param: (() -> JsApiParam)?) {
        v2ApiModuleManager = ApiModuleManagerV2(param?.invoke())
    }

    override fun invoke(module: String, name: String, parameters: String, callback: String?): String {
        LogUtil.validateArgs(module, name, parameters)
        try {
            KLog.i(TAG, "invoke module = $module, name = $name, param = $parameters")
            var result: IApiModule.JsInvokeResult?
            var jsCallback: IApiModule.JsCallback? = genJsCallBackByName(callback)
            result = v2ApiModuleManager?.invoke(module, name, parameters, jsCallback)
            if (result != null) {
                // An unsupported call notifies the callback through callbackJsNotMatch, but its
                // invokeResult is still returned.
                if (!result.invokeSupport) {
                    KLog.e(TAG, "not invokeSupport module %s name %s params %s callback %s result %s", module, name, parameters, callback, result)
                    callbackJsNotMatch(jsCallback)
                }
                // An empty or null result becomes "{}", so the page always receives a JSON object.
                if (result.invokeResult == "" || result.invokeResult == null) {
                    result.invokeResult = "{}"
                }
                return result.invokeResult
            }
            // A null result, for example when there is no manager yet, is thrown so it shares the
            // error path below.
            throw RuntimeException("can not invoke apiModule")
        } catch (e: Throwable) {
            KLog.e(TAG, "invoke module = $module, name = $name, parameters = ${parameters}, error happen e = $e", e)
            // Any failure, including one while building the callback, returns ResultData(-1)
            // serialized by getJsGson.
            return getJsGson().toJson(ResultData(-1))
        }
    }

    open fun release() {
        v2ApiModuleManager?.release()
    }

    open fun removeApiModule(moduleName: String) {
        v2ApiModuleManager?.removeApiModuleByName(moduleName)
    }

    open fun removeApiModule(module: IApiModule) {
        v2ApiModuleManager?.removeApiModule(module)
    }

    companion object {
        private const val TAG = "YYCrossInterface"
    }

}
