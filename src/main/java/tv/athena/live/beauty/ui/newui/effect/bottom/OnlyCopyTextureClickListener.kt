package tv.athena.live.beauty.ui.newui.effect.bottom

import android.view.View
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.launch

/**
 * The "only copy texture" switch of the bottom panel: each click toggles it, asking first when it
 * is being turned on.
 */
internal class OnlyCopyTextureClickListener(
    private val fragment: EffectBottomDialogFragment,
    private val list: RecyclerView
) : View.OnClickListener {
    override fun onClick(v: View) {
        fragment.lifecycleScope.launch { fragment.toggleOnlyCopyTexture(list) }
    }
}
