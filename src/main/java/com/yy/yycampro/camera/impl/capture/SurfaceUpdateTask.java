/*
 * Deferred task that brings a preview session in line with the surface the binder's display config
 * currently resolves to, then applies a frame. When the surface object changed or the session is
 * frozen, the session first drops its output, takes the new surface and a new id, and the binder
 * cancels captures and releases the session, all before applyFrame.
 */
package com.yy.yycampro.camera.impl.capture;

import android.view.Surface;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import unnamed.CameraCaptureConfig;
import unnamed.PreviewSurfaceHost;

public final class SurfaceUpdateTask implements Function0 {
    public final CameraPreviewBinder binder;
    public final CameraPreviewBinder.PreviewSession previewSession;
    public final long expectedSequence;
    public final PreviewSurfaceHost surfaceResolver;

    public SurfaceUpdateTask(CameraPreviewBinder binder, CameraPreviewBinder.PreviewSession previewSession, long expectedSequence, PreviewSurfaceHost surfaceResolver) {
        this.binder = binder;
        this.previewSession = previewSession;
        this.expectedSequence = expectedSequence;
        this.surfaceResolver = surfaceResolver;
    }

    @Override
    public final Object invoke() {
        CameraPreviewBinder captureScheduler;
        CameraPreviewBinder.PreviewSession session;
        PreviewWindow activeSurfaceOwner;
        Surface newSurface;
        captureScheduler = this.binder;
        session = this.previewSession;
        // A stale session is ignored.
        if (!captureScheduler.isCurrentSession(session, this.expectedSequence)) {
            return Unit.INSTANCE;
        }
        CameraCaptureConfig displayConfig = captureScheduler.displayConfig;
        newSurface = this.surfaceResolver.snapshot(displayConfig).getSurface();
        // A reset runs when the session is frozen or the resolved surface is a different object
        // (reference comparison); with the same surface and not frozen it goes straight to
        // applyFrame.
        if (session.frozen || session.surface != newSurface) {
            session.frozen = false;
            activeSurfaceOwner = session.output;
            if (activeSurfaceOwner != null) {
                session.output = null;
                // The old output is cleared from the session and marked invalid before
                // attachOutput receives it together with createResult(null, null).
                activeSurfaceOwner.valid.set(false);
                captureScheduler.attachOutput(activeSurfaceOwner, captureScheduler.scheduleCommit(null, null));
            }
            session.surface = newSurface;
            // Increments the binder-wide counter and stores the new value as the session id, e.g.
            // sessionSeq 7 becomes 8 and sessionId is then 8.
            session.sessionId = captureScheduler.sessionSeq += 1L;
            captureScheduler.cancelAllCaptures();
            captureScheduler.registerSurfaceListener(session);
        }

        captureScheduler.applyFrame(session);
        return Unit.INSTANCE;
    }
}
