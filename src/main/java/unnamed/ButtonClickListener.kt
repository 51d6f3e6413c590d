/*
 * Clicks of the home screen's bottom panel, told apart by kind: 0 the main button opens the beauty
 * panel, 1 the red-dot entry opens the more-settings panel, 2 the second button opens the resource
 * library, 3 the bubble's arrow closes the beauty formula tip, 4 the personal/VIP icon opens the
 * personal page.
 */
package unnamed

import android.view.View
import androidx.lifecycle.ViewModelProvider
import com.yy.yycampro.baselib.api.person.IPersonService
import com.yy.yycampro.home.main.HomeViewModel
import com.yy.yycampro.home.main.ui.bottom.BottomPanelAreaFragment
import com.yy.yycampro.home.main.ui.bottom.MorePanelFragment

class ButtonClickListener(val fragment: BottomPanelAreaFragment, val kind: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        val activity = fragment.activity ?: return
        val viewModel = ViewModelProvider(activity)[HomeViewModel::class.java]
        when (kind) {
            0 -> viewModel.updateBeautyPanelShow(true)
            1 -> MorePanelFragment().show(fragment.parentFragmentManager, "MorePanelFragment")
            2 -> viewModel.showResourceLibrary(fragment.parentFragmentManager)
            3 -> fragment.panelViewHolder?.run {
                bubbleTipText.visibility = View.GONE
                bubbleTipIcon.visibility = View.GONE
                bubbleArrowIcon.visibility = View.GONE
            }
            else -> AxisCenter.getService(IPersonService::class.java)?.openPersonActivity(activity)
        }
    }
}
