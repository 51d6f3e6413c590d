/*
 * Continues a current-frame request in LegacyThunderCameraAdapter and is called with an earlier
 * stage's value and error. It either fails the request or asks the camera for a frame and passes
 * that frame's outcome to the adapter's getCurrentFrameAsync handler. Every path completes through
 * completeFrameRequest or that handler, using the same requestId and future.
 */
package com.yy.yycampro.home.impl.camera;

import java.util.concurrent.CompletableFuture;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import unnamed.CompletionAdapter;
import unnamed.ReleasableSession;

public final class FrameCaptureCallback implements Function2 {
    public final CompletableFuture future;
    public final ReleasableSession camera;
    public final LegacyThunderCameraAdapter adapter;
    public final long requestId;

    public FrameCaptureCallback(CompletableFuture completableFuture, ReleasableSession releasableSession, LegacyThunderCameraAdapter legacyThunderCameraAdapter, long requestId) {
        this.future = completableFuture;
        this.camera = releasableSession;
        this.adapter = legacyThunderCameraAdapter;
        this.requestId = requestId;
    }

    @Override
    public final Object invoke(Object value, Object throwable) {
        ReleasableSession camera = this.camera;
        Throwable error = (Throwable) throwable;
        CompletableFuture future = this.future;
        // If the caller's future is already done, the request is settled and no frame is
        // requested.
        if (future.isDone()) {
            return Unit.INSTANCE;
        }
        LegacyThunderCameraAdapter adapter = this.adapter;
        long requestId = this.requestId;
        if (error != null) {
            LegacyThunderCameraAdapter.completeFrameRequest(adapter, requestId, future, null, error);
        } else {
            // requestFrame may throw synchronously; that error goes to completeFrameRequest
            // exactly like an asynchronous failure, so the caller's future is always completed.
            try {
                CompletableFuture frameFuture = camera.requestFrame();
                LegacyThunderCameraAdapter$getCurrentFrameAsync$5$1 callback = new LegacyThunderCameraAdapter$getCurrentFrameAsync$5$1(adapter,
                        requestId, future);
                frameFuture.whenComplete(new CompletionAdapter(0, callback));
            } catch (Throwable frameError) {
                LegacyThunderCameraAdapter.completeFrameRequest(adapter, requestId, future, null, frameError);
            }
        }
        return Unit.INSTANCE;
    }
}
