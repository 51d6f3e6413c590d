/*
 * Holds a QR login outcome: a success flag, an error code, and an optional description and error
 * message.
 */
package unnamed

data class QRLoginResult(
    val isSuccess: Boolean,
    val errorCode: Int,
    val description: String?,
    val errMsg: String?
)
