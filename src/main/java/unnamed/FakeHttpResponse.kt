/*
 * A Ktor response whose status, version, timing and headers are copied once from a FrameRecord
 * when it is constructed.
 */
package unnamed

import io.ktor.client.call.HttpClientCall
import io.ktor.utils.io.ByteReadChannel

import kotlin.coroutines.CoroutineContext
import com.yy.yycampro.baselib.utils.http.BaseHttpResponse

/**
 * fake的，只有这些有用，其余方法是 `throw IllegalStateException(...)`
 */
class FakeHttpResponse(
    responseData: FrameRecord,
    override val coroutineContext: CoroutineContext
) : BaseHttpResponse() {
    override val status = responseData.status

    override val version = responseData.version

    override val requestTime = responseData.requestTime

    override val responseTime = responseData.responseTime

    override val headers = responseData.headers

    /**
     * Reading the body or the call always throws IllegalStateException, so this object only suits
     * code that inspects metadata.
     */
    override fun content(): ByteReadChannel {
        throw IllegalStateException("This is a fake response")
    }

    override fun call(): HttpClientCall {
        throw IllegalStateException("This is a fake response")
    }
}
