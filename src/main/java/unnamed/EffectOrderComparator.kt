package unnamed

/** Orders attached effects for rendering by their render index, lowest first. */
class EffectOrderComparator(private val kind: Int) : Comparator<AttachedEffect> {
    override fun compare(a: AttachedEffect, b: AttachedEffect): Int = a.renderIndex.compareTo(b.renderIndex)
}
