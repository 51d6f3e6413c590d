/*
 * Holds the context, the anchor image view, the menu rows to show (name and click action each)
 * and a PopupWindow slot that starts null.
 */
package unnamed

import android.content.Context
import android.widget.PopupWindow
import androidx.appcompat.widget.AppCompatImageView

class ImagePopupHelper(
    val context: Context,
    val anchorView: AppCompatImageView,
    val menuItems: List<ShowEditMenuPopupParam>,
) {
    var popupWindow: PopupWindow? = null
}
