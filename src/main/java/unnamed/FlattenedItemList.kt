/*
 * Merges adapters into one list, splicing in the contents of any nested FlattenedItemList instead
 * of the list itself; each nested list was flattened when it was built, so the result is flat at
 * any depth.
 */
package unnamed

class FlattenedItemList(list: List<ParentAdapter>) : ParentAdapter(), ConcatNode {
    @JvmField
    val items: ArrayList<ParentAdapter> = ArrayList()

    init {
        for (item in list) {
            if (item is FlattenedItemList) {
                items.addAll((item as ConcatNode).getItems())
            } else {
                items.add(item)
            }
        }
    }

    override fun getItems(): List<ParentAdapter> = items
}
