/*
 * Makes a zb4 iterable by handing it to a ReverseIterator.
 */
package unnamed

class ElementIterable(
    val source: zb4
) : Iterable<zb4>  {
    override fun iterator(): Iterator<zb4> = ReverseIterator(source)
}
