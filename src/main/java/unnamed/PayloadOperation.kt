/*
 * An Operation that reports a fixed service id and method id, the app's id and normal packing, and
 * names its channel request by the channel name alone.
 */
package unnamed

import com.yy.yycampro.baselib.utils.appinfo.AppIdConstants
import tv.athena.live.streambase.services.base.Operation

/**
 * 携带原始字节负载的 Operation
 */
class PayloadOperation(
    val channelName: String,
    @JvmField val payload: ByteArray,
    @JvmField val serviceId: Int,
    @JvmField val methodId: Int,
) : Operation() {

    init {
        // Set once at construction, the same for every instance.
        finished = false
    }

    override fun a(): Int {
        return serviceId
    }

    override fun c(): Int {
        return methodId
    }

    override fun d(): Int {
        return AppIdConstants.instance.appId
    }

    override fun e(): PackType {
        return PackType.Normal
    }

    fun toRequest(): String {
        return channelName
    }
}
