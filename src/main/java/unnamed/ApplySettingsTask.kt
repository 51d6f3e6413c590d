/*
 * Runs when peer settings arrive: under the writer lock and then the connection lock it merges
 * them over the current settings, stores the result, queues the onSettings listener and writes the
 * acknowledgement. Stream send windows are shifted afterwards, outside those locks.
 */
package unnamed

import java.io.IOException
import kotlin.jvm.internal.Ref
import okhttp3.internal.http2.Http2Connection

/** 合并并应用对端 HTTP/2 设置，随后按初始窗口的变化调整各流的发送窗口。 */
class ApplySettingsTask(
    name: String,
    private val readerRunnable: Http2Connection.ReaderRunnable,
    private val peerSettings: BitSlotArray,
) : NamedTask(name, true) {
    override fun execute(): Long {
        val connection = readerRunnable.`this$0`
        val ref = Ref.ObjectRef<BitSlotArray>()
        val deltaWindow: Long
        var streamsToNotify: Array<Http2Stream>? = null
        synchronized(connection.writer) {
            synchronized(connection) {
                val oldSettings = connection.peerSettings
                val newSettings = BitSlotArray()
                // Slots 0–9 set in the old mask are copied first, then slots set in the incoming
                // mask overwrite them, so settings the peer omits keep their old values.
                for (i in 0 until 10) {
                    if ((1 shl i and oldSettings.mask) != 0) {
                        newSettings.put(i, oldSettings.values[i])
                    }
                }
                for (i in 0 until 10) {
                    if ((1 shl i and peerSettings.mask) != 0) {
                        newSettings.put(i, peerSettings.values[i])
                    }
                }
                ref.element = newSettings
                // Streams are snapshotted only when the flagged value changed; for example going
                // from 100 to 150 gives each stream 50 more bytes.
                deltaWindow = newSettings.getFlaggedValue().toLong() - oldSettings.getFlaggedValue()
                streamsToNotify = if (deltaWindow != 0L && connection.streams.isNotEmpty()) {
                    connection.streams.values.toTypedArray()
                } else {
                    null
                }
                connection.peerSettings = newSettings
                connection.settingsListenerQueue.schedule(OnSettingsTask("${connection.connectionName} onSettings", connection, ref), 0L)
            }
            try {
                connection.writer.applyAndAckSettings(ref.element)
            } catch (ex: IOException) {
                // A failed acknowledgement write fails the whole connection.
                connection.failConnection(ex)
            }
        }
        streamsToNotify?.let {
            for (stream in it) {
                synchronized(stream) {
                    stream.bytesLeftInWriteWindow += deltaWindow
                    // Only a grown window wakes threads waiting on the stream.
                    if (deltaWindow > 0) {
                        (stream as java.lang.Object).notifyAll()
                    }
                }
            }
        }
        return -1L
    }
}
