/*
 * The lab's pay test: the picked row's pay type starts a purchase through the app's pay manager,
 * its results shown by the lab's pay callback.
 */
package unnamed

import android.app.Activity
import android.content.DialogInterface
import com.yy.mobile.framework.revenuesdk.payapi.PayType
import com.yy.yycampro.baselib.utils.pay.PaySdkManager

class PayTypeItemClickListener(
    private val activity: Activity,
    private val payTypes: Array<PayType>
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        PaySdkManager.payWithProductInfo(activity, payTypes[which], PayProductInfo(), LabPayCallback())
    }
}
