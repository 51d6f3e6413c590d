/*
 * Function object that always returns the same fragment instance it was constructed with.
 */
package tv.athena.live.beauty.ui.newui.effect.beauty.faceadjust

import androidx.fragment.app.Fragment

internal class FragmentProvider(
    private val fragment: Fragment
) : () -> Fragment {
    override fun invoke(): Fragment {
        return fragment
    }
}
