/*
 * Groups map entries by a key read from each entry's value through a() then h(), iterating the set
 * given at construction.
 */
package unnamed

import kotlin.collections.Grouping

class EntryKeyGrouping(set: Set<Map.Entry<Any, zi2<*>>>) : Grouping<Map.Entry<Any, zi2<*>>, Any> {

    private val source: Set<Map.Entry<Any, zi2<*>>> = set


    override fun keyOf(element: Map.Entry<Any, zi2<*>>): Any {
        return element.value.a().h()
    }

    override fun sourceIterator(): Iterator<Map.Entry<Any, zi2<*>>> {
        return source.iterator()
    }
}
