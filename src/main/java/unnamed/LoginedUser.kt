/*
 * Holds a user's numeric uid as a value-equal data record.
 */
package unnamed

data class LoginedUser(
    val uid: Long,
)
