/*
 * Completes a suspended save of the user beauty config from the server's reply. The continuation
 * resumes with true only when the response's base code is 0, and the config is written to local
 * storage just before that. A nonzero code, or a transport failure through onFailure, resumes with
 * false and leaves local storage untouched.
 */
package unnamed

import com.yy.lpfm2.livebeautyconfig.domain.pb.nano.Lpfm2ClientLivebeautyconfig
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume
import tv.athena.live.beauty.core.data.UserConfigManager
import tv.athena.live.beauty.innovation.adapter.FailureBody
import tv.athena.live.beauty.innovation.adapter.SuccessBody

class UserConfigSaveCallback(
    private val continuation: CancellableContinuation<Boolean>,
    private val userConfigManager: UserConfigManager,
    private val userConfig: UserConfigData,
) : BeautyResponseCallback<Lpfm2ClientLivebeautyconfig.SetLiveBeautyConfigResp> {

    override fun onSuccess(response: SuccessBody<Lpfm2ClientLivebeautyconfig.SetLiveBeautyConfigResp>) {
        BeautyLog.logInfo("UserConfigManager", "[saveUserConfigToServer] onMessageSuccess, code=${response.rsp?.baseResp?.code}")

        // Without a base response the save counts as failed
        val code = response.rsp?.baseResp?.code ?: run {
            continuation.resume(false)
            return
        }
        if (code == 0) {
            // Local storage is written before resuming, so a caller that sees true already finds
            // the config stored locally.
            userConfigManager.saveUserConfigToLocal(userConfig)
            continuation.resume(true)
        } else {
            // A server-side rejection, meaning any nonzero code, counts the same as a failure, and
            // the local copy is not updated.
            continuation.resume(false)
        }
    }

    override fun onFailure(response: FailureBody) {
        BeautyLog.logInfo("UserConfigManager", "[saveUserConfigToServer] onMessageFail, $response")
        // The FailureBody is only logged. The caller receives just false, with no detail about why
        // the save failed.
        continuation.resume(false)
    }
}
