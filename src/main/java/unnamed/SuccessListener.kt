/*
 * Declares the success callback for responses typed by a nano protobuf message, plus an empty
 * nested marker class.
 */
package unnamed

import com.google.protobuf.nano.MessageNano
import tv.athena.live.beauty.innovation.adapter.SuccessBody

interface SuccessListener<T : MessageNano> {

    /**
     * Called with the body of a successful response.
     *
     * @param successBody the response body.
     */
    fun onSuccess(successBody: SuccessBody<T>)

    class SuccessListenerMarker
}
