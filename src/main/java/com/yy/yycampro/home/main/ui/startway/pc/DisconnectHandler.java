/*
 * Tears down the PC link for one participation owner and returns a future for the teardown. An
 * owner that is no longer current gets an already completed future. For the current owner, it sets
 * the state to Disconnect, stops the auto-param timer and stops the Ultron controller. It then
 * runs the kind 0 DispatchFunction on the manager's single-thread executor to stop the camera.
 */
package com.yy.yycampro.home.main.ui.startway.pc;

import com.yy.yycampro.home.main.ui.startway.PCLiveState;

import java.util.concurrent.CompletableFuture;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;


public final class DisconnectHandler implements Function1 {
    public final PcLiveManager manager;

    public DisconnectHandler(PcLiveManager manager) {
        this.manager = manager;
    }

    @Override
    public final Object invoke(Object arg) {
        PcLiveManager manager = this.manager;
        PcLiveManager.Participation owner = (PcLiveManager.Participation) arg;
        try {
            CompletableFuture future;
            if (manager.getCurrentParticipation() != owner) {
                future = CompletableFuture.completedFuture(Unit.INSTANCE);
            } else {
                manager.updatePcLiveState(PCLiveState.Disconnect);
                manager.stopSendAutoParamTimer();
                CompletableFuture stopped = manager.ultronController.resetPcParamCache();
                DispatchFunction stopCamera = new DispatchFunction(0, owner, manager);
                future = stopped.thenComposeAsync(ignored -> (CompletableFuture) stopCamera.invoke(ignored), PcLiveManager.singleThreadExecutor);
            }
            return future;
        } catch (Throwable e) {
            // Failures become a failed future, so callers always receive a future rather than an
            // exception.
            CompletableFuture failed = new CompletableFuture();
            failed.completeExceptionally(e);
            return failed;
        }
    }
}
