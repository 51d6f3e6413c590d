/*
 * Panel styling for every beauty mode but Primary: rounded cards, the yellow theme of the seek bars,
 * plain dialogs with the system font.
 */
package unnamed

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface

open class CommonResourceAdapter(protected val context: Context) : BeautyResourceAdapter {
    protected fun dp(value: Float): Float = value * context.resources.displayMetrics.density

    override fun getCornerRadius(): Float = dp(12f)
    override fun getPanelCornerRadius(): Float = dp(16f)
    override fun getThemeColor(): Int = Color.parseColor("#FFE600")
    override fun getProgressColor(): Int = getThemeColor()
    /** Dark text on the bright theme colour, as the confirm buttons use. */
    override fun getTextColor(): Int = Color.BLACK
    override fun selectedTextColor(): Int = getThemeColor()
    /** White, the colour the panel layouts give their texts. */
    override fun normalTextColor(): Int = Color.WHITE
    override fun primaryTextColor(): Int = Color.WHITE
    override fun highlightTextColor(): Int = getThemeColor()
    /** No own dialog layout, background or icon: the dialogs keep their defaults. */
    override fun getDialogResource(): Int = 0
    override fun getDialogConfirmBackground(): Int = 0
    override fun getAlertIcon(): Int = 0
    override fun getCantUseRefuseText(): String = context.getString(android.R.string.ok)
    override val defaultFont: Typeface? = null
}
