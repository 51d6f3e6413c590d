/*
 * Reacts to a USB detach for a UsbVideoSource. Under the source lock it ignores released sources
 * and attachments other than the current stream. It then captures the frame sink and relay, resets
 * state and queues closeCamera. The disconnect report to the relay is sent only after the lock is
 * released.
 */
package com.yy.yycampro.video.source.usb

import java.util.concurrent.CompletableFuture
import unnamed.UsbAttachment

internal class UsbDetachListener(
    private val receiver: UsbVideoSource
) : (UsbAttachment) -> Unit {

    override fun invoke(attachment: UsbAttachment) {
        val zombie =
            synchronized(receiver.lock) {
                if (
                    receiver.released ||
                    receiver.streamState != attachment
                ) return

                val sink =
                    receiver.frameSink

                val relay =
                    receiver.pipeline

                // Both the sink and the relay must be set for a report to be possible; otherwise
                // the detach is handled silently.
                val pair =
                    if (sink != null && relay != null) {
                        sink to relay
                    } else {
                        null
                    }

                receiver.resetState()

                receiver.runOnExecutor(
                    CompletableFuture()
                ) { receiver.closeCamera() }

                pair
            }

        if (zombie != null) {
            val (sink, relay) = zombie

            relay.report(
                sink.token,
                "USB 设备被拔出"
            )
        }
    }
}
