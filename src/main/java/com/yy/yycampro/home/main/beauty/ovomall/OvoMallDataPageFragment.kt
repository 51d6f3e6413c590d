/*
 * Shows one page of beauty mall items as a grid and turns a tap into a beauty preview. The pager
 * adapter passes page_index and tab_type in the arguments. onCreateView builds the list, and
 * onViewCreated creates the adapter before it wires the grid. Each click logs an event, then a
 * coroutine toggles the selection, applies the item through the shared view model and reports how
 * long the preview took.
 */
package com.yy.yycampro.home.main.beauty.ovomall

import android.os.Bundle
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.launch
import tv.athena.klog.api.KLog
import unnamed.ActivityTracker
import unnamed.BeautyMetricUtils
import unnamed.LogHelper
import unnamed.MetricsReportUtils
import unnamed.OvoMallAdapter
import unnamed.OvoMallItem
import unnamed.SpacingItemDecoration

class OvoMallDataPageFragment : Fragment() {
	companion object {
	}

	/**
	 * Uses 4 columns on a narrow screen and 5 otherwise, with a gap of 8 dp in pixels: a density
	 * of 2.75 gives 22 px. It reads the adapter field when it is called, so it must run after the
	 * adapter is created.
	 */
	private fun setupRecyclerView() {
		val density = resources.displayMetrics.density
		val spanCount = if (ActivityTracker.deviceSupport?.isNarrowScreen() == true) 4 else 5
		val spacingPx = (8 * density).toInt()
		recyclerView?.apply {
			layoutManager = GridLayoutManager(context, spanCount)
			adapter = this@OvoMallDataPageFragment.adapter
			addItemDecoration(SpacingItemDecoration(spanCount, spacingPx))
			clipToPadding = false
		}
	}

	/**
	 * Tapping A and then B leaves only B selected, and tapping B again leaves nothing selected.
	 * With no adapter the new list is null and nothing is submitted, but the preview still runs.
	 */
	private suspend fun onItemClick(item: OvoMallItem, previewActionStartTime: Long) {
		KLog.i("OvoMallDataPageFragment", "onItemClick: ${item.name}, isSelected=${item.isSelected}")
		// Toggle the clicked item and deselect all others
		val newList = adapter?.currentList?.map { oldItem ->
			if (oldItem.id == item.id) {
				oldItem.withSelected(!oldItem.isSelected)
			} else {
				oldItem.withSelected(false)
			}
		}
		adapter?.submitList(newList)
		// Suspends until the item is applied; the Boolean result is reported as "0" for success
		// and "-1" for failure.
		val previewSuccess = viewModel.applyBeautySettings(item)
		// Report the preview result together with its duration
		val previewDuration = SystemClock.elapsedRealtime() - previewActionStartTime
		// A failing report is caught and logged, so the rest of the click handling still runs.
		try {
			KLog.i("BeautyMetricsReporter", "\u5df2\u8fdb\u5165\u7f8e\u989c\u9e70\u773c\u4e0a\u62a5\u65b9\u6cd5\uff0curi=brec/item/preview/result")
			MetricsReportUtils.report(
				previewDuration,
				"brec/item/preview/result",
				if (previewSuccess) "0" else "-1",
				BeautyMetricUtils.createProductParams(item.name, item.id.toString())
			)
			KLog.i("BeautyMetricsReporter", "\u7f8e\u989c\u9e70\u773c\u4e0a\u62a5\u8c03\u7528\u6210\u529f\uff0curi=brec/item/preview/result")
		} catch (e: Exception) {
			KLog.e("BeautyMetricsReporter", "\u7f8e\u989c\u9e70\u773c\u4e0a\u62a5\u8c03\u7528\u5931\u8d25\uff0curi=brec/item/preview/result", e)
		}
		// Holds at most one item, and is empty after a deselect.
		val selectedItem = newList?.filter { it.isSelected }
		KLog.i("OvoMallDataPageFragment", "onItemClick selectedItem = $selectedItem")
	}

	var recyclerView: RecyclerView? = null
	var adapter: OvoMallAdapter? = null
	var pageIndex: Int = 0
	/**
	 * Scoped to the activity, so every page shares one view model instance.
	 */
	val viewModel by activityViewModels<OvoBeautyMallViewModel>()

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		pageIndex = arguments?.getInt("page_index") ?: 0
		val tabTypeName = arguments?.getString("tab_type")
		// A missing tab_type falls back to BEAUTY_FORMULA, but an unknown name makes valueOf
		// throw; the type is only logged.
		val type = if (tabTypeName != null) MallTabType.valueOf(tabTypeName) else MallTabType.BEAUTY_FORMULA
		KLog.i("OvoMallDataPageFragment", "onCreate pageIndex=$pageIndex, tabType=$type")
	}

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
		val rv = RecyclerView(requireContext())
		rv.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
		this.recyclerView = rv
		return rv
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		adapter = OvoMallAdapter({ clickedItem ->
			val previewActionClickTime = SystemClock.elapsedRealtime()
			val m = hashMapOf<String, String>()
			m.put("prod_name", clickedItem.name)
			m.put("productId", clickedItem.id.toString())
			LogHelper.reportEvent("60142178", m)
			// Runs in the fragment's lifecycleScope, so an unfinished preview is cancelled when
			// the fragment is destroyed.
			lifecycleScope.launch {
				onItemClick(clickedItem, previewActionClickTime)
			}
		})
		setupRecyclerView()
	}
}
