/*
 * Pairs a menu entry's label with the action run when it is clicked.
 */
package unnamed

data class ShowEditMenuPopupParam(
    val name: String,
    val onClick: () -> Unit
)
