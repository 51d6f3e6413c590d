/*
 * Tap on one start-mode tab: a tab that can be clicked shows its page in the pager, without
 * animation; the page callback then marks the tab selected.
 */
package unnamed

import android.view.View
import com.yy.yycampro.home.databinding.StartFragmentModeChooseBinding
import com.yy.yycampro.home.main.ui.startway.StartModeChooseFragment
import com.yy.yycampro.home.main.ui.startway.StartModeView

class StartModeTabClickListener(
    private val binding: StartFragmentModeChooseBinding,
    private val index: Int,
    private val fragment: StartModeChooseFragment,
    private val tabView: StartModeView
) : View.OnClickListener {
    override fun onClick(v: View) {
        if (!tabView.canClick) return
        binding.pager.setCurrentItem(index, false)
    }
}
