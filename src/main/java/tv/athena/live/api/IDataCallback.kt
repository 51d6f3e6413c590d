package tv.athena.live.api

/**
 * Receives the result of an asynchronous live room request.
 */
interface IDataCallback<T> {
    fun onDataLoaded(result: T)

    fun onDataNotAvailable(code: Int, desc: String)
}
