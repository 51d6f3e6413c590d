/*
 * Drives a configuration panel for a resource, with a mask, a close button, two time seekbars and
 * three buttons. bind must run first. It stores the FragmentManager, creates the
 * ResourceGestureConfigLogic that hide reads, wires every click and seek listener, and starts
 * collecting the logic's state so both seekbars follow delayMs and showTimeMs. hide saves pending
 * changes through IResourceLibraryService before hiding. It reports the outcome as a UiMessage on
 * the logic's event stream.
 */
package com.yy.yycampro.home.main.resourcelibrary.config

import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout

import androidx.fragment.app.FragmentManager
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import androidx.lifecycle.LifecycleCoroutineScope

import com.yy.yycampro.baselib.api.home.resourcelibrary.IResourceLibraryService
import com.yy.yycampro.baselib.api.home.resourcelibrary.data.ResourceItem
import com.yy.yycampro.baselib.api.home.resourcelibrary.data.ResourceType
import com.yy.yycampro.home.databinding.ViewResourceConfigBinding

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

import tv.athena.klog.api.KLog

import unnamed.AxisCenter
import unnamed.ResourceConfigClickHandler
import unnamed.ResourceGestureConfigLogic
import unnamed.ResourceSeekListener
import unnamed.ResourceShowTimeSeekListener
import unnamed.UiMessage

class ResourceConfigView(
    lifecycleScope: LifecycleCoroutineScope,
    val binding: ViewResourceConfigBinding
) {

    var resourceType: ResourceType? = null
    var resourceItem: ResourceItem? = null
    lateinit var logic: ResourceGestureConfigLogic
    lateinit var fragmentManager: FragmentManager
    var lastClickTime: Long = 0L

    /**
     * Lifecycle scope that runs the state collector started in bind.
     */
    val scope: CoroutineScope = lifecycleScope
    /**
     * Root view toggled between GONE and VISIBLE; the init block starts it GONE.
     */
    val container: FrameLayout = binding.rootView
    val panel: LinearLayout = binding.bottomPanel
    val mask: View = binding.dividerView

    /**
     * Shared by every listener on this view: a click within 500 ms of the last accepted one is
     * ignored. For example, clicks at 1000 and 1300 ms run once, and a third at 1600 ms runs again.
     */
    var lastChangeTime = 0L

    private fun throttled(block: (View) -> Unit) = View.OnClickListener { v ->
        val now = System.currentTimeMillis()
        if (now - lastChangeTime < 500) return@OnClickListener
        lastChangeTime = now
        block(v)
    }

    init {
        container.visibility = View.GONE
    }

    /** 面板可见时先保存有改动的配置，再收起面板 */
    fun hide(animate: Boolean) {
        val root: View = container
        if (root.visibility == View.VISIBLE) {
            // Reads the lateinit logic, so calling hide on a visible panel before bind throws.
            val logic = logic
            val state = logic.state
            // Type and item come from the logic, not from this view's resourceType and
            // resourceItem fields; if either is null the save is skipped and the panel still
            // hides.
            val type = logic.resourceType
            if (type != null) {
                val item = logic.resourceItem
                if (item != null) {
                    val current = state.value
                    if (!current.hasChanges) {
                        KLog.i("ResourceGestureConfigLogic", "No change detected, skip save")
                    } else {
                        val service = AxisCenter.getService(IResourceLibraryService::class.java)
                        if (service == null) {
                            val event = UiMessage.ErrorMessage("Service unavailable")
                            // Events are emitted in a coroutine on the logic's scope, so hide
                            // itself never suspends.
                            logic.scope.launch { logic.events.emit(event) }
                        } else {
                            try {
                                // The panel keeps the event ids as strings (GestureConfigAdapter's keys); the
                                // service takes them as ints.
                                service.updateTriggerConfig(type, item, current.selectedEvents.mapNotNull { it.toIntOrNull() }.toSet(), current.delayMs, current.showTimeMs)
                                // hasChanges is cleared only after updateTriggerConfig returns; a
                                // thrown exception leaves it set, so the next hide tries to save
                                // again.
                                state.update { it.copy(hasChanges = false) }
                                val event = UiMessage.Success
                                logic.scope.launch { logic.events.emit(event) }
                            } catch (e: Exception) {
                                val event = UiMessage.ErrorMessage("Save failed: ${e.message}")
                                logic.scope.launch { logic.events.emit(event) }
                            }
                        }
                    }
                }
            }
            // Stops any animation already running on the container before the close starts.
            root.animate().cancel()
            if (animate) {
                mask.animate().alpha(0f).setDuration(200L).start()
                // The panel slides down by its own height while fading, 50 ms longer than the mask
                // fade; at the end the container is hidden, as without animation.
                panel.animate().translationY(panel.height.toFloat()).alpha(0f).setDuration(250L)
                    .setInterpolator(FastOutSlowInInterpolator()).withEndAction { root.visibility = View.GONE }.start()
            } else {
                root.visibility = View.GONE
            }
        }
    }

    /** 展示某个资源的触发配置面板：面板从底部滑入，遮罩淡入 */
    fun show(type: ResourceType?, item: ResourceItem) {
        resourceType = type
        resourceItem = item
        logic.resourceType = type
        logic.resourceItem = item
        container.visibility = View.VISIBLE
        mask.alpha = 0f
        mask.animate().alpha(1f).setDuration(200L).start()
        panel.alpha = 0f
        panel.post {
            panel.translationY = panel.height.toFloat()
            panel.animate().translationY(0f).alpha(1f).setDuration(250L)
                .setInterpolator(FastOutSlowInInterpolator()).start()
        }
    }

    fun bind(fragmentManager: FragmentManager) {
        this.fragmentManager = fragmentManager
        logic = ResourceGestureConfigLogic(scope)
        val binding = binding
        // Handlers are told apart by the index passed to ResourceConfigClickHandler: 0 close, 1
        // mask, 2 delay, 3 show time, 4 trigger.
        binding.iconEnd.setOnClickListener(throttled(ResourceConfigClickHandler(this, 0)))
        mask.setOnClickListener(throttled(ResourceConfigClickHandler(this, 1)))
        binding.widthSeekBar.setOnSeekBarChangeListener(ResourceSeekListener(this))
        binding.heightSeekBar.setOnSeekBarChangeListener(ResourceShowTimeSeekListener(this))
        binding.widthPanel.setOnClickListener(throttled(ResourceConfigClickHandler(this, 2)))
        binding.heightPanel.setOnClickListener(throttled(ResourceConfigClickHandler(this, 3)))
        binding.actionRow.setOnClickListener(throttled(ResourceConfigClickHandler(this, 4)))
        // 跟随逻辑层状态刷新界面
        scope.launch {
            logic.state.collect { state ->
                binding.widthSeekBar.setValue(state.delayMs / 1000f)
                binding.heightSeekBar.setValue(state.showTimeMs / 1000f)
            }
        }
    }

    /**
     * Bounds are in milliseconds, the same unit as delayMs and showTimeMs.
     */
    data class ConfigRanges(
        val delayMinMs: Int = 0, val delayMaxMs: Int = 5000,// 延时 0~5 秒
        val showTimeMinMs: Int = 1000, val showTimeMaxMs: Int = 0, val showTimeStepMs: Int = 0,
    )
}
