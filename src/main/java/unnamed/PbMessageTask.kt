/*
 * A broadcast registration of PbService: a broadcast under its service type, module id and uri id
 * is parsed into a fresh message of the registered message's class and handed to onResponse
 * (null when the bytes don't parse).
 */
package unnamed

import com.google.protobuf.nano.MessageNano
import tv.athena.klog.api.KLog
import tv.athena.live.streambase.services.core.Unpack

class PbMessageTask(
    override val serviceType: Int,
    override val moduleId: Int,
    override val uriId: Int,
    val message: MessageNano,
    val onResponse: (MessageNano?) -> Unit,
) : BroadcastListener {

    override fun onBroadcast(unpack: Unpack) {
        val parsed = runCatching { MessageNano.mergeFrom(message.javaClass.newInstance(), unpack.toArray()) }
            .onFailure { KLog.e("PbService", "broadcast parse failed: ${message.javaClass.simpleName}", it) }
            .getOrNull()
        onResponse(parsed)
    }
}
