package unnamed

import android.content.DialogInterface
import android.view.KeyEvent
import tv.athena.live.beauty.component.ui.newui.effect.history.BeautyHistoryDialogViewPageFragment

/** The back key closes the beauty history dialog, as its back icon does. */
internal class DialogKeyListener(private val fragment: BeautyHistoryDialogViewPageFragment) : DialogInterface.OnKeyListener {
    override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode != KeyEvent.KEYCODE_BACK || event?.action != KeyEvent.ACTION_UP) return false
        fragment.dismissAllowingStateLoss()
        return true
    }
}
