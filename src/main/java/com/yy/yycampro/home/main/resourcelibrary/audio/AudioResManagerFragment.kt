/*
 * Shows a bottom-sheet dialog that lists only those items from the activity-scoped view model's
 * local item state that report isAddedToService(). The list is filled once directly in
 * onViewCreated and again on every value the collector receives. Adapter callbacks either start or
 * end music volume playback through VolumeViewModel, and they recompute whether the add button is
 * enabled. Both the binding and the adapter are nulled in onDestroyView, so every later use goes
 * through safe calls.
 */
package com.yy.yycampro.home.main.resourcelibrary.audio

import android.view.WindowManager
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.yy.yycampro.home.R
import com.yy.yycampro.home.databinding.FragmentAudioResManagerBinding
import kotlinx.coroutines.launch
import unnamed.ActivityTracker
import unnamed.AudioResAdapter
import unnamed.TaggedDialogFragment
import unnamed.FragmentUtils
import unnamed.MultiListener
import unnamed.CompletionDispatcher

class AudioResManagerFragment : TaggedDialogFragment() {
    /**
     * Scoped to the host activity, so this state is shared with whatever else in that activity
     * uses the same view model.
     */
    internal val viewModel: AudioResViewModule by activityViewModels()
    internal var adapter: AudioResAdapter? = null
    private var binding: FragmentAudioResManagerBinding? = null
    override fun getTheme(): Int {
        return R.style.FullWidth_BottomSheet
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FragmentAudioResManagerBinding.inflate(inflater, container, false)
        return binding?.rootLayout
    }

    /**
     * By this point the collector has been cancelled along with the view's lifecycle, and any
     * remaining adapter use is skipped.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        adapter = null
        binding = null
    }

    /**
     * Runs on every start. If the currently tracked activity reports isImmersionBar(), the
     * immersive window is applied. Otherwise the window style is applied and an insets listener is
     * attached to contentLayout.
     */
    override fun onStart() {
        super.onStart()
        val activity = ActivityTracker.absoluteCurrentActivity
        if (activity?.isImmersionBar() == true) {
            FragmentUtils.applyImmersionWindow(this, true, 2)
        } else {
            FragmentUtils.applyWindowStyle(this, { params: WindowManager.LayoutParams -> params.windowAnimations = 2131951631 })
            val rootView = binding?.contentLayout
            if (rootView != null) {
                ViewCompat.setOnApplyWindowInsetsListener(rootView, MultiListener(13))
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This collection is bound to the view's lifecycle, and it may
        // deliver the current value before the adapter below exists.
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.localItemsState.collect {
                val addedAudioList = mutableListOf<MaterialDataItem>()
                // Keeps only items added to service. The same filter is repeated in the initial
                // fill below.
                for (item in it) {
                    if (item.isAddedToService) {
                        addedAudioList.add(item)
                    }
                }
                Log.d(getTAG(), "audioList updated: total=${it.size}, added=${addedAudioList.size}")
                adapter?.updateData(0, addedAudioList)
            }
        }
        val back = view.findViewById<ImageView>(R.id.backButton)
        val addButton = view.findViewById<TextView>(R.id.btn_add)
        val recyclerView = view.findViewById<RecyclerView>(R.id.tagsRecyclerView)
        val deleteLabel = view.findViewById<TextView>(R.id.submit)
        back.setOnClickListener {
            dismiss()
        }
        addButton.setOnClickListener {
            // Ignores clicks while disabled. The enabled flag is driven by the onSelected
            // callback.
            if(!addButton.isEnabled)
                return@setOnClickListener
            dismiss()
        }
        // Mode 2 hides the play button, so no play taps arrive. A row tap toggles the row in the
        // adapter's selectedIds, which the delete action reads.
        adapter = AudioResAdapter(2, LinkedHashSet(), Int.MAX_VALUE, { _, _ -> }, { id, selected ->
            adapter?.let {
                if (selected) it.selectedIds.add(id) else it.selectedIds.remove(id)
                it.notifyDataSetChanged()
            }
            // The header's delete label takes its colour from the selection (CompletionDispatcher
            // kind 2).
            CompletionDispatcher(2, this, deleteLabel).invoke(null, null)
            // The button is enabled when any local item is added to service. The check looks
            // at the whole list, not only the item just selected.
            addButton.isEnabled = viewModel.localItemsState.value.any { item ->
                item.isAddedToService
            }
        }, { _, _ -> })
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
        recyclerView.adapter = adapter
        // Fills the list synchronously so it is populated even if the collector's first value
        // arrived before the adapter was created.
        val addedAudioList = mutableListOf<MaterialDataItem>()
        val rawList = viewModel.localItemsState.value
        for (item in rawList) {
            if (item.isAddedToService) {
                addedAudioList.add(item)
            }
        }
        adapter?.updateData(0, addedAudioList)
        Log.d(getTAG(), "onViewCreated: initial addedAudioList size=${addedAudioList.size}")
    }
}
