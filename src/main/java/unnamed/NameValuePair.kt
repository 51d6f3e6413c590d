/*
 * Pairs a name that is never null with a value that may be null.
 */
package unnamed

class NameValuePair(
    val name: String,
    val value: String?
)
