/*
 * Logs the outcome of a logout request under the BDPassAdapter tag, recording the result code and
 * message on both failure and success.
 */
package unnamed

import com.baidu.sapi2.callback.UserLogoutCallback
import com.baidu.sapi2.result.SapiResult
import tv.athena.klog.api.KLog

class BDPassLogoutCallback : UserLogoutCallback {

    override fun onFailure(result: SapiResult?) {
        // A null result logs both fields as null.
        val resultCode = result?.resultCode
        val resultMsg = result?.resultMsg
        KLog.i("BDPassAdapter", "logout onFailure result: $resultCode, $resultMsg")
    }

    override fun onSuccess(result: SapiResult?) {
        val resultCode = result?.resultCode
        val resultMsg = result?.resultMsg
        KLog.i("BDPassAdapter", "logout onSuccess result: $resultCode, $resultMsg")
    }
}
