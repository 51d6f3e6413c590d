/*
 * Gives every stream listener callback an empty body, so subclasses override only the events they
 * need.
 */
package unnamed

abstract class AbstractStreamListener {

    open fun onOpen(streamId: Int, code: Int) {
    }

    open fun onMessage(streamId: Int, code: Int, text: String) {
    }

    open fun onClose(streamId: Int, code: Int, reason: String) {
    }

    /**
     * Errors are silently dropped unless a subclass overrides this method.
     */
    open fun onError(streamId: Int, code: Int, message: String, details: String) {
    }

    open fun onPing(streamId: Int, code: Int, text: String) {
    }

    open fun onPong(streamId: Int, code: Int, text: String, details: String) {
    }

    open fun onCancel(streamId: Int, code: Int, text: String) {
    }

}
