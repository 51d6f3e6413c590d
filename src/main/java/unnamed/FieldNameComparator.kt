/*
 * Orders reflected fields by name using natural String order.
 */
package unnamed

import java.lang.reflect.Field
import kotlin.comparisons.compareValues

class FieldNameComparator<T> : Comparator<Field> {
    override fun compare(o1: Field, o2: Field): Int = compareValues(o1.name, o2.name)
}
