/*
 * Sends a translation request as a protobuf remote-AI call inside a coroutine and returns the
 * outcome to the caller as a JSON string. translate puts the caller's JSON into the request's
 * extra field and sends it through PbService. It passes any response to onSuccess, or calls
 * onFailure when none arrives. Both build an object with code, msg and data, so the callback
 * always gets exactly one string.
 */
package com.yy.yycampro.home.impl.translate

import com.yy.yycampro.baselib.api.translate.ITranslateService
import com.yy.yycampro.baselib.utils.pb.PbService
import com.yy.yycampro.service.domain.pb.nano.RemoteAIService
import kotlinx.coroutines.launch
import org.json.JSONObject
import tv.athena.annotation.ServiceRegister
import tv.athena.klog.api.KLog
import unnamed.CoroutineScopes
import unnamed.LogUtil
import java.util.UUID

@ServiceRegister(serviceInterface = ITranslateService::class)
class TranslateServiceImpl : ITranslateService{

    companion object{
        const val TAG = "TranslateServiceImpl"
    }

    /**
     * Fixed payload with code -1 and empty data, used whenever requestPB yields no response.
     */
    private fun onFailure(): String{
        val result = JSONObject()
        result.put("code", -1)
        result.put("msg", "response failed")
        result.put("data", "")
        return result.toString()
    }

    private fun onSuccess(rsp: RemoteAIService.RemoteAIServicesResponse): String{
        // An empty extra yields "", otherwise the "text" array of the extra JSON
        val data: Any? = if (rsp.extra.isEmpty()) {
                ""
            }else{
                val rspObj = JSONObject(rsp.extra)
                rspObj.optJSONArray("text")
            }

        val result = JSONObject()
        result.put("code", rsp.code)
        result.put("msg", rsp.message)
        // When "text" was missing, optJSONArray gave null, and putting null leaves no data key.
        result.put("data", data)
        return result.toString()
    }

    override fun translate(param: String, callback: (result: String) -> Unit) {
        CoroutineScopes.ioScope.launch {
            val request = RemoteAIService.RemoteAIServicesRequest().apply {
                context = ""
                timeout = 8
                action = "jocloud_bullet_chat_translation"
                // A random UUID plus the current millis makes each traceid distinct in the logs.
                traceid = "CamPro_${UUID.randomUUID()}_${System.currentTimeMillis()}"
                extra = param
            }
            val reqName = "translateReq"
            val logSum = "traceid:${request.traceid}, action:${request.action}, extra:"
            LogUtil.logDebug("$reqName $logSum", param, TAG)
            val result = PbService.requestPB(request, reqName, 0x802, 1, "0") {
                RemoteAIService.RemoteAIServicesResponse()
            }
            KLog.i(TAG, "translateReq result:$result")
            // The callback runs inside the launched coroutine, not on the thread that called
            // translate.
            result.getOrNull()?.let {
                callback(onSuccess(it as RemoteAIService.RemoteAIServicesResponse))
            } ?: callback(onFailure())
        }
    }
}
