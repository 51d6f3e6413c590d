/*
 * Result of a QR login step (scan report, confirm or cancel) from the login service.
 */
package unnamed

data class QrLoginResult(
    val description: String?,
    val errMsg: String?,
    val errCode: Int,
    val isSuccess: Boolean
)

typealias QrLoginScanResult = QrLoginResult

typealias QrLoginConfirmResult = QrLoginResult
