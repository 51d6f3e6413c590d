/*
 * Attaches or detaches a ThunderVideoFrameAdapter and returns an int status. Detaching captures
 * the resource, source and session under the lock, then disposes and closes them outside it. It
 * clears adapter fields only while they still point at the captured objects. Attaching refuses
 * when leftovers exist, then creates a source, binds a session and subscribes a FramePusher. It
 * publishes everything in one locked step and unwinds the parts already made when a later step
 * fails.
 */
package com.yy.yycampro.video.adapter.thunder

import unnamed.DispatchingFunction0
import unnamed.ThunderSourceTask
import unnamed.ThunderVideoSourceBinding
import unnamed.closeQuietly

/** Mode 0 detaches the adapter; any other mode attaches it. */
class StateTransitionTask(
    private val owner: ThunderVideoFrameAdapter,
    private val mode: Int,
) : () -> Int {
    override fun invoke(): Int = if (mode == 0) releaseResources() else attach()

    private fun releaseResources(): Int {
        // Captured under the lock and used outside it, so bridge and close calls never run while
        // owner.lock is held.
        val captured = synchronized(owner.lock) {
            Triple(owner.resource, owner.frameSource, owner.currentSession)
        }
        val sessionBridge = owner.sessionBridge
        // With no current session, releaseResult is 0 and the detach goes straight to cleanup.
        val releaseResult = captured.third?.let { sessionBridge.runExclusive(-5, ThunderSourceTask(sessionBridge, it, 1)) as Int } ?: 0
        // -2 is handled like 0. Any other nonzero code returns early with state still ATTACHED and
        // all fields kept, so a later detach can retry.
        if (releaseResult != 0 && releaseResult != -2) {
            return releaseResult
        }
        synchronized(owner.lock) {
            // The identity check keeps a session installed between the two locked blocks from
            // being wiped.
            if (owner.currentSession == captured.third) {
                owner.state = ThunderVideoFrameAdapterState.DETACHED
                owner.frameSource = null
                owner.currentSession = null
            }
        }
        // Once released, onInitialize and onStart refuse, and FramePusher sends this source's
        // frames to afterFrameHook.
        captured.second?.let {
            it.released = true
            it.started = false
            it.consumer = null
        }
        try {
            captured.first?.closeQuietly()
        } catch (_: Throwable) {
            // owner.resource stays set here, so attach keeps returning -5 until a detach closes
            // it.
            return -6
        }
        synchronized(owner.lock) {
            if (owner.resource === captured.first) {
                owner.resource = null
            }
        }
        return releaseResult
    }

    private fun attach(): Int {
        synchronized(owner.lock) {
            // A repeated attach is a no-op that returns 0.
            if (owner.state == ThunderVideoFrameAdapterState.ATTACHED) {
                return 0
            }
            // A leftover session or resource from a failed detach or attach blocks a new attach.
            if (owner.currentSession != null || owner.resource != null) {
                return -5
            }
        }
        // The source is not visible to FramePusher until frameSource is published below.
        val source = owner.createSource()
        val sessionBridge = owner.sessionBridge
        val session = sessionBridge.runExclusive(
            null,
            DispatchingFunction0(sessionBridge, 1, null, source),
        ) as ThunderVideoSourceBinding?
        // When binding fails, the source is marked released so a late SDK onInitialize cannot arm
        // it.
        if (session == null) {
            source.released = true
            source.started = false
            source.consumer = null
            return -1
        }
        val attachedResource = try {
            // Detach later closes the returned handle through owner.resource.
            owner.engine.subscribe(FramePusher(owner))
        } catch (_: Throwable) {
            source.released = true
            source.started = false
            source.consumer = null
            val disposeResult = sessionBridge.runExclusive(-5, ThunderSourceTask(sessionBridge, session, 1)) as Int
            if (disposeResult != 0 && disposeResult != -2) {
                // The session could not be disposed, so keep it referenced for a later detach.
                synchronized(owner.lock) {
                    owner.frameSource = source
                    owner.currentSession = session
                }
            }
            return -3
        }
        // All fields are published together, so FramePusher never sees ATTACHED without a session.
        // Both timestamp bounds go back to -1.
        synchronized(owner.lock) {
            owner.frameSource = source
            owner.currentSession = session
            owner.resource = attachedResource
            owner.minTimestamp = -1L
            owner.maxTimestamp = -1L
            owner.state = ThunderVideoFrameAdapterState.ATTACHED
        }
        return 0
    }
}
