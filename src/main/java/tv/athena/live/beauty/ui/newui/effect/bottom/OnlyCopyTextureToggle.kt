/*
 * Switches the bottom effect dialog between normal effect processing and only-copy-texture mode.
 * The selected state of the only-copy text view stands for effects being active. Turning effects
 * back on happens at once. Switching to only-copy first waits on a suspending confirmation dialog.
 * Each applied change updates the video effect service, the stored preference, the return icon's
 * alpha and every bottom item's enabled flag, and the list is redrawn at the end; it must run in a
 * coroutine while the fragment's view exists.
 */
package tv.athena.live.beauty.ui.newui.effect.bottom

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import tv.athena.live.beauty.R
import tv.athena.live.beauty.ui.newui.effect.dialog.CommonDialogService
import unnamed.ConfirmDialogConfig
import tv.athena.live.beauty.utils.SafeContextWrapper
import tv.athena.live.beauty.utils.getDefaultSharedPreferences

/**
 * 切换“仅拷贝纹理”开关；开启前需要用户确认
 */
internal suspend fun EffectBottomDialogFragment.toggleOnlyCopyTexture(runView: RecyclerView) {
    // Selected means only-copy is off, so this flag picks which branch runs.
    val isEnable = (requireView().findViewById<View>(R.id.tv_only_copy_texture) as TextView).isSelected
    if (!isEnable) {
        (requireView().findViewById<View>(R.id.iv_return) as ImageView).alpha = 1f
        bottomItems.forEach {
            it.isEnable = true
        }
        (requireView().findViewById<View>(R.id.tv_only_copy_texture) as TextView?)?.isSelected = true
        // If params, owner or store is null the service is skipped, but the preference below is
        // still written.
        bottomParams?.owner?.store?.getVideoEffectService()?.onlyCopyTexture(false)
        getDefaultSharedPreferences().edit().putBoolean("sp_key_only_copy_texture", false).apply()
    } else {
        val title = runView.resources.getString(R.string.bui_turnoff_beauty)
        val content = runView.resources.getString(R.string.bui_Confirmation)
        val builder = ConfirmDialogConfig(title).apply {
            titleSize = 16f
            positiveText = SafeContextWrapper.getString2(R.string.fb_open)
            confirmColor = this@toggleOnlyCopyTexture.bottomParams?.owner?.store?.getResourceAdapter()?.getThemeColor() ?: Color.BLACK
            negativeText = SafeContextWrapper.getString2(R.string.fb_cancel)
            SafeContextWrapper.getContext()?.let {
                negativeColor = ContextCompat.getColor(it, R.color.fb_confirm_dialog_cancel)
            }
        }
        // Suspends until the user answers; true means the positive button was pressed.
        val result = CommonDialogService.showConfirmDialog(childFragmentManager, builder)

        // Only on confirmation is only-copy turned on, with the return icon dimmed to 0.4 and
        // every item disabled.
        if (result) {
            (requireView().findViewById<View>(R.id.iv_return) as ImageView).alpha = 0.4f
            bottomItems.forEach{
                it.isEnable = false
            }
            (requireView().findViewById<View>(R.id.tv_only_copy_texture) as TextView?)?.isSelected = false
            bottomParams?.owner?.store?.getVideoEffectService()?.onlyCopyTexture(true)
            getDefaultSharedPreferences().edit().putBoolean("sp_key_only_copy_texture", true).apply()
        }else{
            (requireView().findViewById<View>(R.id.iv_return) as ImageView).alpha = 1f
            bottomItems.forEach{
                it.isEnable = true
            }
        }
    }
    // Runs on every path so rows 0 until bottomItems.size rebind with their new isEnable flags.
    runView.adapter?.notifyItemRangeChanged(0, bottomItems.size)
}
