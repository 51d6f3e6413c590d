/*
 * A task posted to the main thread in two forms: a toast shown for the given Toast duration, or
 * the beauty page's view pager moved to a page without animation.
 */
package unnamed

import android.widget.Toast
import androidx.viewpager2.widget.ViewPager2
import tv.athena.live.beauty.ui.newui.effect.beauty.BeautyEffectViewPageFragment

class PageScrollTask private constructor(
    private val text: String?,
    private val duration: Int,
    private val fragment: BeautyEffectViewPageFragment?
) : Runnable {
    constructor(helper: MessageHelper, text: String, duration: Int) : this(text, duration, null)

    constructor(index: Int, fragment: BeautyEffectViewPageFragment) : this(null, index, fragment)

    override fun run() {
        if (fragment == null) {
            Toast.makeText(AppContextHolder.appContext, text, duration).show()
        } else {
            (fragment.findCachedView(2131362323) as? ViewPager2)?.setCurrentItem(duration, false)
        }
    }
}
