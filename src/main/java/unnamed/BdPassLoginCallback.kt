/*
 * Receives one-key login availability results and logs them under the BDPassAdapter tag. On
 * available, it caches the encrypted phone number on BdPassAdapter.
 */
package unnamed

import com.baidu.sapi2.callback.OneKeyLoginCallback
import com.baidu.sapi2.result.OneKeyLoginResult
import com.yy.yycampro.login.main.BdPassAdapter
import tv.athena.klog.api.KLog

class BdPassLoginCallback : OneKeyLoginCallback() {

    override fun available(result: OneKeyLoginResult) {
        KLog.i("BDPassAdapter", "available ${result.enable}, ${result.encryptPhoneNum}")
        BdPassAdapter.cachedAccount = result.encryptPhoneNum
    }

    /**
     * Here result is nullable, so its fields are read with safe calls and log as null when it is
     * absent.
     */
    override fun unAvailable(result: OneKeyLoginResult?) {
        KLog.i("BDPassAdapter", "unAvailable ${result?.enable}, ${result?.resultMsg}")
    }
}
