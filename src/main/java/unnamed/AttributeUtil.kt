/*
 * Stores the value's string form under the given name in the sink's attributes, skipping null.
 */
package unnamed

object AttributeUtil {
    @JvmStatic
    fun addAttribute(
        sink: AttributeSink,
        name: String,
        value: Any?
    ) {
        value ?: return
        sink.attributes().put(name, value.toString())
    }
}
