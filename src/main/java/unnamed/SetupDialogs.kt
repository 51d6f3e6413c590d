/*
 * Window setup of the beauty panel dialogs: a bottom panel spanning the width with the panel's
 * enter/exit animation, and a centred dialog with a clear background.
 */
package unnamed

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.WindowManager
import androidx.fragment.app.DialogFragment

fun DialogFragment.setupBottomDialogWindow(animationStyle: Int?, block: (WindowManager.LayoutParams) -> Unit) =
    FragmentUtils.setupWindow(this, { params: WindowManager.LayoutParams ->
        animationStyle?.let { params.windowAnimations = it }
        block(params)
    })

fun setupCenteredDialog(dialog: Dialog) {
    val window = dialog.window ?: return
    window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    window.setGravity(Gravity.CENTER)
    window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT)
}
