/*
 * The effect preview's host state: the effect component's view model, the beauty manager it
 * belongs to (read when needed, null without a component) and the FragmentManager the preview
 * fragment was last added through. removePreviewFragment takes that fragment away again.
 */
package unnamed

import androidx.fragment.app.FragmentManager
import tv.athena.live.beauty.component.effect.EffectComponentViewModel

class PreviewElementManager(val effectComponent: EffectComponentViewModel) {
    val host: BeautyManager?
        get() = effectComponent.component?.manager

    var fragmentManager: FragmentManager? = null

    /** Does nothing when no FragmentManager is stored or it holds no preview fragment. */
    fun removePreviewFragment() {
        val fm = fragmentManager ?: return
        fm.findFragmentByTag("EffectPreviewFragment")?.let {
            fm.beginTransaction().remove(it).commitAllowingStateLoss()
        }
    }
}
