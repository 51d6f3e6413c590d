/*
 * Runs one of five cleanups on close, chosen by kind, casting target and argument to the types
 * that kind needs. Kind 0 removes a Handler callback, 1 drops a capture tracker reference, 2
 * clears a matching owner, and 3 counts down a start barrier. Any other value removes a listener
 * from a USB video source.
 */
package unnamed

import android.os.Handler

import com.yy.yycampro.camera.impl.capture.CaptureReleaseTracker
import com.yy.yycampro.home.main.ui.bottom.MediaRecordRootOwner
import com.yy.yycampro.home.main.ui.startway.StartWayBarrier

import java.util.concurrent.CompletableFuture
import java.util.concurrent.atomic.AtomicBoolean

import kotlin.jvm.internal.Ref
import com.yy.yycampro.video.source.usb.UsbVideoSource

class ResourceReleaser(
    val kind: Int,
    val target: Any,
    val argument: Any,
) : AutoCloseable {

    override fun close() {
        val kind = this.kind
        var future: CompletableFuture<Unit>? = null
        when (kind) {
            0 -> {
                (target as Handler).removeCallbacks(argument as RunnableTask)
            }

            1 -> {
                val closed = target as AtomicBoolean
                val tracker = argument as CaptureReleaseTracker
                // The flag makes repeat closes no-ops. onReleased fires once, only after a close
                // request, when activeCount drops to 0 (for example, from 1).
                if (closed.compareAndSet(false, true)) {
                    synchronized(tracker.lock) {
                        val count = --tracker.activeCount
                        if (tracker.closeRequested && count == 0 && !tracker.released) {
                            tracker.released = true
                            tracker.onReleased.invoke(tracker.target)
                        }
                    }
                }
            }

            2 -> {
                val owner = target as MediaRecordRootOwner<*>
                synchronized(owner.lock) {
                    // Identity check, so a newer owner set since this one is left alone.
                    if (owner.borrowToken === argument) {
                        owner.borrowToken = null
                    }
                }
            }

            3 -> {
                val barrier = target as StartWayBarrier
                val counted = argument as Ref.BooleanRef
                synchronized(barrier.lock) {
                    // counted stops this releaser from decrementing the barrier twice.
                    if (!counted.element) {
                        counted.element = true
                        if (--barrier.remaining == 0) {
                            future = barrier.completion
                        }
                    }
                }
                // Completed after the lock is released, so future callbacks do not run under
                // barrier.lock.
                future?.complete(Unit)
            }

            else -> {
                val source = target as UsbVideoSource
                source.listeners.remove(argument as Function1<*, *>)
            }
        }
    }
}
