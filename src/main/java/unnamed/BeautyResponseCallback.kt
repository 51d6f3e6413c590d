/*
 * Callback contract for a beauty request whose protobuf response arrives wrapped in SuccessBody,
 * with failures arriving as FailureBody.
 */
package unnamed

import com.google.protobuf.nano.MessageNano
import tv.athena.live.beauty.innovation.adapter.FailureBody
import tv.athena.live.beauty.innovation.adapter.SuccessBody

interface BeautyResponseCallback<T : MessageNano> {
    class Empty

    fun onSuccess(body: SuccessBody)

    fun onFailure(body: FailureBody)
}
