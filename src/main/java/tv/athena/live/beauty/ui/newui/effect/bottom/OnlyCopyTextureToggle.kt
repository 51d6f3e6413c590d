package tv.athena.live.beauty.ui.newui.effect.bottom

import android.graphics.Color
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
    // Selected means only-copy-texture is off, so true here means the user is turning it on.
    val isEnable = (getCachedView(R.id.tv_only_copy_texture) as TextView).isSelected
    // Turning it off takes effect immediately, with no confirmation.
    if (!isEnable) {
        (getCachedView(R.id.iv_return) as ImageView).alpha = 1f
        bottomItems.forEach {
            it.enable = true
        }
        (getCachedView(R.id.tv_only_copy_texture) as TextView?)?.isSelected = true
        componentManager?.componentContext?.commonService?.getLiveBeautyKit()?.getVideoEffectService()?.onlyCopyTexture(false)
        getDefaultSharedPreferences().edit().putBoolean("sp_key_only_copy_texture", false).apply()
    } else {
        val title = runView.resources.getString(R.string.bui_turnoff_beauty)
        val content = runView.resources.getString(R.string.bui_Confirmation)
        val builder = ConfirmDialogConfig(title).apply {
            titleSize = 16f
            setPositiveButtonText(SafeContextWrapper.getString2(R.string.fb_open))
            positiveTextColor = this@toggleOnlyCopyTexture.componentManager?.componentContext?.commonService?.getResourceAdapter()?.getThemeColor() ?: Color.BLACK
            negativeButtonText = SafeContextWrapper.getString2(R.string.fb_cancel)
            SafeContextWrapper.getContext()?.let {
                negativeTextColor = ContextCompat.getColor(it, R.color.fb_confirm_dialog_cancel)
            }
        }
        // Suspends until the user answers; true means confirmed.
        val result = CommonDialogService.showConfirmDialog(childFragmentManager, builder)

        if (result) {
            (getCachedView(R.id.iv_return) as ImageView).alpha = 0.4f
            bottomItems.forEach{
                it.enable = false
            }
            (getCachedView(R.id.tv_only_copy_texture) as TextView?)?.isSelected = false
            componentManager?.componentContext?.commonService?.getLiveBeautyKit()?.getVideoEffectService()?.onlyCopyTexture(true)
            getDefaultSharedPreferences().edit().putBoolean("sp_key_only_copy_texture", true).apply()
        }else{
            (getCachedView(R.id.iv_return) as ImageView).alpha = 1f
            bottomItems.forEach{
                it.enable = true
            }
        }
    }
    // Every entry's enable flag may have changed, so all rows are redrawn.
    runView.adapter?.notifyItemRangeChanged(0, bottomItems.size)
}
