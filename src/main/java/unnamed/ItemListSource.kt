/*
 * Supplies the current list of canvas items (for example the screen-record composer's layout
 * items), read fresh on every call.
 */
package unnamed

interface ItemListSource {
    fun getItems(): List<Any?>
}
