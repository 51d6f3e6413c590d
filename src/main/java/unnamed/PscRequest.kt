/*
 * Runs one revenue protocol request. It encodes the request with the current sequence through the
 * ProtocolEncoder, frames the packet's JSON as bytes and hands them to the RevenueService. run
 * sends at most once per instance, and it returns false only when there is no encoder.
 */
package unnamed

import com.yy.mobile.framework.revenuesdk.payapi.request.RequestParams
import java.io.UnsupportedEncodingException
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.charset.Charset

class PscRequest(
    private val type: Int,
    private val version: Int,
    private val request: RequestParams,
    private val client: ProtocolEncoder?,
    private val listener: RevenueService
) : RequestJob {
    private var response: Any? = null
    override var requestSeq = ""

     override fun getType(): Int {
        return type
    }

     override fun setResponse(obj: RequestParams) {
        response = obj
    }

    private var sent: Boolean = false

    override fun getResponse(): Any? {
        return response
    }

    override fun run(): Boolean
    {
        val pscIMessageRequest = client ?: return false
        // The flag is set right after encoding, so a later call returns true without resending,
        // even if framing or sending threw.
        if (sent) {
            return true
        }
        val seq = requestSeq
        request.setSeq(seq)
        val message = pscIMessageRequest.encode(type, version, request)
        sent = true
        val sendSeq = requestSeq
        message.prepare()
        val packet = message.packet
        val requestJson = packet.requestJson
        // packet layout: 4-byte little-endian length followed by the UTF-8 JSON body
        val size = if (requestJson == null) {
            RevenueLog.error("PSCIMessageRequest", "getPacketSize requestJson null")
            0
        } else {
            // The size is the body bytes plus the 4-byte length prefix; a null JSON gives an empty
            // buffer, and an empty payload is sent.
            requestJson.toByteArray(Charset.defaultCharset()).size + 4
        }
        packet.buffer = ByteBuffer.allocate(size)
        // The order must be set before putInt so that the prefix is little-endian: the body "{}"
        // becomes 02 00 00 00 followed by its two bytes.
        packet.buffer.order(ByteOrder.LITTLE_ENDIAN)
        val json = packet.requestJson
        if (json != null) {
            val bytes = try {
                json.toByteArray(charset("utf-8"))
            } catch (e: UnsupportedEncodingException) {
                e.printStackTrace()
                ByteArray(0)
            }
            packet.buffer.putInt(bytes.size)
            packet.buffer.put(bytes)
        }
        val data = packet.buffer.array()
        listener.send(sendSeq, data)
        return true
    }
}
