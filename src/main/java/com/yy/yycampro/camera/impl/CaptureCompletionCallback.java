/*
 * Kotlin two-argument callback that holds the capture context given at construction and, when
 * invoked, passes it with both arguments to the static
 * CameraCaptureServiceImpl.onCaptureConfigUpdated, returning that call's result.
 */
package com.yy.yycampro.camera.impl;

import com.yy.yycampro.video.pipeline.DefaultVideoSession;

import java.util.concurrent.CompletableFuture;

import kotlin.jvm.functions.Function2;

import unnamed.VideoSource;
import unnamed.VideoSourceSelection;

public final class CaptureCompletionCallback implements Function2 {
    public final CameraCaptureServiceImpl service;
    public final CameraCaptureServiceImpl.PendingOperation owner;
    public final boolean allowFallback;
    public final DefaultVideoSession session;
    public final long timeoutMs;
    public final VideoSource request;
    public final CompletableFuture callback;

    public CaptureCompletionCallback(CameraCaptureServiceImpl service, CameraCaptureServiceImpl.PendingOperation owner, boolean allowFallback, DefaultVideoSession session, long timeoutMs, VideoSource request, CompletableFuture callback) {
        this.service = service;
        this.owner = owner;
        this.allowFallback = allowFallback;
        this.session = session;
        this.timeoutMs = timeoutMs;
        this.request = request;
        this.callback = callback;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        // p1 must be a VideoSourceSelection and p2 a Throwable, or the casts throw
        // ClassCastException; null passes either cast, so a selection with a null error, or the
        // reverse, both reach the handler.
        return CameraCaptureServiceImpl.onCaptureConfigUpdated(this.service, this.owner, this.allowFallback, this.session, this.timeoutMs, this.request, this.callback, (VideoSourceSelection) p1, (Throwable) p2);
    }
}
