/*
 * Pairs a view with a visibility flag; Config is an empty nested class.
 */
package unnamed

import android.content.Context
import android.view.View

class ViewWithFlag(
    context: Context,
    val view: View,
    val visible: Boolean
) {
    class Config
}
