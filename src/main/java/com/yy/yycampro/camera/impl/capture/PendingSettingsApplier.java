/*
 * Deferred step that stores new display settings on a preview binder and settles result once they
 * take effect. If the binder was released it fails result with a CancellationException; otherwise
 * it writes the config and flags, applies a frame to the active session when that session is still
 * current, and ties result to that frame's completion.
 */
package com.yy.yycampro.camera.impl.capture;

import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletableFuture;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import unnamed.BiConsumerAdapter;
import unnamed.CameraCaptureConfig;
import unnamed.CompletionRelay;

public final class PendingSettingsApplier implements Function0 {
    public final CameraPreviewBinder binder;
    public final CameraCaptureConfig settings;
    public final boolean enableVideo;
    public final boolean mirrorEnabled;
    public final CompletableFuture result;

    /**
     * Parameter order differs from field order: settings, binder, result, then the two flags.
     */
    public PendingSettingsApplier(CameraCaptureConfig settings, CameraPreviewBinder binder, CompletableFuture result, boolean enableVideo, boolean mirrorEnabled) {
        this.binder = binder;
        this.settings = settings;
        this.enableVideo = enableVideo;
        this.mirrorEnabled = mirrorEnabled;
        this.result = result;
    }

    @Override
    public final Object invoke() {
        CameraPreviewBinder session = this.binder;
        CompletableFuture cf2 = this.result;
        try {
            if (session.released) {
                throw new CancellationException("预览设置在应用前已释放");
            }
            // Settings are written only after the released check, so a released binder keeps its
            // previous config.
            session.displayConfig = this.settings;
            session.videoEnabled = this.enableVideo;
            session.mirrorEnabled = this.mirrorEnabled;
            CameraPreviewBinder.PreviewSession activeSession = session.activeSession;
            CompletableFuture future;
            if (activeSession != null && session.isCurrentSession(activeSession, activeSession.sessionId)) {
                future = session.applyFrame(activeSession);
            } else {
                // With no current session the settings stay stored and result is settled from an
                // already completed future.
                future = CompletableFuture.completedFuture(Unit.INSTANCE);
            }
            CompletionRelay relay = new CompletionRelay(4, cf2);
            future.whenComplete(new BiConsumerAdapter(23, relay));
        } catch (Throwable th) {
            // Covers the cancellation above and any failure from applyFrame or the relay setup, so
            // an error always ends in result completing exceptionally.
            cf2.completeExceptionally(th);
        }
        return Unit.INSTANCE;
    }
}
