/*
 * Captures the state of one pay call and passes it, with each result code, message and info map,
 * to PayMethod.finishPayCallback, returning that call's value. The same AtomicBoolean and Ref
 * instances go with every call, so state written through them in one call is visible to the next.
 */
package unnamed

import com.yy.mobile.util.javascript.ResultData
import com.yy.mobile.util.javascript.apiModule.IApiModule.JsCallback
import com.yy.yycampro.baselib.framework.webview.method.PayMethod
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.jvm.internal.Ref

class PayMethodInvoker(
    val finished: AtomicBoolean,
    val resultHolder: Ref.ObjectRef<*>,
    val resultData: ResultData,
    val payMethod: PayMethod,
    val callback: JsCallback
) : Function3<Int, String?, Map<String?, String?>?, Any?> {

    override fun invoke(code: Int, msg: String?, info: Map<String?, String?>?): Any? {
        return PayMethod.finishPayCallback(finished, resultHolder, resultData, payMethod, callback, code, msg, info)
    }
}
