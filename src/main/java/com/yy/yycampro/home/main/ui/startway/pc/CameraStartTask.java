/*
 * Runs one attempt to start the PC virtual camera for a participation owner, then releases the
 * supplied resource and completes the owner's done future on every path that doesn't throw. It
 * first checks the owner's screen output lease: if exit was requested or the capture run isn't
 * ready, the start is abandoned. Otherwise it binds the owner to the manager, moves the live state
 * to Connecting and asks the Ultron manager to start the camera. It then signals the lease with
 * the owner on success or with null on failure.
 */
package com.yy.yycampro.home.main.ui.startway.pc;

import com.yy.yycampro.home.main.ui.startway.PCLiveState;
import com.yy.yycampro.home.main.ui.startway.ScreenOutputLease;
import com.yy.yycampro.home.main.ui.startway.ultron.IUltronManager;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;

import tv.athena.klog.api.KLog;

import unnamed.ItemGroup;
import unnamed.SdkCallbackAdapter;

public final class CameraStartTask implements Runnable {
    public final PcLiveManager.Participation owner;
    public final PcLiveManager manager;
    public final String name;
    public final int type;
    public final ArrayList params;
    public final PcLinkCallback callback;
    public final AutoCloseable resource;

    public CameraStartTask(PcLiveManager.Participation owner, PcLiveManager manager, String name, int type, ArrayList params, PcLinkCallback callback, AutoCloseable resource) {
        this.owner = owner;
        this.manager = manager;
        this.name = name;
        this.type = type;
        this.params = params;
        this.callback = callback;
        this.resource = resource;
    }

    @Override
    public final void run() {
        try {
            PcLiveManager.Participation owner = this.owner;
            PcLiveManager manager = this.manager;
            String name = this.name;
            int type = this.type;
            ArrayList params = this.params;
            PcLinkCallback callback = this.callback;
            AutoCloseable resource = this.resource;
            // Each termination wait lasts one day, and the loops below repeat until the executor
            // reports terminated, so they never give up on their own.
            TimeUnit unit = TimeUnit.DAYS;
            // Set on the first interruption, so shutdownNow runs at most once; the interrupt flag
            // is restored after waiting ends.
            boolean interrupted = false;
            try {
                ScreenOutputLease lease = owner.getParticipation();
                // An exit request or a capture run that isn't ready abandons the start; the lease
                // is signalled with null so its waiters see no owner.
                if (lease.exitRequested || !lease.captureRun.getReady()) {
                    owner.getParticipation().signal(null);
                    owner.getParticipation().release();
                    // pcLincParam is cleared only if this owner was still held and the param is
                    // the one it brought, so a newer connection's param survives.
                    if (manager.ownerHolder.release(owner) && manager.pcLincParam == owner.params) {
                        manager.pcLincParam = null;
                    }
                } else {
                    manager.bindParticipation(owner);
                    manager.ultronController.resetPcParamCache();
                    manager.updatePcLiveState(PCLiveState.Connecting);
                    IUltronManager ultronManager = manager.getUltronManager();
                    // A null Ultron manager throws here and is handled by the catch below, like
                    // any other failure while starting.
                    if (ultronManager == null) {
                        throw new IllegalStateException("Required value was null.");
                    }
                    // Zero from startVirtualCamera counts as success; any other code takes the
                    // same cleanup as the abandoned path and then reports ConnectError.
                    if (ultronManager.startVirtualCamera(new ItemGroup(name, type, params), callback) == 0) {
                        owner.getParticipation().signal(owner);
                    } else {
                        owner.getParticipation().signal(null);
                        owner.getParticipation().release();
                        if (manager.ownerHolder.release(owner) && manager.pcLincParam == owner.params) {
                            manager.pcLincParam = null;
                        }
                        manager.updatePcLiveState(PCLiveState.ConnectError);
                    }
                }
            } catch (Throwable error) {
                // On an unexpected exception the owner is kept rather than cleared: the lease is
                // signalled with it and asked to exit, so teardown waits for the actual
                // disconnect. If this succeeds, control falls through to the normal release below.
                try {
                    owner.getParticipation().signal(owner);
                    owner.getParticipation().requestExit();
                    KLog.e("PcLiveManager", "录屏PC创建异常，保留owner等待真实断开", error);
                } catch (Throwable cleanupError) {
                    // If that handling itself throws, the resource is still released and done
                    // completed before the error is rethrown, so waiters on done are not left
                    // pending.
                    if (!(resource instanceof AutoCloseable)) {
                        if (!(resource instanceof ExecutorService)) {
                            SdkCallbackAdapter.throwIllegalArgument();
                            return;
                        }
                        ExecutorService service = (ExecutorService) resource;
                        // The common pool is shared, so it is never shut down or awaited.
                        if (service != ForkJoinPool.commonPool()) {
                            boolean terminated = service.isTerminated();
                            if (!terminated) {
                                service.shutdown();
                                while (!terminated) {
                                    try {
                                        terminated = service.awaitTermination(1L, unit);
                                    } catch (InterruptedException e) {
                                        // Only the first interruption escalates to shutdownNow;
                                        // the loop keeps waiting afterwards.
                                        if (!interrupted) {
                                            service.shutdownNow();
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
                        resource.close();
                    }
                    owner.completion.getFuture().complete(Unit.INSTANCE);
                    throw cleanupError;
                }
            }
            // Release the resource (closeable or executor) before signalling completion
            if (!(resource instanceof AutoCloseable)) {
                if (!(resource instanceof ExecutorService)) {
                    SdkCallbackAdapter.throwIllegalArgument();
                    return;
                }
                ExecutorService service = (ExecutorService) resource;
                if (service != ForkJoinPool.commonPool()) {
                    boolean terminated = service.isTerminated();
                    if (!terminated) {
                        service.shutdown();
                        while (!terminated) {
                            try {
                                terminated = service.awaitTermination(1L, unit);
                            } catch (InterruptedException e) {
                                if (!interrupted) {
                                    service.shutdownNow();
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
                resource.close();
            }
            // Completed after the release, so anyone awaiting done sees the resource already
            // released.
            owner.completion.getFuture().complete(Unit.INSTANCE);
        } catch (Throwable undeclared) {
            // Checked throwables, for example from close, leave run through rethrow unchanged,
            // even though run can't declare them.
            throw rethrow(undeclared);
        }
    }

    // Rethrows a checked throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site, so the unchecked cast lets any
        // throwable pass; the return type exists only so callers can write throw.
        throw (T) thrown;
    }
}
