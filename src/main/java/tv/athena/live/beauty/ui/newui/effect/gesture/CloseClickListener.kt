package tv.athena.live.beauty.ui.newui.effect.gesture

import android.view.View

/**
 * The close button of the gesture panel: dismisses the dialog, whose onDismiss marks the panel
 * closed.
 */
class CloseClickListener(private val fragment: GestureEffectDialogFragment) : View.OnClickListener {
    override fun onClick(v: View) {
        fragment.dismissAllowingStateLoss()
    }
}
