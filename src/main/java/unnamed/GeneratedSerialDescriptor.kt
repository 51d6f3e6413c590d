/*
 * Describes a serializable type by its name and element count. Its element descriptors are built
 * lazily, only once, and equality ignores them, comparing only kind, serial name and class name.
 */
package unnamed

@PublishedApi
internal class GeneratedSerialDescriptor(
    serialName: String,
    elementsCount: Int,
) : GeneratedSerialDescriptorBase(serialName, null, elementsCount) {

    override val kind: NamedObjectBase = NamedObjectBase.NamedObjectSecond

    val elementDescriptors: Lazy<Array<SerialTypeDescriptor>> =
        lazy(Function0Dispatcher(elementsCount, serialName, this))

    override fun getElementDescriptor(index: Int): SerialTypeDescriptor =
        elementDescriptors.value[index]

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        return when {
            other !is SerialTypeDescriptor -> false
            other.kind !== NamedObjectBase.NamedObjectSecond -> false
            serialName != other.serialName -> false
            ClassNames.getClassName(this) !=
                ClassNames.getClassName(other) -> false
            else -> true
        }
    }

    override fun hashCode(): Int {
        val hash = serialName.hashCode()
        var n = 1
        // Hashes the elements as a list would: n starts at 1 and null elements add 0, so with no
        // elements the result is 31 * serialName.hashCode() + 1.
        for (elem in ElementSequence(this)) {
            val result = 31 * n
            val itemHash = elem?.hashCode()
            n = result + (itemHash ?: 0)
        }
        val result = 31 * hash
        return result + n
    }

    /**
     * Elements are joined by ", " between a prefix built from serialName and '(' and a closing
     * ')'.
     */
    override fun toString(): String = ElementSequence(this).joinToString(
        ", ",
        CommonHelpers.appendCharAndGet(
            StringBuilder(),
            serialName,
            '('
        ),
        ")"
    )
}
