/*
 * Optional login credentials; every field defaults to null.
 */
package unnamed

data class YYLoginTestAccount(
        val verificationMethod: String? = null,
        val account: String? = null,
        val password: String? = null,
        val smsCode: String? = null
)
