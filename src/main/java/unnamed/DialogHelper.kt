/*
 * Wraps CommonCenterDialog.Builder.showDialog in two static helpers: one shows a dialog with a
 * single button and one shows a dialog with two buttons. Both pass their arguments to showDialog
 * by position. They differ in the button texts, whether a cancel callback is sent, and the tag
 * passed last. Only the two-button helper returns the dialog it gets back.
 */
package unnamed

import androidx.fragment.app.FragmentManager

object DialogHelper {
    @JvmStatic
    @JvmOverloads
    fun showOneButtonDialog(
        fragmentManager: FragmentManager,
        title: String,
        descString: String,
        isCancelable: Boolean = true,
        btnString: String? = null,
        confirmRunnable: Function0<Unit>? = null
    ) {
        val b =
            CommonCenterDialog.Builder()
        // An empty string fills the second button-text slot and null fills the cancel-callback
        // slot, so only one button text reaches the builder.
        b.showDialog(
            fragmentManager,
            title,
            descString,
            btnString,
            "",
            confirmRunnable,
            null,
            isCancelable,
            "OneButtonDialog"
        )
    }

    /**
     * Unlike the one-button helper, confirmRunnable has no default here, so callers must always
     * supply it.
     */
    @JvmStatic
    @JvmOverloads
    fun showTwoButtonDialog(
        fragmentManager: FragmentManager,
        title: String = "",
        descString: String,
        isCancelable: Boolean = true,
        leftButtonString: String? = null,
        rightButtonString: String? = null,
        confirmRunnable: Function0<Unit>,
        cancelRunnable: Function0<Unit>? = null
    ): CommonCenterDialog {
        val b = CommonCenterDialog.Builder()
        // This passes the same argument order as the one-button call, but it fills the slots that
        // call leaves as "" and null.
        val dialog = b.showDialog(
            fragmentManager,
            title,
            descString,
            leftButtonString,
            rightButtonString,
            confirmRunnable,
            cancelRunnable,
            isCancelable,
            "TwoButtonDialog"
        )
        return dialog
    }
}
