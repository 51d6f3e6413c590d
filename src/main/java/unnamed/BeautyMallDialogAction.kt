/*
 * Confirm action of the beauty mall's "settings changed, apply before leaving?" dialog, shown by
 * both the close (kind 1) and the done (kind 0) button: it applies the selected beauty formula in
 * the fragment's lifecycle scope, which then closes the mall.
 */
package unnamed

import androidx.lifecycle.lifecycleScope
import com.yy.yycampro.home.main.beauty.ovomall.OvoBeautyMallFragment
import kotlinx.coroutines.launch

class BeautyMallDialogAction(
    private val fragment: OvoBeautyMallFragment,
    private val kind: Int,
) : () -> Unit {
    override fun invoke() {
        fragment.lifecycleScope.launch { fragment.applySelectedBeautyFormula() }
    }
}
