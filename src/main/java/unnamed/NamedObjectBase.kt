/*
 * Two singleton markers whose string form is their simple class name, and whose hash follows that
 * name.
 */
package unnamed

sealed class NamedObjectBase {
    object NamedObjectFirst : NamedObjectBase()
    object NamedObjectSecond : NamedObjectBase()

    final override fun toString(): String = this::class.simpleName!!
    final override fun hashCode(): Int = toString().hashCode()
}
