/*
 * Maps a Gson-parsed config with a black flag, a delay, a resume interval and a resume lock. Every
 * constructor parameter has a default, so Kotlin generates a no-argument constructor. Gson can
 * then keep false or 0 for missing JSON keys. The fields are private and read only through the
 * getter methods.
 */
package unnamed

import com.google.gson.annotations.SerializedName

data class FocusBlackConfig(
        @SerializedName("isBlack") private val isBlack: Boolean = false,

        //加载延迟时间
        @SerializedName("delayTime") private val delayTime: Int = 0,

        @SerializedName("resumeIntervalTime") private val resumeIntervalTime: Int = 0,

        @SerializedName("resumeLocked") private val resumeLocked: Boolean = false) {

    fun isBlack() = isBlack

    fun getDelayTime() = delayTime

    fun getResumeIntervalTime() = resumeIntervalTime

    fun getResumeLocked() = resumeLocked
}
