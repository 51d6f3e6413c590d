/*
 * Passes the result of an H5 payment page to an IPayCallback, but only when the finishing page's
 * task id equals the non-empty id this handler was created with.
 */
package unnamed

import com.yy.mobile.framework.revenuesdk.payapi.IPayCallback
import com.yy.mobile.framework.revenuesdk.payapi.bean.PurchaseInfo

class NoOrderH5PayResultCombineHandler(
    private val taskId: String,
    private val callback: IPayCallback
) {
    fun notifyH5PageFinish(taskId: String, isCompleted: Boolean): Boolean {
        // Returning true means the event was consumed; an empty stored id or a different id is
        // only logged and returns false.
        if (this.taskId.isNotEmpty() && this.taskId == taskId){

            if (isCompleted){
                callback.onSuccess(PurchaseInfo(), null)
            }else{
                callback.onFail(-1, "未完成支付", null)
            }
            return true

        }else{
            Logger.logMessage(TAG, "notifyH5PageFinish: ignore, not match taskId, $taskId, ${this.taskId}")
        }
        return false
    }


    companion object {
        const val TAG: String = "NoOrderH5PayResultCombineHandler"
    }
}
