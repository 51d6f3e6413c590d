/*
 * Turns the SurfaceHolder lifecycle events of one binding into tasks handed to
 * CameraPreviewBinder.postWhenReady, together with the binding's attached flag. Creation and size
 * changes post the same update task. Destruction first marks the current session's output invalid
 * and then posts a removal task.
 */
package com.yy.yycampro.camera.impl.capture

import android.view.SurfaceHolder

/**
 * Forwards the SurfaceHolder events of one preview binding to CameraPreviewBinder.
 */
internal class SurfaceHolderCallback(private val args: SurfaceBindingArgs) :
    SurfaceHolder.Callback {
    override fun surfaceCreated(
        holder: SurfaceHolder
    ) {
        val binding = args
        val owner = binding.owner
        val session = binding.session
        val token = binding.token
        val target = binding.target
        val attached = binding.attached
        CameraPreviewBinder.postWhenReady(
            attached, owner, SurfaceUpdateTask(owner, session, token, target)
        )
    }

    /**
     * The holder, format and size arguments are not passed on; only the binding's fields go into
     * the task.
     */
    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
        val binding = args
        val owner = binding.owner
        val session = binding.session
        val token = binding.token
        val target = binding.target
        val attached = binding.attached
        CameraPreviewBinder.postWhenReady(
            attached,
            owner, SurfaceUpdateTask(owner, session, token, target)
        )
    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        val binding = args
        val owner = binding.owner
        val session = binding.session
        val token = binding.token
        // The output of the current session loses its surface right away.
        if (owner.matchesSession(session, token)) {
            session.output?.valid?.set(false)
        }
        CameraPreviewBinder.postWhenReady(
            binding.attached,
            owner
        ) {
            // The session keeps no surface until a new one is created; its output is retired.
            if (owner.isCurrentSession(session, token)) {
                session.frozen = true
                owner.applyFrame(session)
            }
        }
    }
}
