/*
 * Receives the result of an asynchronous effect or capture request.
 */
package unnamed

abstract class ResultCallback {
    abstract fun onResult(result: Any?)
}
