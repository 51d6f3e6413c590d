/*
 * Drives an AppCameraAdapter start attempt forward once an earlier stage completes; it is called
 * with that stage's value and error. Under the session's lock it first ignores stale results, then
 * either fails the attempt or runs the start action and configures outputs from the capture
 * config. When the outputs are ready, OutputConfigSupplier starts capture, and
 * StartCompletionCallback receives the final outcome.
 */
package com.yy.yycampro.home.impl.camera;

import java.util.concurrent.CompletableFuture;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

import unnamed.CameraCaptureConfig;
import unnamed.ConsumerAdapter;
import unnamed.FunctionAdapter3;
import unnamed.OutputConfigs;

public final class CameraStartCallback implements Function2 {
    public final AppCameraAdapter session;
    public final AppCameraAdapter.StartAttempt captureState;
    public final Function0 startAction;
    public final CameraCaptureConfig config;

    public CameraStartCallback(AppCameraAdapter appCameraAdapter, AppCameraAdapter.StartAttempt startAttempt, Function0 function0, CameraCaptureConfig cameraCaptureConfig) {
        this.session = appCameraAdapter;
        this.captureState = startAttempt;
        this.startAction = function0;
        this.config = cameraCaptureConfig;
    }

    @Override
    public final Object invoke(Object value, Object throwable) {
        AppCameraAdapter session = this.session;
        AppCameraAdapter.StartAttempt attempt = this.captureState;
        Function0 startAction = this.startAction;
        CameraCaptureConfig config = this.config;
        Throwable error = (Throwable) throwable;
        // Every check and state change here happens while holding the session monitor, the same
        // lock OutputConfigSupplier takes, so replacing, cancelling or releasing the attempt can't
        // interleave with these steps.
        synchronized (session) {
            // A result for an attempt that is no longer active, was cancelled, or whose session
            // was released is dropped without touching that attempt's futures.
            if (session.activeAttempt != attempt || attempt.cancelled || session.released) {
                return Unit.INSTANCE;
            }
            // A failed earlier stage clears the active attempt and completes both futures
            // directly: result exceptionally with the error, and done with Unit.
            if (error != null) {
                session.activeAttempt = null;
                attempt.result.completeExceptionally(error);
                CompletableFuture done = attempt.done;
                Unit unit = Unit.INSTANCE;
                done.complete(unit);
                return unit;
            }
            try {
                startAction.invoke();
            } catch (Throwable startError) {
                session.completeAttempt(attempt, null, startError);
                return Unit.INSTANCE;
            }
            // The start action may have replaced or cancelled this attempt.
            if (session.activeAttempt != attempt || attempt.cancelled || session.released) {
                return Unit.INSTANCE;
            }
            // Set before configuring, so the flag is already true even when configure throws
            // synchronously.
            attempt.outputConfigured = true;
            CompletableFuture future;
            try {
                CompletableFuture outputFuture = session.pipeline.outputs().configure(OutputConfigs.fromCapture(config));
                OutputConfigSupplier supplier = new OutputConfigSupplier(session, attempt, config);
                future = outputFuture.thenCompose(new FunctionAdapter3(0, supplier));
            } catch (Throwable configError) {
                future = new CompletableFuture<>();
                future.completeExceptionally(configError);
            }
            StartCompletionCallback completion = new StartCompletionCallback(session, attempt);
            future.whenComplete(new ConsumerAdapter(2, completion));
        }
        return Unit.INSTANCE;
    }
}
