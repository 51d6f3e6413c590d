/*
 * Clicks of the target edit sheet: kind 4 deletes the saved target (a preset one is only cleared)
 * and closes the sheet, kind 5
 * opens the quick-fill list, whose pick fills the name and server fields.
 */
package unnamed

import android.view.View
import android.widget.EditText
import com.yy.yycampro.home.R
import com.yy.yycampro.home.main.ui.startway.rtmp.RtmpQuickFileDialogFragment
import com.yy.yycampro.home.main.ui.startway.rtmp.data.RtmpPushState
import com.yy.yycampro.home.main.ui.startway.rtmp.newui.NewRtmpTargetEditDialog

class TargetEditClickListener(
    private val dialog: NewRtmpTargetEditDialog,
    private val kind: Int,
) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (kind) {
            4 -> {
                // A preset target is kept and only cleared; any other target is deleted.
                dialog.item?.let { item ->
                    if (item.preset) {
                        dialog.viewModel.updateRtmpItem(
                            item.copy(streamUrl = "", streamKey = "", pushState = RtmpPushState.None, userNickName = "", remoteIcon = "")
                        )
                    } else {
                        dialog.viewModel.deleteRtmpItem(item.id)
                    }
                }
                dialog.dismissAllowingStateLoss()
            }
            else -> {
                val quickFill = RtmpQuickFileDialogFragment()
                quickFill.onServerSelected = { name, server ->
                    val root = dialog.view
                    root?.findViewById<EditText>(R.id.second_editview)?.setText(name)
                    root?.findViewById<EditText>(R.id.third_editview)?.setText(server)
                }
                quickFill.show(dialog.childFragmentManager, "RtmpQuickFill")
            }
        }
    }
}
