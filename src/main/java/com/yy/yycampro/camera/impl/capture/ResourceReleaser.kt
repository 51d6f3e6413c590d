/*
 * The resource is read from the shared reference at call time, and nothing is closed when it is
 * null. The Int argument is passed on to the queued RequestTask.
 */
package com.yy.yycampro.camera.impl.capture

import kotlin.jvm.internal.Ref

// Closes the previously held resource, then queues the next preview step.
class ResourceReleaser(
    val resource: Ref.ObjectRef<AutoCloseable?>,
    val controller: PreviewOutputController,
    val request: PreviewOutputController.PreviewRequest,
    val listener: PreviewOutputController.PreviewListener,
) : (Int) -> Unit {
    override fun invoke(value: Int) {
        resource.element?.close()
        val onRejected = RequestCallback(request, 1)
        controller.enqueue(RequestTask(request, controller, listener, value), onRejected)
    }
}
