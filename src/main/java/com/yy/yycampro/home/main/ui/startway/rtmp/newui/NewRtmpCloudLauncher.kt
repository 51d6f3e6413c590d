/*
 * Starts a cloud multi-platform push session for a list of RTMP/SRT targets and lends the running
 * session's uplink to callers. start converts the targets and asks the push service to begin
 * inside a session from the shared controller. It then suspends until the owner's started future
 * completes. borrowUplink and registerUplinkExit read and change owner fields under the
 * controller's lock, so they act only while the handle is still the controller's current owner.
 */
package com.yy.yycampro.home.main.ui.startway.rtmp.newui

import android.os.SystemClock
import com.yy.yycampro.baselib.api.home.platformauth.IMultiPushStreamService
import com.yy.yycampro.baselib.api.home.screenrecord.ScreenCaptureRun
import com.yy.yycampro.home.main.ui.startway.rtmp.data.PublishProtocol
import com.yy.yycampro.home.main.ui.startway.rtmp.data.RtmpItemData
import java.util.concurrent.CancellationException
import java.util.concurrent.CompletableFuture
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import unnamed.AxisCenter
import unnamed.CoroutineAwaiter
import unnamed.StreamTarget

/**
 * 新版多平台RTMP「云开播」入口：按推流目标启动云推流 owner，并管理该 owner 上的上行借用。
 * 会话生命周期委托给 [CloudLaunchController]。
 */
object NewRtmpCloudLauncher {

    /**
     * SupervisorJob keeps one failed task from cancelling the scope or other tasks launched on it.
     */
    @JvmField
    val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * The controller gets a launcher on the IO scope, one on the main dispatcher, and a monotonic
     * clock that ignores wall-clock changes.
     */
    @JvmField
    val launchController = CloudLaunchController(
        CloudLaunchDelegate(),
        { task -> scope.launch { task() } },
        { task -> scope.launch(Dispatchers.Main) { task() } },
        { SystemClock.elapsedRealtime() },
    )

    /**
     * 在 owner 借用期间登记上行退出回调；owner 已不是当前 owner 或未被借用时抛出。
     */
    @JvmStatic
    fun registerUplinkExit(owner: CloudLaunchController.OwnerHandle, onExit: (() -> Unit)?) {
        val controller = launchController
        synchronized(controller.lock) {
            // Identity check: a handle from an earlier session is rejected even while it is
            // borrowed.
            if (controller.currentOwner !== owner || owner.borrowCount <= 0) {
                throw IllegalStateException("上行退出句柄须在原owner借用内登记")
            }
            if (onExit != null) {
                // A null callback keeps any earlier one, and a non-null one replaces it, so only
                // the last is kept.
                owner.onUplinkExit = onExit
            }
        }
    }

    /**
     * 借用当前 owner 的上行；首次借用时新建借用结束的 future。返回的函数用于归还借用（只生效一次）。
     */
    @JvmStatic
    fun borrowUplink(owner: CloudLaunchController.OwnerHandle): () -> Unit {
        val controller = launchController
        synchronized(controller.lock) {
            // A borrow needs the current, unstopped owner with a handle. If a capture run is
            // attached, that run must also be ready.
            if (controller.currentOwner === owner && !owner.stopped && owner.handle != null) {
                val run = owner.run
                if (run == null || run.ready) {
                    // Post-increment: a count of 0 becomes 1 and a new future is made, while 1
                    // becomes 2 and the existing future is kept.
                    if (owner.borrowCount++ == 0) {
                        owner.borrowReleased = CompletableFuture()
                    }
                    var released = false
                    // Each borrow gets its own released flag, so calling the returned function
                    // twice releases only once.
                    return {
                        if (!released) {
                            released = true
                            controller.releaseBorrow(owner)
                        }
                    }
                }
            }
            // Any failed condition above ends here, including a run that is not ready.
            throw IllegalStateException("云开播owner已过期/停止，拒绝迟到上行")
        }
    }

    /** 停止 owner 并等待停止完成。 */
    @JvmStatic
    suspend fun awaitStop(owner: CloudLaunchController.OwnerHandle) {
        // Suspends until the future returned by stopSession completes.
        CoroutineAwaiter.await(launchController.stopSession(owner))
    }

    suspend fun start(
        targets: List<RtmpItemData>,
        run: ScreenCaptureRun,
    ): Result<CloudLaunchController.OwnerHandle> {
        if (targets.isEmpty()) {
            return Result.failure(IllegalArgumentException("targets is empty"))
        }

        val streamTargets = targets.map { t ->
            if (t.isRemote) StreamTarget.Platform(t.id) else StreamTarget.Custom(
                name = t.displayName,
                endpoint = t.streamUrl,
                streamKey = t.streamKey,
                protocol = when (t.resolvedProtocol()) {
                    // The when expression must cover every PublishProtocol value, so a new
                    // protocol fails to compile until it is mapped here.
                    PublishProtocol.RTMP -> "RTMP"; PublishProtocol.SRT -> "SRT"
                },
            )
        }

        // With no service registered, this fails before any session is started.
        val service = AxisCenter.serviceLookup
            .getService(IMultiPushStreamService::class.java)
            ?: return Result.failure(IllegalStateException("multi push service unavailable"))

        val owner = try {
            // The lambda passes the session's lifetime on to the push service. An exception here
            // leaves no owner to stop.
            launchController.startSession(run) { lifetime ->
                service.startMultiPush(streamTargets, lifetime)
            }
        } catch (e: Exception) {
            return Result.failure(e)
        }

        try {
            // thenApply maps the result to Unit, so only completion or failure matters.
            CoroutineAwaiter.await(owner.started.thenApply { })
        } catch (ce: CancellationException) {
            // 协程被取消时必须停掉已启动的 owner
            launchController.stopSession(owner)
            throw ce
        } catch (e: Exception) {
            // Other failures of the started future come back as a Result failure.
            return Result.failure(e)
        }
        return try {
            Result.success(owner)
        } catch (ce: CancellationException) {
            launchController.stopSession(owner)
            throw ce
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
}
