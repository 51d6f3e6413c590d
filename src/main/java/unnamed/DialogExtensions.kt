/*
 * Centre dialogs shown straight from a FragmentManager: one button, or a right (confirm) and a left
 * (cancel) button, each with its own click action.
 */
package unnamed

import androidx.fragment.app.FragmentManager

fun FragmentManager.showOneButtonDialog(
    titleText: String,
    messageText: String,
    buttonText: String?,
    clickListener: (() -> Unit)?
) = DialogHelper.showOneButtonDialog(this, titleText, messageText, true, buttonText, clickListener)

fun FragmentManager.showTwoButtonDialog(
    titleText: String,
    messageText: String,
    cancelable: Boolean = true,
    rightText: String? = null,
    leftText: String? = null,
    rightClickListener: (() -> Unit)? = null,
    leftClickListener: (() -> Unit)? = null
): CommonCenterDialog = CommonCenterDialog.Builder().showDialog(
    this, titleText, messageText, rightText, leftText, rightClickListener, leftClickListener, cancelable, "TwoButtonDialog"
)
