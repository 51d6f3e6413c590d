/*
 * Holds the context, the anchor image view and a PopupWindow slot that starts null.
 */
package unnamed

import android.content.Context
import android.widget.PopupWindow
import androidx.appcompat.widget.AppCompatImageView
import java.util.ArrayList

class ImagePopupHelper(
    val context: Context,
    val anchorView: AppCompatImageView,
    textList:ArrayList<String>
) {
    var popupWindow: PopupWindow? = null
}
