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
            final List<ProducerStopCoordinator.Registration> registrations;
            synchronized (source.getLock()) {
                // A mismatch means this task is stale, so it returns without releasing anything or
                // completing the future.
                if (source.getWorkerThread() != handlerThread || source.getStopFuture() != future) {
                    return Unit.INSTANCE;
                }
                // Nulls are dropped and duplicates merged, so a registration that is both the stop
                // and the active one is released once; when both are null the list is empty and
                // nothing is released.
                registrations = CollectionsKt.distinct(CollectionsKt.listOfNotNull(new ProducerStopCoordinator.Registration[]{source.getStopRegistration(), source.getActiveRegistration()}));
            }
            for (ProducerStopCoordinator.Registration registration : registrations) {
                registration.release();
            }
            final CountDownLatch releaseLatch;
            synchronized (source.getLock()) {
                // The lock was not held during release, so this is checked again: a worker or stop
                // future installed meanwhile keeps its state.
                if (source.getWorkerThread() != handlerThread || source.getStopFuture() != future) {
                    return Unit.INSTANCE;
                }
                for (ProducerStopCoordinator.Registration registration : registrations) {
                    // Only fields that still point at a released registration are cleared;
                    // clearing the active one also resets registeredGeneration to -1.
                    if (source.getStopRegistration() == registration) {
                        source.setStopRegistration(null);
                    }
                    if (source.getActiveRegistration() == registration) {
                        source.setActiveRegistration(null);
                        source.setRegisteredGeneration(-1L);
                    }
                }
                source.setWorkerHandler(null);
                source.setWorkerThread(null);
                source.setWorkerGeneration(-1L);
                source.setFrameCallback(null);
                source.setPumpCallback(null);
                source.setDrainCallback(null);
                source.setAvailableFrames(0L);
                source.setPushedFrames(0L);
                source.setCallbackWindowStartMs(0L);
                source.setCallbackFrameCount(0);
                source.setConsumerWindowStartMs(0L);
                source.setConsumerFrameCount(0);
                source.setSurfaceTimestamp(0L);
                source.setFrameLatched(false);
                source.setDrainPending(false);
                source.setDrainScheduled(false);
                source.setNextFrameTimeNs(0L);
                source.setStopping(false);
                source.setRunning(false);
                // The source goes back to IDLE for reuse unless a stop or dispose was requested,
                // in which case it becomes STOPPED and drops its consumer.
                source.setState((!source.getStopRequested() && !source.getDisposeRequested()) ? ThunderScreenRecordCompositeVideoSource.SourceState.IDLE : ThunderScreenRecordCompositeVideoSource.SourceState.STOPPED);
                if (source.getDisposeRequested() || source.getStopRequested()) {
                    source.setConsumer(null);
                }
                source.setEglReady(false);
                source.setReleaseScheduled(false);
                source.setReleaseError(null);
                source.getReleaseCoordinator().complete(workerThread);
                releaseLatch = source.getReleaseLatch();
                source.setReleaseLatch(null);
            }
            // The latch is taken out and nulled under the lock but counted down after it, so a
            // thread waiting on it wakes with the reset already applied.
            if (releaseLatch != null) {
                releaseLatch.countDown();
            }
            future.complete(Unit.INSTANCE);
            KLog.i(source.getLogTag(), "真实退出完成：worker已终止且producer registration已归还");
        } catch (Throwable throwable) {
            String releaseError = CommonHelpers.concatTwo("producer归还失败: ", throwable.getMessage());
            synchronized (source.getLock()) {
                if (source.getStopFuture() == future) {
                    source.setReleaseError(releaseError);
                    // Rollback happens only while this task's stop future is still current; it
                    // also clears releaseScheduled. The future is not completed on this path.
                    source.setQuitRequested(false);
                    source.getReleaseCoordinator().release(workerThread);
                    source.setReleaseScheduled(false);
                }
                Unit unit = Unit.INSTANCE;
            }
            String logTag = source.getLogTag();
            String message = releaseError;
            if (message == null) {
                throw new IllegalStateException("Required value was null.");
            }
            KLog.e(logTag, message, throwable, new Object[0]);
        }
        return Unit.INSTANCE;
    }
}
