package tv.athena.live.beauty.ui.newui.effect.beauty.faceadjust

import android.graphics.drawable.Drawable
import java.util.concurrent.ConcurrentHashMap

/**
 * Icons of the simple face items, kept while the face panel lives so a row can show one at once
 * while its thumbnail loads. Keyed by effect id and selection state.
 */
object FaceSimpleIconCacheManage {
    val iconCache = ConcurrentHashMap<String, Drawable>()

    fun getDrawable(effectId: Int, isSelected: Boolean): Drawable? = iconCache["${effectId}_$isSelected"]
}
