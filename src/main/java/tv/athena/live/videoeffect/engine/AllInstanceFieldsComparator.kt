/*
 * Orders reflected fields alphabetically by name, so field lists sort in a repeatable order.
 */
package tv.athena.live.videoeffect.engine

import java.lang.reflect.Field

/**
 * Compare class fields by name.
 */
internal class AllInstanceFieldsComparator : Comparator<Field> {
    override fun compare(o1: Field, o2: Field): Int {
        return compareValues(o1.name, o2.name)
    }
}
