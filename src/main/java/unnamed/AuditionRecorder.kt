/*
 * Records a short audition of the voice changer with an effect and plays it back.
 */
package unnamed

import com.yy.yycampro.home.main.voicechanger.VoiceChangerEffect

interface AuditionRecorder {
    suspend fun play(effect: VoiceChangerEffect): Result<Unit>

    suspend fun startRecord(effect: VoiceChangerEffect): Result<Unit>

    fun stopRecord()

    fun release()
}
