/*
 * Gives every StreamListener callback an empty body, so subclasses override only the events they
 * need.
 */
package unnamed

abstract class AbstractStreamListener : StreamListener {

    override fun onOpen(streamId: Int, code: Int) {
    }

    override fun onMessage(streamId: Int, code: Int, text: String) {
    }

    override fun onClose(streamId: Int, code: Int, reason: String) {
    }

    /**
     * Errors are silently dropped unless a subclass overrides this method.
     */
    override fun onError(streamId: Int, code: Int, message: String, details: String) {
    }

    override fun onPing(streamId: Int, code: Int, text: String) {
    }

    override fun onPong(streamId: Int, code: Int, text: String, details: String) {
    }

    override fun onCancel(streamId: Int, code: Int, text: String) {
    }

}
