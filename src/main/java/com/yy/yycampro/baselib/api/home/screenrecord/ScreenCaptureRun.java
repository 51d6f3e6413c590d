/*
 * One running screen capture: its id, whether it is ready, stopping it, waiting for its end and
 * registering work to run when it ends. Written in Java so that Kotlin callers may use id and ready
 * as properties while implementations override getId() and getReady().
 */
package com.yy.yycampro.baselib.api.home.screenrecord;

import java.util.concurrent.CompletableFuture;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public interface ScreenCaptureRun {
    long getId();

    boolean getReady();

    CompletableFuture<Unit> awaitExit();

    CompletableFuture<Unit> stopAsync();

    AutoCloseable registerExitAction(Function0<Unit> function);
}
