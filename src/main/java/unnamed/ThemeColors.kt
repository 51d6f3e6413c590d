/*
 * Supplies fixed colors, parsed once per instance, to the fe base: b, c, d and e return white,
 * black, yellow and orange respectively.
 */
package unnamed

import android.content.Context
import android.graphics.Color

internal class ThemeColors(context: Context?) : fe(context) {
    val yellowColor = Color.parseColor("#FFE600")

    val brightColor = Color.parseColor("#FFF026")

    val orangeColor = Color.parseColor("#FFB200")

    val whiteColor = Color.WHITE

    val blackColor = Color.BLACK

    override fun b(): Int = whiteColor

    override fun c(): Int = blackColor

    override fun d(): Int = yellowColor

    override fun e(): Int = orangeColor

}
