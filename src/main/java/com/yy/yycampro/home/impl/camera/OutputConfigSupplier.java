/*
 * Second stage of a start attempt: after outputs are configured, thenCompose applies it to obtain
 * the future that actually starts capture. Under the session lock it rechecks that the attempt is
 * still current. If it isn't, it returns an already-failed future carrying a CANCELLED
 * VideoSessionException. Otherwise it reuses a prepared source only if that source matches the
 * config's session id, and it starts through hostInput when one is set, or else through the
 * pipeline's capture, with or without the source.
 */
package com.yy.yycampro.home.impl.camera;

import com.yy.yycampro.video.api.VideoFailureReason;
import com.yy.yycampro.video.api.VideoSessionException;
import com.yy.yycampro.video.sdk.HostInputCoordinator;

import java.util.concurrent.CompletableFuture;

import kotlin.jvm.functions.Function1;

import unnamed.CameraCaptureConfig;
import unnamed.VideoPipeline;

public final class OutputConfigSupplier implements Function1 {
    public final AppCameraAdapter session;
    public final AppCameraAdapter.StartAttempt captureState;
    public final CameraCaptureConfig config;

    public OutputConfigSupplier(AppCameraAdapter appCameraAdapter, AppCameraAdapter.StartAttempt startAttempt, CameraCaptureConfig cameraCaptureConfig) {
        this.session = appCameraAdapter;
        this.captureState = startAttempt;
        this.config = cameraCaptureConfig;
    }

    @Override
    public final Object invoke(Object value) {
        AppCameraAdapter session = this.session;
        AppCameraAdapter.StartAttempt attempt = this.captureState;
        CameraCaptureConfig config = this.config;
        synchronized (session) {
            CompletableFuture future;
            if (session.activeAttempt == attempt && !attempt.cancelled && !session.released) {
                AppCameraAdapter.PreparedSource prepared = session.preparedSource;
                // A prepared source is only reused for the session it was prepared for.
                if (prepared == null || prepared.sessionId != config.sessionId) {
                    prepared = null;
                }
                // A source that doesn't match is also cleared from the session, so a later attempt
                // won't find it; for example, a source prepared for session 5 meeting a config for
                // session 7 is discarded here.
                if (prepared == null) {
                    session.preparedSource = null;
                }
                HostInputCoordinator hostInput = session.hostInput;
                if (hostInput != null) {
                    // hostInput takes precedence over the pipeline and receives null when no
                    // matching source exists.
                    future = hostInput.start(prepared != null ? prepared.source : null, config);
                } else {
                    VideoPipeline pipeline = session.pipeline;
                    if (prepared == null) {
                        future = pipeline.capture().start(config);
                    } else {
                        future = pipeline.capture().startWithSource(prepared.source, config);
                    }
                }
            } else {
                // Returning a failed future instead of throwing lets thenCompose carry the
                // cancellation to the completion callback like any other error.
                future = new CompletableFuture<>();
                future.completeExceptionally(new VideoSessionException(VideoFailureReason.CANCELLED,
                        "\u8f93\u51fa\u914d\u7f6e\u5b8c\u6210\u524d\u542f\u52a8\u610f\u56fe\u5df2\u53d6\u6d88"));
            }
            return future;
        }
    }
}
