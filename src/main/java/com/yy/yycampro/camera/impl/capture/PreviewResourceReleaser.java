/*
 * Zero-argument task whose action code decides what it does to target. Codes 0 and 1 both treat
 * target as a preview session and release the resource it holds; any other code treats target as a
 * frame capture request and completes it with TIMEOUT. Release handles three resource kinds: an
 * AutoCloseable is closed, an ExecutorService is shut down and awaited, and a TypedArray is
 * recycled.
 */
package com.yy.yycampro.camera.impl.capture;

import android.content.res.TypedArray;

import com.yy.yycampro.camera.api.CameraFrameCaptureStatus;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import unnamed.SdkCallbackAdapter;

public final class PreviewResourceReleaser implements Function0 {
    public final int action;
    public final Object target;

    /**
     * Argument order is target then action, the reverse of the field order.
     */
    public PreviewResourceReleaser(Object target, int action) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final Object invoke() {
        try {
            switch (action) {
                case 0: {
                    CameraPreviewBinder.PreviewSession toRelease = (CameraPreviewBinder.PreviewSession) target;
                    // A null session, or a session whose resource is null, does nothing and still
                    // returns Unit.
                    if (toRelease != null) {
                        AutoCloseable recyclable = toRelease.resource;
                        if (recyclable != null) {
                            if (recyclable instanceof AutoCloseable) {
                                recyclable.close();
                            } else if (recyclable instanceof ExecutorService) {
                                ExecutorService executorService = (ExecutorService) recyclable;
                                // The common pool is skipped, since ForkJoinPool ignores shutdown
                                // requests on it.
                                if (executorService != ForkJoinPool.commonPool()) {
                                    boolean done = executorService.isTerminated();
                                    if (!done) {
                                        executorService.shutdown();
                                        boolean interrupted = false;
                                        // Waits in one-day slices until the executor reports
                                        // termination; the first interrupt escalates to
                                        // shutdownNow, later ones are absorbed and the loop keeps
                                        // waiting.
                                        while (!done) {
                                            try {
                                                done = executorService.awaitTermination(1L, TimeUnit.DAYS);
                                            } catch (InterruptedException e) {
                                                if (!interrupted) {
                                                    executorService.shutdownNow();
                                                    interrupted = true;
                                                }
                                            }
                                        }
                                        // The interrupt flag cleared by awaitTermination is
                                        // restored once waiting ends, so callers still see the
                                        // interruption.
                                        if (interrupted) {
                                            Thread.currentThread().interrupt();
                                        }
                                    }
                                }
                            } else {
                                // Any other resource type goes to
                                // SdkCallbackAdapter.throwIllegalArgument and, if that returns,
                                // invoke returns null rather than Unit.
                                if (!(recyclable instanceof TypedArray)) {
                                    SdkCallbackAdapter.throwIllegalArgument();
                                    return null;
                                }
                                ((TypedArray) recyclable).recycle();
                            }
                        }
                    }
                    return Unit.INSTANCE;
                }
                case 1: {
                    // Same release steps as action 0, applied to the same session type.
                    CameraPreviewBinder.PreviewSession toShutdown = (CameraPreviewBinder.PreviewSession) target;
                    if (toShutdown != null) {
                        AutoCloseable resource = toShutdown.resource;
                        if (resource != null) {
                            if (resource instanceof AutoCloseable) {
                                resource.close();
                            } else if (resource instanceof ExecutorService) {
                                ExecutorService executorService = (ExecutorService) resource;
                                if (executorService != ForkJoinPool.commonPool()) {
                                    boolean done = executorService.isTerminated();
                                    if (!done) {
                                        executorService.shutdown();
                                        boolean interrupted = false;
                                        while (!done) {
                                            try {
                                                done = executorService.awaitTermination(1L, TimeUnit.DAYS);
                                            } catch (InterruptedException e) {
                                                if (!interrupted) {
                                                    executorService.shutdownNow();
                                                    interrupted = true;
                                                }
                                            }
                                        }
                                        if (interrupted) {
                                            Thread.currentThread().interrupt();
                                        }
                                    }
                                }
                            } else {
                                if (!(resource instanceof TypedArray)) {
                                    SdkCallbackAdapter.throwIllegalArgument();
                                    return null;
                                }
                                ((TypedArray) resource).recycle();
                            }
                        }
                    }
                    return Unit.INSTANCE;
                }
                // Any action other than 0 or 1, including negative values, treats target as a
                // CameraPreviewBinder.FrameCaptureRequest; a target of another type throws
                // ClassCastException.
                default:
                    ((CameraPreviewBinder.FrameCaptureRequest) target).complete(CameraFrameCaptureStatus.TIMEOUT, null);
                    return Unit.INSTANCE;
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions from close() without wrapping them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
