package tv.athena.live.beauty.ui.newui.effect.beauty

import androidx.constraintlayout.widget.ConstraintLayout
import unnamed.LoadingManager
import tv.athena.live.beauty.utils.LogWrapper

/** 加载期间展示加载“等待”状态 */
private suspend fun BeautyEffectViewPageFragment.runLoadingManage() {
    LogWrapper.d("BeautyEffectViewPageFragment", "loading manage")
    // ent_bottom_dialog_layout
    val constraintLayout = requireView().findViewById<ConstraintLayout>(2131362282)
    val loadingManage = LoadingManager(constraintLayout)
    // Shown before load suspends and hidden once it returns; with a null viewModel, hide
    // follows at once.
    loadingManage.show(null)
    viewModel?.ensureFetchFinish()
    loadingManage.hide()
}
