/*
 * Told how one effect file download ends: success, error or cancel. The beauty host's file
 * download provider calls it (there it is the FileDownloadCallback).
 */
package unnamed

abstract class EffectDownloadListener {
    abstract fun onSuccess(msg: String?)

    abstract fun onError(errorCode: Int, errorInfo: String?)

    abstract fun onCancel()
}

typealias FileDownloadCallback = EffectDownloadListener
