package tv.athena.live.beauty.core.bean

/**
 * Outcome of applying or downloading an effect.
 */
sealed class Result<out T> {
    data class Success<out T>(val data: T?) : Result<T>()

    data class Failure(val code: Int = -1, val message: String? = null) : Result<Nothing>()
}
