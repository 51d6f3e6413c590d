/*
 * A ContextKeyBase subclass. Its equals returns true for the same instance and false for null or
 * for any object of a different class.
 */
package unnamed

internal class EmptyKey : ContextKeyBase() {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as EmptyKey
        TODO()
    }

    override fun hashCode(): Int = TODO()

    override fun toString(): String = TODO()
}
