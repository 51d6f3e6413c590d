/*
 * Keeps at most one looping quiet-track playback shared across engines. playQuietAudio copies the
 * bundled asset into the cache, stops playback owned by a different engine, creates a player
 * through the engine, records it in currentPlayback and only then configures and starts it before
 * changing the engine's audio settings. stopQuietAudio tears playback down only for the engine
 * that owns it. Both methods are synchronized on the object, so currentPlayback is always read and
 * replaced under one lock.
 */
package unnamed

import android.content.Context
import com.pelmezo.livesdk.ThunderAudioFilePlayer
import com.yy.yycampro.home.impl.thunder.IThunderApi
import java.io.File
import java.io.IOException
import tv.athena.klog.api.KLog

object QuietAudioPlayer {

    data class QuietPlayback(
        val owner: IThunderApi,
        val player: ThunderAudioFilePlayer
    )

    /**
     * Null when nothing is playing; the owner's identity (===) decides whether a later play or
     * stop call applies to this playback.
     */
    @JvmField
    var currentPlayback: QuietPlayback? = null

    @JvmStatic
    fun copyQuietAssetToCache(context: Context, methodName: String): String? {
        val targetFile = File(context.cacheDir, "quiet_cached.mp3")

        // A file already in the cache is returned without copying it again.
        if (targetFile.exists()) {
            KLog.i(methodName, "Cache file already exists: ${targetFile.absolutePath}")
            return targetFile.absolutePath
        }

        try {
            context.assets.open("quiet.mp3").use { inputStream ->
                targetFile.outputStream().use { outputStream ->
                    val buffer = ByteArray(8192)
                    var bytesRead: Int
                    // Copies in 8 KiB chunks until read returns -1, writing only the bytesRead
                    // bytes filled in each chunk.
                    while (inputStream.read(buffer).also { bytesRead = it } != -1) {
                        outputStream.write(buffer, 0, bytesRead)
                    }
                    outputStream.flush()
                }
            }
            KLog.i(methodName, "Successfully copied asset to cache: ${targetFile.absolutePath}")
            return targetFile.absolutePath
        } catch (e: IOException) {
            // An IOException becomes null, which playQuietAudio turns into a false result; other
            // exceptions propagate.
            logError("Failed to copy asset file: ", e.message, methodName)
            targetFile.delete()
            return null
        }
    }

    @Synchronized
    fun playQuietAudio(context: Context, engine: IThunderApi?, methodName: String): Boolean {
        if (engine == null) {
            return false
        }
        val cameraImplementationName = engine.activeCameraImplementationName
        // Only these two backend names go on to play; any other value returns false.
        if (
            cameraImplementationName != "THUNDER" &&
            cameraImplementationName != "CAMERA_MODULE"
        ) {
            KLog.i(methodName, "playQuietAudio skipped: camera backend not initialized")
            return false
        }
        val playback = currentPlayback
        // If the same engine instance already owns the playback, nothing is restarted and the
        // result is false.
        if (playback?.owner === engine) {
            KLog.i(methodName, "playQuietAudio skipped: current engine already playing")
            return false
        }
        // Stopping with the previous owner lets stopQuietAudio's owner check pass, so the other
        // engine's player is released first.
        playback?.let { stopQuietAudio(it.owner, methodName) }
        val quietAudioPath = copyQuietAssetToCache(context, methodName) ?: return false
        val player = engine.createAudioFilePlayer() ?: return false
        // Recorded before open and play so that the catch block's stopQuietAudio(engine) finds
        // this player and releases it.
        currentPlayback = QuietPlayback(owner = engine, player = player)

        try {
            player.open(quietAudioPath)
            player.setPlayVolume(100)
            player.setMixStandard(true)
            player.setLooping(-1)
            player.enablePublish(true)

            // 开始播放
            player.play()
            engine.setAudioConfig(4, 0, 0)
            engine.setAudioSourceType(2)
            KLog.i(methodName, "playQuietAudio finish backend=$cameraImplementationName")
            return true
        } catch (throwable: Throwable) {
            // If start failed after the player is attached, release the global player now.
            stopQuietAudio(engine, methodName)
            // Rethrown after cleanup, so the caller sees the original failure while
            // currentPlayback is already null.
            throw throwable
        }
    }

    @Synchronized
    fun stopQuietAudio(engine: IThunderApi, methodName: String) {
        val playback = currentPlayback ?: return
        if (playback.owner !== engine) {
            return
        }
        // Cleared before teardown; each of stop, close and destroy runs in its own runCatching, so
        // one failure is logged and the remaining steps still run.
        currentPlayback = null

        runCatching {
            playback.player.stop()
        }.onFailure { throwable ->
            KLog.e(methodName, "quiet player stop failed", throwable)
        }

        runCatching {
            playback.player.close()
        }.onFailure { throwable ->
            KLog.e(methodName, "quiet player close failed", throwable)
        }

        runCatching {
            playback.owner.destroyAudioFilePlayer(playback.player)
        }.onFailure { throwable ->
            KLog.e(methodName, "quiet player destroy failed", throwable)
        }
    }
}
