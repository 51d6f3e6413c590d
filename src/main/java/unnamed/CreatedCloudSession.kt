/*
 * Carries an id, a url and a nullable Throwable named invalid.
 */
package unnamed

internal data class CreatedCloudSession(
    val id: Long,
    val url: String,
    val invalid: Throwable?,
)
