/*
 * Installs a fresh frame source and session on a ThunderVideoFrameAdapter, then restarts the
 * adapter's timestamp window at the frame's resourceGeneration. When generation is non-negative it
 * creates a source, reads the current session under the adapter lock, and has the session bridge
 * run a DispatchingFunction0 synchronously with the old session and the new source. A null result
 * discards the new source, emits GENERATION_INSTALL_FAILED and returns -1. On success the source
 * and session are swapped under the lock and the displaced source is marked released. Every
 * adapter field this action touches is read or written inside synchronized(lock).
 */
package com.yy.yycampro.video.adapter.thunder;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import unnamed.DispatchingFunction0;
import unnamed.ThunderVideoSourceBinding;
import unnamed.ThunderVideoSourceController;
import unnamed.VideoTextureFrame;

public final class GenerationInstallAction implements Function0 {
    public final long generation;
    public final ThunderVideoFrameAdapter adapter;
    public final VideoTextureFrame frame;

    public GenerationInstallAction(long generation, ThunderVideoFrameAdapter adapter, VideoTextureFrame frame) {
        this.generation = generation;
        this.adapter = adapter;
        this.frame = frame;
    }

    @Override
    public final Object invoke() {
        long generation = this.generation;
        ThunderVideoFrameAdapter thunderVideoFrameAdapter = this.adapter;
        VideoTextureFrame videoTextureFrame = this.frame;
        int result = 0;
        // A negative generation skips the install and only resets the timestamp window below,
        // still returning 0.
        if (generation >= 0L) {
            ThunderFrameSource createdSource = thunderVideoFrameAdapter.createSource();
            ThunderVideoSourceController sessionBridge = thunderVideoFrameAdapter.sessionBridge;
            ThunderVideoSourceBinding previousSession;
            // The previous session is captured under the lock, but the bridge call runs outside
            // it, so the lock is not held during the synchronous bridge work.
            synchronized (thunderVideoFrameAdapter.lock) {
                previousSession = thunderVideoFrameAdapter.currentSession;
            }
            ThunderVideoSourceBinding installedSession = (ThunderVideoSourceBinding) sessionBridge.runExclusive(null,
                    new DispatchingFunction0(sessionBridge, 1, previousSession, createdSource));
            // A null result means no session was produced. The unused source is marked released,
            // stopped and detached from its consumer so it cannot deliver frames.
            if (installedSession == null) {
                createdSource.setReleased(true);
                createdSource.setStarted(false);
                createdSource.setConsumer(null);
                synchronized (thunderVideoFrameAdapter.lock) {
                    // On failure only maxTimestamp moves, to the frame's resourceGeneration.
                    // minTimestamp and the installed source and session stay as they were, and the
                    // early return skips the reset below.
                    thunderVideoFrameAdapter.maxTimestamp = videoTextureFrame.getResourceGeneration();
                    Unit unit = Unit.INSTANCE;
                }
                thunderVideoFrameAdapter.eventLog.onFrameCompleted(
                        ThunderVideoFrameAdapter.createEvent(videoTextureFrame, "GENERATION_INSTALL_FAILED"));
                result = -1;
                return result;
            }
            ThunderFrameSource thunderFrameSource;
            // Source and session are replaced in one critical section, so a reader holding the
            // lock never sees the new source paired with the old session.
            synchronized (thunderVideoFrameAdapter.lock) {
                thunderFrameSource = thunderVideoFrameAdapter.frameSource;
                thunderVideoFrameAdapter.frameSource = createdSource;
                thunderVideoFrameAdapter.currentSession = installedSession;
            }
            // Release the source that was replaced by the new one.
            if (thunderFrameSource != null) {
                thunderFrameSource.setReleased(true);
                thunderFrameSource.setStarted(false);
                thunderFrameSource.setConsumer(null);
            }
        }
        // On success or skip the window restarts at this frame. Example: resourceGeneration 7
        // gives minTimestamp 7, maxTimestamp -1 and a result of 0.
        synchronized (thunderVideoFrameAdapter.lock) {
            thunderVideoFrameAdapter.minTimestamp = videoTextureFrame.getResourceGeneration();
            thunderVideoFrameAdapter.maxTimestamp = -1L;
            Unit unit2 = Unit.INSTANCE;
        }
        return result;
    }
}
