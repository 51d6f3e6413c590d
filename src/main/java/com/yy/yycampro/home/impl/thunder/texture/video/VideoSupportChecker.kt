/*
 * Decides whether a local video file is playable by preparing it in a fresh ExoPlayer rather than
 * by inspecting its format. checkOne first rejects files that are missing, unreadable or empty,
 * then runs probe under a timeout. probe suspends until PrepareProbeListener or a cancellation
 * settles it. A shared completed flag lets the player be released once and the continuation be
 * resumed at most once.
 */
package com.yy.yycampro.home.impl.thunder.texture.video

import android.content.Context
import android.net.Uri
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull
import kotlin.coroutines.resume
import kotlin.jvm.internal.Ref
import tv.athena.klog.api.KLog
import unnamed.LogUtil
import java.io.File
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicBoolean

internal object VideoSupportChecker {
    const val TAG = "ExoPlayerVideoSupportChecker"

    @JvmStatic
    fun complete(
        completed: AtomicBoolean,
        continuation: CancellableContinuation<CheckResult>,
        playerRef: Ref.ObjectRef<ExoPlayer?>,
        listenerRef: Ref.ObjectRef<Player.Listener?>,
        path: String,
        result: CheckResult
    ) {
        // Only the first caller wins the flag. A late error after ready, or a callback that races
        // a timeout, does nothing.
        if (completed.compareAndSet(false, true)) {
            releasePlayer(playerRef, listenerRef, path)
            // If the timeout has already cancelled the continuation, resuming is skipped.
            if (continuation.isActive) {
                continuation.resume(result)
            }
        }
    }

    @JvmStatic
    fun releasePlayer(
        playerRef: Ref.ObjectRef<ExoPlayer?>,
        listenerRef: Ref.ObjectRef<Player.Listener?>,
        path: String
    ) {
        val player = playerRef.element ?: return
        // The listener is removed before release, so the released player does not call back into
        // the probe.
        listenerRef.element?.let { player.removeListener(it) }
        // A failing release is logged and swallowed, so the result is still delivered.
        runCatching { player.release() }
            .onFailure { KLog.e(TAG, "release player failed path=$path", it) }
        playerRef.element = null
        listenerRef.element = null
    }

    /**
     * 以 ExoPlayer 的解码器能力为准检查视频可播性。
     * 该方法会创建并释放播放器实例。
     */
    suspend fun checkOne(context: Context, path: String, timeoutMs: Long): CheckResult {
        KLog.i(TAG, "checkOne start path=$path timeoutMs=$timeoutMs")
        val file = File(path)
        // A zero-byte file counts as unavailable, so no player is built for it.
        if (!file.exists() || !file.canRead() || file.length() <= 0L) {
            KLog.w(
                TAG,
                "checkOne file unavailable path=$path exists=${file.exists()} canRead=${file.canRead()} length=${file.length()}"
            )
            return CheckResult.FileUnavailable
        }
        val result = try {
            // On timeout, the probe coroutine is cancelled and its cancellation handler releases
            // the player. The null result then maps to Timeout.
            withTimeoutOrNull(timeoutMs) {
                probe(context, file, path)
            } ?: run {
                KLog.w(TAG, "checkOne timeout path=$path timeoutMs=$timeoutMs")
                CheckResult.Timeout
            }
        } catch (cancelled: CancellationException) {
            LogUtil.logString("checkOne cancelled path=", path, TAG)
            throw cancelled
        } catch (t: Exception) {
            KLog.e(TAG, "checkOne failed path=$path", t)
            CheckResult.CheckFailed(t.message)
        }
        KLog.i(TAG, "checkOne finish path=$path result=$result")
        return result
    }

    // Prepares the file in a throwaway player; the listener resumes with ready or unsupported.
    private suspend fun probe(context: Context, file: File, path: String): CheckResult =
        suspendCancellableCoroutine { continuation ->
            val completed = AtomicBoolean(false)
            val playerRef = Ref.ObjectRef<ExoPlayer?>()
            val listenerRef = Ref.ObjectRef<Player.Listener?>()
            // This handler is registered before the player exists. If it runs while playerRef is
            // still empty, its release returns early and the player is released once built.
            continuation.invokeOnCancellation {
                if (completed.compareAndSet(false, true)) {
                    releasePlayer(playerRef, listenerRef, path)
                }
            }
            val player = ExoPlayer.Builder(context).build()
            val listener = PrepareProbeListener(path, completed, continuation, playerRef, listenerRef)
            // The references are filled before prepare, so any callback that prepare triggers can
            // release this player.
            playerRef.element = player
            listenerRef.element = listener
            if (completed.get()) {
                releasePlayer(playerRef, listenerRef, path)
                return@suspendCancellableCoroutine
            }
            player.addListener(listener)
            player.setMediaItem(MediaItem.fromUri(Uri.fromFile(file)))
            player.prepare()
        }
}
