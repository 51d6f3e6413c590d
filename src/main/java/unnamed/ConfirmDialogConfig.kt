/*
 * What a beauty confirm dialog shows: title, message and subtitle, the confirm and cancel buttons
 * and whether it may be cancelled. Callers name some fields otherwise (content, positive/negative
 * text and colours); those are the same fields.
 */
package unnamed

import android.graphics.Color
import android.graphics.Typeface

class ConfirmDialogConfig(var title: CharSequence? = null) {
    var titleColor: Int? = null
    var titleSize: Float? = null
    var titleFont: Typeface? = null
    var icon: Any? = null
    var message: CharSequence? = null
    var messageSize = 14f
    var messageColor: Int? = null
    var subtitle: CharSequence? = null
    var subtitleColor = Color.GRAY
    var confirmText: CharSequence? = null
    var confirmColor = Color.BLACK
    var confirmBackground: Any? = null
    var positiveFont: Typeface? = null
    var cancelText: CharSequence? = null
    var cancelColor = Color.GRAY
    var cancelable = true
    /** The dialog background the resource adapter names; null keeps the layout's own. */
    var dialogResource: Int? = null

    var content by ::message
    var positiveText by ::confirmText
    var confirmTextColor by ::confirmColor
    var negativeText by ::cancelText
    var negativeColor by ::cancelColor
    var cancelTextColor by ::cancelColor
}
