/*
 * Opens the green-matting setting dialog and removes the take-colour fragment again.
 */
package tv.athena.live.beauty.ui.matting.view

import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import tv.athena.live.beauty.component.matting.MattingComponentViewModel
import unnamed.BeautyLog
import unnamed.BeautyManager
import unnamed.PanelShowParams

/**
 * Opens the green-matting setting dialog and removes the take-colour fragment again. The matting
 * component keeps one instance as takeColorDialogManager; whoever opens the panel fills in the
 * dialog params, manager and component first, and the host that owns the take-colour container
 * fills in its fragment manager and container.
 */
class GreenMattingSettingDialogManager {
    var dialogParams: PanelShowParams? = null
    var beautyManager: BeautyManager? = null
    var component: MattingComponentViewModel? = null

    /** Where GreenMattingTakeColorFragment is added; null until the host provides them. */
    var mTakeColorFragmentManager: FragmentManager? = null
    var mTakeColorContainer: ViewGroup? = null

    /** The setting dialog shown last, so the take-colour step can dismiss it. */
    var mDialog: GreenMattingSettingDialogFragment? = null

    /**
     * Shows a new setting dialog in the params' fragment manager; [isOpenTakeColor] opens it on the
     * colour list. Without a fragment manager nothing is shown.
     */
    fun showSettingDialog(isOpenTakeColor: Boolean = false) {
        val fragmentManager = dialogParams?.fragmentManager
        BeautyLog.logInfo(TAG, "showSettingDialog: isOpenTakeColor=$isOpenTakeColor, fragmentManager=$fragmentManager")
        fragmentManager ?: return
        val dialog = GreenMattingSettingDialogFragment(dialogParams, beautyManager, component, isOpenTakeColor)
        mDialog = dialog
        dialog.safeShow(fragmentManager)
    }

    /** Removes the take-colour fragment, if one is attached. */
    fun hideTakeColorView() {
        val fragmentManager = mTakeColorFragmentManager ?: return
        val fragment = fragmentManager.findFragmentByTag(TAG_TAKE_COLOR_FRAGMENT) ?: return
        BeautyLog.logInfo(TAG, "hideTakeColorView: fragment=$fragment")
        fragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss()
    }

    companion object {
        private const val TAG = "GreenMattingSettingDialogManager"
        const val TAG_TAKE_COLOR_FRAGMENT = "tag_take_color_fragment"
    }
}
