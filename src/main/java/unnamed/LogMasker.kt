/*
 * Masks identifiers such as uids before they are logged: the first two and last two characters
 * stay, everything between becomes '*'. Values of four characters or fewer are masked completely,
 * so "123456789" gives "12*****89" and "1234" gives "****".
 */
package unnamed

object LogMasker {
    @JvmStatic
    fun mask(value: String?): String {
        if (value.isNullOrEmpty()) return ""
        if (value.length <= 4) return "*".repeat(value.length)
        return value.take(2) + "*".repeat(value.length - 4) + value.takeLast(2)
    }
}
