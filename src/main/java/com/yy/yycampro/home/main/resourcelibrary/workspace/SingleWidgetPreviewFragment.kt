/*
 * Shows one resource item, an image or a text, in a dialog preview, and turns taps on the image
 * and text views into edit requests sent to the shared view model. Set pendingItem before the view
 * is created: it is bound to the preview only then. currentItem decides which tap handler acts and
 * which text re-edit events refresh the preview. The canvas scale mode is changed when the view is
 * created and restored when it is destroyed, so those two calls must stay paired.
 */
package com.yy.yycampro.home.main.resourcelibrary.workspace

import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.yy.yycampro.baselib.api.home.resourcelibrary.IResourceLibraryService
import com.yy.yycampro.baselib.api.home.resourcelibrary.data.ResourceItem
import com.yy.yycampro.home.databinding.FragmentSingleWidgetPreviewBinding
import com.yy.yycampro.home.main.HomeViewModel
import com.yy.yycampro.home.main.resourcelibrary.workspace.widgetview.WidgetView
import kotlinx.coroutines.launch
import tv.athena.klog.api.KLog
import unnamed.ActivityTracker
import unnamed.TaggedDialogFragment
import unnamed.DispatchTask
import unnamed.FragmentUtils
import unnamed.ImageSizeUtils
import unnamed.LogUtils
import unnamed.ServiceManager

class SingleWidgetPreviewFragment : TaggedDialogFragment() {

    /**
     * Scoped to the host activity, so the scale mode change outlives this dialog unless
     * onDestroyView restores it.
     */
    val viewModel: HomeViewModel by activityViewModels()
    /**
     * Non-null only between onCreateView and onDestroyView, which is why every use goes through a
     * null check.
     */
    var binding: FragmentSingleWidgetPreviewBinding? = null

    /**
     * Read only in onViewCreated, so assigning it afterwards does not rebind the preview.
     */
    var pendingItem: ResourceItem? = null
    /**
     * While this is null or of the other item type, taps and re-edit events do nothing.
     */
    var currentItem: ResourceItem? = null

    override fun getTAG(): String = "EditWebWidgetFragment"

    override fun getTheme(): Int = 2131951923

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        binding = FragmentSingleWidgetPreviewBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Undoes the scale mode set in onViewCreated, before the binding is dropped.
        viewModel.restorePreviewScaleMode()
        binding = null
    }

    override fun onStart() {
        super.onStart()
        FragmentUtils.setupDialogWindow(this, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        KLog.i("HomeViewModel", "forceFullScreenPreviewForEdit")
        viewModel.thunderApi?.setLocalCanvasScaleMode(2)
        binding?.imageView?.setOnClickListener {
            (currentItem as? ResourceItem.ImageItem)?.let { item ->
                viewModel.sendWidgetAction(item, "edit_properties")
            }
        }
        binding?.textView?.setOnClickListener {
            (currentItem as? ResourceItem.TextItem)?.let { item ->
                viewModel.sendWidgetAction(item, "edit_properties")
            }
        }
        pendingItem?.let { item ->
            binding?.let { it.previewWidget.post(DispatchTask(8, this, item)) }
        }
        updateLandState()
        viewLifecycleOwner.lifecycleScope.launch {
            // Collection starts each time the view lifecycle reaches STARTED and is cancelled when
            // it drops below.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                val service =
                    ServiceManager.instance.getService(IResourceLibraryService::class.java) ?: return@repeatOnLifecycle
                // Nothing is collected if the service has no reEditText flow.
                service.reEditText?.collect { id ->
                    val item = currentItem as? ResourceItem.TextItem ?: return@collect
                    if (item.id != id) return@collect
                    KLog.i(getTAG(), "observeReEditText: refresh preview for id=$id")
                    val b = binding ?: return@collect
                    val pw = b.previewWidget
                    // The item the preview already holds is updated in place from currentItem, not
                    // rebound, and only when both ids match the event.
                    val existing = pw.resourceItem as? ResourceItem.TextItem ?: return@collect
                    if (existing.id != item.id) return@collect
                    existing.path = item.path
                    existing.content = item.content
                    existing.textSize = item.textSize
                    existing.color = item.color
                    val widget = pw.widgetView ?: return@collect
                    val dims = ImageSizeUtils.decodeSize(item.path)
                    // Resizing is skipped when the image size can't be decoded or a side is zero,
                    // but rerender still runs.
                    if (dims != null && dims.first > 0 && dims.second > 0) {
                        widget.aspectRatio = dims.first.toFloat() / dims.second.toFloat()
                        // Resize to the image's aspect ratio, growing to the minimum height if needed
                        val margin = WidgetView.ICON_SIZE
                        // Example with a margin of 40 and a minimum of 150: width 340 gives
                        // contentW 300. A 600x200 image gives contentH 100, which is raised to
                        // 150, so the width becomes 450 and the layout becomes 490x190.
                        val contentW = widget.width - margin
                        if (contentW > 0) {
                            var contentH =
                                (contentW * (dims.second.toFloat() / dims.first.toFloat())).toInt()
                            val minSize = WidgetView.DEFAULT_MIN_SIZE
                            val newContentW = if (contentH < minSize) {
                                contentH = minSize
                                (contentH * (dims.first.toFloat() / dims.second.toFloat())).toInt()
                            } else contentW
                            val lp = widget.layoutParams
                            lp.width = newContentW + margin
                            lp.height = contentH + margin
                            widget.layoutParams = lp
                        }
                    }
                    widget.onStart()
                }
            }
        }
    }

    fun updateLandState() {
        // Counts as portrait when there is no current activity.
        val isLand = ActivityTracker.current?.isLandscape() == true
        binding?.previewWidget?.setIsLand(isLand)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Keeps the preview's landscape flag in step with the new orientation.
        updateLandState()
    }

    companion object
}
