/*
 * Two-argument completion callback on the cloud stop path. It casts the first argument to the
 * created session result, ignores the second, and launches a stop step that receives the
 * controller, that result, the session and the done future.
 */
package com.yy.yycampro.home.main.ui.startway.rtmp.newui;

import java.util.concurrent.CompletableFuture;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import unnamed.CreatedCloudSession;

public final class StopCompletion implements Function2 {
    public final CloudLaunchController controller;
    public final CloudLaunchController.CloudSession session;
    public final CompletableFuture done;

    public StopCompletion(CloudLaunchController controller, CloudLaunchController.CloudSession session, CompletableFuture done) {
        this.controller = controller;
        this.session = session;
        this.done = done;
    }

    @Override
    public final Object invoke(Object result, Object error) {
        CloudLaunchController controller = this.controller;
        CloudLaunchController.CloudSession session = this.session;
        CompletableFuture done = this.done;
        CreatedCloudSession createResult = (CreatedCloudSession) result;
        try {
            controller.launcher.invoke(new OwnedCloudLaunchController$stop$2$1(controller, createResult, session, done, null));
        } catch (Throwable e) {
            controller.delayer.invoke(e);
            controller.releaseSession(session);
            done.complete(Unit.INSTANCE);
        }
        return Unit.INSTANCE;
    }
}
