/*
 * A JSON primitive whose content is the text of any body value, flagged as a string or not.
 */
package unnamed

import kotlinx.serialization.json.JsonPrimitive

class JsonLiteral(
    body: Any, override val isString: Boolean,
    val descriptor: zb4?
) : JsonPrimitive() {

    init {
        // Throws IllegalArgumentException when the descriptor given is not inline.
        require(descriptor == null || descriptor.isInline)
    }

    override val content: String = body.toString()

    override fun toString(): String =
        if (isString) buildString { to4.a(this, content) } else content

    /**
     * Equality and hashing use only isString and content and ignore descriptor, so the same text
     * as a string and as a non-string are unequal.
     */
    override fun hashCode(): Int {
        var result = isString.hashCode()
        result = 31 * result + content.hashCode()
        return result
    }

    override fun equals(other: Any?): Boolean =
        (this === other) || (other is JsonLiteral
                && this.isString == other.isString && this.content == other.content)
}
