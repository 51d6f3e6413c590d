/*
 * Result value that defaults to success with no error domain and no error code.
 */
package unnamed

internal data class BeautyRecipeApplyResult(
    val success: Boolean = true,
    val errorDomain: String? = null,
    val errorCode: Int? = null,
)
