/*
 * Drives a ThunderAudioFilePlayer from its state callbacks and reports the outcome through
 * owner.finishPlay with the given PlayState. Event 1 with error code zero starts playback, and a
 * nonzero code fails it. Event 6 finishes with success or, on a nonzero code, with a failure.
 * Other events are only logged, so play() is called only after the file has reported event 1 with
 * no error.
 */
package com.yy.yycampro.home.main.voicechanger.audition

import com.pelmezo.livesdk.IThunderAudioFilePlayerEventCallback
import com.pelmezo.livesdk.ThunderAudioFilePlayer
import tv.athena.klog.api.KLog

class AudioFilePlayerEventHandler(
    private val player: ThunderAudioFilePlayer,
    private val owner: AudioSaverAudition,
    private val resume: AudioSaverAudition.PlayState,
) : IThunderAudioFilePlayerEventCallback() {
    override fun onAudioFileStateChange(event: Int, errorCode: Int) {
        KLog.i("AudioSaverAudition", "onAudioFileStateChange event=$event, errorCode=$errorCode")
        when (event) {
            1 -> {
                if (errorCode == 0) {
                    // Both volumes are set before play(), so playback starts at zero publish
                    // volume and full local volume.
                    player.setPlayerPublishVolume(0)
                    player.setPlayerLocalVolume(100)
                    player.play()
                } else {
                    owner.finishPlay(resume, Result.failure(IllegalStateException("open failed, code=$errorCode")))
                }
            }
            6 -> {
                if (errorCode == 0) {
                    owner.finishPlay(resume, Result.success(Unit))
                } else {
                    owner.finishPlay(resume, Result.failure(IllegalStateException("play failed, code=$errorCode")))
                }
            }
        }
    }

}
