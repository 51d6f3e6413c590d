/*
 * Wraps two ParentAdapter instances, in argument order, into a two-element list for either an
 * AlternationNode or a FlattenedItemList.
 */
package unnamed

object ItemListFactory {
    @JvmStatic
    fun createAlternation(first: ParentAdapter, second: ParentAdapter): AlternationNode {
        return AlternationNode(listOf(first, second))
    }

    @JvmStatic
    fun createFlattened(first: ParentAdapter, second: ParentAdapter): FlattenedItemList {
        return FlattenedItemList(listOf(first, second))
    }
}
