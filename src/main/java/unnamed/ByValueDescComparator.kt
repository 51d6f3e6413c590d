/*
 * Orders FrameRecord items by d, largest first; other types fail the cast.
 */
package unnamed

class ByValueDescComparator<T> : Comparator<Any> {
    override fun compare(o1: Any, o2: Any): Int {
        return compareValues((o2 as FrameRecord).d, (o1 as FrameRecord).d)
    }
}
