/*
 * Null-tolerant string helpers.
 */
package unnamed

object StringUtil2 {
    /**
     * Checks if a String is whitespace, empty ("") or null.
     **/
    fun isBlankString(str: String?): Boolean {
        // Trimming removes every char up to and including the space character, so control
        // characters also count as blank; for example, "\t\n" is blank.
        return str == null || str.trim { it <= ' ' }.isEmpty()
    }
}
