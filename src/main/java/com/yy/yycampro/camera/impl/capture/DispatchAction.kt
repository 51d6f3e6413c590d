/*
 * Runs one of three callbacks chosen by kind, casting owner and argument to the types that kind
 * expects. A mismatched pair fails with ClassCastException.
 */
package com.yy.yycampro.camera.impl.capture

import kotlin.jvm.internal.Ref
import unnamed.CacheEntry

// Kind 0 releases a pending detection frame at most once; the other kinds finish a preview binding.
class DispatchAction(
    val kind: Int,
    val owner: Any,
    val argument: Any,
) : () -> Unit {
    override fun invoke() {
        when (kind) {
            0 -> {
                val job = owner as CameraPixelDetectionQueue.PendingJob
                val task = argument as CacheEntry
                // compareAndSet lets only the first caller release the entry, for example when
                // drainAndStop and a normal release path both invoke it.
                if (job.completed.compareAndSet(false, true)) {
                    task.onRelease()
                }
            }
            1 -> {
                val owner = owner as CameraPreviewBinder
                val binding = argument as CameraPreviewBinder.PreviewBinding
                owner.releaseBinding(binding)
            }
            else -> {
                val owner = owner as CameraPreviewBinder
                @Suppress("UNCHECKED_CAST")
                val reference = argument as Ref.ObjectRef<CameraPreviewBinder.PreviewBinding>
                // The binding is read from the reference when the action runs, not when the action
                // was built.
                owner.releaseBinding(reference.element)
            }
        }
    }
}
