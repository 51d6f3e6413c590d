/*
 * Runs once an encoder start attempt ends, and settles its future and the capture state. On
 * success it completes the future and, while the session is still current and neither stopping nor
 * destroyed, marks the matching holder entry ready under the holder lock. On failure it fails the
 * future and stops capture for that session.
 */
package com.yy.yycampro.home.main.screenrecord;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;

import kotlin.Unit;

import unnamed.ScreenCaptureSessionManager;

/**
 * 编码器启动结果回调：成功时完成 future 并把当前会话的条目标记为就绪，失败时以异常完成 future 并停止采集。
 *
 * Encoder start callback: on success completes the future and marks the current session entry ready, on failure fails the future and stops capture.
 */
public final class EncoderStartCompletion implements Runnable {
    private final Throwable error;
    private final CompletableFuture future;
    private final ScreenCaptureService service;
    private final long sessionId;

    public EncoderStartCompletion(final Throwable error, final CompletableFuture future, final ScreenCaptureService service, final long sessionId) {
        this.error = error;
        this.future = future;
        this.service = service;
        this.sessionId = sessionId;
    }

    @Override
    public void run() {
        final Throwable error = this.error;
        final CompletableFuture start = this.future;
        final ScreenCaptureService service = this.service;
        final long sessionId = this.sessionId;
        final ExecutorService executor = ScreenCaptureService.captureExecutor;
        if (error == null) {
            // The future is completed before any session checks, so waiters are released even when
            // the session has been replaced, stopped or destroyed in the meantime.
            start.complete(Unit.INSTANCE);
            if (!service.isCurrentSession(sessionId) || service.getStopping() || service.getDestroyed()) return;
            final ScreenRecordSessionHolder holder = ScreenCaptureSessionManager.holder;
            synchronized (holder.getLock()) {
                ScreenRecordSessionHolder.Entry entry = holder.getSession();
                // only an unfinished entry that belongs to this session is marked ready
                if (entry != null && (entry.getTicket().getId() != sessionId || entry.getStopRequested())) {
                    entry = null;
                }
                if (entry != null) entry.setReady(true);
            }
            return;
        }
        start.completeExceptionally(error);
        // Capture is stopped for this session id, with the reason tag encoder-start-failed.
        service.stopCapture(sessionId, "encoder-start-failed");
    }
}
