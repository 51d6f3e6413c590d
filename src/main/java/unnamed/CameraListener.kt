/*
 * Receives what the PC virtual camera link reports: messages from the PC side and status changes
 * of the link.
 */
package unnamed

abstract class CameraListener {
    abstract fun onVirtualCameraMessage(cid: String?, traceId: Int, type: Int, data: ByteArray?, length: Int)

    abstract fun onVirtualCameraStatus(status: Int, cid: String?, msg: String?)
}
