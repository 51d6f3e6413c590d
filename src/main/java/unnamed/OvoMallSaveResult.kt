/*
 * Outcome of a save: a success flag plus a nullable error domain and code.
 */
package unnamed

data class OvoMallSaveResult(
    val success: Boolean,
    val errorDomain: String?,
    val errorCode: Int?
)
