package tv.athena.live.videoeffect.api.callback

/**
 * Receives the outcome of a task run on the GL thread.
 */
interface IGLHandleResultCallback<T> {
    fun onResult(result: T)
}
