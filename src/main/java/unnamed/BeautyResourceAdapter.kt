/*
 * Styling of the beauty panels that depends on the host's beauty mode: corner radii, theme and
 * progress colours, dialog resources, the alert icon, the refuse text and the default font. The
 * host config may hand one in; otherwise the beauty service picks one for its mode.
 */
package unnamed

import android.graphics.Typeface

interface BeautyResourceAdapter {
    fun getCornerRadius(): Float
    fun getPanelCornerRadius(): Float
    fun getThemeColor(): Int
    /** Text drawn on the theme colour, e.g. the focus tips. */
    fun getTextColor(): Int
    /** Item names: selected ones in the theme colour, others in the normal text colour. */
    fun selectedTextColor(): Int
    fun normalTextColor(): Int
    /** Panel titles and plain buttons, and the one highlighted action. */
    fun primaryTextColor(): Int
    fun highlightTextColor(): Int
    fun getProgressColor(): Int
    fun getDialogResource(): Int
    fun getDialogConfirmBackground(): Int
    fun getAlertIcon(): Int
    fun getCantUseRefuseText(): String
    val defaultFont: Typeface?
}
