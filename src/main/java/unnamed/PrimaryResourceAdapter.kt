/*
 * Panel styling of the Primary beauty mode: the common shapes with the red theme of the tabs and a
 * bold dialog font.
 */
package unnamed

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface

class PrimaryResourceAdapter(context: Context) : CommonResourceAdapter(context) {
    override fun getThemeColor(): Int = Color.parseColor("#FF3355")
    override val defaultFont: Typeface? = Typeface.DEFAULT_BOLD
}
