/*
 * Runs a dialog where the user picks a display parameter and adjusts it with a slider, reading and
 * writing everything through the activity-scoped HomeViewModel's displaySetPanel. onViewCreated
 * collects that panel's displayItemsFlow, and each non-empty list clears rightLayout and posts a
 * rebuild onto scrollView. selectItem records the chosen item, marks it across every item in the
 * list and rewires the slider to push values into the view model. On dismiss, the current list is
 * saved to preferences as JSON, the scroll offset is kept in pendingCount, and the panel is
 * hidden. If displaySetPanel is null, each of these panel steps is skipped.
 */
package com.yy.yycampro.home.main.ui.displayset

import android.content.DialogInterface
import com.yy.yycampro.home.R
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.ViewCompat
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.viewbinding.ViewBinding
import com.yy.yycampro.home.databinding.HomeDisplaySettingDialogBinding
import com.yy.yycampro.home.main.HomeViewModel
import kotlinx.coroutines.launch
import tv.athena.klog.api.KLog
import unnamed.ActionDispatcher2
import unnamed.BaseViewBindingDialogFragment
import unnamed.ActivityTracker
import unnamed.ClickBinder
import unnamed.DisplaySettingSeekBarListener
import unnamed.CommonPrefs
import unnamed.FragmentScopeHelper
import unnamed.FragmentUtils
import unnamed.GsonUtils3
import unnamed.MetricsReportUtils
import unnamed.RoundOutlineProvider
import unnamed.SwitchDispatcher
import unnamed.TextUtils2

class DisplaySettingDialogFragment :
    BaseViewBindingDialogFragment<HomeDisplaySettingDialogBinding>() {

    /**
     * Last item passed to selectItem; null until the first selection.
     */
    var selectedItem: DisplaySetItemData? = null
    val viewModel: HomeViewModel by activityViewModels()

    override fun inflateBinding(inflater: LayoutInflater, container: ViewGroup?):
        HomeDisplaySettingDialogBinding {
            return HomeDisplaySettingDialogBinding.inflate(inflater, container, false)
        }

    override fun shouldHandleInsets(): Boolean = false

    /**
     * fromSet separates user picks from programmatic ones. Only user picks send the
     * "disp/parameter/select" report, but both kinds update the list and the slider.
     */
    fun selectItem(item: DisplaySetItemData, fromSet: Boolean) {
        KLog.i(TAG, "selectItem: byUser=$fromSet, item=$item")
        selectedItem = item
        if (fromSet) {
            val properties = hashMapOf<String, String>("parameter" to item.effectParamName)
            MetricsReportUtils.reportReturnCodeWithDefaults(6, "disp/parameter/select", 0L, null, properties)
        }
        viewModel.displaySetManager?.let { panel ->
            val effectParamName = item.effectParamName
            KLog.i("DisplaySetManager", "updateSelectedParamName: $effectParamName")
            // Every item in the current list is told the selected parameter name, so the selection
            // is shared state across the whole list rather than held by one item.
            for (data in panel.displayItemsFlow.value) {
                data.updateSelectedParamName(effectParamName)
            }
        }
        binding?.run {
            val progressMin = item.progressMin
            val progressMax = item.progressMax
            val progressCur = item.progressCur
            // The listener holds this item and is replaced on every selectItem, so slider moves
            // always apply to the latest selection.
            sliderView.listener = DisplaySettingSeekBarListener(item, this@DisplaySettingDialogFragment)
            // Progress is assigned after min and max, so it is checked against the new item's
            // range rather than the previous one.
            sliderView.progressBar?.let { bar ->
                bar.min = progressMin
                bar.max = progressMax
                bar.progress = progressCur
            }
            sliderView.visibility = View.VISIBLE
            // The title joins the name resource and the item's displayValue, for example "<name>:
            // 50".
            titleText.text = "${getString(item.name)}: ${item.getDisplayValue()}"
        }
    }

    override fun onStart() {
        super.onStart()
        val state = ActivityTracker.current
        // adjustWindow runs only while ActivityTracker reports a current state that is live.
        if (state != null && state.isLandscape()) {
            FragmentUtils.adjustWindow(this)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding?.run {
            container?.let { ViewCompat.setOnApplyWindowInsetsListener(it, SwitchDispatcher(2)) }
            ClickBinder.bind(leftLayout, ActionDispatcher2(this@DisplaySettingDialogFragment, 2))

            scrollView.outlineProvider = RoundOutlineProvider()
            scrollView.clipToOutline = true
        }
        // If displaySetPanel is null when this coroutine starts, it returns at once and never
        // collects later lists.
        FragmentScopeHelper.scopeOf(this).launch {
            val flow = viewModel.displaySetManager?.displayItemsFlow ?: return@launch
            flow.collect {
                // Empty emissions are ignored, so the views already shown stay in place.
                if (it.isNotEmpty()) {
                    binding?.rightLayout?.removeAllViews()
                    // The old views are removed immediately, while the rebuild is posted to run on
                    // a later UI pass.
                    binding?.scrollView?.post {
                        val b = binding ?: return@post
                        // One tile per item; a tap selects it, and the last selection (or the
                        // first item) is selected again without a report.
                        for (item in it) {
                            b.rightLayout.addView(DisplaySetItemView(requireContext(), viewLifecycleOwner.lifecycleScope, item)
                                .apply { setOnClickListener { selectItem(item, true) } })
                        }
                        selectItem(it.firstOrNull { i -> i.effectParamName == selectedItem?.effectParamName } ?: it.first(), false)
                        b.scrollView.scrollTo(viewModel.displaySetManager?.pendingCount ?: 0, 0)
                    }
                }
            }
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)

        viewModel.displaySetManager?.run {
            val list = this.displayItemsFlow

            // Failures in serialization or in writing preferences are logged and swallowed, so
            // dismissal still completes.
            try {
                KLog.i("DisplaySetManager", "saveConfig: ")
                if (list.value.isNotEmpty()) {
                    val config = GsonUtils3.toJson(list.value)
                    // If the preferences instance is null, the safe call skips the write.
                    CommonPrefs.InstanceHolder.instance?.putString(DisplaySetManager.buildConfigKey(), config)
                    KLog.i("DisplaySetManager", "saveConfig: key=${DisplaySetManager.buildConfigKey()}, config=$config")
                } else {
                    KLog.i("DisplaySetManager", "saveConfig: key=${DisplaySetManager.buildConfigKey()}, config= empty")
                }
            } catch (e: Exception) {
                TextUtils2.logErrorWithMessage(e, "saveConfig: ", "DisplaySetManager")
            }
        }
        // The horizontal scroll offset is stored in pendingCount, and 0 is stored when the binding
        // is already gone.
        viewModel.displaySetManager?.pendingCount = binding?.scrollView?.scrollX ?: 0
        viewModel.updateBeautyPanelShow(false)
    }

    companion object {
        const val TAG = "DisplaySettingDialogFragment"
    }
}
