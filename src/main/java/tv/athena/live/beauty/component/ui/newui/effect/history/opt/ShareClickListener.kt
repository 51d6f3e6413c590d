/*
 * Shares a history item while the hosting activity is still alive. It builds an output file name
 * from the item name, its formatted time and a fixed suffix, then launches the fragment's
 * encryptAndShareItem in the activity's lifecycle scope.
 */
package tv.athena.live.beauty.component.ui.newui.effect.history.opt

import android.view.View
import androidx.lifecycle.lifecycleScope
import java.util.Date
import kotlinx.coroutines.launch
import tv.athena.live.beauty.component.ui.newui.effect.entity.BeautyHistoryItem
import unnamed.BeautyLog

internal class ShareClickListener(val adapter: BeautyHistoryListAdapter, val item: BeautyHistoryItem) :
    View.OnClickListener {
    override fun onClick(view: View?) {
        adapter.owner.effectHistory.activity?.apply {
            // With no activity nothing happens; a finishing or destroyed activity only gets a log
            // line.
            if (!isFinishing && !isDestroyed) {
                val outputFileName =
                    "${item.name}_${adapter.owner.effectHistory.dateFormat
                        .format(Date(item.time))}_android.yfa2"
                lifecycleScope.launch {
                    adapter.owner.effectHistory
                        .encryptAndShareItem(item, this@apply, outputFileName)
                }
            } else {
                BeautyLog.logInfo("BeautyHistoryOptFragment", "encryptAndShare ignore activity is finishing")
            }
        }
    }
}
