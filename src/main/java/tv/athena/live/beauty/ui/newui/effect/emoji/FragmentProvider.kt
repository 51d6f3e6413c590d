/*
 * Wraps a fragment as a no-argument function returning that same instance.
 */
package tv.athena.live.beauty.ui.newui.effect.emoji

import androidx.fragment.app.Fragment

class FragmentProvider(private val fragment: Fragment) : Function0<Fragment> {
    override fun invoke(): Fragment {
        return fragment
    }
}
