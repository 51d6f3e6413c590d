/*
 * Finishes a source's shutdown: it returns the source's producer registrations, resets worker and
 * frame state, and then signals waiters. The task holds the worker HandlerThread and stop future
 * it was scheduled for, and checks them against the source under source.lock both before and after
 * releasing. A task outdated by a newer start or stop therefore leaves everything alone. Release
 * runs outside the lock, the reset runs inside it, and the latch and future are signalled after
 * the lock is dropped.
 */
package com.yy.yycampro.home.main.screenrecord;

import android.os.HandlerThread;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;

import tv.athena.klog.api.KLog;

import unnamed.CommonHelpers;
import unnamed.ProducerRegistry;
import unnamed.StateChecks;

public final class ProducerReleaseTask implements Function0<Unit> {
    final private ThunderScreenRecordCompositeVideoSource source;
    final private CompletableFuture future;
    final private HandlerThread handlerThread;
    final private Thread workerThread;

    public ProducerReleaseTask(ThunderScreenRecordCompositeVideoSource source, CompletableFuture future, HandlerThread handlerThread, Thread workerThread) {
        this.source = source;
        this.future = future;
        this.handlerThread = handlerThread;
        this.workerThread = workerThread;
    }

    @Override
    public Unit invoke() {
        ThunderScreenRecordCompositeVideoSource source = this.source;
        CompletableFuture future = this.future;
        HandlerThread handlerThread = this.handlerThread;
        Thread workerThread = this.workerThread;
        try {
            final List<ProducerRegistry.Registration> registrations;
            synchronized (source.lock) {
                // A mismatch means this task is stale, so it returns without releasing anything or
                // completing the future.
                if (source.workerThread != handlerThread || source.stopFuture != future) {
                    return Unit.INSTANCE;
                }
                // Nulls are dropped and duplicates merged, so a registration that is both the stop
                // and the active one is released once; when both are null the list is empty and
                // nothing is released.
                registrations = CollectionsKt.distinct(CollectionsKt.listOfNotNull(new ProducerRegistry.Registration[]{source.stopRegistration, source.activeRegistration}));
            }
            source.tracer.getClass();
            for (ProducerRegistry.Registration registration : registrations) {
                registration.release();
            }
            final CountDownLatch releaseLatch;
            synchronized (source.lock) {
                // The lock was not held during release, so this is checked again: a worker or stop
                // future installed meanwhile keeps its state.
                if (source.workerThread != handlerThread || source.stopFuture != future) {
                    return Unit.INSTANCE;
                }
                for (ProducerRegistry.Registration registration : registrations) {
                    // Only fields that still point at a released registration are cleared;
                    // clearing the active one also resets registeredGeneration to -1.
                    if (source.stopRegistration == registration) {
                        source.stopRegistration = null;
                    }
                    if (source.activeRegistration == registration) {
                        source.activeRegistration = null;
                        source.registeredGeneration = -1L;
                    }
                }
                source.workerHandler = null;
                source.workerThread = null;
                source.workerGeneration = -1L;
                source.frameCallback = null;
                source.pumpCallback = null;
                source.drainCallback = null;
                source.availableFrames = 0L;
                source.pushedFrames = 0L;
                source.callbackWindowStartMs = 0L;
                source.callbackFrameCount = 0;
                source.consumerWindowStartMs = 0L;
                source.consumerFrameCount = 0;
                source.surfaceTimestamp = 0L;
                source.frameLatched = false;
                source.drainPending = false;
                source.drainScheduled = false;
                source.nextFrameTimeNs = 0L;
                source.stopping = false;
                source.running = false;
                // The source goes back to IDLE for reuse unless a stop or dispose was requested,
                // in which case it becomes STOPPED and drops its consumer.
                source.state = (!source.stopRequested && !source.disposeRequested) ? ThunderScreenRecordCompositeVideoSource.SourceState.IDLE : ThunderScreenRecordCompositeVideoSource.SourceState.STOPPED;
                if (source.disposeRequested || source.stopRequested) {
                    source.consumer = null;
                }
                source.eglReady = false;
                source.releaseScheduled = false;
                source.releaseError = null;
                source.releaseCoordinator.finish(workerThread);
                releaseLatch = source.releaseLatch;
                source.releaseLatch = null;
            }
            // The latch is taken out and nulled under the lock but counted down after it, so a
            // thread waiting on it wakes with the reset already applied.
            if (releaseLatch != null) {
                releaseLatch.countDown();
            }
            source.tracer.getClass();
            future.complete(Unit.INSTANCE);
            KLog.i(source.logTag, "真实退出完成：worker已终止且producer registration已归还");
        } catch (Throwable throwable) {
            source.releaseError = CommonHelpers.concat("producer归还失败: ", throwable.getMessage());
            synchronized (source.lock) {
                if (source.stopFuture == future) {
                    // Rollback happens only while this task's stop future is still current; it
                    // also clears releaseScheduled. The future is not completed on this path.
                    source.quitRequested = false;
                    source.releaseCoordinator.rollback(workerThread);
                    source.releaseScheduled = false;
                }
                Unit unit = Unit.INSTANCE;
            }
            String str = source.logTag;
            String str2 = source.releaseError;
            if (str2 == null) {
                StateChecks.illegalState("Required value was null.");
                return null;
            }
            KLog.e(str, str2, throwable, new Object[0]);
        }
        return Unit.INSTANCE;
    }
}
