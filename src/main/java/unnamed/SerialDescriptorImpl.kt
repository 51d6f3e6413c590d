/*
 * Describes a named structure with a kind, type parameters and a fixed element count. Per-element
 * names, descriptors, annotations and optional flags are copied from a builder into arrays indexed
 * by element position, and names also map back to indices. Equality checks the name, type
 * parameter descriptors, count and each element descriptor's name and kind; the hash mixes the
 * first three and is computed once, lazily.
 */
package unnamed

import java.util.HashSet

internal class SerialDescriptorImpl(
    private val serialName: String,
    private val kind: lc4,
    private val elementsCount: Int,
    typeParameters: List<zb4>,
    builder: q90
) : zb4, nu {

    private val annotations: List<Annotation> = builder.b
    private val elementNameSet: HashSet<String> = builder.c.toHashSet()
    private val elementNames: Array<String> = builder.c.toTypedArray()
    private val elementDescriptors: Array<zb4> = sm3.b(builder.e)
    private val elementAnnotations: Array<List<Annotation>> = builder.f.toTypedArray()
    private val elementOptional: BooleanArray = builder.g.toBooleanArray()
    /**
     * With repeated names, toMap keeps the last index for that name, while the set holds it once.
     */
    private val elementIndexMap = elementNames.withIndex().map { it.value to it.index }.toMap()
    private val typeParameterDescriptors: Array<zb4> = sm3.b(typeParameters)

    /**
     * E.g. name hash 1, parameter hash 2 and 3 elements give 31 * (31 * 1 + 2) + 3 = 1026.
     */
    private val hashCodeLazy = lazy {
        // Combines the parts that equals() compares
        31 * (31 * serialName.hashCode() + typeParameterDescriptors.contentHashCode()) + elementsCount
    }

    override fun a(): Set<String> = elementNameSet

    override fun c(name: String): Int {
        // -3 marks an unknown element name
        return elementIndexMap[name] ?: -3
    }

    override fun d(): Int = elementsCount

    override fun e(index: Int): String = elementNames[index]

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SerialDescriptorImpl) return false
        if (serialName != other.h()) return false
        if (!typeParameterDescriptors.contentEquals(other.typeParameterDescriptors)) return false
        if (elementsCount != other.d()) return false
        for (index in 0 until elementsCount) {
            // Element names, annotations and optional flags are not compared, only each element
            // descriptor's name and kind.
            if (elementDescriptors[index].h() != other.g(index).h() ||
                elementDescriptors[index].getKind() != other.g(index).getKind()
            ) return false
        }
        return true
    }

    override fun f(index: Int): List<Annotation> = elementAnnotations[index]

    override fun g(index: Int): zb4 = elementDescriptors[index]

    override fun getAnnotations(): List<Annotation> = annotations

    override fun getKind(): lc4 = kind

    override fun h(): String = serialName

    override fun hashCode(): Int = hashCodeLazy.value

    override fun i(index: Int): Boolean = elementOptional[index]

    override fun toString(): String = ln3.b(this)
}
