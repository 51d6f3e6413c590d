/*
 * Watches a throwaway ExoPlayer during a prepare probe and ends the probe on its first decisive
 * event. Reaching the ready state yields Ready, and any player error yields Unsupported with the
 * error's code name and message. Both paths hand off to VideoSupportChecker.complete, which shares
 * the completed flag and the player references with the probe, so only the first outcome is
 * delivered.
 */
package com.yy.yycampro.home.impl.thunder.texture.video

import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import kotlinx.coroutines.CancellableContinuation
import kotlin.jvm.internal.Ref
import tv.athena.klog.api.KLog
import unnamed.LogUtil
import java.util.concurrent.atomic.AtomicBoolean

internal class PrepareProbeListener(
    private val path: String,
    private val completed: AtomicBoolean,
    private val continuation: CancellableContinuation<CheckResult>,
    private val playerRef: Ref.ObjectRef<ExoPlayer?>,
    private val listenerRef: Ref.ObjectRef<Player.Listener?>
) : Player.Listener {
    override fun onPlaybackStateChanged(playbackState: Int) {
        // Buffering and ended states are ignored, so only the ready state ends the probe
        // successfully.
        if (playbackState == Player.STATE_READY) {
            LogUtil.logString("prepareProbe ready path=", path, VideoSupportChecker.TAG)
            VideoSupportChecker.complete(completed, continuation, playerRef, listenerRef, path, CheckResult.Ready)
        }
    }

    override fun onPlayerError(error: PlaybackException) {
        KLog.w(
            VideoSupportChecker.TAG,
            "prepareProbe unsupported path=$path errorCode=${error.errorCodeName} message=${error.message}"
        )
        VideoSupportChecker.complete(
            completed,
            continuation,
            playerRef,
            listenerRef,
            path,
            CheckResult.Unsupported(error.errorCodeName, error.message)
        )
    }
}
