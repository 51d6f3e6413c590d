/*
 * Turns the one-key login callback into a single Boolean callback. Success starts a token request
 * whose outcome reports to the same callback, while failure reports false at once.
 */
package unnamed

import com.baidu.sapi2.SapiAccountManager
import com.baidu.sapi2.callback.OneKeyLoginCallback
import com.baidu.sapi2.result.OneKeyLoginResult
import tv.athena.klog.api.KLog

/**
 * 一键登录回调
 */
class BDPassOneKeyLoginCallback (
    private val callback: (Boolean) -> Unit
): OneKeyLoginCallback() {

    override fun onSuccess(result: OneKeyLoginResult?) {
        // The result may be null on success, in which case code and message are logged as null.
        val code = result?.resultCode
        val msg = result?.resultMsg
        KLog.i("BDPassAdapter", "OneKeyLoginCallback onSuccess $code, $msg")
        SapiAccountManager.getInstance().accountService
            .getOneKeyLoginToken(object : OneKeyLoginCallback() {
                override fun onSuccess(result: OneKeyLoginResult?) = callback(true)
                override fun onFail(result: OneKeyLoginResult?) = callback(false)
            })
    }

    override fun onFail(result: OneKeyLoginResult) {
        KLog.i("BDPassAdapter", "OneKeyLoginCallback onFail ${result.resultCode}, ${result.resultMsg}")
        callback.invoke(false)
    }

    /**
     * Only logs here; the Boolean callback is not invoked on this path.
     */
    override fun onGuideProcess(result: OneKeyLoginResult) {
        KLog.i("BDPassAdapter", "OneKeyLoginCallback onGuideProcess ${result.resultCode}, ${result.resultMsg}")
    }
}
